/*
 * Shows one customer for calling: the customer's long label, an address line, a button that opens
 * the customer file, and rows added by KundenakteUiBuilder. newInstance packs the customer and an
 * optional info object into the arguments. onCreateView binds the views, reads both values back,
 * wires the button and then calls updateInfo, which decides from the info what to show. The item
 * holder found in onCreateView is the container that the builder fills.
 */
package de.norlania.f3.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.f3.activities.BildseiteKundenakteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.TaetigkeitHelper;

import app.helpers.ActionBarStyler;
import app.helpers.KundenakteUiBuilder;
import app.util.Assertions;

public class TelefonieSubmenuKundeFragment
		extends BaseUnbindingScreen
{
	public static final String TAG = TelefonieSubmenuKundeFragment.class.getSimpleName();

	protected Kunde kunde;
	protected Kundeninfo kundeninfo;

	@BindView(R.id.kunden_merkmal)
	protected TextView m_kundenMerkmal;

	@BindView(R.id.kunden_name_view)
	protected TextView m_kundenName;

	@BindView(R.id.open_kundenakte)
	protected Button m_kundenakteButton;

	@BindView(R.id.keinenummern_badge_warningText)
	protected View m_kundeKeineNummernWarning;

	@BindView(R.id.keine_kundeninfo_warning)
	protected View m_kundeKeineInfoWarning;

	@BindView(R.id.scroll_view)
	protected ScrollView m_scrollView;

	protected LinearLayout itemHolder;

	public TelefonieSubmenuKundeFragment() {
		super(AppTask.KEIN_TASK);
	}

	public static TelefonieSubmenuKundeFragment newInstance(Kunde customer, Kundeninfo info) {
		TelefonieSubmenuKundeFragment fragment = new TelefonieSubmenuKundeFragment();
		Bundle args = new Bundle();
		// The customer is stored under "ARG_KONTAKT", the same key onCreateView reads it from. The
		// info is stored as a Parcelable and may be null.
		args.putSerializable("ARG_KONTAKT", customer);
		args.putParcelable("ARG_KUNDENINFO", info);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_telefonie_submenu, container, false);
		bindViews(root);

		// hole uebergebene daten
		Bundle args = getArguments();
		// The arguments are read in onCreateView, so they are read again each time the view is
		// recreated.
		kunde = (Kunde) args.getSerializable("ARG_KONTAKT");
		Assertions.assertNotNull(kunde, "Fragment ohne zugehörigen Kunden initialisiert! (null)");
		m_kundenName.setText(TaetigkeitHelper.bezeichnerKundeLang(kunde));

		// Callback für Button "zur kundenakte" im Kundenkontakt-Submenu
		m_kundenakteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = BildseiteKundenakteActivity.createIntent(getActivity(), kunde);
				startActivity(intent);
				// Replaces the default activity switch with the right_slide_in and left_slide_out
				// animations. It has to follow startActivity to apply to this switch.
				getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			}
		});

		itemHolder = (LinearLayout) root.findViewById(R.id.telefonie_item_holder);

		// hole Kundeninfo aus dem übergebenen Bundle
		kundeninfo = args.getParcelable("ARG_KUNDENINFO");
		if (kundeninfo == null) {
			// wenn keine Kundeninfo übergeben wurde, wird sie beim SessionService angefragt
			NorlaniaApp.getInstance().getCore().getCustomerInfo(kunde);
		}

		// By this point the views are bound and kundeninfo is set. With no info, updateInfo shows
		// the missing-info warning.
		updateInfo();

		return root;
	}

	@Override
	public void onAction() {
		// There is nothing to style while the fragment is not attached.
		if (getActivity() == null) {
			return;
		}

		BaseActivity activity = getNorlaniaActivity();
		if (activity != null) {
			ActionBar ab = activity.getDefaultActionBar(true);
			ActionBarStyler.setTitle(ab, getString(R.string.telefonieren_mit));
			ActionBarStyler.setSubtitle(ab, null);
		}
	}

	@Override
	public final boolean isActionable() {
		return false;
	}

	@Override
	public String getScreenName() {
		return "TelefonieSubmenuKundeFragment";
	}

	/**
	 * Updated Infos über den Kunden im Submenü
	 */
	protected void updateInfo() {
		// Three outcomes: no info shows the missing-info warning. Info with an empty landline and
		// mobile but at least one contact shows the no-numbers warning and no list. Any other
		// info, including empty numbers and no contacts, goes to the list builder. telefon and
		// mobil must be non-null, since isEmpty is called on them directly.
		if (kundeninfo == null) {
			// falls keine Info zur Verfügung steht
			m_kundeKeineInfoWarning.setVisibility(View.VISIBLE);
			// Without info there is no address to show, and the customer file button is hidden as
			// well.
			m_kundenMerkmal.setVisibility(View.GONE);
			m_kundenakteButton.setVisibility(View.GONE);
		} else {
			// füge die Informationen zum Kunden ein
			m_kundenMerkmal.setText(TaetigkeitHelper.adresse(kundeninfo, false));

			// Kunde ohne eigene Nummern, aber mit Kontakten
			if (kundeninfo.telefon.isEmpty() && kundeninfo.mobil.isEmpty()
					&& !kundeninfo.kontakte.isEmpty()) {
				// die Warnmeldung, dass keine Nummern vorhanden sind, wird sichtbar geschaltet
				m_kundeKeineNummernWarning.setVisibility(View.VISIBLE);
			} else {
				// Die Informationen über den Kunden werden in der List eingefügt
				KundenakteUiBuilder builder =
						new KundenakteUiBuilder(getContext(), itemHolder, kunde, kundeninfo, true);
				// Fülle Liste auf
				builder.populate(true);
			}
		}
	}
}
