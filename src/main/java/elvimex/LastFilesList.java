package elvimex;

import java.util.Vector;

// LastFilesList: a little Vector list of the last files opened
public class LastFilesList extends Vector {
	int maxFiles;
	
	public LastFilesList(int maxFiles) {
		this.maxFiles = maxFiles;
	}
	
	// adds file to list, dropping the oldest entry once the list exceeds maxFiles
	public void add(String file) {
		// The check runs before adding and uses >, so the list settles at maxFiles+1 entries. For
		// example, with maxFiles 5 it holds 6.
		if (elementCount > maxFiles) {
			remove(0);
		}
		super.add(file);
	}
}
