/*
 * Tests the HTTP file server two ways: once as a separate JVM started through its main with a
 * folder URL and a port, and once in-process through start and stop. Both tests first pick a free
 * port. They then check the status, content type and body through the small URL-connection helper.
 * Raw socket requests cover what a URL client would rewrite or never send: a dot-segment path, an
 * empty request and a request without a request line. The process is always destroyed and the
 * in-process server always stopped, so neither outlives its test.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Binding port 0 lets the system choose an unused port; the socket is closed again and only
	 * the number is returned, so the port is known to be free only at that moment.
	 */
	static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Status line, then Content-Type and body, separated by "|". */
	static String get(String url) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setReadTimeout(10000);
		int code = con.getResponseCode();
		// For codes of 400 and above getInputStream throws, so the body of an error response is
		// read from the error stream instead.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		// A served page gives, for example, "200|text/html|<p>hi</p>".
		return code + "|" + con.getContentType() + "|" + new String(Utilities.readAll(in), "UTF-8");
	}

	@Test
	public void mainServesAFolderOverHttp() throws Exception
	{
		File root = tmp.newFolder("site");
		new File(root, "sub").mkdir();
		try (OutputStream out = new FileOutputStream(new File(root, "sub/index.html")))
		{
			out.write("<p>hi</p>".getBytes("UTF-8"));
		}
		// secret.txt lies in the temporary root, one level above the served folder, so the
		// traversal request below has a real file it must not reach.
		tmp.newFile("secret.txt");
		int port = freePort();
		// The server's main runs in a fresh JVM with this test's class path. Its output and errors
		// go to a log file, so a full pipe cannot stall the child.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "de.bramezo.util.HttpServer", root.toURI().toString(), "" + port)
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "server.log")).start();
		try
		{
			// Probes up to 200 times, 50 ms apart (about 10 s), until the port accepts
			// connections; the break leaves the try block, which closes the probe socket.
			for (int i = 0; i < 200; i++)
			{
				try (Socket s = new Socket("127.0.0.1", port))
				{
					break;
				}
				catch (IOException notYet)
				{
					Thread.sleep(50);
				}
			}
			String base = "http://127.0.0.1:" + port;
			assertEquals("200|text/html|<p>hi</p>", get(base + "/sub/index.html"));
			assertEquals("404|text/html|<h1>File Not Found</h1>", get(base + "/sub/none.html"));
			// A directory is refused with 403 rather than listed.
			assertEquals("403|text/html|<h1>Permission denied</h1>", get(base + "/sub/"));
			// a path that climbs out of the root is not served
			try (Socket s = new Socket("127.0.0.1", port))
			{
				// Sent over a raw socket because URL clients rewrite dot segments; the encoded
				// %2e%2e and the plain .. together climb two levels from sub, out of the root.
				s.getOutputStream().write("GET /sub/%2e%2e/../secret.txt HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
				String answer = new String(Utilities.readAll(s.getInputStream()), "US-ASCII");
				assertEquals("HTTP/1.1 404 File Not Found", answer.split("\r\n")[0]);
			}
		}
		finally
		{
			// waitFor after destroy makes sure the child has exited, and so released the port and
			// the log file, before the temporary folder is removed.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void aBadRequestLeavesTheServerRunningAndStopFreesThePort() throws Exception
	{
		int port = freePort();
		HttpServer server = new HttpServer(tmp.getRoot().toURI().toURL(), port);
		server.start();
		try
		{
			// An empty request and one without a valid request line; shutdownOutput marks the end
			// of the request, and the zero-length read shows the server closes without answering.
			for (String request : new String[] { "", "HELLO\r\n" })
			{
				try (Socket s = new Socket("127.0.0.1", port))
				{
					s.setSoTimeout(5000);
					s.getOutputStream().write(request.getBytes("US-ASCII"));
					s.shutdownOutput();
					assertEquals(0, Utilities.readAll(s.getInputStream()).length);
				}
			}
			// A normal request still gets its 404 afterwards, so the bad requests did not end the
			// listener.
			assertEquals("404|text/html|<h1>File Not Found</h1>", get("http://127.0.0.1:" + port + "/none.html"));
		}
		finally
		{
			server.stop();
		}
		// Starting again on the same port is what shows that stop released the socket.
		server.start();
		server.stop();
	}
}
