/*
 * Refreshes the Stammdaten through the presenter while a loading animation is shown, then moves on
 * to the login number pad. Two arguments shape the screen: whether abort pops the back stack or
 * replaces the container, and a flag passed on to refreshStammdaten. onCreateView reads both and
 * wires retry and abort on the animation holder. onViewCreated starts the first load, and the
 * callback maps each outcome to an error state, a blocked-device dialog or success.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;

import app.core.CallbackHandler;

public class StammdatenAktualisierenFragment extends NorlaniaFragment {

    /**
     * Created in onCreateView. The load callbacks and the error helpers all use it, so they depend
     * on the view having been created.
     */
    private LadeDatenAnimationViewgroupHolder animationHolder;

    public StammdatenAktualisierenFragment() {
        super(AppTask.REGISTRIERUNG);
    }

    /**
     *
     * @param backOnCancel on abort, go back instead of replacing the container
     */
    public static Fragment newInstance(boolean backOnCancel) {
        // This shortcut always passes true for clearInformation.
        return newInstanceWithOptions(backOnCancel, true);
    }

    /**
     *
     * @param backOnCancel on abort, go back instead of replacing the container
     * @param clearInformation handed on when the Stammdaten are loaded
     */
    public static Fragment newInstanceWithOptions(boolean backOnCancel, boolean clearInformation) {
        Fragment fragment = new StammdatenAktualisierenFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateView and onViewCreated.
        args.putBoolean("ARG_ZUR\u00dcCK_BEI_ABBRECHEN", backOnCancel);
        args.putBoolean("ARG_NOTIZEN_L\u00d6SCHEN", clearInformation);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadStammdaten(boolean clearInformation) {
        // Server errors, connection errors and onReset all show the same server-contact error, and
        // the retry listener stays in place for them.
        getPresenter().refreshStammdaten(new CallbackHandler() {
            @Override
            public void onServerError() {
                showServerError();
            }

            @Override
            public void onConnectionError() {
                showServerError();
            }

            @Override
            public void onStart() {
                showLoadError();
            }

            @Override
            public void onReset() {
                showServerError();
            }

            @Override
            public void onDeviceBlocked() {
                showPhoneBlockedDialog();
            }

            @Override
            public void onStop() {
                // Success replaces the container with the login number pad, and a null activity
                // skips the navigation. commitAllowingStateLoss lets the transaction run even if
                // the result arrives after the activity has saved its state.
                animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
                final BaseActivity activity = getNorlaniaActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginNumberPadFragment()).commitAllowingStateLoss();
                }
            }
        }, clearInformation);
    }

    private void showLoadError() {
        animationHolder.setErrorTextRes(R.string.lade_daten_laden_fehlgeschlagen);
        animationHolder.setLoadingMessage(getResources().getString(R.string.stammdaten_aktualisieren_keine_daten));
        // Clears the retry listener, so retry no longer reloads after this error. showServerError
        // leaves the listener in place.
        animationHolder.setRetryListener(null);
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
    }

    protected void showServerError() {
        animationHolder.setErrorTextRes(R.string.dialog_titel_serverkontakt);
        animationHolder.setLoadingMessage(getResources().getString(R.string.dialog_description_serverkontakt_1));
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check allows attaching without a BaseActivity. updateActionBar hides the
        // action bar again later.
        final BaseActivity fa = getNorlaniaActivity();
        if (fa != null) {
            fa.hideActionBar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stammdaten_aktualisieren, container, false);
        ButterKnife.bind(this, view);

        final Bundle arguments = getArguments();
        // Without arguments, both flags end up false because && stops before getBoolean runs. With
        // arguments but a missing key, backOnCancel defaults to false and clearInformation
        // defaults to true.
        final boolean backOnCancel = arguments != null && arguments.getBoolean("ARG_ZUR\u00dcCK_BEI_ABBRECHEN", false);
        //In die innere Klasse, damit es final bleibt
        final boolean clearInformation = arguments != null && arguments.getBoolean("ARG_NOTIZEN_L\u00d6SCHEN", true);

        animationHolder = new LadeDatenAnimationViewgroupHolder(view);
        animationHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                loadStammdaten(clearInformation);
            }
        });
        animationHolder.setAbortListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
            @Override
            public void onAction() {
                // With backOnCancel set, abort pops the back stack. Otherwise, it replaces the
                // container with the login number pad using a plain commit.
                if (backOnCancel) {
                    // back to the previous fragment
                    getNorlaniaActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getNorlaniaActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginNumberPadFragment()).commit();
                }
            }
        });

        animationHolder.setLoadingTitle(R.string.stammdaten_aktualisieren_titel);
        animationHolder.setLoadingMessage(getString(R.string.stammdaten_aktualisieren_erklärung));
        return view;
    }

    @Override
    public void onAction() {
        // Hides the action bar each time the action fires, as onAttach does on attach.
        getNorlaniaActivity().hideActionBar();
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        // Starts the first load as soon as the view exists, computing the flag the same way as the
        // clearInformation that retries reuse.
        loadStammdaten(arguments != null && arguments.getBoolean("ARG_NOTIZEN_L\u00d6SCHEN", true));
    }


    @Override
    public String getScreenName() {
        return "StammdatenAktualisierenFragment";
    }

    protected void showPhoneBlockedDialog() {
        // Puts the animation into its error state first, then shows an OK dialog with the
        // blocked-device text.
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);

        final Context context = getContext();
        InfoDialogs.createOkDialogWithAction(context, context.getString(R.string.dialog_titel_serverkontakt),
                context.getString(R.string.dialog_description_handygesperrt),

                new InfoDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(DialogFragment fm) {
                        // On confirm, the presenter is made read-only before the app quits, and
                        // then the session is logged out and the presenter reset, in that order.
                        getPresenter().setReadOnly(true);
                        AppHandler.getInstance().quitApp();
                        getPresenter().getState().logout();
                        getPresenter().reset();
                    }
                });
    }

}
