/*
 * Stacks an Md5InputStream on a CountingInputStream and reads through the top stream. It then
 * checks the byte count, the digest computed on the way, and that Utilities.md5 gives the same
 * digest for a file with the same bytes.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class CountingInputStreamTest
{
	@Test
	public void countsAndSumsTheBytesReadThroughIt() throws Exception
	{
		byte[] data = "message digest".getBytes("US-ASCII");
		String md5OfData = "f96b697d7cb7938d525a2f31aaf161d0"; // RFC 1321
		// stacked as SoftwareUpdate stacks them on a download
		CountingInputStream counting = new CountingInputStream(new ByteArrayInputStream(data));
		Md5InputStream md5 = new Md5InputStream(counting);
		// A single byte, a block of ten and then the rest, so every read path passes through both
		// streams.
		md5.read();
		md5.read(new byte[10]);
		Utilities.readAll(md5);
		// At end of stream, a further read returns -1 without disturbing the count or the digest.
		assertEquals(-1, md5.read());
		// All 14 bytes are counted exactly once, whichever read method was used.
		assertEquals(data.length, counting.getCount());
		assertEquals(md5OfData, md5.getMd5());

		File file = Files.createTempFile("count", ".bin").toFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
		assertEquals(md5OfData, Utilities.md5(file));
		file.delete();
	}
}
