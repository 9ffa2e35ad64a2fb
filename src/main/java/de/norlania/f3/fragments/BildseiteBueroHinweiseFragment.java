/*
 * Loads the notes for the current shift in the background and shows them as expandable groups in a
 * list. onCreateView starts HinweiseLoader. On a worker thread, the loader reads the first
 * previewed Dienst and the current order from the SessionService. It builds the shift's info lines
 * and three kinds of per-activity notes. onPostExecute hands the result to showHinweise, which
 * turns it into Item groups for the VerlaufAdapter that onViewCreated created. The adapter's
 * toggle callbacks then expand or collapse those items.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.chatlist.adapter.DienstDetailAdapter.LabelPairSection.HinweisKind;
import de.norlania.chatlist.adapter.VerlaufAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.ui.ItemGroup;
import de.norlania.f3.models.ui.ItemGroup.Item;
import de.norlania.f3.models.ui.LabelPair;

import app.core.SessionService;

import app.util.ValueUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BildseiteBueroHinweiseFragment extends ListHeaderFragment implements VerlaufAdapter.ToggleListener, VerlaufAdapter.BulkToggleListener {

    @BindView(R.id.listview)
    protected ListView m_list;

    private HinweiseLoader        loadTask;
    private VerlaufAdapter        adapter;
    private ArrayList<ItemGroup.Item> items;
    private LinearLayout          tabStripHolder;
    private View                  infoBoxView;

    /**
     * The loader holds the fragment only through a WeakReference, so a pending load does not keep
     * a destroyed fragment alive. Both background and UI callbacks give up once it is gone.
     */
    private static class HinweiseLoader extends AsyncTask<Void, Void, HinweiseData> {

        private WeakReference<BildseiteBueroHinweiseFragment> fragmentRef;

        private HinweiseLoader(BildseiteBueroHinweiseFragment fragment) {
            this.fragmentRef = new WeakReference<BildseiteBueroHinweiseFragment>(fragment);
        }

        /**
         * Keeps only activities where istVersorgung() is true and both the single customer and its
         * Kundeninfo are non-null. For each, it picks one text according to kind and drops null or
         * empty texts. The label is beginn, a space and the long customer designation.
         */
        private LabelPair[] buildHinweise(Taetigkeit[] taetigkeiten, HinweisKind kind) {
            List<LabelPair> result = new ArrayList<>();
            for(Taetigkeit taetigkeit: taetigkeiten) {
                if (taetigkeit.istVersorgung()) {
                    Kunde einzelKunde = taetigkeit.einzelKunde();
                    Kundeninfo hinweise = taetigkeit.einzelKundeninfo();
                    if (hinweise != null && einzelKunde != null) {
                        String label;
                        String binding;
                        switch (kind) {
                            // Any kind other than the three handled below adds nothing, because
                            // continue skips the add after the switch.
                            default:
                                continue;
                            case ANFAHRT:
                                if (ValueUtils.nullToEmpty(hinweise.anfahrtshinweis).isEmpty())
                                    continue;
                                label = taetigkeit.beginn + " " + TaetigkeitHelper.bezeichnerKundeLang(einzelKunde);
                                binding = hinweise.anfahrtshinweis;
                                break;
                            case KUNDE_NOTIZ:
                                if (ValueUtils.nullToEmpty(hinweise.notiz).isEmpty())
                                    continue;
                                label = taetigkeit.beginn + " " + TaetigkeitHelper.bezeichnerKundeLang(einzelKunde);
                                binding = hinweise.notiz;
                                break;
                            // This reads the activity's own note, yet still only for activities
                            // that passed the customer and Kundeninfo check above.
                            case TÄTIGKEIT_NOTIZ:
                                if (ValueUtils.nullToEmpty(taetigkeit.notiz).isEmpty())
                                    continue;
                                label = taetigkeit.beginn + " " + TaetigkeitHelper.bezeichnerKundeLang(einzelKunde);
                                binding = taetigkeit.notiz;
                                break;
                        }
                        result.add(new LabelPair(label, binding));
                    }
                }
            }
            return result.toArray(new LabelPair[result.size()]);
        }

        @Override
        protected HinweiseData doInBackground(Void... voids) {
            // A null result here makes onPostExecute return without touching any view.
            BildseiteBueroHinweiseFragment fragment = this.fragmentRef.get();
            if (fragment == null)
                return null;
            SessionService core = NorlaniaApp.getInstance().getCore();
            HinweiseData result = new HinweiseData();
            Dienst dienst =null;
            // Only the first service of the preview is used. With none, dienstHinweise stays null
            // and showHinweise leaves out the shift group.
            if (NorlaniaApp.getInstance().getCore().getPreview().anzahlDienste() > 0)
                dienst = NorlaniaApp.getInstance().getCore().getPreview().dienste()[0];
            if (dienst != null) {
                List<String> hinweise = DienstVorschauHelper.infoZeilen(dienst, true, NorlaniaApp.getInstance().getResources());
                result.dienstHinweise = hinweise.toArray(new String[hinweise.size()]);
            }
            result.dienstauftrag = core.getOrder();
            // The same activity array is scanned once per kind, so one activity can appear in the
            // directions, customer and activity groups at once.
            result.anfahrtHinweise = buildHinweise(result.dienstauftrag.taetigkeiten(), HinweisKind.ANFAHRT);
            result.kundenHinweise = buildHinweise(result.dienstauftrag.taetigkeiten(), HinweisKind.KUNDE_NOTIZ);
            result.taetigkeitHinweise = buildHinweise(result.dienstauftrag.taetigkeiten(), HinweisKind.TÄTIGKEIT_NOTIZ);
            return result;
        }

        @Override
        protected void onPostExecute(HinweiseData hinweiseData) {
            BildseiteBueroHinweiseFragment fragment = fragmentRef.get();
            // Nothing is shown if the background step bailed out or the fragment was collected in
            // the meantime.
            if (hinweiseData == null || fragment == null)
                return;
            fragment.showHinweise(hinweiseData);
            // The task reference is cleared only after data has been delivered. Cancelled or
            // abandoned loads are cleared in onDestroyView.
            fragment.loadTask = null;
        }
    }

    /**
     * Result passed from the worker thread to the UI thread. showHinweise treats a null array and
     * an empty array alike, as a group to omit. It never reads dienstauftrag.
     */
    private static class HinweiseData {
        public Dienstauftrag dienstauftrag;
        String[]    dienstHinweise;
        LabelPair[] anfahrtHinweise;
        LabelPair[] kundenHinweise;
        LabelPair[] taetigkeitHinweise;
    }

    public BildseiteBueroHinweiseFragment() {
        super(AppTask.BILDSEITE);
    }

    /**
     * Builds the groups in a fixed order: shift, directions, customers, activities. Shift lines
     * become labels of the group itself. Each LabelPair becomes a child Item titled with its key
     * and holding its value as the only label.
     */
    public void showHinweise(HinweiseData data) {
        if(data == null)
            return;
        items = new ArrayList<Item>();
        if (data.dienstHinweise != null && data.dienstHinweise.length > 0) {
            Item group = new Item(getString(R.string.meindienst_hinweise_zum_dienst));
            Collections.addAll(group.labels, data.dienstHinweise);
            items.add(group);
        }
        if (data.anfahrtHinweise != null && data.anfahrtHinweise.length > 0) {
            Item group = new Item(getString(R.string.meindienst_hinweise_zur_anfahrt));
            for (LabelPair hinweis : data.anfahrtHinweise) {
                Item wrapper = new Item(hinweis.key);
                wrapper.labels.add(hinweis.value);
                group.children.add(wrapper);
            }
            items.add(group);
        }
        if (data.kundenHinweise != null && data.kundenHinweise.length > 0) {
            Item group = new Item(getString(R.string.meindienst_hinweise_zu_kunden));
            for (LabelPair hinweis : data.kundenHinweise) {
                Item wrapper = new Item(hinweis.key);
                wrapper.labels.add(hinweis.value);
                group.children.add(wrapper);
            }
            items.add(group);
        }
        if (data.taetigkeitHinweise != null && data.taetigkeitHinweise.length > 0) {
            Item group = new Item(getString(R.string.meindienst_hinweise_zu_tätigkeiten));
            for (LabelPair hinweis : data.taetigkeitHinweise) {
                Item wrapper = new Item(hinweis.key);
                wrapper.labels.add(hinweis.value);
                group.children.add(wrapper);
            }
            items.add(group);
        }
        if (items.size() > 0) {
            // This shifts every real group up by one, and openAll and closeAll also toggle this
            // placeholder.
            items.add(0, new Item()); // dummy für info box

            // The adapter is refilled only when there is something to show. Otherwise its previous
            // content stays and only the info box text changes.
            adapter.clear();
            adapter.addAll(items);
        }
        else {
            // infoBoxView is set in onViewCreated. If it has not been inflated, the empty case
            // shows nothing.
            if(infoBoxView!=null) {
                TextView infoText = infoBoxView.findViewById(R.id.buero_info_box);
                if(infoText!=null) infoText.setText(R.string.keine_hinweise_vorhanden);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bildseite_listview, container, false);
        bindViews(view);
        // Every view creation starts a fresh load, so a recreated view does not depend on an
        // earlier task.
        loadTask = new HinweiseLoader(this);
        loadTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // After cancel(true), AsyncTask does not call onPostExecute. A task that is already
            // finished is null here, and the caught exception lets super.onDestroyView() still run.
            loadTask.cancel(true);
            loadTask = null;

        }
        catch(NullPointerException ignore) {}
        // This runs whether or not a task was still pending.
        super.onDestroyView();
    }

    @Override
    public void onToggle(View header, int position) {
        // The item at the position the adapter reports is flipped, the list is redrawn, and then
        // it scrolls so the toggled row is in view.
        Item item = items.get(position);
        item.setExpanded(!item.isExpanded());
        adapter.notifyDataSetChanged();
        m_list.smoothScrollToPosition(position);
    }

    @Override
    public void openAll() {
        // Every item is expanded, then the adapter is notified once for the whole batch.
        for(Item item:items)
            item.setExpanded(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent selector suppresses the default highlight on tapped rows.
        m_list.setSelector(R.color.fully_transparent);

        adapter = new VerlaufAdapter(getActivity(),VerlaufAdapter.ViewMode.HINWEISE, this, this);

        // The tab strip belongs to the hosting activity, not to this view. getHeaderHeight uses
        // it.
        tabStripHolder = getActivity().findViewById(R.id.tab_strip_holder);
        addListHeader(m_list, true);

        // Both header views are added before setAdapter, which older ListView versions require.
        // The info box is kept so showHinweise can change its text later.
        m_list.addHeaderView(infoBoxView = LayoutInflater.from(getActivity()).inflate(R.layout.include_buero_info_box,m_list,false));
        m_list.setAdapter(adapter);
    }

    @Override
    public void closeAll() {
        for(Item item:items)
            item.setExpanded(false);
        adapter.notifyDataSetChanged();
        // It scrolls back to the top only when the adapter holds rows.
        if(!adapter.isEmpty())
            m_list.smoothScrollToPosition(0);
    }

    @Override
    public String getScreenName() {
        // Returns a fixed screen name, independent of the displayed data.
        return "BildseiteBueroHinweiseFragment";
    }

    @Override
    protected float getHeaderHeight() {
        // The height comes from the base class, which aligns the list header with the tab strip.
        return syncHeaderPosition(m_list, tabStripHolder);
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.bildseite_kachel_hinweise_titel);
    }
}
