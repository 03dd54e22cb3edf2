/*
 * Supplies one shared transformer that subscribes upstream on RxJava's io scheduler and delivers
 * downstream on the Android main thread. Three public names return that same object.
 */
package com.kwai.sdk.combus.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The transformer every request uses: the work runs on an io thread and the results come back on
 * the main thread. applySchedulers, asyncTransformer and ioToMain are the same transformer.
 */
public class RxSchedulers {

    /**
     * It keeps no state, so one instance serves every type and every call.
     */
    private static final ObservableTransformer<Object, Object> IO_TO_MAIN =
            new ObservableTransformer<Object, Object>() {
                @Override
                public ObservableSource<Object> apply(Observable<Object> upstream) {
                    // subscribeOn puts the subscription, and with it the request's work, on an io
                    // thread. observeOn moves each result and error to the main looper.
                    return upstream.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> ioToMain() {
        // The double cast through a wildcard turns the Object transformer into any T. This holds
        // because the transformer only changes threads and never touches the items.
        return (ObservableTransformer<T, T>) (ObservableTransformer<?, ?>) IO_TO_MAIN;
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMain();
    }

    public static <T> ObservableTransformer<T, T> asyncTransformer() {
        return ioToMain();
    }
}
