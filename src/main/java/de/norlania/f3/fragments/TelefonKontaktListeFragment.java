/*
 * Searchable list of phone contacts; tapping one opens a TelefonieSubmenuFragment on top of it.
 * During onCreate the initial rows come from the ArrayList stored under ARG_DATEN_KEY in the
 * arguments, and reloadData replaces them with the core's info items. Both paths wrap the contacts
 * into SearchResultItem rows through setData. The dataLoaded flag records whether a list was set,
 * and isDataLoaded reports it.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import de.norlania.chatlist.adapter.SearchResultItem;
import de.norlania.chatlist.adapter.SearchableListAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.PhoneContact;

import app.helpers.ActionBarStyler;
import app.helpers.ListConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class TelefonKontaktListeFragment extends ListeMitSucheFragment<PhoneContact> {

    public TelefonKontaktListeFragment() {
        // Not bound to any app task.
        super(AppTask.KEIN_TASK);
    }

	private boolean dataLoaded;

    public static final TelefonKontaktListeFragment newInstance(final ListConfig config) {
        final TelefonKontaktListeFragment f = new TelefonKontaktListeFragment();
        // The arguments come from the config bundle, and the config is also applied directly to
        // the fragment state.
        f.setArguments(config.toBundle());
        f.applyState(config);
        return f;
    }

	@Override
	protected final String getEmptyText() {
		return getString(R.string.allgemein_keine_einträge_vorhanden);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableArrayList returns null when the key is absent, which leaves dataLoaded
        // false.
        final ArrayList<PhoneContact> phoneContacts = getArguments().getParcelableArrayList("ARG_DATEN_KEY");
        setItems(phoneContacts, getElementType(), getContentType());
    }

	@Override
	protected final boolean isDataLoaded() {
		return this.dataLoaded;
	}

	@Override
	protected final void reloadData() {
		// Without a hosting Norlania activity the reload is skipped and the previous rows stay.
		if (getNorlaniaActivity() == null) {
			return;
		}
		ArrayList<PhoneContact> contacts = new ArrayList<>(
				Arrays.asList(NorlaniaApp.getInstance().getCore().getInfoItems()));
        dataLoaded = true;
        setData(SearchResultItem.buildItems(
                contacts, getElementType(), getContentType(), getContext(), this), false, true);
	}


	protected final void setItems(ArrayList<PhoneContact> paramArrayList,
			ElementType paramType, ContentType paramContent) {
		// A null list counts as not loaded, while an empty list counts as loaded.
		this.dataLoaded = (paramArrayList != null);
		setData(SearchResultItem.buildItems(paramArrayList,
				paramType, paramContent, getContext(), this),
				false, true);
	}

	@Override
	public final void onItemAction(ActionType actionType, SearchResultItem<PhoneContact> item, SearchableListAdapter.ViewHolder holder) {
		final PhoneContact itemData = item.item;
		// Rows without contact data are ignored.
		if (itemData != null) {
			// This list is hidden rather than removed, and the transaction goes on the back stack,
			// so Back pops the submenu and shows the list again.
			FragmentTransaction trans = this.getActivity().getSupportFragmentManager().beginTransaction().hide(this);
			TelefonieSubmenuFragment fragment = TelefonieSubmenuFragment.newInstance(itemData);
			trans.add(R.id.container, fragment, TelefonieSubmenuFragment.TAG);
			trans.addToBackStack(TelefonieSubmenuFragment.TAG);
			trans.commit();

        }
    }

    @Override
    public final void onAction() {
        final BaseActivity activity = getNorlaniaActivity();
        if (activity == null) {
            return;
        }
        // Only sets the action bar title from getFragmentTitle; skipped when no activity is
        // attached.
        ActionBarStyler.setTitle(activity.getDefaultActionBar(true), getFragmentTitle());
	}

	@Override
	public final String getScreenName() {
		return "TelKontaktListeMitSucheFragment";
	}
}
