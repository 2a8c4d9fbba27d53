/*
 * Tests Localizer lookups under a locale taken from a replaceable LocaleProvider. Each test
 * installs a provider with a fixed locale, and the @After method puts a default provider back so
 * later tests do not inherit it. The checks cover placeholder filling, keys from the shared
 * bundle, unknown keys, and a country file winning over its language file and the base file.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocalizerTest
{
	private static void useLocale(final Locale locale)
	{
		Localizer.setLocaleProvider(new LocaleProvider()
		{
			public Locale getLocale()
			{
				return locale;
			}
		});
	}

	@After
	public void resetLocale()
	{
		Localizer.setLocaleProvider(new LocaleProvider());
	}

	@Test
	public void bundleStacksTheSharedBundleAndReadsLocaleFiles()
	{
		useLocale(Locale.ENGLISH);
		// The bundle is named here with a leading slash and later without one; both forms must
		// reach the same files.
		Localizer en = Localizer.getInstance("/de/bramezo/util/test_loc");
		// The name and value pair after the key fills that named placeholder in the text.
		assertEquals("Hello Ann", en.getString("greeting", "name", "Ann"));
		assertEquals("OK", en.getString("ok.text"));
		assertNull(en.getString("no.such.key"));

		// a new locale gives a new Localizer; the most specific file wins, the shared bundle follows
		useLocale(new Locale("de", "AT"));
		Localizer at = Localizer.getInstance("de/bramezo/util/test_loc");
		assertEquals("Servus Ann", at.getString("greeting", "name", "Ann"));
		assertEquals("base", at.getString("only.base"));
		assertEquals("Abbrechen", at.getString("cancel.text"));
		useLocale(Locale.GERMAN);
		// Switching the provider to plain German gives a different text for the same bundle name,
		// so Localizer follows the current locale.
		assertEquals("Hallo Bo", Localizer.getInstance("/de/bramezo/util/test_loc").getString("greeting", "name", "Bo"));
	}
}
