// Stand-in for the Zendesk SDK's ViewArticleActivity (zendesk.support.guide, not served by any registry): only the members this app calls.
// The help center's articles live on the support service, which is not part of this build: the screen opens empty.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The screen that shows one help-center article (its id in the extra "articleId"). */
public class ViewArticleActivity extends Activity {

    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final long articleId;

        Builder(long articleId) {
            this.articleId = articleId;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ViewArticleActivity.class).putExtra("articleId", articleId));
        }
    }
}
