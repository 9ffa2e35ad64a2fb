package de.norlania.f3.io.request.callback;

/**
 * Callback für asynchrone Firebase Requests
 */
public interface Callback<T> {
    /**
     * Result handler for an asynchronous request. TimedCallback calls onError with "Request timed
     * out" when its timer expires.
     */
    void onSuccess(T result);
    void onError(String message);
}
