/*
 * Wizard step that edits the Grundbotschaft of one locally stored Maßnahmenplanung in a single
 * text field. The Factory puts the local id and the starting text into the arguments.
 * onViewStateRestored reads the text back, fills the field and connects the listeners.
 * TextChangedHandler keeps the trimmed text in the grundbotschaft field and in the arguments, and
 * turns the continue button on only while the text is not blank. After the keyboard overlay calls
 * back, OverlayInitHandler wires the continue button so that it saves the text through CupboardDao
 * and hands it on with applyDialogArgs.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.core.SessionService;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Wizard step: single text input for the Grundbotschaft.
 */
public final class MassnahmenplanungTextFragment extends WizardStepFragment {

	/**
	 * Starts as "" and is set back to "" by resetState. After onViewStateRestored it is never null.
	 */
	private String grundbotschaft = "";

	/**
	 * The constructor of Factory is private, so this is the only Factory instance.
	 */
	public static final Factory FACTORY = new Factory();

	public MassnahmenplanungTextFragment() {
		// The cast to Integer decides which superclass constructor gets the null argument.
		super((Integer) null);
	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * The step title is set on the instance. The local id and the starting text go into the
		 * arguments, where onViewStateRestored and the continue handler read them.
		 */
		public MassnahmenplanungTextFragment newInstance(final long lokaleMassnahmenplanungId, final String grundbotschaft) {
			MassnahmenplanungTextFragment result = new MassnahmenplanungTextFragment();
			// The step title is taken from the application's resources, because the new fragment
			// is not attached to anything here.
			result.setStepTitle(NorlaniaApp.getInstance().getResources().getString(R.string.massnahmenplanung_grundbotschaft));
			final Bundle args = new Bundle();
			args.putLong("KEY_MASSNAHMENPLANUNG_LOKALE_ID", lokaleMassnahmenplanungId);
			args.putString("KEY_GRUNDBOTSCHAFT", grundbotschaft);
			result.setArguments(args);
			return result;
		}
	}

	/**
	 * The view must exist when this is called. If getView() is null the lookup gives null and the
	 * call throws NullPointerException.
	 */
	private void setContinueButtonEnabled(final boolean isEnabled) {
		View view0 = getView();
		((SoftKeyboardOverlayHost) ((view0 == null) ? null : view0.findViewById(ViewIds.softKeyboardOverlayHost)))
				.setContinueButtonEnabled(isEnabled);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		View inflate = inflater
				.inflate(R.layout.fragment_massnahmenplanung_single_text, container, false);
		SoftKeyboardOverlayHost softKeyboardOverlayHost = inflate.findViewById(ViewIds.softKeyboardOverlayHost);
		// The overlay host gets the dialog directly after inflation, before any inputs are
		// registered with it.
		softKeyboardOverlayHost.setDialog(getDialog());
		return inflate;
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		View view0 = getView();
		// The separator is looked up two parents above the content layout, so this depends on how
		// deep the layout is nested in the dialog. If the separator is missing, nothing is hidden.
		ViewParent parent = ((ConstraintLayout) ((view0 == null) ? null : view0.findViewById(ViewIds.contentLayout)))
				.getParent().getParent();
		ViewGroup parentAsViewGroup = (parent instanceof ViewGroup) ? ((ViewGroup) parent) : null;
		View view = (parentAsViewGroup == null) ? null : parentAsViewGroup.findViewById(R.id.headlineContentSeparator);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		Bundle args = getArguments();
		// The arguments win over the field. TextChangedHandler writes every change back to them,
		// so a recreated view shows the last trimmed text. Missing arguments or a missing key give
		// "".
		grundbotschaft = (args == null) ? null : args.getString("KEY_GRUNDBOTSCHAFT");
		if (grundbotschaft == null) {
			grundbotschaft = "";
		}
		View view3 = getView();
		((FormEditText) ((view3 == null) ? null : view3.findViewById(ViewIds.editText))).setText(grundbotschaft);
		View view4 = getView();
		((FormEditText) ((view4 == null) ? null :
				view4.findViewById(ViewIds.editText))).setOnTextChangedListener(new TextChangedHandler());
		// The XOR with true negates the result: "  " is blank, so the button is off, and "Hallo"
		// turns it on.
		setContinueButtonEnabled(StringsKt.isBlank(grundbotschaft) ^ true);
		View view5 = getView();
		View view6 = getView();
		View scrollView = (view6 == null) ? null : view6.findViewById(ViewIds.scrollView);
		// If there is no scroll view this throws at once, instead of failing later inside
		// registerInputs.
		Intrinsics.checkNotNullExpressionValue(scrollView, "scrollView");
		((SoftKeyboardOverlayHost) ((view5 == null) ? null :
				view5.findViewById(ViewIds.softKeyboardOverlayHost))).registerInputs((MultiStepDialogFragmentRootScrollView) scrollView,
						(FormEditText) ((view6 == null) ? null :
								view6.findViewById(ViewIds.editText)));
		View view7 = getView();
		((SoftKeyboardOverlayHost) ((view7 == null) ? null :
				view7.findViewById(ViewIds.softKeyboardOverlayHost))).setOverlayInitializedCallback(new OverlayInitHandler());

	}

