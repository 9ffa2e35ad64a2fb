/*
 * Welcome screen of device registration with three routes: normal registration through the
 * presenter, a training mode revealed by an alternate gesture, and manual host and database entry
 * behind a button that onCreateView hides. Each route shows a progress dialog that cannot be
 * cancelled and ends either by replacing R.id.container with the next screen or with an error
 * dialog from showRegistrationError. The training and manual routes write Config values, call
 * Config.refreshSources, register a GeraeteRegistrierung built on the device, and load AppSettings
 * asynchronously before they navigate, in that order.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.core.app.Config;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.sync.TransmitFehlerberichte;

import app.helpers.GestureHelper;
import app.core.AppSettings;
import app.core.DeviceRegistrationCallback;
import app.core.ItemCallback;
import app.http.HttpConfig;

/**
 * Aufgabenbereich:
 * Begrüßungsbildschirm der Geräteregistrierung.
 */
public class RegistrierungBegruessungFragment extends BaseUnbindingScreen {
    /**
     * Both buttons start hidden in onCreateView. This class shows only the training button, after
     * the alternate gesture in onResume.
     */
    @BindView(R.id.registrieren_manuell) protected Button m_registrierenManuellButton;
    @BindView(R.id.schulungsmodus) protected Button m_schulungsmodusButton;

    public RegistrierungBegruessungFragment() {
        super(AppTask.REGISTRIERUNG);
    }


