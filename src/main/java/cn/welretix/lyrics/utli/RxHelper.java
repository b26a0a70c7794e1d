/*
 * Wraps values and Callables in RxJava 2 Observables so exceptions arrive as onError.
 * fromCallableSafe runs the Callable anew for each subscriber and emits one result. justSafe emits
 * a fixed value, then completes.
 */
package cn.welretix.lyrics.utli;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

/**
 * RxJava 安全流封装 —— 将可能抛异常的 Callable/值包装为 Observable，
 * 异常以 onError 的形式发出。
 */
public class RxHelper {

    /**
     * 安全的 Callable → Observable 映射
     */
    public static <T> Observable<T> fromCallableSafe(final Callable<T> callable) {
        return Observable.defer(new Callable<ObservableSource<? extends T>>() {
            @Override
            public ObservableSource<? extends T> call() throws Exception {
                T result;
                try {
                    // defer invokes this per subscription, so the Callable runs once per
                    // subscriber. A null result makes Observable.just throw, and defer turns that
                    // into onError.
                    result = callable.call();
                } catch (Exception e) {
                    return Observable.error(e);
                }
                return Observable.just(result);
            }
        });
    }

    /**
     * 发出单个值后完成，异常时发出 onError
     */
    public static <T> Observable<T> justSafe(final T value) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                try {
                    // An exception thrown while delivering the value or completing is sent to
                    // onError instead of leaving subscribe.
                    e.onNext(value);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

}
