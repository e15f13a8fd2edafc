/*
 * create ignores its type, annotations and moshi arguments and always returns null, which Moshi
 * takes as declining, so it moves on to the next registered factory.
 */
package eu.calnevex.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * No record that the app reads holds a Nutri-Score calculator, so this factory adapts no type and
 * leaves every type to Moshi's other adapters.
 */
public class NutriScoreCalculatorServiceAdapter implements JsonAdapter.Factory {

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        return null;
    }
}
