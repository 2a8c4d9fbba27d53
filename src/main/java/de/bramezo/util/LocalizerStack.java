/*
 * Answers each key from the first of its added localizers that has a usable value; bundles added
 * to the stack go to the first localizer.
 */
package de.bramezo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LocalizerStack extends Localizer
{
    List<Localizer> stack = new ArrayList<Localizer>();

    @Override
    public String getString(String key, String... params)
    {
        String value = null;
        for(Localizer loc : stack)
        {
            value = loc.getString(key, params);
            if(value != null && !value.startsWith("!TODO"))
                break;
        }
        return value;
    }

    public void addLocalizer(Localizer loc)
    {
        stack.add(loc);

    }

    public void addBundle(String basename, Locale locale)
    {
        stack.get(0).addBundle(basename, locale);
    }
}
