/*
 * Runs one wizard step that creates or edits a Termin for a client: it fills the title field and
 * the begin and end pickers, offers the Bewilligungen whose period encloses the chosen times, and
 * on save packs the selection, the client id and the resulting Termin into a bundle for
 * applyDialogArgs. The fields titel, beginn and ende mirror the widgets and are the state that
 * every check reads. Each change to the text, a picker, the dropdown, the checkbox or the radios
 * re-runs isInputValid to enable the save button. Picker changes also refresh the overlap warning,
 * and checkbox or radio changes go through updateBewilligungSelection, which adds or removes the
 * follow-up step for choosing Massnahmen. The KEY_NEU_ANLEGEN argument switches between the
 * editable dropdown for new Termine and a read-only display for edits.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.norlania.chatlist.adapter.MassnahmeZielAdapter2;
import de.norlania.chatlist.adapter.SpacedListAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.view.BewilligungDropdownSelect;
import de.norlania.f3.view.FullHeightRecyclerView;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.ListItemWithCheckbox;
import de.norlania.mediplan.views.DateTimePickerEditText;

import app.util.DateHelper;
import app.core.SessionService;
import app.helpers.ExtensionsKt;
import net.dorraro.Services;
import app.android.ViewUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class TerminInputFragment extends WizardStepFragment {

	/**
	 * Shared factory for building instances with the KEY_* arguments this fragment reads.
	 */
	public static final Factory Companion = new Factory();

	public TerminInputFragment() {
		super((Integer) null);
	}

	/**
	 * titel, beginn and ende hold the form state; beginn and ende are timestamps from
	 * DateHelper.formatDate, or "" while unset.
	 */
	private String titel = "";
	private String beginn = "";
	private String ende = "";
	/**
	 * Bewilligung chosen in the dropdown, restored from the edited Termin, or picked automatically
	 * when exactly one fits; isInputValid refuses to save while it is null.
	 */
	private Bewilligung selectedBewilligung;
	/**
	 * Last known span from beginn to ende, kept so that moving beginn can shift ende by the same
	 * amount in applyDurationToEnde; null while either picker is empty.
	 */
	private Long durationMillis;

	/**
	 * Kotlin lazy builds the value on the first getValue and then returns that same instance, so
	 * the entry added to the list is the one later compared against.
	 */
	private final Lazy<Bewilligung> selbstzahlerBewilligung = LazyKt.lazy(SelbstzahlerSupplier.INSTANCE);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_termin_eingabe, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Form state is restored from the Termin argument before any widget is filled, because the
		// picker and dropdown setup below reads titel, beginn and ende.
		Bundle bundle = getArguments();
		if (bundle != null) {
			Termin existingTermin = bundle.getParcelable("KEY_TERMIN");
			if (existingTermin != null) {
				titel = existingTermin.getTitel() != null ? existingTermin.getTitel() : "";
				beginn = existingTermin.getBeginn() != null ? existingTermin.getBeginn() : "";
				ende = existingTermin.getEnde() != null ? existingTermin.getEnde() : "";
				Bundle argsBundle = getArguments();
				if (argsBundle != null) {
					BackendId kidToEdit = argsBundle.getParcelable("KEY_KID");
					if (kidToEdit != null) {
						TerminKundenBewilligung matchingBew = null;
						// Takes the first client entry of the Termin whose kid equals the edited
						// client id.
						for (TerminKundenBewilligung kb : existingTermin.getKundenBewilligungen()) {
							if (Intrinsics.areEqual(kb.getKid(), kidToEdit)) {
								matchingBew = kb;
								break;
							}
						}
						if (matchingBew != null) {
							// Called only after beginn and ende are set above, since the list
							// keeps only Bewilligungen whose period encloses those times.
							List<Bewilligung> availableBews = loadAvailableBewilligungen();
							Bewilligung found = null;
							for (Bewilligung b : availableBews) {
								// Matching uses the kbid of the entry's first MassnahmeZiel; an
								// entry without goals yields null here, so only a Bewilligung
								// whose kbid is also null would match.
								MassnahmeZiel ziel = ArraysKt.firstOrNull(matchingBew.getMassnahmenZiele());
								if (Intrinsics.areEqual(b.getKbid(), ziel != null ? ziel.getKbid() : null)) {
									found = b;
									break;
								}
							}
							// Stays null when nothing matches, which leaves the save button
							// disabled until a Bewilligung is chosen.
							selectedBewilligung = found;
						}
					}
				}
			}
		}

		View focusTarget = getView();
		((FormEditText) (focusTarget == null ? null : focusTarget.findViewById(R.id.edit_title))).setText(titel);
		View focusTarget2 = getView();
		FormEditText titelInput = ((FormEditText) (focusTarget2 == null ? null
				: focusTarget2.findViewById(R.id.edit_title)));
		// Each edit stores the trimmed text, so a title of only spaces stays blank and keeps
		// saving disabled.
		titelInput.setOnTextChangedListener(new Function1<String, Unit>() {
			@Override
			public Unit invoke(String text) {
				titel = StringsKt.trim(text).toString();
				View saveRoot = getView();
				ExtendedFloatingActionButton saveButton = ((ExtendedFloatingActionButton) (saveRoot == null ? null
						: saveRoot.findViewById(R.id.button_save)));
				saveButton.setEnabled(isInputValid());
				return Unit.INSTANCE;
			}
		});

		// One clock reading serves as the earliest selectable date for both pickers.
		final long now = Services.getClock().now();

		// Order matters: the pickers get beginn and ende first, the dropdown then filters by them,
		// the Massnahmen controls read the resulting selection, and the duration and warning read
		// the filled pickers.
		initBeginnPicker(now);
		initEndePicker(now);

		setupBewilligungDropdown();
		updateMassnahmenControls(false);
		durationMillis = computeDuration();
		updateOverlapWarning();

		// Initial enable state, computed once every widget has its starting value.
		View focusTarget3 = getView();
		((ExtendedFloatingActionButton) (focusTarget3 == null ? null : focusTarget3.findViewById(R.id.button_save)))
				.setEnabled(isInputValid());
		View focusTarget5 = getView();
		((ExtendedFloatingActionButton) (focusTarget5 == null ? null : focusTarget5.findViewById(R.id.button_save)))
				.setOnClickListener((View clickedView) -> {
					View focusTarget4 = getView();
					ExtendedFloatingActionButton fab = ((ExtendedFloatingActionButton) (focusTarget4 == null ? null
							: focusTarget4.findViewById(R.id.button_save)));
					boolean validNow = isInputValid();
					fab.setEnabled(validNow);
					if (validNow) {
						Bundle bewilligungenBundle = new Bundle();
						bewilligungenBundle.putParcelable("KEY_BEWILLIGUNG", selectedBewilligung);
						Bundle argsBundle = getArguments();
						bewilligungenBundle.putParcelable("KEY_KID",
								argsBundle != null ? ((Parcelable) argsBundle.getParcelable("KEY_KID")) : null);
						bewilligungenBundle.putParcelable("KEY_TERMIN", buildTermin());
						applyDialogArgs(bewilligungenBundle);
					} else {
						// On failure the warning is refreshed, which shows the past-end text in
						// exactly that case.
						updateOverlapWarning();
					}
				});
	}

	@Override
	public void resetState() {
		titel = "";
		beginn = "";
		ende = "";
		selectedBewilligung = null;
	}

	// Ende minus Beginn in milliseconds, or null while one of both is missing
	private Long computeDuration() {
		View rootView = getView();
		Date ende = ((DateTimePickerEditText) (rootView == null ? null : rootView.findViewById(R.id.edit_ende)))
				.getInputAsItem();
		if (ende != null) {
			long endeMillis = ende.getTime();
			View rootView2 = getView();
			Date beginn = ((DateTimePickerEditText) (rootView2 == null ? null
					: rootView2.findViewById(R.id.edit_beginn))).getInputAsItem();
			if (beginn != null) {
				// Negative when ende lies before beginn: beginn 10:00 and ende 09:30 give
				// -1,800,000; resetEndTimeIfInvalid relies on this sign.
				return endeMillis - beginn.getTime();
			}
		}
		return null;
	}

	/**
	 * For an edit the Termin read from the arguments gets the current title and times while its
	 * client entries stay as they were; for a new Termin one is built from the client id. Returns
	 * null when the arguments hold neither a Termin nor a client id.
	 */
	private Termin buildTermin() {
		Bundle bundle = getArguments();
		Termin termin = bundle != null ? (Termin) bundle.getParcelable("KEY_TERMIN") : null;
		if (termin != null) {
			termin.setTitel(titel);
			termin.setBeginn(beginn);
			termin.setEnde(ende);
		} else {
			Bundle bundle2 = getArguments();
			BackendId kid = bundle2 != null ? (BackendId) bundle2.getParcelable("KEY_KID") : null;
			if (kid != null) {
				// A single goal entry that carries only the selected Bewilligung's kbid, or null
				// when nothing is selected.
				MassnahmeZiel[] ziele = new MassnahmeZiel[1];
				ziele[0] = MassnahmeZiel.Companion
						.nurBewilligung(selectedBewilligung != null ? selectedBewilligung.getKbid() : null);
				TerminKundenBewilligung newKB = new TerminKundenBewilligung(kid, ziele);
				termin = Termin.Companion.neuerTermin(
						CollectionsKt.listOf(newKB),
						titel, beginn, ende);
			}
		}
		return termin;
	}

	private boolean isInputValid() {
		// Stays true while the Massnahmen checkbox is off, so the source choice matters only once
		// it is checked.
		boolean auswahlValid = true;
		View rootView = getView();
		boolean isMassnahmenChecked = ((ListItemWithCheckbox) (rootView == null ? null
				: rootView.findViewById(R.id.massnahmenCheckbox))).isChecked();
		if (isMassnahmenChecked) {
			View rootView2 = getView();
			boolean isAusPlanung = ((RadioButton) (rootView2 == null ? null
					: rootView2.findViewById(R.id.ausPlanung))).isChecked();
			View rootView3 = getView();
			boolean isAusVerzeichnis = ((RadioButton) (rootView3 == null ? null
					: rootView3.findViewById(R.id.ausVerzeichnis))).isChecked();
			// With the box checked a source radio must be chosen, except for the self-payer
			// Bewilligung, whose radios updateMassnahmenControls hides.
			auswahlValid = isAusPlanung || isAusVerzeichnis
					|| Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung());
		}

		// Every condition must hold; the end is compared with the current time as formatted
		// strings, so an end earlier than now fails even when all else is set. Short-circuiting
		// means the overlap scan runs only after all other checks pass.
		boolean isValid = !StringsKt.isBlank(titel) && !StringsKt.isBlank(beginn)
				&& ende.compareTo(DateHelper.formatDate(Services.getClock().now())) >= 0
				&& !StringsKt.isBlank(ende)
				&& selectedBewilligung != null
				&& auswahlValid
				&& findOverlappingTermin() == null;

		return isValid;
	}

	private Bewilligung getSelbstzahlerBewilligung() {
		return (Bewilligung) selbstzahlerBewilligung.getValue();
	}

	/**
	 * Without a client id the result is empty, even for self-payers.
	 */
	private List<Bewilligung> loadAvailableBewilligungen() {
		Bundle bundle = getArguments();
		BackendId kid = bundle != null ? (BackendId) bundle.getParcelable("KEY_KID") : null;
		if (kid == null) {
			return CollectionsKt.emptyList();
		}

		// A missing session or DAO leaves the source list null, so the result starts empty instead
		// of failing.
		SessionService session = NorlaniaApp.getCoreIfReady();
		Iterable<Bewilligung> alleBewilligungen = null;
		if (session != null) {
			CupboardDao dao = session.getMessageFactory();
			if (dao != null) {
				alleBewilligungen = dao.listBewilligungen(kid);
			}
		}
		List<Bewilligung> mutableList = null;
		if (alleBewilligungen != null) {
			// only Bewilligungen whose period encloses the Termin
			Collection<Bewilligung> available = new ArrayList<>();
			for (Bewilligung bewilligung : alleBewilligungen) {
				// Strict comparisons on the formatted strings: beginn must lie after von and ende
				// before bis, so a Termin starting exactly at von is left out, as is any
				// Bewilligung with an open von or bis.
				if (bewilligung.getVon() != null
						&& bewilligung.getBis() != null
						&& !StringsKt.isBlank(beginn)
						&& beginn.compareTo(bewilligung.getVon()) > 0
						&& !StringsKt.isBlank(ende)
						&& ende.compareTo(bewilligung.getBis()) < 0) {
					available.add(bewilligung);
				}
			}
			mutableList = CollectionsKt.toMutableList(available);
		}
		if (mutableList == null) {
			mutableList = new ArrayList<>();
		}

		// The self-payer entry is appended last, and only once both times are set.
		if (NorlaniaApp.getInstance().getConfig().isSelfPayer() && !StringsKt.isBlank(beginn)
				&& !StringsKt.isBlank(ende)) {
			mutableList.add(getSelbstzahlerBewilligung());
		}

		return mutableList;
	}

	/**
	 * Rebuilt whenever the user changes a time, so the offered Bewilligungen follow the chosen
	 * period. The else branch, taken for edits, shows the chosen Bewilligung as text and lists the
	 * Termin's Massnahmen and goals.
	 */
	private void setupBewilligungDropdown() {
		Bundle bundle = getArguments();
		if (Intrinsics.areEqual(bundle != null ? bundle.getBoolean("KEY_NEU_ANLEGEN") : null, true)) {
			View rootView = getView();
			BewilligungDropdownSelect bewilligungDropdown = (BewilligungDropdownSelect) (rootView == null ? null
					: rootView.findViewById(R.id.bewilligungDropdown));
			ViewUtilsKt.setVisible(bewilligungDropdown, true);
			List<Bewilligung> passendeBewilligungen = loadAvailableBewilligungen();
			// The hint depends on the list and on ende: an empty list with ende set shows the
			// no-match text, and an empty list with ende still blank asks for the end first.
			bewilligungDropdown.setUnassignedTitle(getString(
					passendeBewilligungen.isEmpty()
							? (ende.length() > 0
									? R.string.termin_anlegen_keine_passenden_bewilligungen
									: R.string.termin_anlegen_zuerst_ende_wählen)
							: R.string.termin_anlegen_bewilligung_wählen));
			// The items are also replaced when the list is empty, so entries from an earlier,
			// wider period do not linger.
			if (passendeBewilligungen.isEmpty() || bewilligungDropdown.itemsChanged(passendeBewilligungen)) {
				bewilligungDropdown.setItems(
						passendeBewilligungen,
						BewilligungLabelMapper.INSTANCE);
			}

			bewilligungDropdown.setOnItemSelectedListener(new Function1<Bewilligung, Unit>() {
				@Override
				public Unit invoke(Bewilligung bewilligung) {
					Bewilligung lastSelection = selectedBewilligung;
					selectedBewilligung = bewilligung;
					// Passes true only when the choice actually differs, which is what makes
					// updateBewilligungSelection remove the old TerminMassnahmenFragment step.
					updateMassnahmenControls(!Intrinsics.areEqual(lastSelection, bewilligung));
					View saveRoot = getView();
					ExtendedFloatingActionButton saveButton = ((ExtendedFloatingActionButton) (saveRoot == null ? null
							: saveRoot.findViewById(R.id.button_save)));
					saveButton.setEnabled(isInputValid());
					return Unit.INSTANCE;
				}
			});

			// A single fitting Bewilligung is selected without user action, but never replaces an
			// existing selection.
			if (selectedBewilligung == null && passendeBewilligungen.size() == 1) {
				selectedBewilligung = passendeBewilligungen.get(0);
			}
			// Runs on every rebuild, so the current selection is shown again after the items are
			// replaced.
			bewilligungDropdown.setSelection(selectedBewilligung);
		} else {
			View rootView2 = getView();
			View bewilligungDropdown2 = rootView2 == null ? null : rootView2.findViewById(R.id.bewilligungDropdown);
			ViewUtilsKt.setVisible(bewilligungDropdown2, false);
			View rootView3 = getView();
			View label = rootView3 == null ? null : rootView3.findViewById(R.id.bewilligungLabel);
			ViewUtilsKt.setVisible(label, true);
			View rootView4 = getView();
			View separator = rootView4 == null ? null : rootView4.findViewById(R.id.bewilligungSeparator);
			ViewUtilsKt.setVisible(separator, true);
			View rootView5 = getView();
			View value = rootView5 == null ? null : rootView5.findViewById(R.id.bewilligungValue);
			ViewUtilsKt.setVisible(value, true);
			View rootView6 = getView();
			TextView value2 = (TextView) (rootView6 == null ? null : rootView6.findViewById(R.id.bewilligungValue));
			// Blank when nothing is selected or the selected Bewilligung has no name.
			String kostentraegerName = selectedBewilligung != null ? selectedBewilligung.getKostenträgerName() : null;
			value2.setText(kostentraegerName == null ? "" : kostentraegerName);

			Bundle bundle2 = getArguments();
			Termin termin = bundle2 != null ? (Termin) bundle2.getParcelable("KEY_TERMIN") : null;
			TerminKundenBewilligung[] kbs = termin != null ? termin.getKundenBewilligungen() : null;
			boolean hatZiele = false;
			if (kbs != null) {
				for (TerminKundenBewilligung kb : kbs) {
					if (kb.hatMassnahmeOderZiel()) {
						hatZiele = true;
						break;
					}
				}
			}

			// hatZiele is true only when kbs was non-null, so the loop below can read it; the list
			// gathers the goals of every client entry in order.
			if (Intrinsics.areEqual(hatZiele, true)) {
				View rootView7 = getView();
				View zielelist = rootView7 == null ? null : rootView7.findViewById(R.id.massnahmenZieleListe);
				ViewUtilsKt.setVisible(zielelist, true);
				MassnahmeZielAdapter2 adapter = new SpacedListAdapter(requireContext());
				List<MassnahmeZiel> items = new ArrayList<>();
				for (TerminKundenBewilligung kb : kbs) {
					CollectionsKt.addAll(items, ArraysKt.toList(kb.getMassnahmenZiele()));
				}
				adapter.setItems(items);
				View rootView8 = getView();
				((FullHeightRecyclerView) (rootView8 == null ? null
						: rootView8.findViewById(R.id.massnahmenZieleListe))).setAdapter(adapter);
			}
		}
	}

	/**
	 * Begin can never be set before now. Its callback stores beginn, shifts ende by the remembered
	 * span, and enables the end picker or clears and disables it.
	 */
	private void initBeginnPicker(long now) {
		View rootView = getView();
		((DateTimePickerEditText) (rootView == null ? null : rootView.findViewById(R.id.edit_beginn)))
				.setMinDate(now);

		View rootView2 = getView();
		DateTimePickerEditText beginnPicker = ((DateTimePickerEditText) (rootView2 == null ? null
				: rootView2.findViewById(R.id.edit_beginn)));
		beginnPicker.setDateTimeChangedCallback(new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean userChanged) {
				View pickerRoot = getView();
				Date inputAsItem = ((DateTimePickerEditText) (pickerRoot == null ? null
						: pickerRoot.findViewById(R.id.edit_beginn))).getInputAsItem();
				Long beginnMillis = inputAsItem != null ? Long.valueOf(inputAsItem.getTime()) : null;

				if (beginnMillis != null) {
					beginn = DateHelper.formatDate(beginnMillis);
					// applyDurationToEnde runs before durationMillis is recomputed, so the old
					// span is kept: a Termin from 10:00 to 11:00 whose begin moves to 14:00 ends
					// at 15:00.
					applyDurationToEnde();
					// When no span was stored and ende now precedes beginn, ende is set back to
					// beginn.
					resetEndTimeIfInvalid();

					View endeRoot = getView();
					((DateTimePickerEditText) (endeRoot == null ? null : endeRoot.findViewById(R.id.edit_ende)))
							.setMinDate(beginnMillis);

					View endeRoot2 = getView();
					((DateTimePickerEditText) (endeRoot2 == null ? null : endeRoot2.findViewById(R.id.edit_ende)))
							.setMaxDate(beginnMillis);

					View endeRoot3 = getView();
					((DateTimePickerEditText) (endeRoot3 == null ? null : endeRoot3.findViewById(R.id.edit_ende)))
							.setEnabled(true);

					View endeRoot4 = getView();
					DateTimePickerEditText endePicker = ((DateTimePickerEditText) (endeRoot4 == null ? null
							: endeRoot4.findViewById(R.id.edit_ende)));
					endePicker.setHint(getString(R.string.termin_ende_hint));
				} else {
					// Clearing the begin empties and locks the end picker, since an end is only
					// accepted after a begin.
					beginn = "";

					View endeRoot = getView();
					((DateTimePickerEditText) (endeRoot == null ? null : endeRoot.findViewById(R.id.edit_ende)))
							.setItem(null);

					View endeRoot2 = getView();
					((DateTimePickerEditText) (endeRoot2 == null ? null : endeRoot2.findViewById(R.id.edit_ende)))
							.setEnabled(false);

					View endeRoot3 = getView();
					DateTimePickerEditText endePicker = ((DateTimePickerEditText) (endeRoot3 == null ? null
							: endeRoot3.findViewById(R.id.edit_ende)));
					endePicker.setHint(getString(R.string.termin_ende_disabled));
				}

				// Recomputed after the end picker may have been moved above, so the stored span
				// matches what is shown.
				durationMillis = computeDuration();

				View saveRoot = getView();
				ExtendedFloatingActionButton saveButton = ((ExtendedFloatingActionButton) (saveRoot == null ? null
						: saveRoot.findViewById(R.id.button_save)));
				saveButton.setEnabled(isInputValid());

				updateOverlapWarning();

				// The dropdown is rebuilt only when the callback flag is true, so the Bewilligung
				// list follows the new begin.
				if (userChanged) {
					setupBewilligungDropdown();
				}

				return Unit.INSTANCE;
			}
		});

		View rootView3 = getView();
		beginnPicker = ((DateTimePickerEditText) (rootView3 == null ? null
				: rootView3.findViewById(R.id.edit_beginn)));
		// Pushes the restored beginn into the picker; a blank value clears it.
		String beginnValue = ExtensionsKt.nullIfBlank(beginn);
		beginnPicker.setItem(beginnValue == null ? null
				: new Date(DateHelper.parseTimestamp(beginnValue)));
	}

	private void initEndePicker(long now) {
		// Without a begin the end picker is bounded by now; once a begin exists, the begin
		// picker's callback sets these bounds instead.
		if (StringsKt.isBlank(beginn)) {
			View rootView = getView();
			((DateTimePickerEditText) (rootView == null ? null : rootView.findViewById(R.id.edit_ende)))
					.setMinDate(now);

			View rootView2 = getView();
			((DateTimePickerEditText) (rootView2 == null ? null : rootView2.findViewById(R.id.edit_ende)))
					.setMaxDate(now);
		}

		View rootView = getView();
		DateTimePickerEditText endePicker = ((DateTimePickerEditText) (rootView == null ? null
				: rootView.findViewById(R.id.edit_ende)));
		endePicker.setDateTimeChangedCallback(new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean userChanged) {
				View pickerRoot = getView();
				Date inputAsItem = ((DateTimePickerEditText) (pickerRoot == null ? null
						: pickerRoot.findViewById(R.id.edit_ende))).getInputAsItem();
				Long endeMillis = inputAsItem != null ? Long.valueOf(inputAsItem.getTime()) : null;

				if (endeMillis != null) {
					ende = DateHelper.formatDate(endeMillis);
					// An end picked before the begin is set back to the begin.
					resetEndTimeIfInvalid();
				} else {
					ende = "";
				}

				View saveRoot = getView();
				ExtendedFloatingActionButton saveButton = ((ExtendedFloatingActionButton) (saveRoot == null ? null
						: saveRoot.findViewById(R.id.button_save)));
				saveButton.setEnabled(isInputValid());

				durationMillis = computeDuration();

				updateOverlapWarning();

				if (userChanged) {
					setupBewilligungDropdown();
				}

				return Unit.INSTANCE;
			}
		});

		View rootView2 = getView();
		endePicker = ((DateTimePickerEditText) (rootView2 == null ? null : rootView2.findViewById(R.id.edit_ende)));
		// Pushes the restored ende into the picker; a blank value clears it.
		String endeValue = ExtensionsKt.nullIfBlank(ende);
		endePicker.setItem(endeValue == null ? null
				: new Date(DateHelper.parseTimestamp(endeValue)));
	}

	/**
	 * For a new Termin whose Bewilligung has goals or fitting Massnahmen, the checkbox and radios
	 * are shown and wired; for a new Termin without any they are disabled; for an edit they are
	 * hidden. It always finishes with updateBewilligungSelection.
	 */
	private void updateMassnahmenControls(boolean bewilligungChanged) {
		boolean hasAnyMassnahmenOrZiele = false;
		if (selectedBewilligung != null) {
			MassnahmeZiel[] zieleTyped = selectedBewilligung.getMassnahmenZiele();
			boolean hatBewilligungZiele = (zieleTyped != null && zieleTyped.length != 0);
			hasAnyMassnahmenOrZiele = hatBewilligungZiele
					|| !Bewilligung.Companion.passendeMassnahmen(selectedBewilligung).isEmpty();
		}
		Bundle bundle = getArguments();
		// Bundle.getBoolean gives false for a missing key, so an edit, built without
		// KEY_NEU_ANLEGEN, counts as not new.
		boolean isNewTermin = Intrinsics.areEqual(bundle != null ? bundle.getBoolean("KEY_NEU_ANLEGEN") : null,
				true);
		if (!isNewTermin || !hasAnyMassnahmenOrZiele) {
			Bundle bundle2 = getArguments();
			boolean isNewTermin2 = Intrinsics.areEqual(
					bundle2 != null ? bundle2.getBoolean("KEY_NEU_ANLEGEN") : null, true);
			if (isNewTermin2) {
				View rootView = getView();
				((ListItemWithCheckbox) (rootView == null ? null : rootView.findViewById(R.id.massnahmenCheckbox)))
						.setEnabled(false);

				View rootView2 = getView();
				((RadioButton) (rootView2 == null ? null : rootView2.findViewById(R.id.ausPlanung)))
						.setEnabled(false);

				View rootView3 = getView();
				((RadioButton) (rootView3 == null ? null : rootView3.findViewById(R.id.ausVerzeichnis)))
						.setEnabled(false);
			} else {
				View rootView = getView();
				View chk = rootView == null ? null : rootView.findViewById(R.id.massnahmenCheckbox);
				ViewUtilsKt.setVisible(chk, false);

				View rootView2 = getView();
				View radioAus = rootView2 == null ? null : rootView2.findViewById(R.id.ausPlanung);
				ViewUtilsKt.setVisible(radioAus, false);

				View rootView3 = getView();
				View radioBew = rootView3 == null ? null : rootView3.findViewById(R.id.ausVerzeichnis);
				ViewUtilsKt.setVisible(radioBew, false);
			}
		} else {
			View rootView = getView();
			View chk = rootView == null ? null : rootView.findViewById(R.id.massnahmenCheckbox);
			ViewUtilsKt.setVisible(chk, true);

			View rootView2 = getView();
			View radioAus = rootView2 == null ? null : rootView2.findViewById(R.id.ausPlanung);
			// The self-payer hides both source radios, so isInputValid and
			// updateBewilligungSelection accept it as a source by itself.
			boolean isSelbstzahler = Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung());
			ViewUtilsKt.setVisible(radioAus, !isSelbstzahler);

			View rootView3 = getView();
			View radioBew = rootView3 == null ? null : rootView3.findViewById(R.id.ausVerzeichnis);
			isSelbstzahler = Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung());
			ViewUtilsKt.setVisible(radioBew, !isSelbstzahler);

			View rootView4 = getView();
			((ListItemWithCheckbox) (rootView4 == null ? null : rootView4.findViewById(R.id.massnahmenCheckbox)))
					.setEnabled(true);

			View rootView5 = getView();
			((ListItemWithCheckbox) (rootView5 == null ? null : rootView5.findViewById(R.id.massnahmenCheckbox)))
					.setText(
							Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung())
									? R.string.termin_anlegen_massnahmen_hinzufügen
									: R.string.termin_anlegen_massnahmen_und_ziele_hinzufügen);
			View rootView6 = getView();
			((ListItemWithCheckbox) (rootView6 == null ? null : rootView6.findViewById(R.id.massnahmenCheckbox)))
					.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
						updateBewilligungSelection(true, false);
					});

			View rootView7 = getView();
			((RadioGroup) (rootView7 == null ? null : rootView7.findViewById(R.id.ausGroup)))
					.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
						updateBewilligungSelection(false, false);
					});

			// The source radios can be used only while the box is checked.
			View rootView8 = getView();
			View checkboxRoot = getView();
			((RadioButton) (rootView8 == null ? null : rootView8.findViewById(R.id.ausPlanung)))
					.setEnabled(((ListItemWithCheckbox) (checkboxRoot == null ? null
							: checkboxRoot.findViewById(R.id.massnahmenCheckbox))).isChecked());
			View rootView9 = getView();
			View checkboxRoot2 = getView();
			((RadioButton) (rootView9 == null ? null : rootView9.findViewById(R.id.ausVerzeichnis)))
					.setEnabled(((ListItemWithCheckbox) (checkboxRoot2 == null ? null
							: checkboxRoot2.findViewById(R.id.massnahmenCheckbox))).isChecked());
		}

		updateBewilligungSelection(true, bewilligungChanged);
	}

	/**
	 * Keeps the wizard's following steps in line with the checkbox and radios: ausPlanung leads to
	 * a TerminMassnahmenFragment step, ausVerzeichnis or the self-payer to a
	 * MassnahmeSelectionFragment step, anything else to no step. The first flag lets the radio
	 * group be cleared when no source applies; the second drops an existing
	 * TerminMassnahmenFragment step first.
	 */
	private void updateBewilligungSelection(boolean ausAuswahlGeandert, boolean preferredBewilligungChanged) {
		View rootView = getView();
		boolean massnahmeChecked = ((ListItemWithCheckbox) (rootView == null ? null
				: rootView.findViewById(R.id.massnahmenCheckbox))).isChecked();

		View rootView2 = getView();
		((RadioGroup) (rootView2 == null ? null : rootView2.findViewById(R.id.ausGroup))).setEnabled(massnahmeChecked);
		View rootView3 = getView();
		((RadioButton) (rootView3 == null ? null : rootView3.findViewById(R.id.ausPlanung)))
				.setEnabled(massnahmeChecked);
		View rootView4 = getView();
		((RadioButton) (rootView4 == null ? null : rootView4.findViewById(R.id.ausVerzeichnis)))
				.setEnabled(massnahmeChecked);

		if (massnahmeChecked) {
			View rootView5 = getView();
			boolean isAusPlanung = ((RadioButton) (rootView5 == null ? null
					: rootView5.findViewById(R.id.ausPlanung))).isChecked();

			// The self-payer is sent into this branch even when ausPlanung is checked, so it
			// always gets the selection step.
			if (!isAusPlanung || Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung())) {
				View rootView6 = getView();
				boolean isAusVerzeichnis = ((RadioButton) (rootView6 == null ? null
						: rootView6.findViewById(R.id.ausVerzeichnis))).isChecked();
				// No source chosen and not a self-payer: both follow-up steps are removed.
				if (!isAusVerzeichnis && !Intrinsics.areEqual(selectedBewilligung, getSelbstzahlerBewilligung())) {
					getDialog().removeNextStepOfType(this, TerminMassnahmenFragment.class);
					getDialog().removeNextStepOfType(this, MassnahmeSelectionFragment.class);
					if (ausAuswahlGeandert) {
						View groupRoot = getView();
						((RadioGroup) (groupRoot == null ? null : groupRoot.findViewById(R.id.ausGroup))).clearCheck();
					}
				} else {
					// Only one follow-up step at a time: the planning step is removed before the
					// selection step is placed.
					getDialog().removeNextStepOfType(this, TerminMassnahmenFragment.class);
					if (selectedBewilligung != null) {
						Bewilligung bew = selectedBewilligung;
						getDialog().replaceNextStep(this,
								MassnahmeSelectionFragment.companion.create(bew));
					}
				}
			} else {
				getDialog().removeNextStepOfType(this, MassnahmeSelectionFragment.class);
				if (selectedBewilligung != null) {
					Bewilligung bewilligung = selectedBewilligung;
					// Only a changed Bewilligung drops the existing planning step before
					// replaceNextStep is given the new one.
					if (preferredBewilligungChanged) {
						getDialog().removeNextStepOfType(this, TerminMassnahmenFragment.class);
					}
					getDialog().replaceNextStep(this,
							TerminMassnahmenFragment.FACTORY.create(bewilligung));
				}
			}
		} else {
			// Box unchecked: no follow-up step remains.
			getDialog().removeNextStepOfType(this, TerminMassnahmenFragment.class);
			getDialog().removeNextStepOfType(this, MassnahmeSelectionFragment.class);
			if (ausAuswahlGeandert) {
				View groupRoot = getView();
				((RadioGroup) (groupRoot == null ? null : groupRoot.findViewById(R.id.ausGroup))).clearCheck();
			}
		}

		View saveRoot = getView();
		ExtendedFloatingActionButton saveButton = ((ExtendedFloatingActionButton) (saveRoot == null ? null
				: saveRoot.findViewById(R.id.button_save)));
		// Step changes can affect validity, so the save button is updated at the end of every
		// path.
		saveButton.setEnabled(isInputValid());
	}

	/**
	 * One text view serves both messages, and a past end wins: an end of 09:00 when it is already
	 * 10:00 shows the past-time text even if another Termin also overlaps.
	 */
	private void updateOverlapWarning() {
		if (!StringsKt.isBlank(ende)
				&& ende.compareTo(DateHelper.formatDate(Services.getClock().now())) < 0) {
			View rootView = getView();
			View warningContainer = rootView == null ? null : rootView.findViewById(R.id.ueberschneidungsWarnung);
			ViewUtilsKt.setVisible(warningContainer, true);

			View rootView2 = getView();
			TextView warningText = (TextView) (rootView2 == null ? null
					: rootView2.findViewById(R.id.ueberschneidungsWarnung));
			warningText.setText(R.string.termin_ueberschneidung_warning_end_time_past);
		} else {
			Termin conflicting = findOverlappingTermin();
			View rootView3 = getView();
			View warningContainer = rootView3 == null ? null : rootView3.findViewById(R.id.ueberschneidungsWarnung);
			// Hidden again as soon as no conflicting Termin remains.
			ViewUtilsKt.setVisible(warningContainer, (conflicting != null ? Boolean.TRUE : Boolean.FALSE));

			if (conflicting != null) {
				// A conflicting Termin with a blank title gets the variant of the message without
				// a title.
				if (conflicting.getTitel() != null && !StringsKt.isBlank(conflicting.getTitel())) {
					View rootView4 = getView();
					TextView warningText = (TextView) (rootView4 == null ? null
							: rootView4.findViewById(R.id.ueberschneidungsWarnung));
					Object[] params = new Object[1];
					params[0] = conflicting.getTitel();
					warningText.setText(getString(R.string.termin_ueberschneidung_warning_text_single_title, params));
				} else {
					View rootView5 = getView();
					TextView warningText = (TextView) (rootView5 == null ? null
							: rootView5.findViewById(R.id.ueberschneidungsWarnung));
					warningText.setText(R.string.termin_ueberschneidung_warning_text_single_no_title);
				}
			}
		}
	}

	/**
	 * Sets hour and minute to 23:59 of the same local day, leaving seconds and milliseconds as
	 * given: 14:30:15 becomes 23:59:15.
	 */
	private long endOfDay(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		return cal.getTimeInMillis();
	}

	private void resetEndTimeIfInvalid() {
		// Reads both pickers afresh, so the check uses the end picker's value after any change
		// made just before.
		Number rawDelta = computeDuration();
		if (rawDelta != null && rawDelta.longValue() < 0) {

			View rootView = getView();
			DateTimePickerEditText endePicker = ((DateTimePickerEditText) (rootView == null ? null
					: rootView.findViewById(R.id.edit_ende)));
			String beginnValue = ExtensionsKt.nullIfBlank(beginn);
			endePicker.setItem(beginnValue == null ? null : new Date(DateHelper.parseTimestamp(beginnValue)));
		}
	}

	/**
	 * Applies the stored span to the new begin but never goes past 23:59 of the begin's day: a
	 * begin at 22:00 with a 3-hour span ends at 23:59, not 01:00. With no stored span nothing
	 * changes; with a blank beginn the end is cleared.
	 */
	private void applyDurationToEnde() {
		Number rawDurationMillis = durationMillis;
		if (rawDurationMillis != null) {
			long currentDuration = rawDurationMillis.longValue();

			View rootView = getView();
			Date endeDate = null;
			DateTimePickerEditText endePicker = ((DateTimePickerEditText) (rootView == null ? null
					: rootView.findViewById(R.id.edit_ende)));
			String beginnValue = ExtensionsKt.nullIfBlank(beginn);
			if (beginnValue != null) {
				long beginnMillis = DateHelper.parseTimestamp(beginnValue);
				endeDate = new Date(Math.min(currentDuration + beginnMillis, endOfDay(beginnMillis)));
			}
			endePicker.setItem(endeDate);
		}
	}

	/**
	 * Returns the first appointment from AppointmentCalendarController that überschneidet the
	 * current beginn and ende, skipping the Termin being edited by id; null when none does.
	 */
	private Termin findOverlappingTermin() {
		Iterator<Termin> iterator = AppointmentCalendarController.INSTANCE.getAppointments().iterator();

		for (;;) {
			if (iterator.hasNext()) {
				Termin termin = iterator.next();
				Long tid = termin.id();
				Bundle bundle = getArguments();
				Termin existingTermin = bundle != null ? (Termin) bundle.getParcelable("KEY_TERMIN") : null;
				// With no edited Termin the id is compared against null, so only appointments
				// whose id is null are skipped.
				if (!Intrinsics.areEqual(tid, existingTermin != null ? existingTermin.id() : null)
						&& termin.überschneidet(beginn, ende)) {
					return termin;
				}
				continue;
			}
			return null;
		}
	}

	/**
	 * Sets the arguments of every instance it makes.
	 */
	public static final class Factory {
		/**
		 * Marks the step as new, which turns on the Bewilligung dropdown and the Massnahmen
		 * controls.
		 */
		public final TerminInputFragment newInstance(BackendId kid) {
			TerminInputFragment creation = new TerminInputFragment();
			Bundle args = new Bundle();
			args.putString("KEY_STEP_TITLE",
					NorlaniaApp.getInstance().getResources().getString(R.string.termin_anlegen_title));
			args.putBoolean("KEY_NEU_ANLEGEN", true);
			args.putParcelable("KEY_KID", kid);
			creation.setArguments(args);
			return creation;
		}

		/**
		 * Leaves out KEY_NEU_ANLEGEN, so the fragment shows the Bewilligung read-only and takes
		 * its initial values from termin.
		 */
		public final TerminInputFragment newInstanceForEdit(BackendId kid, Termin termin) {
			TerminInputFragment creation = new TerminInputFragment();
			Bundle args = new Bundle();
			args.putString("KEY_STEP_TITLE",
					NorlaniaApp.getInstance().getResources().getString(R.string.termin_bearbeiten_title));
			args.putParcelable("KEY_TERMIN", termin);
			args.putParcelable("KEY_KID", kid);
			creation.setArguments(args);
			return creation;
		}

		private Factory() {
		}
	}
}
