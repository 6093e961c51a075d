/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once, with no account or server, and tells the callbacks so. A test may hold the
 * connections back, as the real service connects later, and let them connect when it likes.
 */
public class GoogleApiClient {
    private static List<GoogleApiClient> sHeld;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        mCallbacks = callbacks;
    }

    public static void holdConnections() {
        sHeld = new ArrayList<>();
    }

    public static List<GoogleApiClient> connectHeld() {
        List<GoogleApiClient> held = sHeld;
        sHeld = null;
        for (GoogleApiClient client : held) {
            client.connect();
        }
        return held;
    }

    public void connect() {
        if (sHeld != null) {
            sHeld.add(this);
            return;
        }
        mConnected = true;
        for (ConnectionCallbacks callbacks : mCallbacks) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }
}
