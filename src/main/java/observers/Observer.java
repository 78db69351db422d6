package observers;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * An observer that only needs onNext; errors and completion are ignored.
 */
public abstract class Observer<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        logging.Logger2.debug("SeldeLix", "Observer onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
