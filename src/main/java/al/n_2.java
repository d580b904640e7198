/*
 * Mirrors the upstream r, and if r completes without any item, subscribes the same a_2 to the
 * fallback s and mirrors that instead. The downstream receives the a_2's t up front, and each
 * source's Disposable is passed to t.b when it subscribes.
 */
package al;

import nk.Observable;
import nk.ObservableSource;
import nk.Observer;
import pk.Disposable;

public final class n_2<T> extends AbstractObservableWithUpstream<T, T> {
    public final ObservableSource<? extends T> s;

    public n_2(Observable<T> source, Observable<? extends T> other) {
        super(source);
        this.s = other;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        a_2<T> parent = new a_2<>(observer, s);
        observer.onSubscribe(parent.t);
        r.subscribe(parent);
    }

    public static final class a_2<T>
            implements Observer<T> {

        public final Observer<? super T> r;

        public final ObservableSource<? extends T> s;

        // stays true while the first source has not emitted any item
        public boolean u;

        public final tk.e_2 t;

        public a_2(Observer<? super T> downstream, ObservableSource<? extends T> other) {
            this.r = downstream;
            this.s = other;
            this.u = true;
            this.t = new tk.e_2();
        }


        @Override
        public final void onComplete() {
            // Example: an empty first source completes with u true, so u is cleared and s is
            // subscribed; when s completes, u is false and onComplete goes downstream. A first
            // source with items clears u in onNext and completes downstream directly.
            if (u) {
                u = false;
                s.subscribe(this);
            } else {
                r.onComplete();
            }
        }

        @Override
        public final void onSubscribe(Disposable d) {
            t.b(d);
        }

        @Override
        public final void onNext(T t) {
            if (u) {
                u = false;
            }
            r.onNext(t);
        }

        @Override
        public final void onError(Throwable t) {
            r.onError(t);
        }
    }
}
