/*
 * A process-wide publish/subscribe channel built on one serialized PublishSubject. post pushes an
 * event into it, and observe filters the stream by class and then moves delivery to the thread
 * chosen by the int code.
 */
package com.kwai.sdk.combus.rx;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The SDK's one event bus. Events posted are handed to the subscribers of their class (and of its
 * super types) that are subscribed at the time; nothing is kept for later subscribers.
 * <p>
 * The int of observe / toObservable picks the thread events are delivered on:
 * {@link #THREAD_MAIN} (1) the main thread, always posted to its looper;
 * {@link #THREAD_IO} (2) an RxJava io thread;
 * {@link #THREAD_POSTING} (3) the thread that calls post, inline.
 */
public final class RxEventBus {

    public static final int THREAD_MAIN = 1;
    public static final int THREAD_IO = 2;
    public static final int THREAD_POSTING = 3;

    public static final RxEventBus INSTANCE = new RxEventBus();

    /**
     * toSerialized lets post be called from several threads at once. PublishSubject replays
     * nothing to new subscribers.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxEventBus() {
    }

    public void post(Object event) {
        // Null is dropped here because RxJava does not allow null items in onNext.
        if (event != null) {
            bus.onNext(event);
        }
    }

    public <T> Observable<T> observe(Class<T> type, int thread) {
        // ofType keeps items that are instances of type and casts them, so a subscriber to a super
        // type also receives its sub classes.
        Observable<T> observable = bus.ofType(type);
        switch (thread) {
            case THREAD_MAIN:
                return observable.observeOn(AndroidSchedulers.mainThread());
            case THREAD_IO:
                return observable.observeOn(Schedulers.io());
            case THREAD_POSTING:
                return observable;
            default:
                // Thrown when observe is called, before anything subscribes.
                throw new IllegalArgumentException("unknown delivery thread " + thread);
        }
    }

    public <T> Observable<T> toObservable(Class<T> type, int thread) {
        return observe(type, thread);
    }
}
