// Stand-in for the Zendesk SDK's RequestProvider (zendesk.support, not served by any registry): only the members this app calls.
// The support service is not part of this build: every call ends in onError.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/** Asks the support service about this device's support requests. */
public class RequestProvider {

    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        if (callback != null) {
            callback.onError(new ErrorResponse() {
                @Override
                public String getReason() {
                    return "The support service is not available in this build";
                }
            });
        }
    }
}
