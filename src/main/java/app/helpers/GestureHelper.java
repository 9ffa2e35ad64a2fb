/*
 * Recognizes gestures drawn on a GestureOverlayView and steps through ordered gesture sequences,
 * running a callback when one is finished. startStandardGestures or startAlternateGestures must
 * run first: through initGestures they load the gesture library from a raw resource, store the
 * sequences and callback, and register this object as the overlay's only gesture listener. Each
 * drawn gesture is passed to RecognizeTask, which matches it off the UI thread and advances
 * gestureStep, then reports back on the UI thread. gestureStep and lastGestureTime are shared by
 * onGesturePerformed and the background step, and a pause of more than 2.5 seconds starts the
 * sequence over.
 */
package app.helpers;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.AsyncTask;
import android.widget.Toast;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

import app.log.Logger;
import net.dorraro.Services;

import java.util.ArrayList;

public class GestureHelper implements GestureOverlayView.OnGesturePerformedListener {
    private Activity activity;
    private GestureLibrary gestureLibrary;
    /**
     * Index of the next expected gesture. One counter is shared by all sequences rather than kept
     * per sequence, and 0 means no sequence is in progress.
     */
    private int gestureStep = 0;
    /**
     * System.nanoTime() of the last gesture that passed recognition. onGesturePerformed reads it
     * to drop a half-finished sequence.
     */
    private long lastGestureTime;
    private Runnable onRecognized;
    /**
     * Set by initGestures to standardSequences or alternateSequences. Each inner array is one
     * ordered sequence.
     */
    private GestureType[][] gestureSequences;

    private static class RecognitionResult {
        private final double score;
        private final GestureType gesture;
        private final boolean complete;

        public RecognitionResult(GestureType gesture, double score, boolean complete) {
            this.score = score;
            this.gesture = gesture;
            this.complete = complete;
        }
    }

    private class RecognizeTask extends AsyncTask<Gesture, Void, RecognitionResult> {

        @Override
        protected RecognitionResult doInBackground(Gesture... gestures) {
            ArrayList<Prediction> predictions = gestureLibrary.recognize(gestures[0]);
            // Only the top prediction counts, and only when its score is above 3.0. If it is not,
            // or its name is no GestureType constant so that valueOf throws, the result is
            // UNKNOWN_GESTURE with score 0.0 and gestureStep is left unchanged.
            if (predictions.size() > 0 && predictions.get(0).score > 3.0) {
                double score = predictions.get(0).score;
                try {
                    GestureType type = GestureType.valueOf(predictions.get(0).name);
                    lastGestureTime = System.nanoTime();

                    // Sequences are tried in array order, and the first whose element at
                    // gestureStep equals the gesture wins. With standardSequences, for ONE then
                    // TWO: ONE matches sequence 0 at step 0, so the step becomes 1. TWO then
                    // matches its last element, so the step resets to 0 and the result is
                    // complete. For ONE then SEVEN, nothing matches at step 1 and the step stays
                    // 1.
                    for (GestureType[] seq : gestureSequences) {
                        if (gestureStep < seq.length && type.equals(seq[gestureStep])) {
                            if (gestureStep == seq.length - 1) {
                                gestureStep = 0;
                                return new RecognitionResult(type, score, true);
                            } else {
                                gestureStep++;
                                return new RecognitionResult(type, score, false);
                            }
                        }
                    }

                    // A recognized gesture that fits no sequence keeps gestureStep as it is. Only
                    // the timeout or a completed sequence resets it.
                    return new RecognitionResult(type, score, false);
                } catch (IllegalArgumentException e) {
                }
            }
            return new RecognitionResult(GestureType.UNKNOWN_GESTURE, 0.0, false);
        }

        @Override
        protected void onPostExecute(RecognitionResult result) {
            if (result.gesture != GestureType.UNKNOWN_GESTURE) {
                Logger.getLogger().debug(11,
                        "GestureHelper.EvaluateGestureTask.onPostExecute", "Geste erkannt: "
                                + result.gesture + " mit score: " + result.score);
            }

            // Runs on the UI thread. The callback is skipped once the activity is finishing.
            if (!activity.isFinishing() && result.complete) {
                onRecognized.run();
            }
        }
    }

    enum GestureType {
        UNKNOWN_GESTURE,
        ONE_GESTURE,
        TWO_GESTURE,
        THREE_GESTURE,
        SEVEN_GESTURE
    }

    ;

    private final GestureType[][] standardSequences = {
            {GestureType.ONE_GESTURE, GestureType.TWO_GESTURE},
            {GestureType.SEVEN_GESTURE, GestureType.TWO_GESTURE}
    };

    private final GestureType[][] alternateSequences = {{GestureType.THREE_GESTURE}};

    private boolean initGestures(Activity activity, GestureOverlayView gestureOverlayView,
            GestureType[][] sequences, Runnable onRecognized) {
        // A null activity returns false before anything changes. Past this check, activity and
        // gestureLibrary are replaced before the other checks, so a call that fails later still
        // overwrites them.
        if (activity == null)
            return false;

        this.activity = activity;
        gestureLibrary = GestureLibraries.fromRawResource(NorlaniaApp.getInstance()
                .getApplicationContext(), R.raw.gestures);
        if (gestureOverlayView != null) {
            // Listeners are cleared before the load is tried. If the library fails to load, the
            // overlay is left with no gesture listener at all.
            gestureOverlayView.removeAllOnGesturePerformedListeners();
            if (gestureLibrary.load()) {
                gestureSequences = sequences;
                this.onRecognized = onRecognized;
                gestureOverlayView.addOnGesturePerformedListener(this);
                return true;
            }
        }

        return false;
    }

    public boolean startAlternateGestures(Activity activity, GestureOverlayView gestureOverlayView,
            Runnable runnable) {
        return initGestures(activity, gestureOverlayView, alternateSequences, runnable);
    }

    public boolean startStandardGestures(Activity activity, GestureOverlayView gestureOverlayView) {
        // Finishing either standard sequence shows the status toast, saves a manual log and plays
        // the confirm tone.
        return initGestures(activity, gestureOverlayView, standardSequences, new Runnable() {
            @Override
            public void run() {
                gestureStep = 0;
                Toast.makeText(
                        GestureHelper.this.activity,
                        NorlaniaApp.getInstance().getApplicationContext()
                                .getString(R.string.statusbericht_gesendet), Toast.LENGTH_SHORT)
                        .show();
                Logger.getLogger().saveLog(Logger.LogType.MANUAL);
                Services.getStorage().playConfirmTone();
            }
        });
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // a sequence is abandoned after 2.5 seconds without a gesture
        if (System.nanoTime() - lastGestureTime > 2500000000L)
            gestureStep = 0;

        // The timeout reset above runs before the task starts, so a sequence restarted after a
        // pause is matched from step 0.
        new RecognizeTask().execute(gesture);
    }
}
