/*
 * Wraps another stream and feeds every byte delivered by read into one MessageDigest, so once the
 * stream is drained getMd5 gives the sum of exactly the bytes the caller received.
 */
package de.bramezo.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An input stream that computes the MD5 sum of what is read through it.
 */
public class Md5InputStream extends FilterInputStream
{
	private final MessageDigest digest;

	public Md5InputStream(InputStream in)
	{
		super(in);
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException ex)
		{
			// Java platforms must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0)
		{
			digest.update((byte) b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int count = super.read(b, off, len);
		// End of stream (-1) and empty reads add nothing to the sum.
		if (count > 0)
		{
			digest.update(b, off, count);
		}
		return count;
	}

	@Override
	public boolean markSupported()
	{
		// A reset would replay bytes and hash them twice, so marking is refused.
		return false;
	}

	/**
	 * The MD5 sum of the bytes read so far, as 32 lower case hex digits; call it once, after reading.
	 */
	public String getMd5()
	{
		// digest() also resets the MessageDigest, so a later call covers only bytes read after
		// this one.
		return Utilities.toHex(digest.digest());
	}
}
