/*
 * Moves locale lists between Android Configuration objects and a LocaleSet wrapper. Every
 * conversion passes through a comma-separated language tag string, so the LocaleSet must be backed
 * by a LocaleSetImpl.
 */
package app.beltetra.ui;

import android.content.res.Configuration;
import android.os.LocaleList;

import locale.LocaleSet;
import locale.LocaleSetImpl;

public abstract class LocaleUtils {
    /**
     * Copies the second configuration's locales into result only when they differ from the
     * first's. The legacy single locale field is copied with them so both views stay consistent.
     * If the lists are equal, result is left untouched.
     */
    public static void copyLocaleChange(Configuration configuration, Configuration configuration2, Configuration result) {
        LocaleList locales = configuration.getLocales();
        LocaleList locales2 = configuration2.getLocales();
        if (!locales.equals(locales2)) {
            result.setLocales(locales2);
            result.locale = configuration2.locale;
        }
    }

    public static LocaleSet getLocales(Configuration configuration) {
        return LocaleSet.fromTags(configuration.getLocales().toLanguageTags());
    }

    public static void setDefaultLocales(LocaleSet localeSet) {
        // Throws ClassCastException if the set's impl is not a LocaleSetImpl. Changes the
        // process-wide default locale list, not one configuration.
        LocaleList.setDefault(LocaleList.forLanguageTags(((LocaleSetImpl) localeSet.impl).localeList.toLanguageTags()));
    }

    public static void setConfigLocales(Configuration configuration, LocaleSet localeList) {
        // Rebuilds a fresh LocaleList from the set's tags rather than passing the set's own list.
        configuration.setLocales(LocaleList.forLanguageTags(((LocaleSetImpl) localeList.impl).localeList.toLanguageTags()));
    }
}
