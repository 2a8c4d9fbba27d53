/*
 * Serves files read from a root URL over plain HTTP on one background thread. start binds the port
 * and launches HttpThread, which polls accept every 200 ms while the volatile running flag is set
 * and hands each connection to handleRequest; stop clears the flag, waits for the thread to end
 * and closes the socket. handleRequest reads only the request line and answers 403 for paths
 * ending in '/'. It answers 404 for paths that leave the root or cannot be opened, and otherwise
 * streams the resource with a content type from the MIME map.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.io.UnsupportedEncodingException;

import javax.activation.MimetypesFileTypeMap;

public class HttpServer
{
	private static final Log LOG = Log.getLogger(HttpServer.class.getName());
	private static MimetypesFileTypeMap fileTypeMap; 
	static
	{
		// Loaded once for the class from a classpath resource; the stream is closed after the map
		// has read it.
		InputStream in = HttpServer.class.getResourceAsStream("/mimetypes.ext");
		fileTypeMap = new MimetypesFileTypeMap(in);
		try
		{
			in.close();
		}
		catch(IOException ex)
		{
			LOG.error("", ex);
		}
	}

	/**
	 * Written by start and stop on the caller's thread and read by the server loop, hence
	 * volatile.
	 */
	private volatile boolean running;
	private ServerSocket serverSocket;
	private HttpThread serverThread;
	private int port = 4776;
	private URL root;
	
	class HttpThread extends Thread
	{
		public HttpThread()
		{
			super("HttpServer");
		}
		public void run()
		{
			while (running)
			{
				Socket socket = null;
				try
				{
					// Returns after at most 200 ms with a SocketTimeoutException when nobody
					// connects, so the loop checks running regularly.
					socket = serverSocket.accept();
				}
				catch(SocketTimeoutException e)
				{
				}
				catch(IOException ex)
				{
					LOG.error("Der interne Webserver konnte den Port nicht \u00f6ffnen.",ex);
				}
				if(socket != null)
				{
					try
					{
						// Requests are handled one at a time on this thread; the 10 second read
						// timeout limits how long a silent client can hold it.
						socket.setSoTimeout(10000);
						handleRequest(socket);
					}
					catch (SocketException sex)
					{
						LOG.warn("Socket error:" + sex.getMessage());
					}
					catch(IOException ex)
					{
						LOG.error("Die Daten konnte nicht vom internen Webserver verarbeitet werden.", ex);
					}
				}
			}
		}
		
	}
	
	/**
	 * root is null when the port-only constructor is used; until setRoot is called, root + uri has
	 * no protocol, so every file request ends in a 404.
	 */
	public HttpServer(URL webroot, int port)
	{
		root = webroot;
		this.port= port;
	}
	
	public HttpServer(int port)
	{
		this(null, port);
	}

	public static void main(String[] args)
		throws NumberFormatException, 
		IOException
	{
		HttpServer server = new HttpServer(new URL(args[0]), Integer.parseInt(args[1]));
		server.start();
	}
	public void start()
		throws IOException
	{
		if(!running)
		{
			serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(200);
			running = true;
			serverThread = new HttpThread();
			serverThread.start();
		}
	}
	
	public void stop()
	{
		running = false;
		while(serverThread.isAlive());
		serverThread = null;
		// Frees the port, so that a later start can bind it again.
		try
		{
			serverSocket.close();
		}
		catch(IOException ex)
		{
			LOG.error("", ex);
		}
	}

	protected void handleRequest(Socket socket)
		throws IOException
	{
		InputStream in = socket.getInputStream();
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = reader.readLine();
		// A client that closes without sending a request, or sends no request line, gets no answer.
		if(line == null || line.indexOf(' ') < 0)
		{
			socket.close();
			return;
		}
		String uri = this.getUri(line);
		if(uri.endsWith("/"))
		{
			writePermissionDenied(uri, out);
		}
		else
		{
			InputStream dataIn = getDataInputStream(uri);
			if(dataIn != null)
			{
				String contentType = fileTypeMap.getContentType(uri);
				// No Content-Length is sent; the client sees the end of the body when the
				// connection is closed below.
				String message = "HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n";
				out.write(message.getBytes());
				Utilities.copy(dataIn, out);
				dataIn.close();
			}
			else
			{
				writeError(uri, out);
			}
		}
		out.close();
		reader.close();
		socket.close();
	}

	private void writeError(String uri, OutputStream out)
		throws IOException
	{
		String message = "HTTP/1.1 404 File Not Found\r\nContent-Type: text/html\r\nContent-Length: 23\r\n\r\n<h1>File Not Found</h1>";
		out.write(message.getBytes());
	}

	private void writePermissionDenied(String uri, OutputStream out)
		throws IOException
	{
		String message = "HTTP/1.1 403 Permission denied\r\nContent-Type: text/html\r\nContent-Length: 26\r\n\r\n<h1>Permission denied</h1>";
		LOG.info("Permission denied: " + uri);
		out.write(message.getBytes());
	}

	protected InputStream getDataInputStream(String uri)
		throws IOException
	{
		if(!staysInsideRoot(uri))
		{
			LOG.info("Requested file could not be found: " + uri);
			return null;
		}
		// The undecoded uri is appended to the root's string form, e.g. root file:/srv/www and
		// /a.png give file:/srv/www/a.png.
		String url = root + uri;
		try
		{
			return new URL(url).openStream();
		}
		catch(MalformedURLException ex)
		{
			LOG.error("Die Anfrage konnte nicht vom internen Webserver beantwortet werden.", ex);
		}
		catch(FileNotFoundException e)
		{
			LOG.info("Requested file could not be found: " + uri);
		}
		return null;
	}

	/**
	 * The uri is the range from the hostname up to the end of
	 * the http-Request
	 */
	protected String getUri(String request)
	{
		return request.split(" ")[1];
	}

	private static boolean staysInsideRoot(String uri)
	{
		if(uri == null || !uri.startsWith("/")) return false;
		String path;
		try
		{
			path = URLDecoder.decode(uri, "UTF-8");
		}
		catch(IllegalArgumentException ex)
		{
			return false;
		}
		catch(UnsupportedEncodingException ex)
		{
			return false;
		}
		// Segments are checked after percent-decoding and split on both slash and backslash, so
		// /a/%2e%2e/b is rejected just like /a/../b.
		for(String segment : path.split("[/\\\\]"))
		{
			if(segment.equals("..")) return false;
		}
		return true;
	}
	
	

	public URL getRoot()
	{
		return root;
	}

	public void setRoot(URL root)
	{
		this.root = root;
	}
}
