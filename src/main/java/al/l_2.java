/*
 * Delivers one value to an Observer, using the AtomicInteger state to decide whether it goes out
 * by run() (push) or by poll() (fused). Once requestFusion moves the state to 1, run() does
 * nothing and a single poll returns the value, so the item goes out on only one path when fusion
 * is requested before run.
 */
package al;

import java.util.concurrent.atomic.AtomicInteger;

import nk.Observer;
import vk.QueueDisposable;

// State: 0 = not started, 1 = fused and ready to poll, 2 = emitting, 3 = done or disposed.
public final class l_2<T> extends AtomicInteger
        implements QueueDisposable<T>, Runnable {
    private static final long serialVersionUID = 3880992722410194083L;

    public final Observer<? super T> r;

    public final T s;

    public l_2(Observer<? super T> downstream, T value) {
        this.r = downstream;
        this.s = value;
    }

    @Override
    public final void run() {
        // The compareAndSet claims emission. State 2 is checked again after onNext so that a
        // dispose (state 3) made during onNext suppresses onComplete.
        if (get() == 0 && compareAndSet(0, 2)) {
            T v = s;
            Observer<? super T> a = r;
            a.onNext(v);
            if (get() == 2) {
                lazySet(3);
                a.onComplete();
            }
        }
    }

    @Override
    public final void clear() {
        lazySet(3);
    }

    @Override
    public final boolean isEmpty() {
        return get() != 1;
    }

    @Override
    public final void dispose() {
        set(3);
    }

    @Override
    public final int requestFusion(int requestedFusionMode) {
        if ((requestedFusionMode & 1) != 0) {
            lazySet(1);
            return 1;
        }
        return 0;
    }

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() {
        // Example: requestFusion(1) sets state 1; the first poll returns s and sets state 3; the
        // next poll returns null while isEmpty reports true.
        if (get() == 1) {
            lazySet(3);
            return s;
        }
        return null;
    }
}
