/*
 * Shows a vehicle picker: a titled list of catalog vehicles, with the order's planned vehicle
 * placed first when the catalog lacks it. The hosting context must implement
 * OnCarSelectedListener. A tapped row is passed to it, and the fragment then pops itself off the
 * back stack. Cancelling either pops just this entry or, when the arguments set COMPLETE_CANCEL,
 * unwinds the stack through the DESKTOP_ITEM and DienstBeendenFragment entries.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnItemClick;

import de.norlania.chatlist.adapter.KatalogeintragWaehlenAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Fahrzeug;

import app.core.SessionService;

public abstract class AbstractFahrtenbuchFahrzeugwahlFragment extends AbstractFahrtenbuchFragment {


    public interface OnCarSelectedListener {
        void onCarSelected(final Katalogeintrag car);
    }

    @BindView(R.id.list_view)
    ListView m_listView;

    OnCarSelectedListener listener;
    KatalogeintragWaehlenAdapter adapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Failing early here means onCarClicked never runs without a listener.
        if (!(activity instanceof OnCarSelectedListener)) {
            throw new ClassCastException(String.format("%s must implement OnCarSelectedListener", activity.toString()));
        }
        listener = (OnCarSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fahrtenbuch_fahrzeugwahl, container, false);
        bindViews(view);

        View header = inflater.inflate(R.layout.list_header_title, m_listView, false);
        TextView title = (TextView) header.findViewById(R.id.title_label);
        title.setText(getString(R.string.fahrtenbuch_fahrzeug_wählen));
        // The header is added as not selectable, so it cannot be clicked but still counts in the
        // positions the list reports.
        m_listView.addHeaderView(header, null, false);

        return view;
    }

    /** True while the activity blocks input; clicks are then ignored. */
    final boolean isBusy() {
        BaseActivity activity = getNorlaniaActivity();
        return activity != null && activity.isInputBlocked();
    }

    @OnItemClick
    void onCarClicked(int position) {
        //Subtract header count from position
        position -= m_listView.getHeaderViewsCount();
        listener.onCarSelected(adapter.getItem(position));
        getFragmentManager().popBackStack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = getNorlaniaActivity();
        {
            if (activity != null)
                activity.hideActionBar();
        }

        showKilometerstandOnPickers(kilometerstand);

        // The adapter is built anew on every view creation, so the list is refilled from the
        // session's catalogs each time.
        adapter = new KatalogeintragWaehlenAdapter(getContext());
        m_listView.setAdapter(adapter);
        m_listView.setDivider(ContextCompat.getDrawable(getContext(), R.color.fully_transparent));

        SessionService core = NorlaniaApp.getInstance().getCore();
        final Katalogeintrag[] fahrzeuge = core.getCatalogs().fahrzeuge();
        final Katalogeintrag fahrzeug = core.getOrder().geplantesFahrzeug();

        // For example, catalog ids A and B with planned vehicle C give C, A, B; planned vehicle A
        // gives A, B, because a matching id suppresses the extra entry.
        if (!Fahrzeug.KEIN_FAHRZEUG.equals(fahrzeug)) {
            boolean addPlannedCar = true;
            for (Katalogeintrag auto : fahrzeuge) {
                if (auto.id.equals(fahrzeug.id)) {
                    addPlannedCar = false;
                    break;
                }
            }

            if (addPlannedCar) {
                adapter.add(fahrzeug);
            }
        }

        adapter.addAll(fahrzeuge);
    }

    @Override
    void onCancelClicked() {
        //abbrechen auswählen
        final Bundle args = getArguments();
        {
            // Both named pops are inclusive, removing each named entry and everything above it.
            if (args != null && args.containsKey("COMPLETE_CANCEL") && args.getBoolean("COMPLETE_CANCEL")) {
                getFragmentManager().popBackStack("DESKTOP_ITEM", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().popBackStack("DienstBeendenFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }
}
