/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.common.api;

/** The stand-in answers at once, so the result is ready when the callback is set. */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
