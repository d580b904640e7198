/*
 * Loads images into ImageViews with Picasso. load and loadWithCallback share the same steps: skip
 * empty or "null"-ending URLs, make the view visible on its activity's UI thread, swap three
 * camera-holder asset names for the dark large one, then build a RequestCreator and call into.
 * fetch only warms Picasso's caches, and findActivity finds a view's Activity by unwrapping its
 * context.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PicassoImageLoader extends ImageLoader {

    /**
     * Follows ContextWrapper base contexts until an Activity appears. For example, a
     * ContextThemeWrapper around an Activity returns that Activity after one step, while a chain
     * ending in a non-wrapper context gives null.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @Override
    public final void load(String url, ImageView view, Integer placeholder, boolean keepPlaceholder, boolean transform, boolean size) {

        // Null, empty or "null"-ending URLs such as ".../photo/null" return at once and leave the
        // view as it is.
        if (url != null && !url.equals("") && !url.endsWith("null")) {

            if (view != null) {
                Activity activity = findActivity(view.getContext());
                if (activity != null) {
                    // runOnUiThread runs at once when already on the UI thread and queues
                    // otherwise, so visibility may change after the request starts.
                    activity.runOnUiThread(new ShowViewRunnable(view));
                }
            }

            // The query form is tested first because it contains "camera-holder.png". Tested
            // second, "camera-holder.png?size=LARGE" would become
            // "camera-holder-dark-large.png?size=LARGE". Only the first matching rule applies.
            if (url.contains("camera-holder.png?size=LARGE")) {
                url = url.replace("camera-holder.png?size=LARGE", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder.png")) {
                url = url.replace("camera-holder.png", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder-large.png")) {
                url = url.replace("camera-holder-large.png", "camera-holder-dark-large.png");
            }

            RequestCreator creator = Picasso.get().load(url);

            if (placeholder != null) {
                creator.placeholder(placeholder);
            }

            // fit waits for the view to be measured and scales the image to its size; centerCrop
            // then fills the view and crops the overflow.
            if (size) {
                creator.fit();
                creator.centerCrop();
            }

            if (transform) {
                // The blur uses the application-wide context in InvidyoApplication.instance, not
                // the view's context.
                BlurTransformation transformation = new BlurTransformation(InvidyoApplication.instance);
                creator.transform(transformation);
            }

            creator.noFade();
            // Without keepPlaceholder, the view's current drawable becomes the placeholder. Any
            // exception there, including one from a null view, is ignored.
            if (!keepPlaceholder) {
                try {
                    // If a resource placeholder was already set above, Picasso rejects this second
                    // placeholder with IllegalStateException, so the resource placeholder stays.
                    creator.placeholder(view.getDrawable());
                } catch (Exception ex) {
                }

                creator.noFade();
            }

            // Picasso requires into on the main thread; DeferredLoad via loadOnMainThread is one
            // way callers get there.
            creator.into(view, null);

        }
    }

    /**
     * Fetches the image into Picasso's caches at low priority, without a target.
     */
    public final void fetch(String url) {

        Picasso.get().load(url).priority(Picasso.Priority.LOW).fetch();
    }

    /**
     * Uses the same URL rules as load, but with no placeholder or transform. The current drawable
     * is always passed as the placeholder, and the callback goes to into.
     */
    public final void loadWithCallback(String url, ImageView view, boolean size, Callback callback) {

        if (url != null && !url.equals("") && !url.endsWith("null")) {

            if (view != null) {
                Activity activity = findActivity(view.getContext());
                if (activity != null) {
                    activity.runOnUiThread(new ShowViewAltRunnable(view));
                }
            }

            if (url.contains("camera-holder.png?size=LARGE")) {
                url = url.replace("camera-holder.png?size=LARGE", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder.png")) {
                url = url.replace("camera-holder.png", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder-large.png")) {
                url = url.replace("camera-holder-large.png", "camera-holder-dark-large.png");
            }

            RequestCreator creator = Picasso.get().load(url);
            if (size) {
                creator.fit();
                creator.centerCrop();
            }

            creator.noFade();
            try {
                creator.placeholder(view.getDrawable());
            } catch (Exception ex) {
            }

            creator.noFade();
            creator.into(view, callback);

        }
    }

    /**
     * Passes the activity's context to ImageLoader, which hands it to Downloader.
     */
    public PicassoImageLoader(Context context) {
        super(context);
    }


}
