// Stand-in for the Zendesk SDK's Zendesk (zendesk.core, not served by any registry): only the members this app calls.
// The support service is not part of this build and nothing initialises it, so isInitialized() stays false.
package zendesk.core;

/** Holds the support service's state and the identity its calls are made as. */
public enum Zendesk {
    INSTANCE;

    private boolean initialized;
    private Identity identity;

    public boolean isInitialized() {
        return initialized;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
