// Stand-in for the Zendesk SDK's RequestUpdates (zendesk.support, not served by any registry): only the members this app calls.
package zendesk.support;

import java.util.Map;

/** The support requests that have new comments, by request id, with the count of new comments. */
public class RequestUpdates {

    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return requestUpdates != null && !requestUpdates.isEmpty();
    }
}
