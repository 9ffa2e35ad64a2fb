package de.norlania.state.app;

import android.os.AsyncTask;

/**
 * NorlaniaFragment cancels each registered task with interruption and then forgets it.
 */
public interface TaskRegistry {
    void registerTask(String taskName, AsyncTask<?, ?, ?> task);
}
