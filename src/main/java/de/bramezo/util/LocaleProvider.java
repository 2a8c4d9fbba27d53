/*
 * Supplies the locale to use, by default the JVM's default locale.
 */
package de.bramezo.util;

import java.util.Locale;

public class LocaleProvider
{

	/**
	 * Liefert das Locale, das verwendet werden soll. 
	 * @return das Default-Locale
	 */
	public Locale getLocale()
	{
		return Locale.getDefault();
	}

}
