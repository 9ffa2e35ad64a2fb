package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import app.log.Logger;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog zum Beenden im Dienst wegen Inaktivität. Das Beenden kann hier mit "Fortsetzen"
 * abgebrochen werden, bevor es nach Ablauf des Countdowns automatisch erfolgt.
 */
public class NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment
        extends BaseUnbindingScreen
{
    /** timer, um nach 20s automatisch Beenden im Dienst zu machen */
    private Timer timer;

    /** 20 Sekunden Countdown */
    private int countdownSeconds = 20;

    /** <html><u>Inaktivitäts</u>Dauer</html> */
    @BindView(R.id.dauertext)
    protected TextView m_inaktivitätsDauerView;

    /**
     * <html><b>B</b>eenden im Dienst</html>
     */
    @BindView(R.id.beenden)
    protected Button m_beendenButton;

    /**
     * Passes the task this screen is registered for to the base screen.
     */
    public NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment()
    {
        super(AppTask.APP_BEENDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_beenden_im_dienst_wg_inaktivitaet, container, false);
        bindViews(view);

        // A value of 0 selects the fixed text instead of an hour count.
        long maxInactivity = NorlaniaApp
                .getInstance()
                .getConfig()
                .getMaxInactivity();

        String inactivdauerText;
        if (maxInactivity == 0)
        {
            inactivdauerText = getString(R.string.beenden_text_mitternacht);
        }
        else
        {
            // Milliseconds to whole hours, truncated. For example, 7,200,000 gives 2, and
            // 5,400,000 (90 minutes) gives 1.
            long dauer = maxInactivity / 60 / 1000 / 60;
            // Only the first "%s" in the resource text is replaced.
            inactivdauerText = getString(R.string
                    .beenden_text_x_stunden)
                    .replaceFirst("%s", String.valueOf(dauer));
        }

        m_inaktivitätsDauerView.setText(inactivdauerText);

        return view;
    }

    @Override
    public void onAction()
    {
        BaseActivity activity = getNorlaniaActivity();
        // Hides the action bar only if it is showing, so repeated actions have no further effect.
        if (activity != null && activity.isActionBarShowing())
        {
            activity.hideActionBar();
        }
    }

    @Override
    public String getScreenName()
    {
        return "NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment";
    }

    /**
     * Beim Klicken auf "<html><b>B</b>eenden im Dienst</html>" oder nach 20 Sekunden wird der Dienst beendet, wenn
     * der Dienst nicht fortgesetzt wird im Click-Event auf "<html><b>F</b>ortsetzen</html>"
     */
    @OnClick(R.id.beenden)
    public void beendenClicked()
    {
        // Stops the countdown so the timer task cannot call quitApp a second time after this
        // click.
        if (timer != null)
        {
            timer.cancel();
        }

        AppHandler.getInstance().quitApp();
    }

    @Override
    public boolean isActionable()
    {
        return true;
    }

    /**
     * Beim Klicken auf "<html><b>F</b>ortsetzen</html>" wird BeendenDialog geschlossen
     */
    @OnClick(R.id.fortsetzen)
    public void fortsetzenClicked()
    {
        // Cancels the countdown before leaving, so closing the dialog does not still end the
        // service.
        if (timer != null)
        {
            timer.cancel();
        }

        getFragmentManager().popBackStack();
    }

    /**
     * Der Timer wird gesetzt
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Logger.getLogger().debug(13, "NorlaniaBeendenImDientDialogWegenInaktivitaetFragment.onStart", "<<called>>");

        // onStart can run again after onStop; the old timer is cancelled so two countdowns never
        // run at once.
        if (timer != null)
        {
            timer.cancel();
        }

        timer = new Timer();
        // Every start restarts the full 20 seconds, including when the user returns to the dialog.
        countdownSeconds = 20;

        // Runs immediately and then every 1000 ms. Ticks show 20 down to 1, and the 21st tick,
        // about 20 s after start, sees 0 and ends the service.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (countdownSeconds == 0)
                {
                    Logger.getLogger().debug(13, "NorlaniaBeendenImDientDialogWegenInaktivitaetFragment.TimerTask", "Automatisches Beenden nach Inaktivität!");
                    // Cancels only this task so it cannot fire again; quitApp still runs on
                    // the timer thread.
                    cancel();
                    AppHandler.getInstance().quitApp();
                }
                else
                {
                    // A tick that was already running when the dialog closed finds no activity
                    // or no button any more and changes nothing.
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                    {
                        return;
                    }

                    // The text is built on the timer thread and captured as a fixed value, so the
                    // decrement below does not change what the UI shows.
                    String buttonText = activity.getString(
                            R.string.beenden_button_x_sekunden)
                            .replaceFirst("%s", String.valueOf(countdownSeconds));

                    // Views may only be changed on the UI thread, so the update is posted there.
                    activity
                            .runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (m_beendenButton != null)
                                    {
                                        m_beendenButton.setText(buttonText);
                                    }
                                }
                            });

                    countdownSeconds--;
                }
            }
        }, 0, 1000);
    }

    /**
     * Der Timer endet mit der Ansicht des Dialogs, damit ein ersetzter Dialog den Dienst nicht doch beendet
     */
    @Override
    public void onDestroyView()
    {
        if (timer != null)
        {
            timer.cancel();
        }

        super.onDestroyView();
    }
}
