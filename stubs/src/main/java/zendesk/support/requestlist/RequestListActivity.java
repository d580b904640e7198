// Stand-in for the Zendesk SDK's RequestListActivity (zendesk.support.requestlist, not served by any registry): only the members this app calls.
// The requests live on the support service, which is not part of this build: the screen opens empty.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The screen that lists the user's support requests. */
public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
