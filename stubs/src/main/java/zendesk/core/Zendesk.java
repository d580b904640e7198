// Stand-in for the Zendesk SDK's Zendesk (zendesk.core, not served by any registry): only the members this app calls.
// The support service is not part of this build: init only records that the application set it up, with what.
package zendesk.core;

import android.content.Context;

/** Holds the support service's state and the identity its calls are made as. */
public enum Zendesk {
    INSTANCE;

    private boolean initialized;
    private Identity identity;

    /** Sets the service up for the application: its address and the app's ids there. */
    public void init(Context context, String url, String applicationId, String oauthClientId) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
