/*
 * A Moshi adapter pair that goes through Instant: the output is always in UTC with a trailing Z,
 * and parsing keeps only milliseconds, since Date holds no finer time.
 */
package eu.calnevex.moshi;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.time.Instant;
import java.util.Date;

/**
 * Dates as ISO-8601 strings, e.g. "2020-01-31T12:00:00Z".
 */
public class DateJsonAdapter {

    @ToJson
    String toJson(Date date) {
        return date.toInstant().toString();
    }

    @FromJson
    Date fromJson(String json) {
        return Date.from(Instant.parse(json));
    }
}
