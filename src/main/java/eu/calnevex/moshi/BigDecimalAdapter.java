/*
 * A Moshi adapter pair: toPlainString writes no exponent, so 1E+3 becomes "1000", and fromJson
 * throws NumberFormatException on text that is not a decimal.
 */
package eu.calnevex.moshi;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.math.BigDecimal;

/**
 * Decimals as strings, so that no digit is lost to a double.
 */
public class BigDecimalAdapter {

    @ToJson
    String toJson(BigDecimal value) {
        return value.toPlainString();
    }

    @FromJson
    BigDecimal fromJson(String json) {
        return new BigDecimal(json);
    }
}
