/*
 * Maps each upstream item through the function s before passing it on. In push mode a_2.onNext
 * applies the mapper and reports failures downstream. In fused mode onNext only forwards a null
 * signal, and the downstream pulls mapped items through poll, which applies the same mapper to
 * items taken from the upstream queue t.
 */
package al;

import nk.ObservableSource;
import nk.Observer;
import sk.Function;
import wk.BasicFuseableObserver;

public final class k_2<T, U> extends AbstractObservableWithUpstream<T, U> {
    public final Function<? super T, ? extends U> s;

    public k_2(ObservableSource<T> source, Function<? super T, ? extends U> mapper) {
        super(source);
        this.s = mapper;
    }

    @Override
    public final void subscribeActual(Observer<? super U> observer) {
        a_2<T, U> parent = new a_2<>(observer, s);
        r.subscribe(parent);
    }

    public static final class a_2<T, U> extends BasicFuseableObserver<T, U> {
        public final Function<? super T, ? extends U> w;

        public a_2(Observer<? super U> actual, Function<? super T, ? extends U> mapper) {
            super(actual);
            this.w = mapper;
        }

        /**
         * The local v declared below shadows the inherited field v, so the fusion-mode test on the
         * field must stay above that declaration.
         */
        @Override
        public final void onNext(T t) {
            if (u) {
                return;
            }

            // a fused source signals availability with a null item
            if (v != 0) {
                r.onNext(null);
                return;
            }

            U v;

            try {
                v = w.apply(t);
                a.b_2.d0(v, "The mapper function returned a null value.");
            } catch (Throwable e) {
                a.b_2.n0(e);
                // The upstream is disposed before onError so that it stops sending after a mapper
                // failure.
                s.dispose();
                onError(e);
                return;
            }
            r.onNext(v);
        }

        @Override
        public final U poll() {
            T item = t.poll();
            U v;
            // A null from the upstream poll means no item is ready and is returned as null. Mapper
            // exceptions are not caught here and reach the caller of poll.
            if (item != null) {
                v = w.apply(item);
                a.b_2.d0(v, "The mapper function returned a null value.");
            } else {
                v = null;
            }
            return v;
        }

    }
}
