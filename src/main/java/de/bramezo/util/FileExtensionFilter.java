/*
 * Swing file-chooser filter that accepts directories and files whose names end with one of the
 * given extensions, ignoring case.
 */
package de.bramezo.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter
{
  String description = "*.*";
  String[] extension;
  
  public FileExtensionFilter(String ext)
  {
    extension = new String[1];
    // The dot is stored with the extension, so "png" matches "a.png" but not "a.xpng".
    extension[0] = "." + ext;
    description = "*." + ext;
  }
  
  public FileExtensionFilter(String[] ext)
  {
    extension = new String[ext.length];
    description = "";
    for(int i = 0; i < extension.length; i++)
    {
      extension[i] = "." + ext[i];
      description += ", *." + ext[i];
    }
    // For example, {"jpg","png"} builds ", *.jpg, *.png", and dropping the first character leaves
    // " *.jpg, *.png".
    description = description.substring(1);
  }
  
  public boolean accept(File f)
  {
    boolean accepted = true;
    // Directories always pass, so they stay visible in a chooser whatever the extensions are.
    if (!f.isDirectory())
    {
      accepted = false;
      String name = f.getName();
      for(int i = 0; i < extension.length; i++)
      {
        if(name.toLowerCase().endsWith(extension[i].toLowerCase()))
        {
          accepted = true;
          break;
        }
      }
    }
    return accepted;
  }
  
  public String[] getExtensions()
  {
    return extension;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String toString()
  {
    return getDescription();
  }
}
