/*
 * Shows one wound progress entry on a detail screen. The Factory looks up the entry by its local
 * id and packs its photo ids, note, customer id and entry id into the fragment arguments.
 * onViewCreated then fetches the entry again from the session core by that id, fills each section
 * of the inflated layout through the show methods, and finally starts loadFotos. Each show method
 * reads the extended wound documentation of the shared entry field, turns its parts into text with
 * the current Resources, and reveals a section only when at least one of its values is non-empty.
 * The customerId read from the arguments is later used by buildDetailIntent when a single photo is
 * opened.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.wunddoku.Details;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;
import de.norlania.f3.models.cupboard.wunddoku.Exsudat;
import de.norlania.f3.models.cupboard.wunddoku.Granulation;
import de.norlania.f3.models.cupboard.wunddoku.Menge;
import de.norlania.f3.models.cupboard.wunddoku.Nekrose;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.models.cupboard.wunddoku.Wundrand;
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung;

import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import app.helpers.PhotoHelper;
import app.core.SessionService;
import app.android.ViewUtilsKt;

/**
 * Photo-list screen that supplies its own layout, photo kind and single-photo intent, and adds
 * read-only sections describing the wound entry above the photos.
 */
public final class WundverlaufDetailFragment extends AbstractFotoListFragment {

	/**
	 * The only Factory instance, since its constructor is private.
	 */
	public static final Factory factory = new Factory();

	/**
	 * Entry being shown. It is null until onViewCreated assigns it, and every show method and
	 * loadFotos dereference it, so they may only run after that lookup.
	 */
	private WundverlaufEintrag entry;

	/**
	 * Customer whose backend id goes into the single-photo intent. It stays null when the
	 * arguments carry no ARG_KUNDENID.
	 */
	private KundenId customerId;

	/**
	 * Used by the fragment manager to re-create this fragment. The arguments are restored by the
	 * framework.
	 */
	public WundverlaufDetailFragment() {
		// Delegates with an empty title, because no title is available when the framework
		// re-creates the fragment.
		this("");
	}

	/**
	 * Private so that callers create instances through Factory, which also sets the arguments that
	 * onViewCreated reads.
	 */
	private WundverlaufDetailFragment(String title) {
		super(title);
	}

	/**
	 * Loads all photos of the wound trace entry
	 */
	private void loadFotos() {
		// The session helper needed for the download is only reachable through BaseActivity, so
		// any other host context skips loading entirely.
		BaseActivity activity = getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
		if (activity != null) {
			// No request is made when the entry reports that all its photos are already loaded.
			if (!entry.alleFotosGeladen()) {

				/**
				 * Plain old Java callback
				 *
				 * Functionality: Updates the ids of all current fotos
				 */
				class FotoIdsCallback implements Function1<Long[], Unit> {
					@Override
					public Unit invoke(Long[] lokaleWundFotoIds) {
						// Stores the new ids on the entry first. It then replaces the inherited id
						// list wholesale, clearing before adding so that no id appears twice, and
						// redraws the list.
						entry.setLokaleWundFotoIds(lokaleWundFotoIds);
						getFotoIds().clear();
						CollectionsKt.addAll(getFotoIds(), lokaleWundFotoIds);
						refreshFotoList();
						return Unit.INSTANCE;
					}
				}

				// Requests the missing photos. The callback receives the resulting local photo
				// ids.
				entry.fotosNachladen(activity.getSessionHelper(), new FotoIdsCallback());
			}
		}
	}

