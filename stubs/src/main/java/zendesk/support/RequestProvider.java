// Stand-in for the Zendesk SDK's RequestProvider (zendesk.support, not served by any registry): only the members this app calls.
// The support service itself can't be had: it answers from the request updates it holds (UPDATES), which a test gives.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Asks the support service about this device's support requests. */
public class RequestProvider {

    /** The service's side: this device's requests with comments not yet seen, request id to their count. */
    public static final Map<String, Integer> UPDATES = new ConcurrentHashMap<>();

    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        if (callback != null) {
            callback.onSuccess(new RequestUpdates(new HashMap<>(UPDATES)));
        }
    }
}
