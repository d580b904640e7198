/*
 * Adapts a ComponentActivity into a Function0 whose invoke returns ComponentActivity.d for that
 * activity.
 */
package androidx.activity;

public final class e_2 implements em.Function0 {
    public final ComponentActivity r;

    public e_2(ComponentActivity activity) {
        this.r = activity;
    }

    @Override
    public final Object invoke() {
        return ComponentActivity.d(this.r);
    }
}
