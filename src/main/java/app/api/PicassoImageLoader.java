package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import ci.e_2;
import ci.g0_2;
import ci.k_2;
import ci.t_2;
import ci.w_2;
import ci.x_2;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PicassoImageLoader extends ImageLoader {

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null for a null context or
     * for a context that is not a wrapper.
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

        // Skips null, empty and URLs ending in "null", such as ".../null" built from a missing id.
        if (url != null && !url.equals("") && !url.endsWith("null")) {

            if (view != null) {
                // Visibility is changed through the activity's UI thread. A view with no Activity
                // behind its context stays as it is.
                Activity activity = findActivity(view.getContext());
                if (activity != null) {
                    activity.runOnUiThread(new ShowViewRunnable(view));
                }
            }

            // The "?size=LARGE" form must be tested first: ".../camera-holder.png?size=LARGE"
            // becomes ".../camera-holder-dark-large.png". Testing the shorter match first would
            // leave "?size=LARGE" behind. "camera-holder-large.png" never contains
            // "camera-holder.png", so the third branch is reachable.
            if (url.contains("camera-holder.png?size=LARGE")) {
                url = url.replace("camera-holder.png?size=LARGE", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder.png")) {
                url = url.replace("camera-holder.png", "camera-holder-dark-large.png");
            } else if (url.contains("camera-holder-large.png")) {
                url = url.replace("camera-holder-large.png", "camera-holder-dark-large.png");
            }

            x_2 creator = t_2.f().i(url);

            // The placeholder is applied only when one is given.
            if (placeholder != null) {
                creator.i(placeholder);
            }

            if (size) {
                creator.f();
                creator.g();
            }

            if (transform) {
                ll.a_2 transformation = new ll.a_2(InvidyoApplication.instance);
                creator.k(transformation);
            }

            creator.c = true;
            // Without keepPlaceholder, the view's current drawable is passed to creator.j. Any
            // exception there, including one from a null view, is ignored.
            if (!keepPlaceholder) {
                try {
                    creator.j(view.getDrawable());
                } catch (Exception ex) {
                }

                creator.c = true;
            }

            creator.d(view, null);

        }
    }

    public final void fetch(String url) {

        x_2 creator = t_2.f().i(url);

        // Accepted only while b.i is still 0; a nonzero value throws "Priority already set.".
        if ((creator.b.i != 0)) {
            throw new IllegalStateException("Priority already set.");
        } else {
            creator.b.i = 1;
            // The start time is taken before the request is built and is passed to creator.b.
            long started = System.nanoTime();

            // A creator with d set throws instead of fetching.
            if (creator.d) {
                throw new IllegalStateException("Fit cannot be used with fetch.");
            } else {

                boolean hasImage;
                w_2.a_2 builder = creator.b;
                if (builder.a != null) {
                    hasImage = true;
                } else {
                    builder = creator.b;
                    hasImage = builder.b != 0;
                }

                // With neither builder.a nor a nonzero builder.b, nothing is dispatched.
                if (hasImage) {
                    if (builder.i == 0) {
                        if (builder.i != 0) {
                            throw new IllegalStateException("Priority already set.");
                        }

                        builder.i = 1;
                    }

                    w_2 request = creator.b(started);
                    String createKey = g0_2.b(request, new StringBuilder());
                    // If bit 0 of creator.g is clear and creator.a.j returns non-null for the key,
                    // the call ends here and only logs a completion from MEMORY. Otherwise a k_2
                    // action is sent to handler h as message 1.
                    if ((creator.g & 1) == 0 && creator.a.j(createKey) != null) {
                        if (creator.a.l) {
                            g0_2.f("Main", "completed", request.d(), "from " + t_2.e_2.MEMORY);
                        }
                    } else {
                        k_2 action = new k_2(creator.a, request, creator.g, creator.h, createKey);
                        Handler handler = creator.a.d.h;
                        Message message = handler.obtainMessage(1, action);
                        handler.sendMessage(message);
                    }

                }
            }
        }
    }

    /**
     * Uses the same URL rules as load, but with no placeholder or transform. The current drawable
     * is always passed, and the callback goes to creator.d.
     */
    public final void loadWithCallback(String url, ImageView view, boolean size, e_2 callback) {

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

            x_2 creator = t_2.f().i(url);
            if (size) {
                creator.f();
                creator.g();
            }

            creator.c = true;
            try {
                creator.j(view.getDrawable());
            } catch (Exception ex) {
            }

            creator.c = true;
            creator.d(view, callback);

        }
    }

    /**
     * Passes the activity's context to ImageLoader, which hands it to Downloader.
     */
    public PicassoImageLoader(Context context) {
        super(context);
    }


}
