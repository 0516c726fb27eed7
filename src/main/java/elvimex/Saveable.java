package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Written into and read back from a model file.
 */
public interface Saveable {
	void saveMe(BufferedWriter bw) throws IOException;

	void loadMe(LineNumberReader br) throws IOException, ClassNotFoundException, IllegalAccessException,
			InstantiationException;
}
