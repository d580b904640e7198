/*
 * Drops a Google API client as soon as it connects: onConnected disconnects it and clears the
 * field, and suspension and failure are ignored. The field must be set first, or onConnected
 * throws NullPointerException.
 */
package app.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public GoogleApiClient client;

    @Override public final void onConnectionSuspended(int i) {}

    @Override public final void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override public final void onConnected(Bundle bundle) {

        this.client.disconnect();
        this.client = null;

    }

}
