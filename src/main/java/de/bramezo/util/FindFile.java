/*
 * Searches the file system from the root directory for the first entry whose name matches one of
 * several given names, optionally ignoring case. All state is static, so every caller shares one
 * search and the depth limits set by setMaxSearchLevel and setStartSearchDepth persist across
 * calls. getFile runs the recursive findFile with a depth limit and, while nothing is found,
 * raises the limit by one and searches again, up to the maximum level.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.File;
import java.io.IOException;

public abstract class FindFile {
	/**
	 * Depth of the directory being listed, with root at 0; it is raised before each recursion and
	 * lowered when a listing ends without a match.
	 */
	static int suchtiefe = 0;
	
	private static boolean ignoreCase = false;
	
	/**
	 * Smallest depth at which names are compared; after each failed pass it equals the new limit,
	 * so levels already checked are not compared again.
	 */
	private static int alreadyDone = 0;
	private static int maxSuchtiefe = 10;
	/**
	 * Deepest listing depth of the current pass; with the defaults, the passes use limits 2, 3 and
	 * so on up to 10.
	 */
	private static int actualMaxLevel = 2;

	public static void main(String[] args)
	{
		setMaxSearchLevel(3);
		String[] filenames = new String[] { "temp" };
		File f = FindFile.getFile(filenames, true);
		if(f != null)
		{
			System.out.println(f);
		}
		else System.out.println("nicht gefunden");
		try
		{
			System.in.read();
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}
	}
	

	
	/**
	 * Sets the maximum search level. Starting directory is root.
	 * 
	 * @param maxTiefe
	 */
	public static void setMaxSearchLevel(int maxTiefe)
	{
		maxSuchtiefe = maxTiefe;
		if(actualMaxLevel > maxTiefe) actualMaxLevel = maxTiefe;
	}
	
	
	
	/**
	 * 
	 * Setzt die Tiefe ab der die Suche startet. root hat die Tiefe 1
	 * 
	 * @param startTiefe
	 */
	public static void setStartSearchDepth(int startTiefe)
	{
		actualMaxLevel = startTiefe;
		if(maxSuchtiefe < startTiefe) maxSuchtiefe = startTiefe;
	}
	
	public static File getFile(String filename, boolean ignCase)
	{
		ignoreCase = ignCase;
		String[] filenames = new String[]{ filename };
		return getFile(filenames, ignCase);
	}
	
	public static File getFile(String filenames[], boolean ignCase)
	{
		ignoreCase = ignCase;
		alreadyDone = 0;
		suchtiefe = 0;
		if(ignoreCase)
		{
			for (int i = 0; i < filenames.length; i++)
			{
				// Lowercases the caller's array in place.
				filenames[i] = filenames[i].toLowerCase();
			}
		}
		File file = new File(File.separator);
		File foundfile = null;
		// The loop deepens the level; the next search starts again at the start depth.
		int startLevel = actualMaxLevel;
		while(foundfile == null && actualMaxLevel <= maxSuchtiefe)
		{
			foundfile = findFile(file, filenames);
			if(foundfile == null)
			{
				suchtiefe = 0;
				actualMaxLevel++;
				alreadyDone = actualMaxLevel;
				Log.getRootLogger().info("Extend search to directory level: " + actualMaxLevel);
			}
		}	
		actualMaxLevel = startLevel;
		return foundfile;
	}
	
	private static File findFile(File directory, String[] filenames)
	{
		File file = null;
		String[] files = directory.list();
		if(files == null) 
		{
			suchtiefe--;
			return null;
		}
		for (int i = 0; i < files.length; i++)
		{
			
			// At depth 0 the directory is the root, whose path already ends with the separator.
			if(suchtiefe == 0) file = new File(directory.getAbsolutePath() + files[i]);
			else file = new File(directory.getAbsolutePath() + File.separator + files[i]);
			if(file.isDirectory() && suchtiefe < actualMaxLevel && file.canRead())
			{
				suchtiefe++;
				file = findFile(file, filenames);
				if(file != null) return file;
			}
			else
			if(alreadyDone <= suchtiefe)
			{
				String filename;
				if(ignoreCase)
				{
					filename = files[i].toLowerCase();
				}
				else filename = files[i];
				for (int fi = 0; fi < filenames.length; fi++)
				{
					String string = filenames[fi];
					if(filename.equals(string)) return file;
				}
				
			}
		}
		suchtiefe--;
		return null;
	}
}