	/**
	 * Registers the device for training mode in the given country and then opens login number
	 * entry. The Config values and refreshSources come before registerDevice. The country "en"
	 * selects the first of the two portal URLs, and "de" or "ch" selects the second.
	 */
	private void registerTraining(String country, boolean salesVersion) {
		// Fortschrittsanzeige
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.registrierung_übertragung));
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is dismissed only inside the settings callback, so it stays up until
		// AppSettings have been loaded.
		dialog.setCancelable(false);

		// Config: Feelgood
		Config.setString(AppSettings.trainingOnly, "ja");
		Config.setString(AppSettings.careService, "schulung");
		Config.setString(AppSettings.country, country);
		Config.setBoolean(AppSettings.salesVersion, salesVersion);
		Config.setString(HttpConfig.norlaniaUrlHttps, "en".equals(country) ? "https://portal.example/training" : "https://portal.example/feelgood");
		// Konfiguration neu einlesen
		Config.refreshSources();

		// anmelden mit Feelgood-Geraeteregistrierung (kommt nicht vom Backend)
		getPresenter().registerDevice(GeraeteRegistrierung.ok("feelgood", "portal.example", "feelgood", "Sample Company", country, NorlaniaApp.getInstance().getImei(), "gnu01", ""), new Runnable() {
			// Runs after registerDevice completes, so settings are loaded only once the device is
			// registered.
			@Override
			public void run() {
				// Daten laden
				AppHandler.getInstance().onOutOfService();
				// Config: AppSettings laden
				getPresenter().loadSettingsAsync(null, new ItemCallback() {
					@Override
					public void onSelected(final AppSettings result) {
						// The loaded settings are installed before the dialog closes and before
						// any navigation happens.
						NorlaniaApp.getInstance().setConfig(result);
						dialog.dismiss();
						final BaseActivity norlaniaActivity = getNorlaniaActivity();
						// If the activity is gone or unavailable, navigation is skipped: the
						// Config values and the registration stay written, but the screen does not
						// change.
						if (norlaniaActivity != null && !norlaniaActivity.isUnavailable()) {
							// weiter mit Loginnummereingabe
							norlaniaActivity.getSupportFragmentManager().beginTransaction()
									.replace(R.id.container, new LoginNumberPadFragment())
									.commit();
						}
					}
				});
			}
		});
	}

	/**
	 * Also used by showRegistrationError to restart this screen with a fresh instance after an
	 * error.
	 */
	public static RegistrierungBegruessungFragment newInstance() {
        return new RegistrierungBegruessungFragment();
    }

    /**
     * In the foreground, shows an error dialog whose OK button restarts this screen. When
     * showNetworkCheck is true, a neutral button opens the internet check screen on the back
     * stack, so Back returns here. When not in the foreground, no dialog appears and the hosting
     * activity is finished instead.
     */
    private void showRegistrationError(final String error, boolean showNetworkCheck) {
        if (isInForeground()) {
            InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder()
                    .title(getString(R.string.registrierung_error))
                    .description(error)
                    .positiveButton(getString(R.string.allgemein_ok), new InfoDialogFragment.ButtonCallback() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            FragmentActivity activity = getActivity();
                            if (null != activity) {
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, newInstance())
                                        .commit();
                            }
                        }
                    });

            if (showNetworkCheck) {
                builder.neutralButton(getString(R.string.registrierung_netzpruefung), new InfoDialogFragment.ButtonCallback() {

                    @Override
                    public void onClick(DialogFragment dialog) {
                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new SystemStatusInternetPruefenFragment())
                                    .addToBackStack("SystemStatusInternetPruefenFragment")
                                    .commit();
                        }
                    }
                });
            }
            builder.build().show(getFragmentManager(), "dialog");
        } else {
            Activity ctx = getActivity();
            if (null != ctx) {
                ctx.finish();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_registrierung_begruessung, container, false);

        bindViews(fragmentView);
        m_registrierenManuellButton.setVisibility(View.GONE);
        m_schulungsmodusButton.setVisibility(View.GONE);
        // Starting at alpha 0 lets the fade-in in onResume go from invisible to fully opaque.
        m_schulungsmodusButton.setAlpha(0);

        return fragmentView;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gesture overlay is looked up in the activity's layout, not in this fragment's view.
        // Each resume starts a new GestureHelper, whose callback fades the training button from
        // alpha 0 to 1 over the animation_duration integer resource.
        GestureOverlayView gestureOverlayView = (GestureOverlayView) getActivity().findViewById(R.id.gesture_overlay);
        GestureHelper gestureHelper = new GestureHelper();
        gestureHelper.startAlternateGestures(getActivity(), gestureOverlayView, new Runnable() {
            @Override
            public void run() {
                m_schulungsmodusButton.setVisibility(View.VISIBLE);
                m_schulungsmodusButton.animate()
                        .alpha(1.0f)
                        .setDuration(getResources().getInteger(R.integer.animation_duration));
            }
        });
    }

    @OnClick(R.id.homepage)
	public void homepageClicked() {
		// The URL is read from Config, falling back to the default for homepageUrl, and the intent
		// is started on the activity so that the system picks a viewer.
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.getStringWithDefault(AppSettings.homepageUrl)));
		getActivity().startActivity(browserIntent);
	}

    /**
     * Starts normal registration through presenter.onChange, and every callback path dismisses the
     * progress dialog. onStart and onCancel both report a weak network, but only onCancel offers
     * the network check; onDone reports a wrong date or time.
     */
    @OnClick(R.id.registrieren)
    public void registrierenClicked() {
        // Fortschrittsanzeige
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.registrierung_übertragung));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Geräteregistrierung
        getPresenter()
            .onChange(new DeviceRegistrationCallback() {
                @Override
                public void onStart() {
                    dialog.dismiss();
                    showRegistrationError(getString(R.string.registrierung_schwachesnetz), false);
                }
                @Override
                public void onDone() {
                    dialog.dismiss();
                    showRegistrationError(getString(R.string.registrierung_datumuhrzeitfalsch), false);
                }
                @Override
                public void register(final String baseUrl, final String dbName, final GeraeteRegistrierung registration) {
                    FragmentActivity ctx = RegistrierungBegruessungFragment.this.getActivity();
                    // If the screen has left the foreground or the activity is gone, the result is
                    // dropped and only the dialog is closed.
                    if (!RegistrierungBegruessungFragment.this.isInForeground() || ctx == null) {
                        dialog.dismiss();
                        return;
                    }

                    // QR Code neu einlesen, wenn bisher nicht erfolgreich
                    if (registration != null && registration.istRegistrierungOk()) {
                        ctx.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, RegistrierungBestaetigenFragment.newInstance(registration))
                            .addToBackStack("RegistrierungBestätigenFragment")
                            .commit();
                    } else {
                        ctx.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new RegistrierungQrCodeFragment())
                            .addToBackStack("RegistrierungQrCodeFragment")
                            .commit();
                    }

                    dialog.dismiss();
                }
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    showRegistrationError(getString(R.string.registrierung_schwachesnetz), true);
                }
            });
    }

    /**
     * Asks for a server host and a database name, registers a development device against them, and
     * then goes to master data refresh instead of login number entry.
     */
    @OnClick(R.id.registrieren_manuell)
    @SuppressLint("InflateParams")
    public void registrierungDevClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_registrierung_hostdatenbank, null);
        final EditText server = (EditText) dialogLayout.findViewById(R.id.server);
        final EditText database = (EditText) dialogLayout.findViewById(R.id.datenbank);

        builder.setView(dialogLayout)
        .setPositiveButton(R.string.allgemein_speichern, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // Fortschrittsanzeige
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.registrierung_übertragung));
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                // The entered text is used as it is. For example, server host and database db give
                // an HTTPS base URL of host/db and careService db, and error reports go to the
                // /root/mobil/fehlerbenachrichtigung path on host.
                String serverString = server.getText().toString();
                String dbString = database.getText().toString();
                // URL aus Server und Datenbank erzeugen
                Config.setString(HttpConfig.norlaniaUrlHttps, String.format("https://%s/%s", serverString, dbString));
                Config.setString(AppSettings.careService, dbString);

                // Server für Fehlerberichte setzen
                Config.setString(TransmitFehlerberichte.reportUrl, String.format("https://%s/root/mobil/fehlerbenachrichtigung", serverString));

                // Konfiguration neu einlesen
                Config.refreshSources();

                // anmelden mit Dev-Geraeteregistrierung (kommt nicht vom Backend)
                getPresenter().registerDevice(GeraeteRegistrierung.ok(dbString, serverString, dbString, "Happy Hacker inc.", "de", NorlaniaApp.getInstance().getImei(), "DEV-" + NorlaniaApp.getInstance().getImei(), ""), new Runnable() {
                    // Runs after registerDevice completes, where the device identifier is the
                    // getImei value with a DEV- prefix. The steps match registerTraining, but this
                    // route ends on StammdatenAktualisierenFragment.newInstance(false).
                    @Override
                    public void run() {
                        // Daten laden
                        AppHandler.getInstance().onOutOfService();
                        // Config: AppSettings laden
                        getPresenter().loadSettingsAsync(null, new ItemCallback() {
                            @Override
                            public void onSelected(final AppSettings result) {
                                NorlaniaApp.getInstance().setConfig(result);
                                dialog.dismiss();
                                // Stammdaten aktualisieren
                                final BaseActivity norlaniaActivity = getNorlaniaActivity();
                                if (norlaniaActivity != null && !norlaniaActivity.isUnavailable()) {
                                    norlaniaActivity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, StammdatenAktualisierenFragment.newInstance(false))
                                            .commit();
                                }
                            }
                        });
                    }
                });
            }
        }).setNegativeButton(R.string.dialog_button_abort, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; nothing has been written to Config by this point.
            public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
           }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * In legacy mode or in beta builds, training starts at once for "de" without the sales
     * version. Otherwise a dialog offers ch, de, en, and de with salesVersion set to true, which
     * is the flag NumberPadFragment reads to limit input length.
     */
    @OnClick(R.id.schulungsmodus)
	public final void schulungsmodusClicked() {

		if (NorlaniaApp.isLegacyMode() || NorlaniaApp.isBetaBuild()) {
			registerTraining("de", false);

		} else {
			final InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
			builder.title(getString(R.string.schulungsmodus_landwaehlen_titel))
					.description(getString(R.string.schulungsmodus_landwaehlen_text))
					.positiveButton(getString(R.string.schulungsmodus_landwaehlen_ch), new InfoDialogFragment.ButtonCallback() {
						@Override
						public void onClick(DialogFragment dialog) {
							registerTraining("ch", false);
						}
					})
					.negativeButton(getString(R.string.schulungsmodus_landwaehlen_de), new InfoDialogFragment.ButtonCallback() {
						@Override
						public void onClick(DialogFragment dialog) {
							registerTraining("de", false);
						}
					})
					.dangerButton(getString(R.string.schulungsmodus_landwaehlen_en), new InfoDialogFragment.ButtonCallback() {
						@Override
						public void onClick(DialogFragment dialog) {
							registerTraining("en", false);
						}
					})
					.neutralButton(getString(R.string.schulungsmodus_landwaehlen_vertrieb), new InfoDialogFragment.ButtonCallback() {
						@Override
						public void onClick(DialogFragment dialog) {
							registerTraining("de", true);
						}
					});
			builder.build().show(getFragmentManager(), "SchulungsmodusLandDialog");
		}

	}


	@Override
	public String getScreenName() {
		return "RegistrierungBegruessungFragment";
	}

}
