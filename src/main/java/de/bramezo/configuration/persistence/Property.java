/*
 * A plain bean with a key and a value string, both null until set through the setters and stored
 * without checks.
 */
package de.bramezo.configuration.persistence;

/**
 * One configuration entry as DBConfiguration stores it: the key and its value.
 */
public class Property
{
    private String key;
    private String value;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
