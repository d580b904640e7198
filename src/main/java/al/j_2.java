/*
 * Holds one fixed value, returns it from call(), and on subscription emits it through an l_2,
 * which delivers onNext and then onComplete unless disposed first.
 */
package al;

import nk.Observable;
import nk.Observer;
import te.AdvertSupport;
import vk.ScalarCallable;

public final class j_2<T> extends Observable<T> implements ScalarCallable<T> {

    public final T r;

    public j_2(AdvertSupport value) {
        this.r = (T) value;
    }

    @Override
    public final T call() {
        return r;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        l_2<T> sd = new l_2<>(observer, r);
        observer.onSubscribe(sd);
        sd.run();
    }
}
