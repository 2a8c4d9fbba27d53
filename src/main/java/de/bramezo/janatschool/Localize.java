package de.bramezo.janatschool;

import de.bramezo.util.Localizer;

public class Localize
{
    public static final String getString(String key, String... params)
    {
        // The "localization/de.bramezo.janatschool" localizer is looked up again on every call.
        Localizer localizer = Localizer.getInstance("localization/de.bramezo.janatschool");
        return localizer.getString(key, params);
    }
}
