/*
 * Emits every element of an Iterable to an Observer. Items are pushed in a loop inside
 * subscribeActual, or, when the downstream is granted fusion mode 1 by the a_2 handle, the
 * downstream pulls them through a_2.poll. subscribeActual makes the first hasNext call itself, so
 * poll skips hasNext on its first call. The disposed flag t is checked around each onNext, so a
 * dispose from the downstream stops emission and suppresses onComplete.
 */
package al;

import java.util.Iterator;

import nk.Observable;
import nk.Observer;
import tk.EmptyDisposable;

public final class i_2<T> extends Observable<T> {
    public final Iterable<? extends T> r;

    public i_2(Iterable<? extends T> r) {
        this.r = r;
    }

    @Override
    public final void subscribeActual(Observer<? super T> s) {
        // Failures from iterator() or from the first hasNext() are reported after onSubscribe with
        // the shared empty disposable, so the downstream receives onSubscribe before onError.
        EmptyDisposable d = EmptyDisposable.INSTANCE;
        Iterator<? extends T> it;
        boolean hasNext;
        try {
            it = r.iterator();
            hasNext = it.hasNext();
        } catch (Throwable e) {
            a.b_2.n0(e);
            s.onSubscribe(d);
            s.onError(e);
            return;
        }
        // An empty iterable completes at once without creating an a_2.
        if (!hasNext) {
            s.onSubscribe(d);
            s.onComplete();
            return;
        }
        a_2<T> id = new a_2<>(s, it);
        s.onSubscribe(id);

        // In fused mode the downstream pulls the items through poll()
        if (id.u) {
            return;
        }

        Observer<? super T> downstream = id.r;
        Iterator<? extends T> iterator = id.s;

        for (;;) {
            if (id.t) {
                return;
            }
            T v;

            try {
                v = iterator.next();
                // An exception from next() or from the d0 check lands in the catch below and ends
                // the sequence with onError.
                a.b_2.d0(v, "The iterator returned a null value");
            } catch (Throwable e) {
                a.b_2.n0(e);
                downstream.onError(e);
                return;
            }

            id.r.onNext(v);

            // Rechecked because the downstream may dispose from inside onNext; without this check
            // the loop would call hasNext and pull one more item after disposal.
            if (id.t) {
                return;
            }

            try {
                hasNext = iterator.hasNext();
            } catch (Throwable e) {
                a.b_2.n0(e);
                downstream.onError(e);
                return;
            }

            if (!hasNext) {
                break;
            }
        }

        if (!id.t) {
            id.r.onComplete();
        }
    }

    public static final class a_2<T> extends wk.c_2<T> {

        public final Observer<? super T> r;

        public final Iterator<? extends T> s;

        // set once disposed
        public volatile boolean t;

        // set when synchronous fusion was granted
        public boolean u;

        // set once the iterator is exhausted or the queue was cleared
        public boolean v;

        // set after the first item was polled
        public boolean w;

        public a_2(Observer<? super T> actual, Iterator<? extends T> iterator) {
            this.r = actual;
            this.s = iterator;
        }

        @Override
        public final void clear() {
            v = true;
        }

        @Override
        public final boolean isEmpty() {
            return v;
        }

        @Override
        public final void dispose() {
            t = true;
        }

        @Override
        public final int requestFusion(int requestedFusionMode) {
            // Only bit 1 is accepted; any other request gets 0, which leaves the push loop in
            // subscribeActual in charge.
            if ((requestedFusionMode & 1) != 0) {
                u = true;
                return 1;
            }
            return 0;
        }

        @Override
        public final T poll() {
            if (v) {
                return null;
            }
            // w is false only on the first poll. Because hasNext already returned true in
            // subscribeActual, that call goes straight to next(). Later calls test hasNext and set
            // v once the iterator runs dry, after which poll returns null.
            boolean started = w;
            Iterator<? extends T> it = s;
            if (started) {
                if (!it.hasNext()) {
                    v = true;
                    return null;
                }
            } else {
                w = true;
            }

            T item = it.next();
            a.b_2.d0(item, "The iterator returned a null value");
            return item;
        }
    }
}
