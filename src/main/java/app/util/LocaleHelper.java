package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

// the app's language (en, hi, gu) applied to a context
public class LocaleHelper {

    public static Context wrapContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    // the screens started next take it through wrapContext: the resources they share are not changed in place
    public static void setLocale(Context context, String language) {
        Locale.setDefault(new Locale(language));
    }
}
