// Stand-in for the Zendesk SDK's HelpCenterActivity (zendesk.support.guide, not served by any registry): only the members this app calls.
// The support screens are not part of this build: show() opens nothing and only logs.
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.classic.messaging.Engine;

/** The help-center (knowledge base) screen. */
public class HelpCenterActivity {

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
            Log.i("HelpCenterActivity", "Help center not available in this build (" + engines.size() + " engine(s))");
        }
    }
}
