/*
 * DisposableObserver that adds upload progress as a whole percentage through onProgress. It
 * forwards onNext to handleNext and onError to handleError, and onComplete does nothing.
 */
package cn.welretix.lyrics.net;

import io.reactivex.observers.DisposableObserver;

public abstract class ProgressObserver<T> extends DisposableObserver<T> {

    public void updateProgress(long bytesWritten, long contentLength) {
        // Example: 512 of 2048 bytes gives 51200 / 2048 = 25. The multiply is done in long before
        // the cast, so large byte counts do not overflow. contentLength must be nonzero.
        int percents = (int) (bytesWritten * 100 / contentLength);
        onProgress(percents);
    }

    @Override
    public void onError(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        handleNext(t);
    }

    abstract public void onProgress(int progress);

    abstract public void handleError(Throwable err);

    abstract public void handleNext(T t);

}
