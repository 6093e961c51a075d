/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness;

public class Fitness {
    public static final Object SENSORS_API = "sensors";
    public static final Object HISTORY_API = "history";
    public static final HistoryApi HistoryApi = new HistoryApi();
}
