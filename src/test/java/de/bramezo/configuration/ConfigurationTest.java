/*
 * Exercises ConfigurationFactory and FileConfiguration on files in a temporary folder. Values are
 * read back through the typed getters and, for FileConfiguration, also through the stored file
 * itself.
 */
package de.bramezo.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetFactory()
	{
		// The factory is one shared instance; clearing it after each test keeps the next test from
		// seeing this one's configurations.
		ConfigurationFactory.setInstance(null);
	}

	/** A named configuration from the base config with its default resources, stack and contexts. */
	@Test
	public void factoryBuildsNamedConfigurations() throws Exception
	{
		File base = tmp.newFile("base.config");
		Files.write(base.toPath(), Arrays.asList("config.cfgtest.class=de.bramezo.configuration.MemoryConfiguration",
				"config.cfgtest.stack=cfgshared", "defaultEntityManager=em"));
		ConfigurationFactory factory = ConfigurationFactory.getInstance();
		// The base file is loaded under the name "base"; its config.cfgtest.* keys tell the
		// factory which class builds "cfgtest" and which stack it uses.
		factory.init(base.toURI().toURL());
		assertEquals("em", factory.getConfiguration("base").getString("defaultEntityManager"));

		Configuration config = factory.getConfiguration("cfgtest");
		// None of the keys read below is in base.config, so they come from the configuration's own
		// resources and its stack.
		assertEquals("from xconfig", config.getString("title"));
		assertEquals(640, config.getInt("window.width"));
		assertEquals(Arrays.asList("a", "b", "c"), config.getList("list"));
		assertEquals("from shared", config.getString("shared"));
		assertEquals(7, config.getInt("count", 1));
		assertEquals("hello", config.getString("greeting"));
		factory.setContextProvider(name -> "language".equals(name) ? "de" : null);
		// The same key now answers "hallo", so the context is consulted on every read.
		assertEquals("hallo", config.getString("greeting"));
		config.setString("title", "changed");
		assertEquals("changed", config.getString("title"));
		// A second lookup sees the change, so the factory hands out the same state for the name.
		assertEquals("changed", factory.getConfiguration("cfgtest").getString("title"));
	}

	/** A FileConfiguration writes every set back to its file; typed getters, lists and arrays. */
	@Test
	public void fileConfigurationWritesBack() throws Exception
	{
		File file = tmp.newFile("app.config");
		Files.write(file.toPath(), Arrays.asList("flag=true", "size=3"));
		FileConfiguration config = new FileConfiguration(file.toURI().toURL());
		assertTrue(config.getBoolean("flag"));
		assertEquals(3, config.getInt("size"));
		assertEquals(5, config.getInt("missing", 5));
		// set writes the file at once; the Properties read below needs no save call.
		config.set("names", new Object[] { "x", "y" });
		config.set("empty", Arrays.asList("z"));
		Properties stored = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			stored.load(in);
		}
		// An array is stored as its elements joined by commas, and getArray splits them again.
		assertEquals("x,y", stored.getProperty("names"));
		assertArrayEquals(new String[] { "x", "y" }, new FileConfiguration(file.toURI().toURL()).getArray("names"));

		// Setting an empty list removes the key: getString gives null, getList gives an empty
		// list, and the reloaded file has no entry.
		config.set("empty", Collections.emptyList());
		assertNull(config.getString("empty"));
		assertTrue(config.getList("empty").isEmpty());
		assertFalse(new FileConfiguration(file.toURI().toURL()).getAllKeys().contains("empty"));
	}
}
