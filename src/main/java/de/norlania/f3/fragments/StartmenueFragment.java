package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.helpers.AudioPlayer;
import app.util.ValueUtils;

/**
 * Common start menu screen with a fixed layout. Subclasses supply the icon, texts, button labels
 * and click handlers, while the lifecycle methods here are final.
 */
public abstract class StartmenueFragment extends BaseUnbindingScreen {
	@BindView(R.id.central_picture) protected ImageView m_centralPicture;
	@BindView(R.id.central_picture_icon) protected ImageView m_centralIcon;
	@BindView(R.id.main_text) protected TextView m_mainText;
	@BindView(R.id.additional_text) protected TextView m_additionalText;
	@BindView(R.id.positive_button) protected Button m_positiveButton;
	@BindView(R.id.negative_button) protected Button m_negativeButton;
	@BindView(R.id.neutral_button) protected Button m_neutralButton;
	@BindView(R.id.ghost_button) protected Button m_ghostButton;

	private final boolean showGhostButton;

	protected StartmenueFragment(final AppTask appTask, final boolean showGhostButton) {
		super(appTask);
		this.showGhostButton = showGhostButton;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_startmenue, container, false);
		bindViews(result);
		return result;
	}

	@Override
	public final void onDestroyView() {
		// Runs before super.onDestroyView() while the button fields still refer to views.
		this.m_positiveButton.setOnClickListener(null);
		this.m_negativeButton.setOnClickListener(null);
		this.m_neutralButton.setOnClickListener(null);
		this.m_ghostButton.setOnClickListener(null);

		super.onDestroyView();
	}

	/**
	 * An additional text that is null or empty hides the view with GONE, and nothing here makes it
	 * visible again.
	 */
	private void updateTexts(final Mitarbeiter mitarbeiter) {
		this.m_mainText.setText(getMainText(mitarbeiter));

		final String tertiaryText = this.getAdditionalText();
		if (ValueUtils.nullIfEmpty(tertiaryText) != null) {
			this.m_additionalText.setText(tertiaryText);
		} else {
			this.m_additionalText.setVisibility(View.GONE);
		}
	}

	/**
	 * Each button without text is removed with GONE, freeing its space; the ghost button is
	 * handled separately in onViewCreated.
	 */
	private void updateButtons() {
		final String buttonPositiveText = this.getPositiveButtonText();
		if (ValueUtils.nullIfEmpty(buttonPositiveText) != null) {
			this.m_positiveButton.setText(buttonPositiveText);
		} else {
			this.m_positiveButton.setVisibility(View.GONE);
		}

		final String buttonNegativeText = this.getNegativeButtonText();
		if (ValueUtils.nullIfEmpty(buttonNegativeText) != null) {
			this.m_negativeButton.setText(buttonNegativeText);
		} else {
			this.m_negativeButton.setVisibility(View.GONE);
		}

		final String buttonNeutralText = this.getNeutralButtonText();
		if (ValueUtils.nullIfEmpty(buttonNeutralText) != null) {
			this.m_neutralButton.setText(buttonNeutralText);
		} else {
			this.m_neutralButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Mitarbeiter mitarbeiter = NorlaniaApp.getInstance().getCore().getEmployee();

		// Called before any of the getters below, so subclasses can prepare the state those
		// getters read.
		bindContent();

		/*
		 * Allgemeine Texte aktualisieren
		 */
		this.m_centralIcon.setImageResource(this.getCentralIconRes());
		this.updateTexts(mitarbeiter);
		this.updateButtons();
		if (this.showGhostButton) {
			this.m_ghostButton.setVisibility(View.VISIBLE);
			this.m_ghostButton.setClickable(true);
		} else {
			// INVISIBLE keeps the ghost button's space in the layout, and the button also stops
			// taking clicks.
			this.m_ghostButton.setVisibility(View.INVISIBLE);
			this.m_ghostButton.setClickable(false);
		}
	}

	/**
	 * Bestimmt die Resource-ID für das zentrale Icon.
	 *
	 * @return ID des Icons
	 */
	@DrawableRes
	protected abstract int getCentralIconRes();
	/**
	 * Bestimmt den Haupttext.
	 *
	 * @return Text für den Haupttext
	 */
	@NonNull protected abstract String getMainText(final Mitarbeiter mitarbeiter);
	/**
	 * Bestimmt den Nebentext bzw. die Beschreibung.
	 *
	 * @return Text für den additionalText oder null bei leerem Text
	 */
	@Nullable protected abstract String getAdditionalText();
	/**
	 * Bestimmt den Text der Schaltfläche.
	 *
	 * @return Text für die Schaltfläche oder null bei leerem Text
	 */
	@Nullable protected abstract String getPositiveButtonText();
	/**
	 * Bestimmt den Text der Schaltfläche.
	 *
	 * @return Text für die Schaltfläche oder null bei leerem Text
	 */
	@Nullable protected abstract String getNegativeButtonText();
	/**
	 * Bestimmt den Text der Schaltfläche.
	 *
	 * @return Text für die Schaltfläche oder null bei leerem Text
	 */
	@Nullable protected abstract String getNeutralButtonText();

	/**
	 * Wird vor dem Befüllen der Ansicht aufgerufen.
	 */
	protected abstract void bindContent();

	/**
	 * Wird beim Klick auf die Schaltfläche ausgeführt.
	 */
	@OnClick(R.id.positive_button)
	protected abstract void onPositiveButtonClick();
	/**
	 * Wird beim Klick auf die Schaltfläche ausgeführt.
	 */
	@OnClick(R.id.negative_button)
	protected abstract void onNegativeButtonClick();
	/**
	 * Wird beim Klick auf die Schaltfläche ausgeführt.
	 */
	@OnClick(R.id.neutral_button)
	protected abstract void onNeutralButtonClick();

	/**
	 * Does nothing without an activity, and the sound plays only in offline mode. The popup offset
	 * is the negated sum of two dimensions, so 16 px and 8 px give -24.
	 */
	@OnClick(R.id.ghost_button)
	protected final void onGhostButtonClicked() {
		final BaseActivity activity = this.getNorlaniaActivity();
		if (activity != null) {
			if (NorlaniaApp.isOfflineMode()) {
				AudioPlayer.play(R.raw.ghost_button, null);
			}

			activity.showNavigationPopupAt(this.m_ghostButton, - this.getResources().getDimensionPixelSize(R.dimen.startmenue_content_padding)
					- this.getResources().getDimensionPixelSize(R.dimen.blaues_menue_ghost_button_mysterious_vertical_offset));
		}
	}

}
