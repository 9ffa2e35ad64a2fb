package de.norlania.f3.io.request;

import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.ValueEventListener;

import kotlin.Unit;

import de.norlania.f3.io.request.callback.Callback;

import java.lang.ref.WeakReference;

/**
 * Basis für Listener, die nach Ablauf eines Timers den Callback mit einem Fehler aufrufen.
 *
 * Mit cancelTimer kann der Timer vorher abgebrochen werden.
 */
public abstract class TimedCallback<T> implements ValueEventListener {
    /**
     * Timeout base for listeners. The error goes to whatever listener is set when the timer fires,
     * so setListener(null) suppresses it.
     */
    private final String referencePath;
    private CountDownTimer countDownTimer;
    private Callback<? super T> listener;
    /**
     * Held weakly so a pending timer does not keep the fragment alive. getFragment can return null
     * once it is collected.
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Starts no timer. cancelTimer then returns null.
     */
    protected TimedCallback(Callback<? super T> listener, Fragment fragment, String referencePath) {
        this.listener = listener;
        this.referencePath = referencePath;
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * @param listener Callback, der aufgerufen werden soll, wenn der Timer abgelaufen ist
     * @param timeoutMilliSeconds Dauer bis Timer abgelaufen
     */
    public TimedCallback(Callback<? super T> listener, Fragment fragment, String referencePath, long timeoutMilliSeconds) {
        this(listener, fragment, referencePath);
        // The interval equals the total time, so the timer acts as a single timeout. It starts
        // immediately and keeps running until cancelTimer is called.
        this.countDownTimer = new CountDownTimer(timeoutMilliSeconds, timeoutMilliSeconds) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keine Callback Methode zum Verwenden.
            }

            @Override
            public void onFinish() {
                // Read at fire time, not captured in the constructor.
                final Callback<T> callback = TimedCallback.this.getListener();
                if (callback != null) {
                    callback.onError("Request timed out");
                }
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Bricht den Timer ab; liefert null, wenn kein Timer gesetzt ist.
     */
    public final Unit cancelTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Fragment getFragment() {
        return this.fragmentRef == null ? null : this.fragmentRef.get();
    }

    public final Callback<T> getListener() {
        return (Callback<T>) listener;
    }

    public final String getReferencePath() {
        return referencePath;
    }

    public final void setListener(Callback<? super T> listener) {
        this.listener = listener;
    }
}
