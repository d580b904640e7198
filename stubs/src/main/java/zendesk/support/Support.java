// Stand-in for the Zendesk SDK's Support (zendesk.support, not served by any registry): only the members this app calls.
package zendesk.support;

import zendesk.core.Zendesk;

/** Entry point of the support service: its providers, once Zendesk is initialised. */
public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    /** The providers, or null while Zendesk is not initialised. */
    public ProviderStore provider() {
        return Zendesk.INSTANCE.isInitialized() ? providerStore : null;
    }
}
