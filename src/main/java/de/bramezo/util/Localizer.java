package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * This class is responsible to translate keys to text. The locale is taken from LocaleProvider
 */
public class Localizer
{
    private static HashMap<String, Localizer> localizers = new HashMap<String, Localizer>();

    private static LocaleProvider localeProvider = new LocaleProvider();

    private static final Log LOG = Log.getLogger(Localizer.class.getName());

    private static Map<String, String> stackConfiguration = new HashMap<String, String>();

    protected String name;

    /**
     * creates a Localizer instance for a given bundlename (see ResourceBundle.getBundle())
     * 
     * @param bundlename
     * @return the appropriate Localizer instance
     */
    public static Localizer getInstance(String bundlename)
    {
        // The cache key joins bundle name and current locale, e.g. "/app;de_DE", so a changed
        // locale gets a new Localizer instead of the old one.
        String bundle = bundlename + ";" + localeProvider.getLocale();
        Localizer localizer = localizers.get(bundle);
        if(localizer == null)
        {
            LOG.debug("Creating Localizer for bundle: " + bundlename + "; " + localeProvider.getLocale());
            localizer = new Localizer();
            localizer.addBundle(bundlename, localeProvider.getLocale());
            String stackConfig = stackConfiguration.get(bundlename);
            // A bundle may list its own stack under the key "stack"; getString does not warn when
            // that key is missing.
            String localStackConfig = localizer.getString("stack");
            if(stackConfig != null || localStackConfig != null)
            {
                if(stackConfig == null)
                    stackConfig = localStackConfig;
                else if(localStackConfig != null)
                {
                    // Both present: the configured stack comes first and the bundle's own list is
                    // appended, comma separated.
                    stackConfig += "," + localStackConfig;
                }
            }
            // Without any stack configuration, a bundle falls back to itself and then the shared
            // bundle, e.g. "/app" becomes "/app,/localization/de.bramezo.util". The shared bundle
            // is excluded so it does not stack on itself.
            if(stackConfig == null && !bundlename.equals("/localization/de.bramezo.util"))
            {
                stackConfig = bundlename + "," + "/localization/de.bramezo.util";
            }
            // Registered before the stack is built, so the recursive getInstance for this same
            // bundle name finds this entry instead of recursing again.
            localizers.put(bundle, localizer);
            localizer.name = bundle;

            if(stackConfig != null)
            {
                String[] bundleNames = stackConfig.split(",");
                LocalizerStack stack = new LocalizerStack();
                for(int i = 0; i < bundleNames.length; i++)
                {
                    String bname = bundleNames[i];
                    Localizer loc = getInstance(bname);
                    stack.addLocalizer(loc);
                }
                // The stack replaces the plain entry under the same key, so later calls get the
                // stack.
                localizers.put(bundle, stack);
                stack.name = bundle;
                localizer = stack;
            }
        }
        return localizer;
    }

    public static void setLocaleProvider(LocaleProvider localeProvider)
    {
        Localizer.localeProvider = localeProvider;
    }

    private Properties properties;

    protected Localizer()
    {
        properties = new Properties();
    }

    /**
     * Allows to add a bundle and additionally specify a locale (for this locale's properties file).
     * 
     * @param basename
     * @param locale
     */
    public void addBundle(String basename, Locale locale)
    {
        try
        {
            InputStream in;
            in = getClass().getResourceAsStream(basename + ".properties");
            // A leading slash makes getResourceAsStream look from the classpath root rather than
            // relative to this class's package.
            if(in == null && !basename.startsWith("/"))
            {
                basename = "/" + basename;
                in = getClass().getResourceAsStream(basename + ".properties");
            }
            // Without its base file the bundle is reported below and stays empty.
            if(in == null)
            {
                throw new FileNotFoundException(basename + ".properties");
            }
            // Files load from general to specific: base, then language, country and variant. A
            // later file overwrites equal keys, so the most specific value wins.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            try
            {
                //Language
                in = getClass().getResourceAsStream(basename + "_" + locale.getLanguage() + ".properties");
                if(in != null)
                {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                }
            }
            catch(Exception e)
            {
                //ignore
            }
            try
            {
                //Country
                in = getClass().getResourceAsStream(
                        basename + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties");
                if(in != null)
                {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                }
            }
            catch(Exception e)
            {
                //ignore
            }
            try
            {
                //Variant
                in = getClass().getResourceAsStream(basename + "_" + locale.getLanguage() + "_" + locale.getCountry() + "_"
                        + locale.getVariant() + ".properties");
                if(in != null)
                {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                }
            }
            catch(Exception e)
            {
                //ignore
            }

            // When ENCODING is set, every value, read as UTF-8, is turned back into its UTF-8 bytes
            // and decoded again with the named charset.
            String encoding = properties.getProperty("ENCODING");
            if(encoding != null)
            {
                Enumeration<Object> enumeration = properties.keys();
                while(enumeration.hasMoreElements())
                {
                    Object key = enumeration.nextElement();
                    String value = properties.getProperty((String) key);
                    String decodedValue = new String(value.getBytes("UTF-8"), encoding);
                    properties.put(key, decodedValue);
                }
            }
        }
        catch(IOException e)
        {
            System.out.println("Localizer " + basename + " could not be loaded\n");
            e.printStackTrace();
        }
    }

    /**
     * return a translated string from the key.
     * 
     * @param key
     * @return the translated text
     */
    public String getString(String key, String... params)
    {
        // Returns null for a missing key.
        String value = properties.getProperty(key);

        if(value == null && !"stack".equals(key))
            LOG.warn("Localization text missing: '" + key + "'");

        if(value != null && params != null)
        {
            // params are name/value pairs: ("user", "Ann") replaces "${user}" with "Ann". The
            // count must be even, or params[i + 1] runs past the end.
            for(int i = 0; i < params.length; i += 2)
                value = value.replace("${" + params[i] + "}", params[i + 1]);
        }
        return value;
    }
}
