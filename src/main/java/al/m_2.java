/*
 * Subscribes an Observer to the ObservableSource that the mapper s builds from the single value r.
 * A mapper failure ends in onError. A source that is also a Callable is read directly instead of
 * being subscribed: a null result completes at once, and any other result is emitted through an
 * l_2 and followed by onComplete.
 */
package al;

import java.util.concurrent.Callable;

import kd.SourceMapper;
import nk.Observable;
import nk.ObservableSource;
import nk.Observer;
import sk.Function;
import tk.EmptyDisposable;

public final class m_2<T, R> extends Observable<R> {
    public final T r;
    public final Function<? super T, ? extends ObservableSource<? extends R>> s;

    public m_2(SourceMapper mapper, Object value) {
        this.r = (T) value;
        this.s = mapper;
    }

    @Override
    public final void subscribeActual(Observer<? super R> observer) {
        EmptyDisposable d = EmptyDisposable.INSTANCE;
        ObservableSource<? extends R> source;
        try {
            source = s.apply(r);
            a.b_2.d0(source, "The mapper returned a null ObservableSource");
        } catch (Throwable e) {
            observer.onSubscribe(d);
            observer.onError(e);
            return;
        }
        // Reading the value through call() skips subscribing to the source; every other source
        // gets the observer directly.
        if (source instanceof Callable) {
            R call;

            try {
                call = ((Callable<R>) source).call();
            } catch (Throwable ex) {
                a.b_2.n0(ex);
                observer.onSubscribe(d);
                observer.onError(ex);
                return;
            }

            if (call == null) {
                observer.onSubscribe(d);
                observer.onComplete();
                return;
            }

            l_2<R> sd = new l_2<R>(observer, call);
            observer.onSubscribe(sd);
            sd.run();
        } else {
            source.subscribe(observer);
        }
    }
}
