// Stand-in for the Zendesk SDK's HelpCenterActivity (zendesk.support.guide, not served by any registry): only the members this app calls.
// The help center's articles live on the support service, which is not part of this build: the screen opens empty.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.classic.messaging.Engine;

/** The help-center (knowledge base) screen. */
public class HelpCenterActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Engine> engines = new ArrayList<>();

        public Builder withEngines(Engine... engines) {
            this.engines.addAll(Arrays.asList(engines));
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class));
        }
    }
}
