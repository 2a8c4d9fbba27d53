/*
 * Tests the TCP proxy with a local target server. The first test sends a line through the proxy
 * twice; each time the target returns it upper-cased and closes, and that close must reach the
 * client through the proxy. The second test resets the client connection and expects the proxy to
 * close its side to the target. The third test points the proxy at a port already in use and
 * checks that no thread ends with an uncaught exception.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class TcpProxyServerTest
{
	@Test
	public void forwardsBothWaysAndHandsOnTheEnd() throws Exception
	{
		// Bound to loopback on a free port, with a backlog of 50.
		final ServerSocket target = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		Thread upper = new Thread()
		{
			public void run()
			{
				try
				{
					// Serves exactly two connections, one per word; each reads a line, writes it
					// back upper-cased and closes.
					for (int i = 0; i < 2; i++)
					{
						try (Socket s = target.accept())
						{
							String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
							s.getOutputStream().write(line.toUpperCase().getBytes("UTF-8"));
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		upper.start();
		int port = HttpServerTest.freePort();
		// Clients connect to port, and the proxy forwards to the target's port on 127.0.0.1.
		TcpProxyServer proxy = new TcpProxyServer("127.0.0.1", target.getLocalPort(), port);
		proxy.start();
		try
		{
			for (String word : new String[] { "hello", "again" })
			{
				try (Socket s = new Socket("127.0.0.1", port))
				{
					s.setSoTimeout(10000);
					s.getOutputStream().write((word + "\n").getBytes("UTF-8"));
					// the target closes after its answer; the client sees that end through the proxy
					assertEquals(word.toUpperCase(), new String(Utilities.readAll(s.getInputStream()), "UTF-8"));
				}
			}
		}
		finally
		{
			proxy.stop();
			target.close();
		}
	}

	@Test
	public void aResetClientClosesTheConnectionToTheTarget() throws Exception
	{
		try (ServerSocket target = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")))
		{
			int port = HttpServerTest.freePort();
			TcpProxyServer proxy = new TcpProxyServer("127.0.0.1", target.getLocalPort(), port);
			proxy.start();
			// accept returns before the client has written anything, so the proxy opens the target
			// connection as soon as a client connects.
			try (Socket s = new Socket("127.0.0.1", port); Socket t = target.accept())
			{
				s.getOutputStream().write('x');
				t.setSoTimeout(5000);
				assertEquals('x', t.getInputStream().read());
				// A linger time of 0 makes close send a reset instead of a normal end; the proxy
				// must still close its target side, which the target reads as -1.
				s.setSoLinger(true, 0);
				s.close();
				assertEquals(-1, t.getInputStream().read());
			}
			finally
			{
				proxy.stop();
			}
		}
	}

	@Test
	public void aPortInUseEndsTheListenerWithoutAnError() throws Exception
	{
		List<Throwable> uncaught = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Records exceptions from every thread, including the proxy's listener thread, in a
		// synchronized Vector.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> uncaught.add(ex));
		try (ServerSocket busy = new ServerSocket(0))
		{
			// The listen port is the busy one, so the proxy cannot bind it; the empty list checked
			// after stop shows this ended quietly.
			TcpProxyServer proxy = new TcpProxyServer("127.0.0.1", busy.getLocalPort(), busy.getLocalPort());
			proxy.start();
			Thread.sleep(200);
			proxy.stop();
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals("[]", uncaught.toString());
	}
}
