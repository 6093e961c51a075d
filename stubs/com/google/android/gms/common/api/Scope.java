/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
