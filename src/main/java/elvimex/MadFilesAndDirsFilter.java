package elvimex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters Madonna model files (*.txt, *.mmd) and directories.
 */
class MadFilesAndDirsFilter implements FilenameFilter {
	public boolean accept( File dir, String name) {
		if (dir == null || name == null) return false;
		// Builds the full path from the directory and the name so the type checks can query the
		// file system.
		File file = new File( dir.getAbsolutePath() + File.separator + name);

		if ((file.isFile() && hasMadonnaModelSuffix(file)) ||
				file.isDirectory())
			return true;
		return false;
	}

	public String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			// i > 0 skips names that start with the dot, and the upper bound skips a trailing dot.
			// "model.txt" gives "txt", while "data.json" gives null.
			if (i > 0 && i < filename.length() - 1) {
				String ext = filename.substring(i + 1).toLowerCase();
				// only extensions that are 3 characters long count
				if (ext.length() == 3) {
					return ext;
				}
			}
		}
		return null;
	}

	protected boolean hasMadonnaModelSuffix(File f) {
		if (f == null)
			return false;
		if (f.isHidden())
			return false;

		
		String ext = getExtension(f);
		if (ext == null) {
			// Null means no extension or an extension that is not three letters. On a Mac, such
			// files are still offered.
			if (ElviMex.isRunningOnMac()) {
				return true;
			}
			else {
			return false;
			}
		}
		else {
			// only plain text files *.txt or the mac
			// signature *.mmd
		    ext = ext.toLowerCase();
			// Both patterns are plain letters, so each match is an exact comparison.
			if (! ext.matches("txt") && ! ext.matches("mmd")) {
				return false;
			}
			return true;
		}
	}
}
