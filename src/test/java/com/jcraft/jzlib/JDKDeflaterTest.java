/*
 * Checks JDKDeflater against java.util.zip's Inflater. The deflate helper drives it with chunked
 * input until it reports finished, and the inflate helper restores a known length. The test
 * compares the round trip before and after reset.
 */
package com.jcraft.jzlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class JDKDeflaterTest
{
	private static byte[] deflate(JDKDeflater deflater, byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int offset = 0;
		while (!deflater.finished())
		{
			// Input is handed over only when the deflater asks for it, at most 1000 bytes at a
			// time, and finish is called once the last chunk is in.
			if (deflater.needsInput() && offset < data.length)
			{
				int len = Math.min(1000, data.length - offset);
				deflater.setInput(data, offset, len);
				offset += len;
				if (offset == data.length)
				{
					deflater.finish();
				}
			}
			// Output is drained 256 bytes per call; a call that produces nothing writes zero bytes
			// and the loop goes on.
			out.write(buffer, 0, deflater.deflate(buffer, 0, buffer.length));
		}
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] compressed, int size) throws Exception
	{
		// Inflater(true) reads raw deflate data without a zlib header or checksum, so the deflater
		// under test must write exactly that.
		Inflater inflater = new Inflater(true);
		inflater.setInput(compressed);
		byte[] result = new byte[size];
		int n = 0;
		while (n < size)
		{
			n += inflater.inflate(result, n, size - n);
		}
		return result;
	}

	/** Data deflated in pieces as java.util.zip's Deflater is driven inflates back; reset reuses it. */
	@Test
	public void deflatesThroughJzlib() throws Exception
	{
		byte[] data = new byte[50000];
		for (int i = 0; i < data.length; i++)
		{
			// i % 8 stays within the eight characters of "deflate ", so the data is that word 6250
			// times, which the one-tenth size check relies on.
			data[i] = (byte) ("deflate " + (i / 100)).charAt(i % 8);
		}
		JDKDeflater deflater = new JDKDeflater(JDKDeflater.BEST_COMPRESSION, true);
		byte[] compressed = deflate(deflater, data);
		assertTrue(compressed.length < data.length / 10);
		assertArrayEquals(data, inflate(compressed, data.length));

		deflater.reset();
		byte[] small = "again".getBytes();
		assertArrayEquals(small, inflate(deflate(deflater, small), small.length));
		deflater.end();
	}
}
