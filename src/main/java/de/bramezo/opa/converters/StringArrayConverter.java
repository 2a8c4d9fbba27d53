/*
 * Stores a String array as one semicolon-joined string and splits it back when reading; null stays
 * null both ways.
 */
package de.bramezo.opa.converters;

import de.bramezo.opa.AbstractConverter;

public class StringArrayConverter extends AbstractConverter
{
    @Override
    public Object fromObject(Object object)
    {
        String[] list = (String[])object;
        if(list == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(String s : list)
        {
            // The separator goes only between elements: {"a","b"} becomes "a;b".
            if(i != 0) sb.append(";");
            sb.append(s);
            i++;
        }
        return sb.toString();
    }

    @Override
    public Object toObject(Object object)
    {
        // String.split drops trailing empty strings, so {"a",""} reads back as {"a"}, and an
        // element containing a semicolon comes back as two.
        return object == null ? null : ((String)object).split(";");
    }
}
