/*
 * Shows a history list of expandable entries for a customer or an activity on one tab of an image
 * page. loadData reads the arguments that newInstance wrote and asks the presenter for either
 * customer data or activity data, passing this fragment as the callback. onPage then receives an
 * ItemGroup whose items list is shared with the adapter. The toggle callbacks from VerlaufAdapter
 * flip the expanded flag on entries of that list and refresh the adapter. onViewCreated has to run
 * before onPage or any toggle, because those use the adapter created there.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.norlania.chatlist.adapter.VerlaufAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.ui.ItemGroup;

import app.core.ViewCallback;

import java.util.List;

public class BildseiteVerlaufFragment2 extends AbstractBildseiteVerlaufFragment
        implements VerlaufAdapter.ToggleListener, VerlaufAdapter.BulkToggleListener, ViewCallback
{
    /**
     * Items of the last page received, including the blank first entry added in onPage; toggle
     * positions index directly into this list.
     */
    private List<ItemGroup.Item> items;

    /**
     * Created in onViewCreated, and null before that.
     */
    private VerlaufAdapter adapter;

    public BildseiteVerlaufFragment2()
    {
        super(AppTask.BILDSEITE);
    }

    /**
     * The keys written here are read back in loadData and onPage; stringRes is the message shown
     * when a page has no items.
     */
    public static BildseiteVerlaufFragment2 newInstance(String url, Kunde kunde, TaetigkeitsId taetigkeitsId,
                                                        int stringRes)
    {
        BildseiteVerlaufFragment2 fragment = new BildseiteVerlaufFragment2();
        Bundle args = new Bundle();
        args.putString("URL_KEY", url);
        args.putParcelable("KUNDE_KEY", kunde);
        args.putParcelable("TID_KEY", taetigkeitsId);
        args.putInt("STRING_RES_KEY", stringRes);
        fragment.setArguments(args);
        return fragment;
    }

    // listener methods
    @Override
    public void onToggle(View item, int position)
    {
        // The position is used as an index into items, so it matches a row only while the adapter
        // holds items in the same order.
        toggleItem(position);
    }

    @Override
    public void openAll()
    {
        expandAll();
    }

    @Override
    public void closeAll()
    {
        collapseAll();
    }

    private void expandAll()
    {
        for (ItemGroup.Item i : items) {
            i.setExpanded(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void collapseAll()
    {
        for (ItemGroup.Item i : items) {
            i.setExpanded(false);
        }
        // Scrolling is skipped for an empty list; the scroll starts before the refresh that
        // redraws the rows collapsed.
        if (!adapter.isEmpty()) {
            m_list.smoothScrollToPosition(0);
        }
        adapter.notifyDataSetChanged();
    }

    private void toggleItem(final int position)
    {
        ItemGroup.Item item = items.get(position);
        item.setExpanded(!item.isExpanded());
        adapter.notifyDataSetChanged();
    }

    private void scrollToFirstChecked()
    {
        // Called from a delayed runnable, so the fragment may have left the foreground by the time
        // it runs.
        if (!isInForeground()) {
            return;
        }
        // Local copies make the null checks and the later uses see the same references.
        final ListView list = m_list;
        final ArrayAdapter<ItemGroup.Item> a = adapter;
        if (a == null || list == null) {
            return;
        }
        // open and scroll to the first highlighted item only
        for (int k = 0; k < a.getCount(); k++) {
            ItemGroup.Item temp = a.getItem(k);
            if (temp != null && temp.isChecked()) {
                if (!temp.isExpanded()) {
                    temp.setExpanded(true);
                }
                // list positions include the header views
                int ind = k + list.getHeaderViewsCount();
                list.smoothScrollToPosition(ind);
                break;    // one is enough
            }
        }
    }

    @Override
    protected void loadData()
    {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        TaetigkeitsId tid = args.getParcelable("TID_KEY");
        Kunde kunde = args.getParcelable("KUNDE_KEY");
        String path = args.getString("URL_KEY");

        // A missing activity id, or one that is not planned, loads customer data; only a planned
        // activity loads activity-specific data. Both report back through onPage on this fragment.
        if (tid == null || !tid.istGeplant()) {
            getPresenter().ladeKundenDaten(path, kunde, this);
        } else {
            getPresenter().ladeTaetigkeitsDaten(path, kunde, tid, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // bindViews runs here so that m_list is set before onViewCreated uses it.
        View result = inflater.inflate(R.layout.fragment_bildseite_listview, container, false);
        bindViews(result);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This fragment serves as both the single toggle listener and the bulk toggle listener.
        adapter = new VerlaufAdapter(getActivity(), VerlaufAdapter.ViewMode.VERLAUF, this, this);
        m_list.setAdapter(adapter);
    }

    @Override
    public void onPage(ItemGroup page)
    {
        // items is the page's own list, so the blank entry inserted next also lands in page.items.
        items = page.items;
        if (items.size() > 0) {
            // empty item at the top of the list
            items.add(0, new ItemGroup.Item());
            // When markSuccess returns true, the list is filled after the short animation delay;
            // otherwise the items are added right away.
            if (markSuccess()) {
                final Integer duration = getResources()
                                                 .getInteger(R.integer.animation_short_duration);
                final VerlaufAdapter a = adapter;
                final ListView list = m_list;
                Handler h = new Handler();
                h.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // The fill runs only if a loading holder still exists and the adapter and
                        // list were set when the runnable was posted; otherwise nothing changes.
                        if (a != null && hasLoadingHolder() && list != null) {
                            a.clear();
                            a.addAll(items);
                            a.notifyDataSetChanged();
                            removeLoadingHeader();
                            scrollToFirstChecked();
                        }
                    }
                }, duration);
            } else {
                adapter.addAll(items);
            }
        } else {
            // With no items, the info box shows the string resource passed to newInstance; without
            // arguments nothing is shown.
            Bundle args = getArguments();
            if (args != null) {
                int strRes = args.getInt("STRING_RES_KEY");
                showInfoBox(m_list, strRes);
            }
        }
    }

    @Override
    public String getScreenName()
    {
        return "BildseiteInhaltVerlaufFragment";
    }

    @Override
    public void onBack()
    {
        // Going back marks the load as failed.
        markFailed();
    }

    @Override
    public String getTabTitle(Context context)
    {
        return context.getString(R.string.bildseite_reiter_verlauf);
    }
}
