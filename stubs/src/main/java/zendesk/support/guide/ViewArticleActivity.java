// Stand-in for the Zendesk SDK's ViewArticleActivity (zendesk.support.guide, not served by any registry): only the members this app calls.
// The support screens are not part of this build: show() opens nothing and only logs.
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

/** The screen that shows one help-center article. */
public class ViewArticleActivity {

    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final long articleId;

        Builder(long articleId) {
            this.articleId = articleId;
        }

        public void show(Context context) {
            Log.i("ViewArticleActivity", "Help article " + articleId + " not available in this build");
        }
    }
}
