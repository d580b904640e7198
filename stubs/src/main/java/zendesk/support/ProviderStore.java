// Stand-in for the Zendesk SDK's ProviderStore (zendesk.support, not served by any registry): only the members this app calls.
package zendesk.support;

/** Hands out the support service's providers. */
public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
