package de.norlania.f3.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import de.norlania.state.app.AppHandler;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.helpers.CinHelper;
import app.helpers.SelfieBitmapLoader;
import app.log.Logger;
import app.util.DateFormatter;

import java.util.Locale;

/**
 * Greeting screen of the start menu. In beta builds it shows no buttons and moves on by itself
 * three seconds after onStart(). Otherwise the user continues through the positive or negative button.
 */
public class StartmenueBegruessungFragment extends StartmenueFragment {

	private TextToSpeech textToSpeech;

	public StartmenueBegruessungFragment() {
		// The second argument is false in beta builds and true in all others.
		super(AppTask.ANMELDUNG, !NorlaniaApp.isBetaBuild());
	}

	/**
	 * Wird im Beta-Build verzoegert aus onStart() aufgerufen.
	 */
	private void showNextFragment() {
		BaseActivity baseNorlaniaActivity = getNorlaniaActivity();
		// The delayed call can arrive after the activity is gone or unavailable. This check keeps
		// the transaction from running then.
		if (baseNorlaniaActivity != null && !baseNorlaniaActivity.isUnavailable()) {
			Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
			Bereich[] bereiche = vorschau.bereiche();
			FragmentTransaction transaction;
			BaseUnbindingScreen screenToShow;
			// Area selection comes first only if there is more than one area and zero services.
			// Two areas with zero services go to selection; two areas with one service go straight
			// to the first area.
			if (vorschau.bereiche().length > 1 && vorschau.anzahlDienste() == 0) {
				// mehrere Bereiche verfuegbar, aber keine vorgemerkten Dienste
				// --> zunaechst den Bereich auswaehlen
				transaction = baseNorlaniaActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.dim, R.anim.lighten,
						R.anim.fade_out_slow);
				screenToShow = DienstHolenBereichsauswahlFragment.newInstance(bereiche);
			} else {
				// hoechstens ein Bereich oder bereits vorgemerkte Dienste:
				// direkt mit dem ersten Bereich (bzw. KEIN_BEREICH) weiter
				Bereich startZuordnung = bereiche.length == 0 ? Bereich.KEIN_BEREICH : bereiche[0];
				transaction = baseNorlaniaActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.dim, R.anim.lighten,
						R.anim.fade_out_slow);
				screenToShow = SaveJobFragment.newUnplannedInstance(startZuordnung);
			}
			// Both branches use the same back-stack name, so popping "SaveJobFragment" removes
			// whichever screen was shown.
			transaction.replace(R.id.container, screenToShow).addToBackStack("SaveJobFragment").commit();
		}
	}

	public static StartmenueBegruessungFragment newInstance() {
		return new StartmenueBegruessungFragment();
	}

	@Override
	protected final int getCentralIconRes() {
		return R.drawable.startmenue_check;
	}

	@Override
	protected final String getNegativeButtonText() {
		// Returns null in beta builds, as the positive text does, because there the screen
		// advances on its own.
		return NorlaniaApp.isBetaBuild() ? null : getString(R.string.startmenue_norlania_beenden);
	}

	@Override
	protected final String getNeutralButtonText() {
		return null;
	}

	@Override
	protected final String getPositiveButtonText() {
		return NorlaniaApp.isBetaBuild() ? null : getString(R.string.startmenue_dienst_holen);
	}

	@Override
	protected final String getAdditionalText() {
		return null;
	}

	@Override
	public final boolean isActionable() {
		return true;
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (NorlaniaApp.isBetaBuild()) {
			// Only beta builds schedule this. The Handler is bound to the looper of the thread
			// that calls onStart(), and the next screen follows after 3000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showNextFragment();
				}
			}, 3000);
		}
	}

	@Override
	protected final void onNegativeButtonClick() {
		// The negative button only switches offline mode off and starts no navigation itself.
		AppHandler.getInstance().setOfflineMode(false);
	}

	@Override
	protected void onNeutralButtonClick() {
		;
	}

	@Override
	protected final void onPositiveButtonClick() {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// If getActivity() returns null the click does nothing.
			activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.zoom_startmenue_dienst_holen, R.anim.fade_out).replace(R.id.container, JobFragment.newOwnInstance()).addToBackStack("JobFragment").commit();
		}
	}

	@Override
	protected final String getMainText(Mitarbeiter mitarbeiter) {
		final String text = String.format(DateFormatter.getGreetingFormat(getContext()), CinHelper.getGreetingName(mitarbeiter));
		if (NorlaniaApp.isSpeechOutputEnabled()) {
			// Initialisation is asynchronous, so the final text is spoken later in onInit. The
			// instance is kept in the field so that onDestroy() can shut it down.
			textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					int result = textToSpeech.setLanguage(Locale.GERMAN);
					// Only LANG_AVAILABLE leads to speech. Any other setLanguage result, such as
					// missing data or an unsupported language, is logged with its code and nothing
					// is spoken.
					if (result == TextToSpeech.LANG_AVAILABLE) {
						// QUEUE_ADD appends to anything already queued instead of interrupting it.
						textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
					} else {
						Logger.getLogger().warn(7, "StartmenueBegruessungsFragment.hauptText", "Sprache nicht möglich: " + result);
					}
				}
			});
		}
		return text;
	}

	@Override
	protected final void bindContent() {
		final Bitmap bitmap = SelfieBitmapLoader.loadSelfie(getContext());
		if (bitmap != null) {
			// The selfie is applied on the next layout change, and the listener removes itself so
			// it runs exactly once. Without a selfie the static drawable is used immediately.
			m_centralPicture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(final View v, final int left, final int top, final int right,
						final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
					m_centralPicture.setImageBitmap(bitmap);
					m_centralPicture.removeOnLayoutChangeListener(this);
				}
			});
		} else {
			m_centralPicture.setImageResource(R.drawable.startmenue_begruessung);
		}
		// An empty listener still makes the picture clickable, so taps on it are consumed here and
		// trigger nothing.
		m_centralPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				;
			}
		});
	}

	@Override
	public final String getScreenName() {
		return "StartmenueBegruessungsFragment";
	}

	@Override
	public final void onDestroy() {
		// The field is set only when speech output was enabled in getMainText, so it can be null
		// here. It is shut down before super.onDestroy() runs.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}
}
