/*
 * A Properties-backed configuration loaded from a URL as UTF-8 text. It writes the whole property
 * set back to that URL's path after every change. Load and save failures surface as
 * ConfigurationException.
 */
package de.bramezo.configuration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

/**
 * Super simple implementation of a file configuration. The Implementation uses
 * the java.util.Properties.
 * 
 */
public class FileConfiguration extends MemoryConfiguration 
{
	private URL url;
	    
	public FileConfiguration(URL url)
	{
		this.url = url;
		try (InputStream in = url.openStream())
		{
			properties.load(new InputStreamReader(in, "UTF-8"));
		}
		catch (IOException e)
		{
			throw new ConfigurationException();
		}
	}
	
	@Override
	public void setStringInternal(String key, String value)
	{
		super.setStringInternal(key, value);
		// Each write rewrites the entire file, so setting n keys saves n times.
		save();
	}
	
	private void save()
	{
		try
		{
			// URLs without a plain file path, such as entries inside a jar, end in
			// ConfigurationException.
			String filename = url.toURI().getPath();
			try (OutputStream out = new FileOutputStream(filename))
			{
				properties.store(out, "");
			}
		}
		catch (Exception e)
		{
			throw new ConfigurationException("Could not save FileConfiguration");
		}
	}
	
}
