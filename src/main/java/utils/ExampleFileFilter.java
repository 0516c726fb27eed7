package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for a list of extensions ("txt", "csv"), case ignored. Folders are always
 * accepted. The description may show the extensions, e.g. "tab delimited text (*.txt)".
 */
public class ExampleFileFilter extends FileFilter {
  private String[] extensions;
  private String description;
  private boolean useExtensionsInDescription = true;

  public ExampleFileFilter(String[] extensions, String description) {
    this.extensions = extensions;
    this.description = description;
  }

  public boolean accept(File f) {
    if (f.isDirectory())
      return true;
    String name = f.getName().toLowerCase();
    for (String ext : extensions)
      if (name.endsWith("." + ext.toLowerCase()))
        return true;
    return false;
  }

  public void setExtensionListInDescription(boolean b) {
    useExtensionsInDescription = b;
  }

  public String getDescription() {
    if (!useExtensionsInDescription)
      return description;
    String list = "";
    for (String ext : extensions)
      list += (list.length() == 0 ? "*." : ", *.") + ext;
    return description + " (" + list + ")";
  }
}
