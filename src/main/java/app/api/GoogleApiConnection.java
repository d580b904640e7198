package app.api;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import pa.j0_2;

public final class GoogleApiConnection implements GoogleApiClient.b_2, GoogleApiClient.c_2 {

    public j0_2 client;

    @Override public final void h(int i) {}

    @Override public final void f(na.b_2 connectionResult) {}

    /**
     * client must be set before this runs. It is disconnected and cleared, so a second call throws
     * NullPointerException.
     */
    @Override public final void Z(Bundle bundle) {

        this.client.disconnect();
        this.client = null;

    }

}
