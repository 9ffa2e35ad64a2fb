package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.activities.BildseiteVersorgungActivity;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.state.app.NorlaniaApp;
import net.dorraro.NetworkStatus;

/**
 * The intents that open an activity's screen (BildseiteTaetigkeitActivity), with the extras it reads:
 * EXTRA_BEGINNEN, EXTRA_TÄTIGKEIT and EXTRA_START_TIME to begin one, EXTRA_TID to open one, and
 * EXTRA_UNTERBROCHENE_TID for an interruption of another.
 */
public final class TaskFragments {

    private TaskFragments() {
    }

    /** Begins the activity: its begin screen, with the given start time. */
    public static Intent createIntent(final Context context, final Taetigkeit taetigkeit, final long startTime) {
        final Intent intent = new Intent(context, screenFor(taetigkeit));
        intent.putExtra("EXTRA_BEGINNEN", true);
        intent.putExtra("EXTRA_TÄTIGKEIT", (Parcelable) taetigkeit);
        intent.putExtra("EXTRA_START_TIME", startTime);
        return intent;
    }

    /** Begins the activity now, by the network status's clock. */
    public static Intent createIntent(final Context context, final Taetigkeit taetigkeit, final NetworkStatus networkStatus) {
        return createIntent(context, taetigkeit, networkStatus.getUptime());
    }

    /** Begins the activity chosen when switching tasks, with the time the switch gives. */
    public static Intent buildIntent(final Context context, final Taetigkeit taetigkeit, final long startTime) {
        return createIntent(context, taetigkeit, startTime);
    }

    /** Opens the screen of a running activity. */
    public static Intent createTaskIntent(final Context context, final TaetigkeitsId tid) {
        final Intent intent = new Intent(context, screenFor(new DienstauftragView(NorlaniaApp.getInstance().getCore()).getTaetigkeitById(tid)));
        intent.putExtra(BildseiteTaetigkeitActivity.EXTRA_TID, (Parcelable) tid);
        return intent;
    }

    /**
     * Opens the interruption tid of the activity unterbrocheneTid; the screen finds it among that
     * activity's interruptions.
     */
    public static Intent createIntent(final Context context, final TaetigkeitsId tid, final Unterbrechung unterbrechung,
                                      final TaetigkeitsId unterbrocheneTid) {
        final Intent intent = createTaskIntent(context, tid);
        intent.putExtra("EXTRA_UNTERBROCHENE_TID", (Parcelable) unterbrocheneTid);
        return intent;
    }

    /** A customer's care (Versorgung) has its own screen, with the customer's tiles. */
    private static Class<? extends BildseiteTaetigkeitActivity> screenFor(final Taetigkeit taetigkeit) {
        return taetigkeit != null && taetigkeit.istVersorgung() ? BildseiteVersorgungActivity.class : BildseiteTaetigkeitActivity.class;
    }
}
