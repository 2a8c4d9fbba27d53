/*
 * Represents a 128-bit identifier made of 16 random bytes, with the last four overwritten from the
 * product of System.nanoTime and free memory. The text form is the hex of the bytes with dashes
 * inserted, which fromString strips before parsing; equality is byte by byte, while ordering
 * compares the text forms.
 */
package de.bramezo.util;

import java.io.Serializable;
import java.util.Random;

public class GUID implements Serializable, Comparable<GUID>
{
	/**
	 * Shared generator, created by the first constructor call and seeded from nanoTime minus free
	 * memory.
	 */
	private static Random random;

	private byte[] bytes;

	public GUID()
	{
		if(random == null)
		{
			long seed = System.nanoTime() - Runtime.getRuntime().freeMemory();
			random = new Random(seed);
		}
		bytes = new byte[16];
		random.nextBytes(bytes);
		long tmpLong = System.nanoTime() * Runtime.getRuntime().freeMemory();
		bytes[12] = (byte)(tmpLong >> 24);
		bytes[13] = (byte)(tmpLong >> 16);
		bytes[14] = (byte)(tmpLong >> 8);
		bytes[15] = (byte)tmpLong;
	}

	public static GUID fromString(String guid)
	{
		GUID result = null;
		if(guid != null && guid.length() == 36)
		{
			StringBuilder sb = new StringBuilder(guid);
			// Each deletion shifts later characters left, so the dashes at 8, 13, 18 and 23 of the
			// 36-character form are removed by deleting 8, 12, 16 and 20.
			sb.deleteCharAt(8);
			sb.deleteCharAt(12);
			sb.deleteCharAt(16);
			sb.deleteCharAt(20);
			byte data[] = Utilities.fromHex(sb.toString());
			result = new GUID(data);
		}
		return result;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Utilities.toHex(bytes));
		// Inserting from the highest index down keeps the lower indices valid.
		sb.insert(20, '-');
		sb.insert(16, '-');
		sb.insert(12, '-');
		sb.insert(8, '-');
		return sb.toString();
	}

	private GUID(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public boolean equals(Object obj)
	{
		boolean result = true;
		if(this != obj )
		{
			if(obj instanceof GUID)
			{
				byte[] bytes = ((GUID)obj).bytes;
				for (int i = 0; i <= 15; i++)
				{
					if(this.bytes[i] != bytes[i]) return false;
				}
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public int hashCode()
	{
		int code = 0;
		for (int i = 0; i <= 15; i++)
		{
			code += bytes[i];
		}
		return code;
	}

	public int compareTo(GUID o)
	{
		String s1 = toString();
		String s2 = o.toString();
		return s1.compareTo(s2);
	}
	
	public static void main(String[] args)
	{
		GUID id = new GUID();
		System.out.println(id.toString());
		System.out.println(fromString(id.toString()));
	}
	
	
}
