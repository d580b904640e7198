/*
 * Runnable whose kind picks one of three jobs for target. Kind 0 recreates an Activity, kind 1
 * calls retry(2) on a RetryTarget, and any other kind saves a PrefStringList into its
 * SharedPreferences. target must be the type its kind expects, or the cast throws.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

public final class ActivityRecreateTask implements Runnable {

    public final int kind;
    public final Object target;

    public ActivityRecreateTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Activity a = (Activity) target;
                // An activity that is already finishing is left alone.
                if (a.isFinishing()) {
                    break;
                }

                int sdk = Build.VERSION.SDK_INT;
                // From API 28 (P), a plain recreate() is used with no reflection.
                if (sdk >= Build.VERSION_CODES.P) {
                    a.recreate();
                    break;
                }
                // API 26 and 27 need an explicit relaunch request on the main thread object
                boolean needsRelaunch = sdk == 26 || sdk == 27;
                Method relaunch = ReflectionCache.relaunchMethod;
                boolean recreated = false;
                // The reflective path runs only when a stop method was found, and on API 26 or 27
                // only when the relaunch method was also found. Otherwise the code goes straight
                // to the plain recreate below.
                if ((!needsRelaunch || relaunch != null)
                        && (ReflectionCache.stopMethod != null || ReflectionCache.altStopMethod != null)) {
                    try {
                        // The token and main-thread object are read through cached reflective
                        // fields. If either is null, nothing is registered and recreated stays
                        // false.
                        Object token = ReflectionCache.tokenField.get(a);
                        if (token != null) {
                            Object mainThread = ReflectionCache.mainThreadField.get(a);
                            if (mainThread != null) {
                                Application application = a.getApplication();
                                ReflectionCache.ActivityCallbacks callbacks = new ReflectionCache.ActivityCallbacks(a);
                                // The callbacks are registered before recreation starts, and the
                                // token task is posted to the main handler first. Unregistering is
                                // posted in finally, so it is queued even if invoke or recreate
                                // throws.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                Handler handler = ReflectionCache.mainHandler;
                                handler.post(new CallbacksTokenTask(callbacks, token));
                                try {
                                    if (needsRelaunch) {
                                        // The relaunch call gets the activity token and fixed
                                        // null, zero and false arguments.
                                        relaunch.invoke(mainThread, token, null, null, 0, Boolean.FALSE,
                                                null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        a.recreate();
                                    }
                                } finally {
                                    handler.post(new UnregisterCallbacksTask(application, callbacks));
                                }
                                recreated = true;
                            }
                        }
                    } catch (Throwable ignored) {
                        // fall back to a plain recreate below
                    }
                }
                // Reached when reflection was skipped, returned a null, or threw. The activity is
                // still recreated in each of these cases.
                if (!recreated) {
                    a.recreate();
                }
                break;
            }
            case 1: {
                ((tasks.RetryTarget) target).retry(2);
                break;
            }
            default: {
                storage.PrefStringList t = (storage.PrefStringList) target;
                // The list is locked for the whole write so it is not read while other code
                // holding the same lock changes it.
                synchronized (t.values) {
                    SharedPreferences.Editor editor = t.prefs.edit();
                    StringBuilder sb = new StringBuilder();
                    // Each value is followed by the separator, so ["a","b"] with "," is stored as
                    // "a,b,". An empty list stores an empty string. commit() writes synchronously
                    // on the calling thread.
                    for (String s : t.values) {
                        sb.append(s).append(t.separator);
                    }
                    editor.putString(t.key, sb.toString()).commit();
                }
                break;
            }
        }
    }
}
