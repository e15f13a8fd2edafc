/*
 * Holds an app-wide flag, WITH_AD, whose value is set to true.
 */
package eu.calnevex.android.getake;

public interface Constants {
    boolean WITH_AD = true;
}