	@Override
	public void resetState() {
		// Only the field is cleared. The arguments keep the last text, and the next
		// onViewStateRestored reads it back.
		grundbotschaft = "";
	}

	/**
	 * A Kotlin no-argument lambda that the overlay host calls once its overlay is ready. invoke
	 * runs initOverlay and returns Unit.
	 */
	private final class OverlayInitHandler extends Lambda implements Function0 {
		OverlayInitHandler() {
			super(0);
		}

		private void onContinueClicked(final MassnahmenplanungTextFragment fragment,
		                                      final View it) {
			Intrinsics.checkNotNullParameter(fragment, "this$0");
			Bundle args = fragment.getArguments();
			if (args != null) {
				// If the id key is missing, getLong gives 0.
				long lokaleMassnahmenplanungId = args.getLong("KEY_MASSNAHMENPLANUNG_LOKALE_ID");
				SessionService sessionService = NorlaniaApp.getCoreIfReady();
				if (sessionService != null) {
					CupboardDao cupboardDao = sessionService.getMessageFactory();
					if (cupboardDao != null) {
						// The text is saved only when there are arguments, the core is ready and a
						// CupboardDao exists. Otherwise saving is skipped without a message.
						cupboardDao.updateGrundbotschaft(lokaleMassnahmenplanungId, fragment.grundbotschaft);
					}
				}
			}
			// The result bundle is built and passed to applyDialogArgs in every case, even when
			// nothing was saved.
			Bundle resultData = new Bundle();
			resultData.putString("KEY_RESULT_GRUNDBOTSCHAFT", fragment.grundbotschaft);
			fragment.applyDialogArgs(resultData);
		}

		public final void initOverlay() {
			View view0 = MassnahmenplanungTextFragment.this.getView();
			((SoftKeyboardOverlayHost) ((view0 == null) ? null : view0.findViewById(ViewIds.softKeyboardOverlayHost)))
					.setUseCheckmarkIcon(true);
			View view1 = MassnahmenplanungTextFragment.this.getView();
			((SoftKeyboardOverlayHost) ((view1 == null) ? null :
					view1.findViewById(ViewIds.softKeyboardOverlayHost)))
					.setContinueButtonClickListener(v -> onContinueClicked(MassnahmenplanungTextFragment.this, v));
			View view2 = MassnahmenplanungTextFragment.this.getView();
			((SoftKeyboardOverlayHost) ((view2 == null) ? null : view2.findViewById(ViewIds.softKeyboardOverlayHost)))
					.refreshContinueButton(!StringsKt.isBlank(grundbotschaft));
		}

		@Override
		public Object invoke() {
			initOverlay();
			return Unit.INSTANCE;
		}
	}

	/**
	 * A Kotlin one-argument lambda that FormEditText calls on each change. invoke casts the
	 * argument to String.
	 */
	private final class TextChangedHandler extends Lambda implements Function1 {
		TextChangedHandler() {
			super(1);
		}

		public final void handleTextChanged(final String text) {
			Intrinsics.checkNotNullParameter(text, "text");

			// String anpassen
			grundbotschaft = StringsKt.trim((CharSequence) text).toString();
			Bundle args = getArguments();
			if (args != null) {
				args.putString("KEY_GRUNDBOTSCHAFT", grundbotschaft);
			}

			setContinueButtonEnabled(!StringsKt.isBlank(grundbotschaft));
		}

		@Override
		public Object invoke(final Object text) {
			handleTextChanged(((String) text));
			return Unit.INSTANCE;
		}
	}
}