	/**
	 * Formats an "yes" answer for several fields
	 *
	 * @param resid The resource id of the field label
	 * @return The formatted "yes" string
	 */
	private String formatYes(int resid) {
		// Fills the two-placeholder format string with the label text and the word for yes.
		return getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, getString(resid),
				getString(R.string.allgemein_ja));
	}

	/**
	 * Formats a "no" answer for several fields
	 *
	 * @param resid The resource id of the field label
	 * @return The formatted "no" string
	 */
	private String formatNo(int resid) {
		// Fills the same two-placeholder format string with the label text and the word for no.
		return getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, getString(resid),
				getString(R.string.allgemein_nein));
	}

	/**
	 * Shows the bemerkung label
	 */
	private void showBemerkung() {
		CharSequence bemerkung = entry.getBemerkung();
		// A null note leaves all three views as the layout defines them. Only a non-null note
		// decides their visibility.
		if (bemerkung != null) {
			View bemerkungLabelContainer = getView().findViewById(R.id.wunddoku_verlauf_bemerkung);
			View bemerkungLabelValue = getView().findViewById(R.id.wunddoku_verlauf_bemerkung_value);
			View bemerkungLabelHeader = getView().findViewById(R.id.wunddoku_verlauf_bemerkung_header);
			// Header, container and value share one visibility. For example, an empty note or one
			// equal to the initial-observation string hides all three, while any other text shows
			// them.
			for (View v : CollectionsKt.listOf(bemerkungLabelContainer, bemerkungLabelValue, bemerkungLabelHeader)) {
				v.setVisibility(bemerkung.length() > 0 && /* suppress the initial bemerkung */ !bemerkung
						.equals(getContext() != null ? getContext().getString(R.string.wunddoku_erstbeobachtung) : null)
						? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Shows the exsudat container
	 */
	private void showExsudat() {
		ErweiterteWunddoku details = entry.getErweiterteWunddoku();
		if (details != null) {
			Exsudat exsudat = details.getExsudat();
			if (exsudat != null) {
				Context context = getContext();
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) {
						Menge exsudatMenge = exsudat.getMenge();
						// Missing parts become empty strings, so the length checks below need no
						// null handling.
						final String mengeVal = exsudatMenge != null ? exsudatMenge.asText(res) : "";
						Details exsudatDetails = exsudat.getDetails();
						final String aussehenVal = exsudatDetails != null ? exsudatDetails.asText(res) : "";
						final String anmerkung = exsudat.getAnmerkung() != null
								? exsudat.getAnmerkung() : "";
						// The section is shown when any of the three texts is non-empty. For
						// example, with no amount, no details and a remark "x", the container
						// appears with only the remark row visible.
						boolean isVisible = CollectionsKt.listOf(mengeVal, aussehenVal, anmerkung).stream()
								.anyMatch(it -> it.length() > 0);
						if (isVisible) {
							View container = getView().findViewById(R.id.wunddoku_verlauf_exsudat_info_container);
							ViewUtilsKt.setVisible(container, true);
							TextView menge = getView().findViewById(R.id.wunddoku_verlauf_exsudat_menge_value);
							menge.setText(mengeVal);
							ViewUtilsKt.setVisible(menge, mengeVal.length() > 0);
							TextView aussehen = getView().findViewById(R.id.wunddoku_verlauf_exsudat_aussehen_value);
							aussehen.setText(aussehenVal);
							ViewUtilsKt.setVisible(aussehen, aussehenVal.length() > 0);
							TextView anmerkungLabel = getView().findViewById(R.id.wunddoku_verlauf_exsudat_anmerkung_value);
							// The remark row is prefixed with the remark label through the
							// two-placeholder format, but it is shown only when the remark itself
							// has text.
							anmerkungLabel.setText(getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
									getString(R.string.allgemein_anmerkung), anmerkung));
							ViewUtilsKt.setVisible(anmerkungLabel, anmerkung.length() > 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the size container
	 */
	private void showSize() {
		ErweiterteWunddoku details = entry.getErweiterteWunddoku();
		// Each dimension becomes its toString text, or an empty string when the details or that
		// value are missing.
		String laenge = details != null && details.getLaenge() != null ? details.getLaenge().toString() : "";
		String breite = details != null && details.getBreite() != null ? details.getBreite().toString() : "";
		String tiefe = details != null && details.getTiefe() != null ? details.getTiefe().toString() : "";
		// The container appears unless all three texts are blank. For example, a length of 4 with
		// no width or depth shows only the length row. The other two rows still get their
		// placeholder text but stay hidden.
		if (!(StringsKt.isBlank(laenge) && StringsKt.isBlank(breite) && StringsKt.isBlank(tiefe))) {
			View container = getView().findViewById(R.id.wunddoku_verlauf_groesse_info_container);
			ViewUtilsKt.setVisible(container, true);
			TextView laengeView = getView().findViewById(R.id.wunddoku_verlauf_groesse_laenge_value);
			ViewUtilsKt.setVisible(laengeView, !StringsKt.isBlank(laenge));
			laengeView.setText(getString(R.string.wunddoku_details_laenge_platzhalter, laenge));
			TextView breiteView = getView().findViewById(R.id.wunddoku_verlauf_groesse_breite_value);
			ViewUtilsKt.setVisible(breiteView, !StringsKt.isBlank(breite));
			breiteView.setText(getString(R.string.wunddoku_details_breite_platzhalter, breite));
			TextView tiefeView = getView().findViewById(R.id.wunddoku_verlauf_groesse_tiefe_value);
			ViewUtilsKt.setVisible(tiefeView, !StringsKt.isBlank(tiefe));
			tiefeView.setText(getString(R.string.wunddoku_details_tiefe_platzhalter, tiefe));
		}
	}

	/**
	 * Shows the symptoms container
	 */
	private void showSymptoms() {
		ErweiterteWunddoku details = entry.getErweiterteWunddoku();
		if (details != null) {
			// The section is shown if any of the five flags is true or the pain remark has text.
			boolean isVisible = CollectionsKt.listOf(details.getWundgeruch(), details.getEntzündungszeichen(),
					details.getWundnaherSchmerz(), details.getRezidiv(), details.getArztInformiert())
					.stream().anyMatch(it -> it)
					|| (details.getAnmerkungWundnaherSchmerz() != null
					&& details.getAnmerkungWundnaherSchmerz().length() > 0);
			if (isVisible) {
				View weiteresContainer = getView().findViewById(R.id.wunddoku_verlauf_weiteres_container);
				ViewUtilsKt.setVisible(weiteresContainer, true);
				// Text is built for both answers, but each row's visibility follows the same flag,
				// so only rows answered yes are visible.
				TextView geruchText = getView().findViewById(R.id.wunddoku_verlauf_wundgeruch_value);
				geruchText.setText(
						details.getWundgeruch()
								? formatYes(R.string.wunddoku_wundgeruch)
								: formatNo(R.string.wunddoku_wundgeruch)
				);
				ViewUtilsKt.setVisible(geruchText, details.getWundgeruch());
				TextView entzundungzText = getView().findViewById(R.id.wunddoku_verlauf_entzuendungszeichen_value);
				entzundungzText.setText(
						details.getEntzündungszeichen()
								? formatYes(R.string.wunddoku_entzuendungszeichen)
								: formatNo(R.string.wunddoku_entzuendungszeichen)
				);
				ViewUtilsKt.setVisible(entzundungzText, details.getEntzündungszeichen());
				TextView schmerzesText = getView().findViewById(R.id.wunddoku_verlauf_wundnaher_schmerz_value);
				schmerzesText.setText(
						details.getWundnaherSchmerz()
								? formatYes(R.string.wunddoku_wundnaher_schmerz)
								: formatNo(R.string.wunddoku_wundnaher_schmerz)
				);
				ViewUtilsKt.setVisible(schmerzesText, details.getWundnaherSchmerz());
				TextView rezidivText = getView().findViewById(R.id.wunddoku_verlauf_rezidiv_value);
				rezidivText.setText(
						details.getRezidiv()
								? formatYes(R.string.wunddoku_rezidiv)
								: formatNo(R.string.wunddoku_rezidiv)
				);
				ViewUtilsKt.setVisible(rezidivText, details.getRezidiv());
				TextView arztInformiertText = getView().findViewById(R.id.wunddoku_verlauf_arzt_informiert_value);
				arztInformiertText.setText(
						details.getArztInformiert()
								? formatYes(R.string.wunddoku_arzt_informiert)
								: formatNo(R.string.wunddoku_arzt_informiert)
				);
				ViewUtilsKt.setVisible(arztInformiertText, details.getArztInformiert());
				// The remark row uses an empty string for a null remark. It is visible only when
				// the remark has text.
				TextView schmerzAnmerkung = getView().findViewById(R.id.wunddoku_verlauf_wundnaher_schmerz_anmerkung_value);
				schmerzAnmerkung.setText(
						getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
								getString(R.string.allgemein_anmerkung),
								details.getAnmerkungWundnaherSchmerz() != null ? details.getAnmerkungWundnaherSchmerz() : "")
				);
				ViewUtilsKt.setVisible(schmerzAnmerkung,
						details.getAnmerkungWundnaherSchmerz() != null && details.getAnmerkungWundnaherSchmerz().length() > 0
				);
			}
		}
	}

	/**
	 * Shows the wundgrund container
	 */
	private void showWundgrund() {
		ErweiterteWunddoku details = entry.getErweiterteWunddoku();
		if (details != null) {
			Wundgrund wundgrund = details.getWundgrund();
			if (wundgrund != null) {
				Context context = getContext();
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) {
						// The wound bed's own text counts as one of the four values that decide
						// whether the section appears.
						final String wundgrundVal = wundgrund.asText(res);
						Granulation granulation = wundgrund.getGranulation();
						final String granulationVal = granulation != null ? granulation.asText(res) : "";
						Nekrose nekrose = wundgrund.getNekrose();
						final String nekroseVal = nekrose != null ? nekrose.asText(res) : "";
						final String anmerkung = wundgrund.getAnmerkung() != null ? wundgrund.getAnmerkung() : "";
						boolean isVisible = CollectionsKt.listOf(wundgrundVal, granulationVal, nekroseVal, anmerkung).stream()
								.anyMatch(it -> it.length() > 0);
						if (isVisible) {
							View container = getView().findViewById(R.id.wunddoku_verlauf_wundgrund_info_container);
							ViewUtilsKt.setVisible(container, true);
							TextView wundgrundText = getView().findViewById(R.id.wunddoku_verlauf_wundgrund_value);
							wundgrundText.setText(wundgrundVal);
							ViewUtilsKt.setVisible(wundgrundText, wundgrundVal.length() > 0);
							TextView granulationText = getView().findViewById(R.id.wunddoku_verlauf_granulation_value);
							granulationText.setText(granulationVal);
							ViewUtilsKt.setVisible(granulationText, granulationVal.length() > 0);
							TextView nekroseText = getView().findViewById(R.id.wunddoku_verlauf_nekrose_value);
							nekroseText.setText(nekroseVal);
							ViewUtilsKt.setVisible(nekroseText, nekroseVal.length() > 0);
							TextView anmerkungText = getView().findViewById(R.id.wungrund_verlauf_anmerkung_value);
							anmerkungText.setText(getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
									getString(R.string.allgemein_anmerkung), anmerkung));
							ViewUtilsKt.setVisible(anmerkungText, anmerkung.length() > 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the wundrand container
	 */
	private void showWundrand() {
		// Unlike the other sections, missing details or a missing wound edge do not end the method
		// early. They turn into empty texts, so the same emptiness check handles them.
		Context context = getContext();
		if (context != null) {
			Resources res = context.getResources();
			if (res != null) {
				ErweiterteWunddoku details = entry.getErweiterteWunddoku();
				Wundrand wundrand = details != null ? details.getWundrand() : null;
				CharSequence wundrandVal = wundrand != null ? wundrand.asText(res) : "";
				CharSequence anmerkung = wundrand != null && wundrand.getAnmerkung() != null ? wundrand.getAnmerkung() : "";
				// The container is revealed when either the edge text or its remark is non-empty,
				// and each row then follows its own text.
				if (wundrandVal.length() > 0 || anmerkung.length() > 0) {
					View container = getView().findViewById(R.id.wunddoku_verlauf_wundrand_info_container);
					ViewUtilsKt.setVisible(container, true);
					TextView wundrandText = getView().findViewById(R.id.wunddoku_verlauf_wundrand_value);
					ViewUtilsKt.setVisible(wundrandText, wundrandVal.length() > 0);
					wundrandText.setText(wundrandVal);
					TextView anmerkungText = getView().findViewById(R.id.wunddoku_verlauf_wundrand_anmerkung_value);
					ViewUtilsKt.setVisible(anmerkungText, anmerkung.length() > 0);
					anmerkungText.setText(getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
							getString(R.string.allgemein_anmerkung), anmerkung));
				}
			}
		}
	}

	/**
	 * Shows the wundumgebung container
	 */
	private void showWundumgebung() {
		ErweiterteWunddoku details = entry.getErweiterteWunddoku();
		if (details != null) {
			Wundumgebung wundumgebung = details.getWundumgebung();
			if (wundumgebung != null) {
				Context context = getContext();
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) {
						// The surrounding-skin text and the free "other" text decide visibility
						// together, so either one alone is enough to show the container.
						final String wundumgebungVal = wundumgebung.asText(res);
						final String sonstigesVal = wundumgebung.getSonstiges() != null
								? wundumgebung.getSonstiges() : "";
						boolean isVisible = CollectionsKt.listOf(wundumgebungVal, sonstigesVal).stream()
								.anyMatch(it -> it.length() > 0);
						if (isVisible) {
							View container = getView().findViewById(R.id.wunddoku_verlauf_wundumgebung_info_container);
							ViewUtilsKt.setVisible(container, true);
							TextView umgebung = getView().findViewById(R.id.wunddoku_verlauf_wundumgebung_value);
							umgebung.setText(wundumgebungVal);
							ViewUtilsKt.setVisible(umgebung, wundumgebungVal.length() > 0);
							TextView sonstiges = getView().findViewById(R.id.wunddoku_verlauf_sonstiges_value);
							sonstiges.setText(getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
									getString(R.string.allgemein_sonstiges), sonstigesVal));
							ViewUtilsKt.setVisible(sonstiges, sonstigesVal.length() > 0);
						}
					}
				}
			}
		}
	}

	private void showWundversorgung() {
		// The whole section keeps its layout default when the entry has no wound local id.
		final Long wundeLokaleId = entry.getWundeLokaleId();
		if (wundeLokaleId != null) {
			// look up a wundverlauf entry by the wound's local id; if one exists, the pdf hint is shown
			NorlaniaApp app = NorlaniaApp.getInstance();
			SessionService core = app != null ? app.getCore() : null;
			// Each step of the lookup chain tolerates null, so a missing app instance, core or DAO
			// simply means no PDF hint.
			CupboardDao dao = core != null ? core.getMessageFactory() : null;
			WundverlaufEintrag wundverlauf = dao != null ? dao.findWundverlauf(wundeLokaleId) : null;
			boolean isPdfEnabled = wundverlauf != null;
			// show the container if a pdf is available or a wundversorgung is set
			final boolean showEintrag = isPdfEnabled
					|| (entry.getWundversorgung() != null && !StringsKt.isBlank(entry.getWundversorgung()));
			View container = getView().findViewById(R.id.wunddoku_verlauf_wundversorgung_info_container);
			// Unlike the other sections, this container is set both ways. It is hidden when there
			// is neither a PDF nor a care text.
			ViewUtilsKt.setVisible(container, showEintrag);
			if (showEintrag) {
				TextView value = getView().findViewById(R.id.wunddoku_verlauf_wundversorgung_value);
				// With a PDF but a blank care text, the container shows only the hint and the
				// value row stays hidden.
				ViewUtilsKt.setVisible(value, entry.getWundversorgung() != null && !StringsKt.isBlank(entry.getWundversorgung()));
				value.setText(entry.getWundversorgung());
				TextView hinweis = getView().findViewById(R.id.pdf_hinweis);
				ViewUtilsKt.setVisible(hinweis, isPdfEnabled);
			}
		}
	}

	@Override
	protected Intent buildDetailIntent(long lokaleId) {
		// Depends on customerId having been set by onViewCreated. The title comes from the
		// detail-view string resource.
		return PhotoListFragment.Companion.createIntent(requireContext(), lokaleId, customerId.getBackendId(),
				getResources().getString(R.string.wunddoku_verlauf_detailansicht), false
		);
	}

	@Override
	protected PhotoHelper.PhotoKind getFotoSourceType() {
		// Tells the photo-list base class which kind of photo these ids refer to.
		return PhotoHelper.PhotoKind.WUND_FOTO;
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState) {
		// The view is inflated without attaching it, because the framework adds the returned view
		// to the container itself.
		return inflater.inflate(R.layout.fragment_wunddoku_verlauf_details, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Base setup runs before any view of the layout is touched here.
		super.onViewCreated(view, savedInstanceState);

		// Hide the fotodoku button
		getView().findViewById(R.id.foto_list_fotodoku_btn).setVisibility(View.GONE);

		// handles fragment arguments
		Bundle arguments = getArguments();
		if (arguments != null) {
			// get wundverlauf entry
			long eintragLokaleId = arguments.getLong("ARG_EINTRAG_LOKALE_ID");
			// When the core is not ready, the screen keeps only the layout defaults and no photos
			// are loaded.
			SessionService core = NorlaniaApp.getCoreIfReady();
			if (core != null) {
				entry = core.getMessageFactory().findWundverlaufById(eintragLokaleId);
				// Fails right here if no entry exists for the id, rather than later inside a show
				// method.
				Objects.requireNonNull(entry);
				Bundle args = getArguments();
				if (args != null) {
					KundenId kid = args.getParcelable("ARG_KUNDENID");
					if (kid != null) {
						customerId = kid;
					}
				}
				// set values
				showWundversorgung();
				showBemerkung();
				showWundgrund();
				showExsudat();
				showWundrand();
				showWundumgebung();
				showSymptoms();
				showSize();
				// load fotos
				loadFotos();
			}
		}
	}

	/**
	 * Provides access to the {@link WundverlaufDetailFragment}'s constructor
	 */
	public static final class Factory {

		/**
		 * The private constructor keeps the static factory field as the only instance.
		 */
		private Factory() {}

		/**
		 * Creates a new instance of the {@link WundverlaufDetailFragment} and sets its
		 * arguments if the core is ready.
		 *
		 * @param customerId The {@link KundenId} to look up.
		 * @param eintragId The local id of the related {@link WundverlaufEintrag}
		 * @param title     The title that should be displayed.
		 */
		public WundverlaufDetailFragment newInstance(final KundenId customerId,
													 final long eintragId, final String title) {
			// The fragment is returned even when the core is not ready. It then has no arguments,
			// and onViewCreated skips all loading.
			WundverlaufDetailFragment fragment = new WundverlaufDetailFragment(title);
			SessionService core = NorlaniaApp.getCoreIfReady();
			if (core != null) {
				WundverlaufEintrag eintrag = core.getMessageFactory().findWundverlaufById(eintragId);
				// Fails at creation time if the id matches no entry.
				Objects.requireNonNull(eintrag);
				Bundle arg = new Bundle();
				// Local photo ids are converted from a Long array to a primitive long array for
				// the bundle.
				arg.putLongArray("ARG_FOTO_LOKALE_IDS", ArraysKt.toLongArray(eintrag.getLokaleWundFotoIds()));
				arg.putParcelableArray("ARG_FOTO_BACKEND_IDS", eintrag.getBackendWundFotoIds());
				arg.putParcelable("ARG_KUNDENID", customerId);
				arg.putString("ARG_INFO_LABEL_TEXT", NorlaniaApp.getInstance().getResources()
						.getString(R.string.allgemein_bemerkung));
				// The note also travels as info text under the remark label. onViewCreated in this
				// class reads only the entry id and customer id keys.
				arg.putString("ARG_INFO_TEXT", eintrag.getBemerkung());
				arg.putLong("ARG_EINTRAG_LOKALE_ID", eintragId);
				fragment.setArguments(arg);
			}
			return fragment;
		}

	}

}
