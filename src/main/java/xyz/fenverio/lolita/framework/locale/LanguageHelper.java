/*
 * Maps language type 0, 1 or 2 to Simplified Chinese, English or Arabic (Egypt). It applies that
 * locale to a Context's configuration and to the JVM default, and stores the type and its language
 * code in the "lolita_data" preferences. The static languageType is the in-memory choice read by
 * applyCurrentLanguage and getCurrentLocale. systemLocale keeps the default locale captured by the
 * first apply call, before updateContextLocale replaces that default.
 */
package xyz.fenverio.lolita.framework.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.util.Locale;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class LanguageHelper {
    private static int languageType;
    private static Locale systemLocale;

    /**
     * Persists the type, stores it in memory and notifies ScreenSize, but applies it to no
     * Context. A type outside 0 to 2 is accepted here, though applyLanguage would reject it.
     */
    public static void setLanguage(int languageType) {
        Context context = ContextProvider.getContext();
        persistLanguage(context, languageType);
        LanguageHelper.languageType = languageType;
        ScreenSize.onLanguageChanged();
    }

    /**
     * Reads the persisted value, not the in-memory field, so it can differ from getCurrentLocale
     * until applyLanguage runs with it.
     */
    public static int getLanguageType(Context context) {
        SharedStorage.getInstance();
        // defaults to Arabic (type 2)
        return SharedStorage.createCommitPrefs("lolita_data", context).getIntOrDefault("language_type", 2);
    }

    /**
     * Uses the in-memory type, which is 0 until applyLanguage or setLanguage stores another; the persisted value
     * is not read here.
     */
    public static Context applyCurrentLanguage(Context context) {
        if (systemLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLocale = LocaleList.getDefault().get(0);
            } else {
                systemLocale = Locale.getDefault();
            }
        }

        return applyLanguage(context, languageType);
    }

    public static Context applyLanguage(Context context, int languageType) {
        if (systemLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLocale = LocaleList.getDefault().get(0);
            } else {
                systemLocale = Locale.getDefault();
            }
        }

        // The field is set before updateContextLocale because that method persists whatever the
        // field holds.
        switch (languageType) {
            case 0:
                LanguageHelper.languageType = languageType;
                return updateContextLocale(context, Locale.SIMPLIFIED_CHINESE);
            case 1:
                LanguageHelper.languageType = languageType;
                return updateContextLocale(context, Locale.ENGLISH);
            case 2:
                LanguageHelper.languageType = languageType;
                return updateContextLocale(context, new Locale("ar", "EG"));
            default:
                throw new IllegalArgumentException("not support language");
        }
    }

    /**
     * Mutates the configuration held by the context's resources in place. Below API 24 the shared
     * resources are updated and the same context returned; from API 24 a new context is returned,
     * and callers must use it for the locale to take effect.
     */
    private static Context updateContextLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration newConfig = res.getConfiguration();
        newConfig.locale = locale;
        newConfig.setLayoutDirection(locale);
        Locale.setDefault(locale);
        persistLanguage(context, languageType);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            return context;
        }

        newConfig.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(newConfig);
    }

    private static void persistLanguage(Context context, int languageType) {
        SharedStorage.getInstance();
        SharedStorage.createCommitPrefs("lolita_data", context).putInt2("language_type", languageType);
        SharedStorage.getInstance();
        SharedStorage.createCommitPrefs("lolita_data", context).putString2("language", localeForType(languageType).getLanguage());
    }

    /**
     * Type 1 gives Locale.US here but Locale.ENGLISH in applyLanguage; both report "en", so the
     * stored code agrees. Unknown types fall back to the current JVM default.
     */
    private static Locale localeForType(int languageType) {
        switch (languageType) {
            case 0:
                return Locale.SIMPLIFIED_CHINESE;
            case 1:
                return Locale.US;
            case 2:
                return new Locale("ar", "EG");
            default:
                return Locale.getDefault();
        }
    }

    public static Locale getCurrentLocale() {
        return LanguageHelper.localeForType(languageType);
    }

    /**
     * Null until applyLanguage or applyCurrentLanguage has run once.
     */
    public static Locale getSystemLocale() {
        return systemLocale;
    }

    /**
     * Example: Arabic (Egypt) gives "ar-EG", and Locale.ENGLISH, with no region, gives "en".
     */
    public static String getLocaleTag(Locale locale) {
        String language = locale.getLanguage();
        String region = locale.getCountry();
        return !TextUtils.isEmpty(language) && !TextUtils.isEmpty(region) ? language + "-" + region : language;
    }
}
