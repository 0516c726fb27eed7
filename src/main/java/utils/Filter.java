package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension ("png" accepts *.png in any case). Folders are
 * always accepted so the user can move through them.
 */
public class Filter extends FileFilter {
  private String extension;
  private String description;

  public Filter(String extension, String description) {
    this.extension = extension.toLowerCase();
    this.description = description;
  }

  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
  }

  public String getDescription() {
    return description;
  }
}
