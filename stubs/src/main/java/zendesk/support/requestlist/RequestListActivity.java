// Stand-in for the Zendesk SDK's RequestListActivity (zendesk.support.requestlist, not served by any registry): only the members this app calls.
// The support screens are not part of this build: show() opens nothing and only logs.
package zendesk.support.requestlist;

import android.content.Context;
import android.util.Log;

/** The screen that lists the user's support requests. */
public class RequestListActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context) {
            Log.i("RequestListActivity", "Support requests not available in this build");
        }
    }
}
