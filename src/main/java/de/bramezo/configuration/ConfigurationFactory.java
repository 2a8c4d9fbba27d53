/*
 * A lazily created singleton that builds and caches named configurations. init loads a properties
 * file as the "base" configuration. Its "config.*" keys steer createConfiguration: which class
 * serves as the writable first layer, which extra default files to load, and which other named
 * configurations to stack underneath. Lookups in the resulting stack go from the first layer
 * downward, and writes go to the first layer. The factory also holds the ContextProvider that
 * AbstractConfiguration.getString consults. Call init before getConfiguration, since earlier
 * lookups see an empty base and their results stay cached.
 */
package de.bramezo.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationFactory
{
    public static final String APPLICATION_CONFIG = "application";
    public static final String BASE_CONFIG = "base";
    private static ConfigurationFactory instance;

    private ContextProvider contextProvider = new DefaultContextProvider();

    class DefaultContextProvider implements ContextProvider
    {
        @Override
        public String getContextValue(String contextname)
        {
            // Always yields no context, so getString reads only plain keys until
            // setContextProvider installs another provider.
            return null;
        }
    }

    /**
     * Cache keyed by configuration name; holds BASE_CONFIG after init.
     */
    private Map<String, Configuration> configMap = new HashMap<>();

    public void init(URL url) throws IOException
    {
        //Determine the special base configuration.
        //It is the file itself as MemoryConfiguration.
        MemoryConfiguration baseConfig = new MemoryConfiguration();
        Properties props = new Properties();
        // Properties.load(InputStream) decodes ISO-8859-1, unlike FileConfiguration, which reads
        // UTF-8.
        try (InputStream in = url.openStream())
        {
            props.load(in);
        }
        Enumeration<?> iter = props.keys();
        while (iter.hasMoreElements())
        {
            String key = (String) iter.nextElement();
            String value = props.getProperty(key);
            baseConfig.setString(key, value);
        }
        // Replaces any earlier base; configurations already cached keep the settings they were
        // built with.
        configMap.put(BASE_CONFIG, baseConfig);
    }

    public Configuration getConfiguration(String name)
    {
        Configuration config = configMap.get(name);
        if(config == null)
        {
            config = createConfiguration(name);
        }
        return config;
    }
    
    protected Configuration createConfiguration(String name)
    {
        Configuration baseConfig = getBaseConfig();
        Configuration config = null;
        // Example: name "app" with no base settings gives a MemoryConfiguration as layer 0, then
        // classpath "config/app.xconfig" and "config/app.config" if present.
        String defaultClass = baseConfig.getString("config.defaultClass", "de.bramezo.configuration.MemoryConfiguration");
        String optionsClass = baseConfig.getString("config." + name + ".class", defaultClass);
        try
        {
            Class<?> clazz;
            clazz = Class.forName(optionsClass);
            // The class needs an accessible no-argument constructor. On the caught exceptions the
            // stack trace is printed, null is returned and nothing is cached, so the next call
            // tries again.
            config = (Configuration) clazz.newInstance();
            //The created configuration is the first layer of the stack.
            StackedConfiguration configStack = new StackedConfiguration();
            configStack.addConfiguration(config);
            //Read defaults if present....
            List<String> defaultFiles = baseConfig.getList("config." + name + ".defaultFiles");
            // The two conventional files are appended after any listed in "defaultFiles", so
            // listed files are searched first.
            defaultFiles.add("config/" + name + ".xconfig");
            defaultFiles.add("config/" + name + ".config");
            for(String filename : defaultFiles)
            {
            	URL url = getClass().getClassLoader().getResource(filename);
            	if(url != null)
                {
                    Configuration defConfig = null;
                    // ".config" files are read as properties, ".xconfig" files as XML.
                    if(url.getFile().endsWith(".config"))
                    {
                    	defConfig = new FileConfiguration(url);
                    }
                    else if(url.getFile().endsWith(".xconfig"))
                    {
                    	defConfig = new XmlFileConfiguration(url);
                    }
                    configStack.addConfiguration(defConfig);
                }
            }
            //Finally search if there is a "stack" to configurations...
            //The stack content is a comma seperated list of configuration names.
            String stacked = baseConfig.getString("config." + name + ".stack");
            if(stacked != null)
            {
                String[] names = stacked.split(",");
                for (int i = 0; i < names.length; i++)
                {
                    // Each stacked name is built (and cached) through getConfiguration and sits
                    // below the default files in lookup order.
                    Configuration opts = getConfiguration(names[i]);
                    configStack.addConfiguration(opts);
                }
            }
            config = configStack;
            // Cached only after the whole stack is assembled, so later calls return this same
            // object.
            configMap.put(name, config);
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        return config;
    }
    
    protected Configuration getBaseConfig()
    {
        // Before init this is a new empty MemoryConfiguration on each call, so every "config.*"
        // lookup falls back to its default.
        Configuration config = configMap.get(BASE_CONFIG);
        if(config == null)
            config = new MemoryConfiguration();
        return config;
    }
    
    public ContextProvider getContextProvider()
    {
        return contextProvider;
    }
    
    /**
     * Set a custom ContextProvider.
     * @param contextProvider
     */
    public void setContextProvider(ContextProvider contextProvider)
    {
        this.contextProvider = contextProvider;
    }
    
    /**
     * Lazy creation without synchronization; setInstance can install a different instance, for
     * example a subclass overriding createConfiguration.
     */
    public static ConfigurationFactory getInstance()
    {
        if(instance == null)
        {
            instance = new ConfigurationFactory();
        }
        return instance;
    }
    
    public static void setInstance(ConfigurationFactory instance)
    {
        ConfigurationFactory.instance = instance;
    }
}
