/*
 * Wizard step where the user types a remark for an event history entry. When the event history
 * setting is on and the step was created without categories, a switch also lets the user choose
 * whether a follow-up observation stays open. The remark and the bis status live in two delegated
 * properties keyed KEY_BEMERKUNG and KEY_BIS. Everything is wired in onViewStateRestored: the text
 * field stores the trimmed remark, the overlay host calls back once ready so the continue handler
 * can be installed, and setupVerlaufsbeobachtung derives the switch, the hint and bis from the
 * setting and the arguments.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.core.AppSettings;
import app.resources.ViewIds;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.ViewUtils;
import app.helpers.NoteBundleHelper;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class EventHistoryEntryFragment extends WizardStepFragment {
	/**
	 * Property descriptors handed to the delegates. Index 0 belongs to bis and index 1 to the
	 * remark, and each getter and setter must use its matching index.
	 */
	static final KProperty<Object>[] delegatedProperties;
	public static final Factory Companion;

	static {
		KProperty[] tmp = new KProperty[2];
		tmp[0] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventHistoryEntryFragment.class), "bis", "getBis()Ljava/lang/String;"));
		tmp[1] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventHistoryEntryFragment.class), "ausgewählteBemerkung", "getAusgewählteBemerkung()Ljava/lang/String;"));
		delegatedProperties = tmp;
		Companion = new Factory(null);
	}

	/**
	 * Defaults to null when the event history setting is on and to ABZUSCHLIESSEN otherwise. The
	 * setting is read once, when the fragment instance is created.
	 */
	private final FragmentArgumentDelegate bis = new FragmentArgumentDelegate(
		"KEY_BIS",
		Config.getBooleanWithDefault(AppSettings.eventHistory) ? null : "ABZUSCHLIESSEN");
	private final FragmentArgumentDelegate ausgewaehlteBemerkung = new FragmentArgumentDelegate(
		"KEY_BEMERKUNG", "");

	private EventHistoryEntryFragment(int stepTitle) {
		super(Integer.valueOf(stepTitle));
	}

	private final String getAusgewählteBemerkung() {
		return (String) this.ausgewaehlteBemerkung.getValue(this, delegatedProperties[1]);
	}

	private final void setAusgewählteBemerkung(String bemerkung) {
		this.ausgewaehlteBemerkung.setValue(this, delegatedProperties[1], bemerkung);
	}

	private final String getBis() {
		return (String) this.bis.getValue(this, delegatedProperties[0]);
	}

	private final void setBis(String bisValue) {
		this.bis.setValue(this, delegatedProperties[0], bisValue);
	}

	/**
	 * Whitespace-only remarks count as blank, so they keep the continue button disabled.
	 */
	private final void updateContinueButton() {
		((SoftKeyboardOverlayHost) this.getView().findViewById(ViewIds.softKeyboardOverlayHost))
			.setContinueButtonEnabled(!StringsKt.isBlank(this.getAusgewählteBemerkung()));
	}

	private final void setupVerlaufsbeobachtung() {
		((TextView) this.getView().findViewById(ViewIds.verlaufsbeobachtungTitle))
			.setText(R.string.allgemein_verlaufsbeobachtung);
		boolean ohneKategorien;
		if (Config.getBooleanWithDefault(AppSettings.eventHistory)) {
			Bundle arguments = this.getArguments();
			// Missing arguments and a missing key both end up as false.
			Boolean ohneKategorienArgument = arguments != null ? arguments.getBoolean("KEY_OHNE_KATEGORIEN") : null;
			ohneKategorien = Intrinsics.areEqual(ohneKategorienArgument, Boolean.TRUE);
		} else {
			ohneKategorien = false;
		}

		View root = this.getView();
		View view = root.findViewById(ViewIds.verlaufsbeobachtungTitle);
		ViewUtilsKt.setVisible(view, ohneKategorien);
		root = this.getView();
		view = root.findViewById(ViewIds.verlaufsbeobachtungSwitch);
		ViewUtilsKt.setVisible(view, ohneKategorien);
		((SwitchCompat) this.getView().findViewById(ViewIds.verlaufsbeobachtungSwitch))
			.setChecked(this.getBis() == null && ohneKategorien);
		// The switch's checked state was set just above, before this listener is attached, so that
		// initial change does not reach onHinweisSwitchChanged. The switch starts checked only
		// while bis is null and the switch is shown.
		CompoundButton.OnCheckedChangeListener listener = (button, isChecked) -> onHinweisSwitchChanged(this, button, isChecked);
		((SwitchCompat) this.getView().findViewById(ViewIds.verlaufsbeobachtungSwitch)).setOnCheckedChangeListener(listener);
		// Normalises bis: it stays null only when the switch starts checked, otherwise it becomes
		// ABZUSCHLIESSEN. Example: with the setting on, no categories and bis null, the switch is
		// checked, bis stays null and the hint is visible. With the setting off, the switch is
		// hidden and unchecked, bis becomes ABZUSCHLIESSEN and the hint is hidden.
		int abzuschliessen = this.getBis() == null && ohneKategorien ? 0 : 1;
		String bisValue;
		if (abzuschliessen != 0) {
			bisValue = "ABZUSCHLIESSEN";
		} else {
			bisValue = null;
		}

		this.setBis(bisValue);
		View hinweis = this.getView().findViewById(ViewIds.verlaufsbeobachtungHinweis);
		boolean hinweisVisible;
		if (this.getBis() != null || !ohneKategorien) {
			hinweisVisible = false;
		} else {
			hinweisVisible = true;
		}

		ViewUtilsKt.setVisible(hinweis, hinweisVisible);
	}

	/**
	 * Checking the switch clears bis and shows the hint, while unchecking it sets ABZUSCHLIESSEN
	 * and hides the hint. When the fragment has no view, a null hint is passed to setVisible as
	 * is.
	 */
	private static final void onHinweisSwitchChanged(EventHistoryEntryFragment fragment, CompoundButton button, boolean isChecked) {
		View root = fragment.getView();
		String noBis = null;
		View hinweis;
		if (root == null) {
			hinweis = null;
		} else {
			hinweis = root.findViewById(ViewIds.verlaufsbeobachtungHinweis);
		}

		ViewUtilsKt.setVisible(hinweis, isChecked);
		fragment.setBis(!isChecked ? "ABZUSCHLIESSEN" : noBis);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_ereignis_verlauf_eintrag_eingabe, container, false);
		SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) root.findViewById(ViewIds.softKeyboardOverlayHost);
		host.setDialog(this.getDialog());
		return root;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		FormEditText editText = (FormEditText) this.getView().findViewById(ViewIds.editText);
		// The field is filled from the stored remark before the text listener is attached, so this
		// fill does not run through the listener.
		editText.setText(this.getAusgewählteBemerkung());
		this.updateContinueButton();
		editText = (FormEditText) this.getView().findViewById(ViewIds.editText);

		final class BemerkungChangedListener extends Lambda implements Function1 {
			BemerkungChangedListener() {
				super(1);
			}

			public final void onTextChanged(String text) {
				// Leading and trailing whitespace is removed before storing. For example, typing
				// only spaces stores an empty remark and disables continue.
				String bemerkung = StringsKt.trim((CharSequence) text).toString();
				EventHistoryEntryFragment.this.setAusgewählteBemerkung(bemerkung);
				EventHistoryEntryFragment.this.updateContinueButton();
			}

			@Override
			public Object invoke(Object text) {
				onTextChanged((String) text);
				return Unit.INSTANCE;
			}
		}
		editText.setOnTextChangedListener(new BemerkungChangedListener());
		SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) this.getView().findViewById(ViewIds.softKeyboardOverlayHost);
		View scrollView = this.getView().findViewById(ViewIds.scrollView);
		FormEditText[] inputs = new FormEditText[1];
		View input = this.getView().findViewById(ViewIds.editText);
		inputs[0] = (FormEditText) input;
		host.registerInputs((MultiStepDialogFragmentRootScrollView) scrollView, inputs);

		final class OverlayInitializedCallback extends Lambda implements Function0 {
			OverlayInitializedCallback() {
				super(0);
			}

			/**
			 * Hides the keyboard and saves through NoteBundleHelper with the fragment's arguments,
			 * but only when the step was created without categories. It then applies the dialog
			 * arguments with null.
			 */
			private void onContinueClicked(EventHistoryEntryFragment fragment, View view) {
				View root = fragment.getView();
				Boolean noArgument = null;
				View bemerkungInput;
				if (root == null) {
					bemerkungInput = null;
				} else {
					bemerkungInput = root.findViewById(ViewIds.editText);
				}

				ViewUtils.hideKeyboard(bemerkungInput);
				Bundle arguments = fragment.getArguments();
				if (Intrinsics.areEqual(arguments != null ? Boolean.valueOf(arguments.getBoolean("KEY_OHNE_KATEGORIEN")) : noArgument, Boolean.TRUE)) {
					NoteBundleHelper.INSTANCE.handleSave(fragment.getArguments());
				}

				fragment.applyDialogArgs(null);
			}

			public final void onOverlayInitialized() {
				SoftKeyboardOverlayHost overlayHost = (SoftKeyboardOverlayHost) EventHistoryEntryFragment.this.getView()
					.findViewById(ViewIds.softKeyboardOverlayHost);
				// The continue handler and the button's initial enabled state are set only once
				// the overlay reports that it is initialized.
				overlayHost.setContinueButtonClickListener(view -> onContinueClicked(EventHistoryEntryFragment.this, view));
				((SoftKeyboardOverlayHost) EventHistoryEntryFragment.this.getView().findViewById(ViewIds.softKeyboardOverlayHost))
					.refreshContinueButton(!StringsKt.isBlank(EventHistoryEntryFragment.this.getAusgewählteBemerkung()));
			}

			@Override
			public Object invoke() {
				onOverlayInitialized();
				return Unit.INSTANCE;
			}
		}
		((SoftKeyboardOverlayHost) this.getView().findViewById(ViewIds.softKeyboardOverlayHost))
			.setOverlayInitializedCallback(new OverlayInitializedCallback());
		// Runs last, after the remark field and overlay are wired, and rewrites bis each time the
		// view state is restored.
		this.setupVerlaufsbeobachtung();
	}

	@Override
	public void resetState() {
		// Only the remark is cleared; bis keeps its current value.
		this.setAusgewählteBemerkung("");
	}

	/**
	 * Forwards to the private constructor and ignores the marker.
	 */
	public EventHistoryEntryFragment(int stepTitle, DefaultConstructorMarker marker) {
		this(stepTitle);
	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * Both factory methods differ only in the headline resource. KEY_OHNE_KATEGORIEN decides
		 * whether the observation switch can appear and whether continue saves through
		 * NoteBundleHelper.
		 */
		public final EventHistoryEntryFragment newCreate(boolean ohneKategorien) {
			EventHistoryEntryFragment fragment = new EventHistoryEntryFragment(R.string.ereignis_verlauf_eintrag_anlegen_headline, null);
			Bundle arguments = new Bundle();
			arguments.putBoolean("KEY_OHNE_KATEGORIEN", ohneKategorien);
			fragment.setArguments(arguments);
			return fragment;
		}

		public final EventHistoryEntryFragment newEdit(boolean ohneKategorien) {
			EventHistoryEntryFragment fragment = new EventHistoryEntryFragment(R.string.ereignis_verlauf_eintrag_bearbeiten_headline, null);
			Bundle arguments = new Bundle();
			arguments.putBoolean("KEY_OHNE_KATEGORIEN", ohneKategorien);
			fragment.setArguments(arguments);
			return fragment;
		}

		public Factory(DefaultConstructorMarker marker) {
			this();
		}
	}
}
