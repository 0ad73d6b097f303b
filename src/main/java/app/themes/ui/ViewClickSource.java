/*
 * Turns a View's clicks into an RxJava ObservableSource. Each subscription installs its own
 * listener, which forwards every click as onNext and never completes or errors.
 */
package app.themes.ui;

import android.view.View;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits the view on each of its clicks; disposing removes the click listener.
 */
public class ViewClickSource implements ObservableSource<View> {

    private final View view;

    public ViewClickSource(View view) {
        this.view = view;
    }

    @Override
    public void subscribe(Observer<? super View> observer) {
        ClickListener listener = new ClickListener(view, observer);
        // onSubscribe comes first, so the observer holds the Disposable before any click can
        // arrive.
        observer.onSubscribe(listener);
        // setOnClickListener replaces any earlier listener, so a second subscriber takes over and
        // the first stops getting clicks without being disposed.
        view.setOnClickListener(listener);
    }

    static final class ClickListener extends MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super View> observer;

        ClickListener(View view, Observer<? super View> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                observer.onNext(v);
            }
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs onDispose on the main thread, where view listeners must be
            // changed.
            view.setOnClickListener(null);
        }
    }
}
