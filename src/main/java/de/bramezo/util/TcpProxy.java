/*
 * Relays bytes both ways between an accepted client channel and a new connection to a fixed target
 * host and port. run connects, registers both channels for reads on one selector, and copies each
 * chunk read on one side to the other until both sides have ended or an I/O error stops the loop;
 * then it closes the target side and, last, the client channel.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

public class TcpProxy implements Runnable 
{
	private static final Log LOG = Log.getLogger(TcpProxy.class.getName());
	
	private String targetServerName;
	private int targetPort;
	private SocketChannel inChannel;
	
	/**
	 * Sets a one-second socket timeout and makes the client channel non-blocking, as the selector
	 * needs; failures are only logged, so the object is still built.
	 */
	public TcpProxy(SocketChannel channel, String targetServerName, int targetPort)
	{
		this.targetServerName = targetServerName;
		this.targetPort = targetPort;
		this.inChannel = channel;
		try
		{
			channel.socket().setSoTimeout(1000);
			inChannel.configureBlocking(false);
		}
		catch (SocketException ex)
		{
		    LOG.error("", ex);
		}
		catch (IOException ex)
		{
		    LOG.error("", ex);
		}
	}
	
	public void run()
	{
		// Without a target the client channel is simply closed.
		if(targetServerName != null)
		{
			try
			{
				// The connect blocks until established; only then is the channel made non-blocking
				// for the selector.
				SocketChannel outChannel = SocketChannel.open(new InetSocketAddress(targetServerName, targetPort));
				outChannel.configureBlocking(false);
				outChannel.socket().setSoTimeout(1000);
			
				Selector selector = Selector.open();
				SelectionKey outKey = outChannel.register(selector, SelectionKey.OP_READ);
				SelectionKey inKey = inChannel.register(selector, SelectionKey.OP_READ);
				
				int ret;
				// One 64 KiB buffer serves both directions, which works because keys are handled
				// one at a time, each cleared before reading and flipped before writing.
				ByteBuffer buffer = ByteBuffer.allocate(64*1024);
				// A cancelled key leaves the key set only at the next select, so the loop ends one
				// pass after both directions have closed.
				while (selector.keys().size() > 0)
				{
					try
					{
						selector.select(100);
						Set<SelectionKey> selectedKeys = selector.selectedKeys();
						for (SelectionKey key : selectedKeys)
						{
							if(key == inKey)
							{
								buffer.clear();
								ret = inChannel.read(buffer);
								// A read of -1 (end of stream) or 0 cancels this direction and
								// hands the end on to the other side.
								if(ret > 0)
								{
									buffer.flip();
									int written = 0;
									// A non-blocking write may take only part of the buffer, so
									// this repeats until every byte read has gone out.
									while(written < buffer.limit())
									{
										written += outChannel.write(buffer);
									}
								}
								else
								{
									inKey.cancel();
									outChannel.shutdownOutput();
								}
							}
							else if(key == outKey)
							{
								buffer.clear();
								ret = outChannel.read(buffer);
								if(ret > 0)
								{
									buffer.flip();
									int written = 0;
									while(written < buffer.limit())
									{
										written += inChannel.write(buffer);
									}
								}
								else
								{
									outKey.cancel();
									inChannel.shutdownOutput();
								}
							}
						}
						// handled keys must be removed, otherwise they are reported again without new data
						selectedKeys.clear();
					}
					catch(SocketTimeoutException e)
					{
						
					}
					// A failed read or write, e.g. a reset connection, ends both directions; the
					// channels and the selector are closed below.
					catch(IOException ex)
					{
						LOG.error("", ex);
						break;
					}
				}
				outChannel.close();
				outChannel.socket().close();
				selector.close();
			}
			catch (UnknownHostException ex)
			{
			    LOG.error("", ex);
			}
			catch (IOException ex)
			{
			    LOG.error("", ex);
			}
		}
		try
		{
			inChannel.close();
			inChannel.socket().close();
		}
		catch (IOException ex)
		{
		    LOG.error("", ex);
		}
	}	
}
