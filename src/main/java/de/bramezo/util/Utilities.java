/*
 * Stateless static helpers in several groups. Every stream and file copy goes through
 * copy(InputStream, OutputStream), which readAll and the file copy build on. The MD5 sum reads a
 * file through Md5InputStream, unjar unpacks a jar, and the rest cover hex conversion, recursive
 * delete, fields across a class hierarchy and numeric version comparison.
 */
package de.bramezo.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Static helpers for bytes, streams, files and versions.
 */
public class Utilities
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Utilities()
	{
	}

	/**
	 * The bytes as lower case hex digits, two per byte.
	 */
	public static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			// The high nibble comes first: the byte -1 (0xff) gives "ff" and 10 gives "0a".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * The bytes of a string of hex digits, two per byte.
	 */
	public static byte[] fromHex(String hex)
	{
		// Integer division drops a trailing odd digit, so "abc" gives one byte, 0xab.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The MD5 sum of a file, in the form of {@link Md5InputStream#getMd5()}.
	 */
	public static String md5(File file) throws IOException
	{
		try (Md5InputStream in = new Md5InputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			byte[] buffer = new byte[8192];
			// The loop only drains the stream, so every byte has passed through the Md5InputStream
			// before getMd5 is read.
			while (in.read(buffer) >= 0)
			{
			}
			return in.getMd5();
		}
	}

	/**
	 * Copies the stream to its end; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) >= 0)
		{
			out.write(buffer, 0, count);
		}
		// Flushing once at the end makes a buffered target hand on all data before the method
		// returns.
		out.flush();
	}

	public static void copy(File source, File target) throws IOException
	{
		copy(source, target, true);
	}

	/**
	 * Copies a file, or a folder with all it holds into the target folder.
	 * 
	 * @param overwrite whether files that exist in the target are replaced
	 */
	public static void copy(File source, File target, boolean overwrite) throws IOException
	{
		if (source.isDirectory())
		{
			// mkdirs also creates missing parents of the target; each child is copied under its
			// own name.
			target.mkdirs();
			for (File file : source.listFiles())
			{
				copy(file, new File(target, file.getName()), overwrite);
			}
		}
		else if (overwrite || !target.exists())
		{
			// Reached only for a plain file that may be written; with overwrite false an existing
			// target is left untouched.
			try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
			{
				copy(in, out);
			}
			// Set after the try block has closed both streams, so the copy keeps the source's
			// modification time.
			target.setLastModified(source.lastModified());
		}
	}

	/**
	 * Deletes a file, or a folder; a folder that is not empty only when recursive.
	 */
	public static boolean delete(File file, boolean recursive)
	{
		// listFiles returns null for a plain file, so recursion happens only for folders; without
		// recursive, a folder that still holds entries is not deleted and false is returned.
		File[] children = file.listFiles();
		if (recursive && children != null)
		{
			for (File child : children)
			{
				delete(child, true);
			}
		}
		return file.delete();
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * Unpacks every entry of a jar file into the folder.
	 */
	public static void unjar(String jarPath, File dir) throws IOException
	{
		try (JarFile jar = new JarFile(jarPath))
		{
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements())
			{
				JarEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					// Parent folders are created for each file, because a jar need not hold
					// separate folder entries or list them first.
					file.getParentFile().mkdirs();
					try (InputStream in = jar.getInputStream(entry); OutputStream out = new FileOutputStream(file))
					{
						copy(in, out);
					}
				}
			}
		}
	}

	/**
	 * The fields declared by the class and by its superclasses, the class's own first.
	 */
	public static List<Field> getDeclaredFields(Class<?> clazz)
	{
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass())
		{
			// Class.getDeclaredFields includes private and static fields; the loop ends after
			// Object, whose superclass is null.
			fields.addAll(Arrays.asList(cl.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * Compares dotted versions part by part as numbers.
	 * 
	 * @return a positive number when candidate is newer than current, 0 when they are equal
	 */
	public static int compareVersions(String current, String candidate)
	{
		String[] cur = current.trim().split("\\.");
		String[] can = candidate.trim().split("\\.");
		for (int i = 0; i < Math.max(cur.length, can.length); i++)
		{
			// A missing part counts as 0, so "1.2" and "1.2.0" compare equal.
			String a = i < cur.length ? cur[i] : "0";
			String b = i < can.length ? can[i] : "0";
			int result;
			try
			{
				// The arguments are reversed so that a newer candidate gives a positive result:
				// current "1.9" and candidate "1.10" compare 10 with 9 and return 1.
				result = Long.compare(Long.parseLong(b), Long.parseLong(a));
			}
			catch (NumberFormatException ex)
			{
				// Parts that are not whole numbers fall back to string order, so "2a" against "2"
				// gives a positive result.
				result = b.compareTo(a);
			}
			if (result != 0)
			{
				return result;
			}
		}
		return 0;
	}
}
