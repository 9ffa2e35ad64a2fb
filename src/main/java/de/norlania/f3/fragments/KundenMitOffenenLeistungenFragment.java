/*
 * Lists log entries for customers with open services while ending duty. newInstance stores the
 * array as a parcelable list in the arguments. onCreate reads that list back, turning a missing
 * list into an empty array, and builds the adapter. onCreateView then binds the ListView and sets
 * that adapter, so it relies on onCreate having run first. onAction sets the action bar titles
 * when an activity is returned.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;

import de.norlania.chatlist.adapter.VerlaufBeiKundeAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ui.LogEntries;

import app.helpers.ActionBarStyler;

import java.util.ArrayList;
import java.util.Arrays;

public class KundenMitOffenenLeistungenFragment extends BaseUnbindingScreen {

    private VerlaufBeiKundeAdapter adapter;

    @BindView(R.id.listview)
    protected ListView m_list;

    public KundenMitOffenenLeistungenFragment() {
        super(AppTask.DIENST_BEENDEN);
    }

    @Override
    public String getScreenName() {
        return "KundenMitOffenenLeistungenFragment";
    }

    /**
     * m_offeneLeistungen must not be null, since Arrays.asList throws on a null array. An empty
     * array gives an empty list.
     */
    public static KundenMitOffenenLeistungenFragment newInstance(LogEntries[] m_offeneLeistungen) {

        KundenMitOffenenLeistungenFragment result = new KundenMitOffenenLeistungenFragment();

        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreate.
        bundle.putParcelableArrayList("m_offeneLeistungen", new ArrayList<>(Arrays.asList(m_offeneLeistungen)));
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data:
        ArrayList<LogEntries> offeneLeistungenList = getArguments().getParcelableArrayList("m_offeneLeistungen");
        LogEntries[] m_offeneLeistungen;
        if (offeneLeistungenList != null) {
            // The target array is sized to the list, so a list of 3 entries is copied into a new
            // array of length 3.
            m_offeneLeistungen = offeneLeistungenList.toArray(new LogEntries[offeneLeistungenList.size()]);
        } else {
            m_offeneLeistungen = new LogEntries[0];
        }

        this.adapter = new VerlaufBeiKundeAdapter(getContext(), m_offeneLeistungen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_bildseite_listview_einfach, container, false);

        bindViews(view);
        // The fragment lifecycle runs onCreate before onCreateView, so adapter is already set
        // here.
        m_list.setAdapter(this.adapter);

        return view;
    }

    @Override
    public void onAction() {

        BaseActivity activity = getNorlaniaActivity();
        // The null check skips the titles when no activity is returned.
        if (activity != null) {
            ActionBarStyler.setTitles(activity.getDefaultActionBar(true), getString(R.string.dienst_beenden), getString(R.string.dienst_beenden_kunden_offen), true);
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }
}
