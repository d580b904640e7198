// Stand-in for the Zendesk SDK's Support (zendesk.support, not served by any registry): only the members this app calls.
package zendesk.support;

import zendesk.core.Zendesk;

/** Entry point of the support service: its providers, once it is initialised on an initialised Zendesk. */
public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private boolean initialized;

    public void init(Zendesk zendesk) {
        initialized = zendesk.isInitialized();
    }

    /** The providers, or null while the service is not initialised. */
    public ProviderStore provider() {
        return initialized ? providerStore : null;
    }
}
