/*
 * Runnable that hands one result value, taken from s.a, to whatever the registry t holds for
 * request code r.
 */
package androidx.activity;

import androidx.activity.result.f_2;

public final class h implements Runnable {
    public final ComponentActivity$a t;
    public final int r;
    public final f.a_2.a_3 s;

    public h(ComponentActivity$a registry, int requestCode, f.a_2.a_3 result) {
        this.t = registry;
        this.r = requestCode;
        this.s = result;
    }

    // Hands the result to the registered callback, or keeps it for later delivery.
    @Override // java.lang.Runnable
    public final void run() {
        Object value = this.s.a;
        f_2 registry = this.t;
        // Code r maps to a String key through a, and an unknown code drops the value. When a
        // callback exists, it runs only if the key could be removed from d, and the method returns
        // either way. When there is no entry or no callback, the key leaves g and the value is
        // stored in f.
        String key = (String) registry.a.get(this.r);
        if (key != null) {
            f_2.a_2 entry = (f_2.a_2) registry.e.get(key);
            if (entry != null) {
                androidx.activity.result.b_2 callback = entry.a;
                if (callback != null) {
                    if (registry.d.remove(key)) {
                        callback.a(value);
                    }
                    return;
                }
            }
            registry.g.remove(key);
            registry.f.put(key, value);
        }
    }
}
