package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class can be used to spawn a new TcpProxy Server. It can be used to test protocols for performance or adjust them better to the network.<br>
 */
public class TcpProxyServer implements Runnable
{
	/**
	 * Poll interval in ms, used for accept and for stop.
	 */
	private static final int SOCKET_TIMEOUT = 100;
	
	private static final Log LOG = Log.getLogger(TcpProxyServer.class.getName());
	private volatile boolean isRunning;
	private List<Thread> threads = new ArrayList<Thread>();
	private String targetServerName;
	private int targetPort;
	private int port;
	
	public TcpProxyServer(String targetServerName, int targetPort, int port)
	{
		this.targetServerName = targetServerName;
		this.targetPort = targetPort;
		this.port = port;
	}
	
	public void run()
	{
		ServerSocketChannel channel = null;
		int count = 0;
		try
		{
			// Bound before isRunning is set, so that start returns once connections are taken.
			channel = ServerSocketChannel.open();
			// Non-blocking, so accept returns null instead of blocking and the loop sees
			// isRunning change.
			channel.configureBlocking(false);
			ServerSocket socket = channel.socket();
			socket.bind(new InetSocketAddress(port));
		}
		catch (IOException ex)
		{
			LOG.error("", ex);
		}
		isRunning = true;
		// A channel that could not be bound ends the listener and is closed below.
		while(isRunning && channel.socket().isBound())
		{
			try 
			{
				SocketChannel ch = channel.accept();
				if(ch != null)
				{
					TcpProxy proxy = new TcpProxy(ch, targetServerName, targetPort);
					String s = "TcpProxy " + count ++;
					Thread t = new Thread(proxy, s);
					// stop also walks this list. Finished proxy threads are pruned on each
					// accepted connection.
					synchronized(threads)
					{
						threads.add(t);
						Iterator<Thread> iter = threads.iterator();
						while (iter.hasNext())
						{
							Thread thread = iter.next();
							if(!thread.isAlive())
								iter.remove();
						}
					}
					t.start();
				}
				else
				{
					// sleep is static, so this pauses the listener thread itself.
					Thread.currentThread().sleep(SOCKET_TIMEOUT);
				}
			} 
			catch (SocketTimeoutException e) 
			{
				//ignore on purpose
			}
			catch (IOException ex)
			{
			    LOG.error("", ex);
			}
			catch (InterruptedException ex)
			{
			    LOG.error("", ex);
			}
		}
		try
		{
			channel.close();
			channel.socket().close();
		}
		catch (IOException ex)
		{
			LOG.error("", ex);
		}
	}

	public void start()
	{
		synchronized(this)
		{
			// Refuses to start only while running. After stop the server can be started again.
			if(isRunning)
				throw new IllegalStateException("TcpProxyServer cannot be started more then once");
			Thread t = new Thread(this, "TcpProxyServer");
			threads.add(t);
			t.start();
			//make sure the Listener really is running
			while(!isRunning)
			{
				
			}
		}
	}

	public void stop()
	{
		synchronized(this)
		{
			// Blocks until every thread has ended, the listener and all proxies. Proxies end only
			// when both of their connections close.
			this.isRunning = false;
			Iterator<Thread> iter = threads.iterator();
			while (iter.hasNext())
			{
				Thread thread = iter.next();
				while(thread.isAlive())
				{
					try
					{
						Thread.sleep(SOCKET_TIMEOUT);
					}
					catch (InterruptedException ex)
					{
						LOG.error("", ex);
					}
				}
			}
		}
	}
}
