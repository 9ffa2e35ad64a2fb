/*
 * Captures a handwritten signature for the Leistungsnachweis of one child, month and year, which
 * are read from the fragment arguments. After the view is created, it wires touch, save and clear
 * handlers, looks up an existing record through the core's CupboardDao and shows its stored
 * signature. The save and clear buttons are enabled once the pad has content and disabled again by
 * clear. Saving compresses the pad's bitmap to PNG, builds a new record that names the current
 * employee and inserts it, and then the host activity is finished.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.view.UnterschriftPaintView;

import de.norlania.core.app.Config;
import app.policy.AndroidDevice;
import app.helpers.BitmapEditor;
import app.core.SessionService;
import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;

public final class UnterschriftFragment
	extends NorlaniaFragment
{
	public static final class Companion
	{
		private Companion()
		{

		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker)
		{
			this();
		}
	}

	public static final UnterschriftFragment.Companion Companion = new UnterschriftFragment.Companion(null);

	/**
	 * Set only from ARG_KID; both the record lookup and saveSignature throw an
	 * uninitialized-property exception naming kid while it is unset.
	 */
	private BackendId childId;
	/**
	 * Both stay -1 only when there are no arguments; Bundle.getInt yields 0 for a missing key, so
	 * arguments without ARG_MONAT give month 0.
	 */
	private int month = -1;
	private int year = -1;
	private static final void clearSignature(de.norlania.f3.fragments.UnterschriftFragment fragment, View button)
	{
		View root = fragment.getView();
		((UnterschriftPaintView) (root == null ? null : root.findViewById(ViewIds.unterschriftView))).clear();
		View saveRoot = fragment.getView();
		((TextView) (saveRoot == null ? null : saveRoot.findViewById(ViewIds.saveButton))).setEnabled(false);
		View clearRoot = fragment.getView();
		((TextView) (clearRoot != null ? clearRoot.findViewById(ViewIds.clearButton) : null)).setEnabled(false);
	}

	// Schaltet die Buttons frei, sobald auf der Unterschriftsflaeche etwas gezeichnet wurde.
	private static final boolean onSignatureTouch(de.norlania.f3.fragments.UnterschriftFragment fragment, View view, MotionEvent event)
	{
		View root = fragment.getView();
		// The touch listener runs before the view's own touch handling, so this check sees strokes
		// from earlier events, not the current one.
		if (((UnterschriftPaintView) (root == null ? null : root.findViewById(ViewIds.unterschriftView))).hasContent())
		{
			View saveRoot = fragment.getView();
			((TextView) (saveRoot == null ? null : saveRoot.findViewById(ViewIds.saveButton))).setEnabled(true);
			View clearRoot = fragment.getView();
			((TextView) (clearRoot != null ? clearRoot.findViewById(ViewIds.clearButton) : null)).setEnabled(true);
		}

		// Returning false leaves the event unconsumed, so the paint view still receives it and
		// draws.
		return false;
	}

	private static final void onSaveClick(de.norlania.f3.fragments.UnterschriftFragment fragment, View button)
	{
		fragment.saveSignature();
		Activity activity = fragment.getNorlaniaActivity();
		// The activity is finished whether saveSignature inserted a record or returned null.
		if (activity != null)
		{
			activity.finish();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_unterschrift, container, false);
	}

	@Override
	public void onAction()
	{
		BaseActivity norlaniaActivity = this.getNorlaniaActivity();
		// Only an AppInAppActivity host gets the toolbar title; any other host is left unchanged.
		AppInAppActivity activity = norlaniaActivity instanceof AppInAppActivity ? (AppInAppActivity) norlaniaActivity : null;
		if (activity != null)
		{
			activity.applyToolbar(this.getString(de.norlania.f3.de.full.R.string.bildseite_kachel_leistungsnachweis_titel),
					null, false);
		}

	}

	@Override
	public boolean isActionable()
	{
		// Always false, the opposite of SplashFragment.
		return false;
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle arguments = this.getArguments();
		if (arguments != null)
		{
			// A missing or null ARG_KID leaves childId unset instead of clearing it.
			BackendId kid = (BackendId) arguments.getParcelable("ARG_KID");
			if (kid != null)
			{
				this.childId = kid;
			}

			this.month = arguments.getInt("ARG_MONAT");
			this.year = arguments.getInt("ARG_JAHR");
		}

		UnterschriftFragment fragment = this;
		View paintRoot = this.getView();
		((UnterschriftPaintView) (paintRoot == null ? null : paintRoot.findViewById(ViewIds.unterschriftView)))
				.setOnTouchListener((v, event) -> onSignatureTouch(fragment, v, event));
		View saveRoot = this.getView();
		((TextView) (saveRoot == null ? null : saveRoot.findViewById(ViewIds.saveButton)))
				.setOnClickListener(v -> onSaveClick(fragment, v));
		View clearRoot = this.getView();
		((TextView) (clearRoot == null ? null : clearRoot.findViewById(ViewIds.clearButton)))
				.setOnClickListener(v -> clearSignature(fragment, v));
		// When the core is not ready or has no DAO, no record is looked up and the pad starts
		// empty with both buttons in their layout state.
		SessionService core = NorlaniaApp.getCoreIfReady();
		Leistungsnachweis nachweis;
		if (core != null)
		{
			CupboardDao dao = core.getMessageFactory();
			if (dao != null)
			{
				BackendId kid = this.childId;
				if (kid == null)
				{
					Intrinsics.throwUninitializedPropertyAccessException("kid");
				}

				// The record is found by child id, month and year, matching the values that
				// saveSignature stores.
				nachweis = dao.findLeistungsnachweisByPage(kid, this.month, this.year);
			}
			else
			{
				nachweis = null;
			}
		}
		else
		{
			nachweis = null;
		}

		if (nachweis != null)
		{
			byte[] imageData = nachweis.getUnterschrift();
			if (imageData != null)
			{
				View imageRoot = this.getView();
				UnterschriftPaintView paintView = (UnterschriftPaintView) (imageRoot == null ? null : imageRoot.findViewById(ViewIds.unterschriftView));
				// The whole stored byte array is decoded into the bitmap shown on the pad.
				Bitmap bitmap = BitmapEditor.decodeOrThrow(imageData, 0, imageData.length).getBitmap();
				paintView.setBitmap(bitmap);
				// A stored signature counts as content, so save and clear are enabled without any
				// drawing.
				View enableSaveRoot = this.getView();
				((TextView) (enableSaveRoot == null ? null : enableSaveRoot.findViewById(ViewIds.saveButton))).setEnabled(true);
				View enableClearRoot = this.getView();
				((TextView) (enableClearRoot != null ? enableClearRoot.findViewById(ViewIds.clearButton) : null)).setEnabled(true);
			}
		}

	}

	/**
	 * Returns the result of the insert, or null when the core is not ready or the bitmap cannot be
	 * compressed.
	 */
	private final Long saveSignature()
	{
		SessionService core = NorlaniaApp.getCoreIfReady();
		if (core != null)
		{
			String mid = core.getEmployee().getMid();
			// The record's second id is built from the current employee's mid.
			BackendId uid = new BackendId(mid);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			View root = this.getView();
			if (((UnterschriftPaintView) (root == null ? null : root.findViewById(ViewIds.unterschriftView))).getBitmap()
					.compress(Bitmap.CompressFormat.PNG, Config.getIntValue(AndroidDevice.jpegQualitySetting), stream))
			{
				Leistungsnachweis.Companion companion = Leistungsnachweis.Companion;
				BackendId kid = this.childId;
				if (kid == null)
				{
					Intrinsics.throwUninitializedPropertyAccessException("kid");
				}

				byte[] imageData = stream.toByteArray();
				// neu creates a new record from the child id, employee id, month, year and PNG
				// bytes; it is inserted, not merged with a record that was loaded earlier.
				Leistungsnachweis leistungsnachweis = companion.neu(kid, uid, this.month, this.year, imageData);
				return core.getMessageFactory().insertLeistungsnachweis(leistungsnachweis);
			}
		}

		return null;
	}

	@Override
	public String getScreenName()
	{
		return "BildseiteInhaltUnterschriftFragment";
	}

	public UnterschriftFragment()
	{
		// The signature screen runs under no app task.
		super(AppTask.KEIN_TASK);
	}
}
