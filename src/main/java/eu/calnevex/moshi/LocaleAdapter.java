/*
 * A Moshi adapter pair using BCP 47 tags, which join their parts with hyphens, unlike the
 * underscore form of Locale.toString, such as de_DE.
 */
package eu.calnevex.moshi;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.Locale;

/**
 * Locales as language tags, e.g. "de-DE".
 */
public class LocaleAdapter {

    @ToJson
    String toJson(Locale locale) {
        return locale.toLanguageTag();
    }

    @FromJson
    Locale fromJson(String json) {
        return Locale.forLanguageTag(json);
    }
}
