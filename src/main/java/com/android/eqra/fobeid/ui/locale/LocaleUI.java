/*
 * Switches the app's resource language at runtime and loads shared lookup data.
 * UpdateConfigurationResources reads the current locale with the accessor suited to the API level.
 * When a different language is requested, it sets that language as the process default and on the
 * resources configuration, then returns a new LocaleUI around the context. UpdateTmps fills
 * TempDataBase caches only when they are missing.
 */
package com.android.eqra.fobeid.ui.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.TempDataBase;

import java.util.Locale;

import org.json.JSONObject;

public class LocaleUI extends ContextWrapper {
    public LocaleUI(Context base) {
        super(base);
    }


    public  Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * Annotated for API 24. Returns the first, highest-priority entry of the locale list.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public  Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    public  void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public  void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }

    public  ContextWrapper UpdateConfigurationResources(Context context, String lang) {
        Log.e("###LOCAL_UI", "-UpdateConfigurationResources language: " + lang);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)? getSystemLocale(config): getSystemLocaleLegacy(config);
        // A null, empty or already-current language leaves everything untouched. With current "en"
        // and lang "ar", a Locale built from "ar" replaces it.
        if(lang != null && !lang.equals("") && !locale.getLanguage().equals(lang)) {
            Locale newLocale = new Locale(lang);
            Locale.setDefault(newLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                setSystemLocale(config, newLocale);
            else
                setSystemLocaleLegacy(config, newLocale);
            // config is the object returned by getConfiguration, already edited in place, and it
            // is pushed back with the current display metrics.
            res.updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        Log.e("###LOCAL_UI", "-UpdateConfigurationResources login : " + context.getResources().getString(R.string.login));
        return new LocaleUI(context);
    }

    public  void UpdateTmps(Context context, Resources res) {
        try {
            // Juzaa data loads while its list is null or empty. The page JSON is reloaded if
            // either page list is missing, and it feeds both setters. Any exception is printed and
            // swallowed, which leaves the remaining caches as they were.
            if(TempDataBase.getJuzaaBeans() == null || TempDataBase.getJuzaaBeans().isEmpty()) {
                TempDataBase.setJuzaaBeans(new PrepareTempDataBase().getJSONJuzaa(res));
            }
            if(TempDataBase.getFullSelectorBeans() == null || TempDataBase.getFullSelectorBeans().isEmpty() || TempDataBase.getSelectorBeans() == null || TempDataBase.getSelectorBeans().isEmpty()) {
                JSONObject jsonAllPages = new PrepareTempDataBase().getJSONPages(context);
                TempDataBase.setFullPages(jsonAllPages, res);
                TempDataBase.setPages(jsonAllPages, res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
