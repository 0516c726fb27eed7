package elvimex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Shows only text files (*.txt) in the native save dialog used to export equations and tables.
 */
public class EqFilenameFilter implements FilenameFilter {
  public boolean accept(File dir, String name) {
    return name.toLowerCase().endsWith(".txt");
  }
}
