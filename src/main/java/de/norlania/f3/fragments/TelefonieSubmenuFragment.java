/*
 * Shows one phone directory entry with a call icon. The entry comes from the arguments set by
 * newInstance and is read in onCreate, before the view exists. onCreateView reuses the customer
 * submenu layout, hides its customer parts and inflates a generic call item into the item holder.
 * The label in that item shows the entry's long label, and the icon dials that label. onAction
 * puts the entry's short label in the action bar title.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.PhoneContact;

import app.helpers.ActionBarStyler;

public class TelefonieSubmenuFragment
		extends BaseUnbindingScreen
{
	public static final String TAG = TelefonieSubmenuFragment.class.getSimpleName();

	private PhoneContact kontakt;

	@BindView(R.id.anrufen)
	protected ImageView anrufenIcon;

	@BindView(R.id.title_label)
	protected TextView mNumberView;

	public TelefonieSubmenuFragment() {
		super(AppTask.KEIN_TASK);
	}

	public static TelefonieSubmenuFragment newInstance(PhoneContact kontakt) {
		TelefonieSubmenuFragment fragment = new TelefonieSubmenuFragment();
		Bundle args = new Bundle();
		// Stored as a Serializable under the key that onCreate reads back. A null entry leaves the
		// dial action, the title and the label untouched.
		args.putSerializable("ARG_KONTAKT", kontakt);
		fragment.setArguments(args);
		return fragment;
	}

	private void dial(View view) {
		if (kontakt != null) {
			NorlaniaApp.getInstance().getCore().dial(kontakt.getLangbezeichner());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		kontakt = (PhoneContact) getArguments().getSerializable("ARG_KONTAKT");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_telefonie_submenu, container, false);

		// These parts of the shared layout only apply to a customer.
		root.findViewById(R.id.kunden_merkmal).setVisibility(View.GONE);
		root.findViewById(R.id.open_kundenakte).setVisibility(View.GONE);
		root.findViewById(R.id.kunden_name_view).setVisibility(View.GONE);
		root.findViewById(R.id.keinenummern_badge_warningText).setVisibility(View.GONE);
		root.findViewById(R.id.keine_kundeninfo_warning).setVisibility(View.GONE);

		ViewGroup list_item_holder = (ViewGroup) root.findViewById(R.id.telefonie_item_holder);
		FrameLayout item = (FrameLayout) inflater.inflate(R.layout.list_item_generic_anrufen, list_item_holder, false);
		// Binding the item rather than root means title_label and anrufen are looked up inside the
		// item, which is added to the holder only afterwards.
		bindViews(item);

		anrufenIcon.setOnClickListener(view -> dial(view));

		list_item_holder.addView(item);
		return root;
	}

	@Override
	public void onAction() {
		BaseActivity activity = getNorlaniaActivity();

		if (activity != null) {
			ActionBar ab = activity.getDefaultActionBar(true);
			if (kontakt != null) {
				ActionBarStyler.setTitle(ab, kontakt.kurzbezeichner);
			}
			ActionBarStyler.setSubtitle(ab, null);
		}
	}

	@Override
	public final boolean isActionable() {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (kontakt != null) {
			// Runs after onCreateView, so mNumberView is already bound here.
			mNumberView.setText(kontakt.getLangbezeichner());
		}
	}

	@Override
	public String getScreenName() {
		return "TelefonieSubmenuFragment";
	}
}
