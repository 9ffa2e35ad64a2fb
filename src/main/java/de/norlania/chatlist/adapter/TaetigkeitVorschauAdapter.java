/*
 * Shows one list row per customer, each with a title, a nested list of the Massnahmen-Ziele taken
 * from that customer's approvals, and an expandable details area. setItems groups the approvals by
 * customer id into KundeItem objects, and getView binds each item to a freshly built holder and
 * wires the expand and collapse buttons. The expanded flag is kept in the KundeItem rather than in
 * the view, so a rebound row shows the stored state. Every toggle or collapse is reported to the
 * optional change listener.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.android.ViewUtilsKt;
import app.resources.ViewIds;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.view.FullHeightRecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class TaetigkeitVorschauAdapter extends ArrayAdapter<TaetigkeitVorschauAdapter.KundeItem> {
    /**
     * Optional callback, null until setChangeListener is called; it is invoked after each expand
     * toggle or collapse, once the details container already shows the new state.
     */
    @Nullable
    private Function0<Unit> changeListener;

    /**
     * getView is overridden, so the layout passed to super is inflated there explicitly.
     */
    public TaetigkeitVorschauAdapter(@NotNull Context context) {
        super(context, R.layout.list_item_taetigkeit_vorschau_kunde_ziel_massnahme_details);
    }

    /**
     * Flips the stored flag first and then sets the container's visibility from it, so the view
     * and the item always agree before the listener runs. Example: an item with expanded false
     * becomes true and its details container becomes visible.
     */
    private static final void onToggleDetails(@NotNull KundeItem item, @NotNull TaetigkeitVorschauHolder holder, @NotNull TaetigkeitVorschauAdapter adapter, View view) {
        item.setExpanded(!item.isExpanded());
        ConstraintLayout constraintLayout = holder.getDetailsContainer();
        ViewUtilsKt.setVisible(constraintLayout, item.isExpanded());
        Function0<Unit> listener = adapter.getChangeListener();
        if (listener != null) {
            listener.invoke();
        }
    }

    /**
     * Unlike onToggleDetails this always ends collapsed; called on an item that is already
     * collapsed, it still notifies the listener.
     */
    private static final void onCollapseDetails(@NotNull KundeItem item, @NotNull TaetigkeitVorschauHolder holder, @NotNull TaetigkeitVorschauAdapter adapter, View view) {
        item.setExpanded(false);
        ConstraintLayout constraintLayout = holder.getDetailsContainer();
        ViewUtilsKt.setVisible(constraintLayout, false);
        Function0<Unit> listener = adapter.getChangeListener();
        if (listener != null) {
            listener.invoke();
        }
    }

    /**
     * Replaces all rows: clear runs first so old items never mix with new ones. Each customer
     * becomes one KundeItem that starts collapsed, and rows follow the iteration order of the
     * given set.
     */
    public final void setItems(@NotNull Set<? extends Kunde> kunden, @NotNull TerminKundenBewilligung[] kundenBewilligungen) {
        this.clear();
        Collection<KundeItem> items = new ArrayList<>(kunden.size());
        for (Kunde kunde : kunden) {
            // approvals belonging to this customer
            ArrayList<TerminKundenBewilligung> bewilligungen = new ArrayList<>();
            // Scans every approval once per customer. Objects.equals also matches two null ids.
            // Example: customers with kid 1 and 2 and approvals with kid 1, 2, 1 give the first
            // customer two approvals and the second one; an approval whose kid matches no customer
            // is dropped.
            for (TerminKundenBewilligung bewilligung : kundenBewilligungen) {
                if (Objects.equals(bewilligung.getKid(), kunde.getKid())) {
                    bewilligungen.add(bewilligung);
                }
            }
            items.add(new KundeItem(kunde, bewilligungen, false));
        }
        this.addAll(items);
    }

    @Nullable
    public final Function0<Unit> getChangeListener() {
        return this.changeListener;
    }

    /**
     * Reuses convertView when given but never reads its tag; a new holder is built and stored on
     * each call, and the nested adapter and both click listeners are reassigned, so a recycled row
     * carries nothing over from its previous item.
     */
    @Override
    public View getView(int position, @Nullable View view, @NotNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.list_item_taetigkeit_vorschau_kunde_ziel_massnahme_details, parent, false);
        }
        KundeItem item = this.getItem(position);
        // If getItem yields null, the inflated or recycled view is returned unbound.
        if (item != null) {
            TaetigkeitVorschauHolder holder = new TaetigkeitVorschauHolder(view);
            view.setTag(holder);
            holder.getTitleView().setText(TaetigkeitHelper.bezeichnerKundeLang(item.getKunde()));
            // A new nested adapter is created on each bind and filled with the Massnahmen-Ziele of
            // all approvals of this customer, concatenated in approval order.
            MassnahmeZielAdapter2 massnahmenAdapter = new HeadlineListAdapter(this.getContext());
            List massnahmenZiele = new ArrayList<>();
            for (TerminKundenBewilligung bewilligung : item.getTerminKundenBewilligungen()) {
                massnahmenZiele.addAll(Arrays.asList(bewilligung.getMassnahmenZiele()));
            }
            massnahmenAdapter.setItems(massnahmenZiele);
            holder.getMassnahmenList().setAdapter(massnahmenAdapter);
            // INVISIBLE keeps the button's space in the layout while hiding it when there is
            // nothing to expand.
            holder.getExpandButton().setVisibility(massnahmenZiele.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            TaetigkeitVorschauAdapter adapter = this;
            // The lambdas capture this call's item and holder, so a click changes only the item
            // currently bound to this view.
            holder.getExpandButton().setOnClickListener(clicked -> TaetigkeitVorschauAdapter.onToggleDetails(item, holder, adapter, clicked));
            holder.getCollapseButton().setOnClickListener(clicked -> TaetigkeitVorschauAdapter.onCollapseDetails(item, holder, adapter, clicked));
            ConstraintLayout constraintLayout = holder.getDetailsContainer();
            // Restores the details visibility from the stored flag, which matters for recycled
            // views that may still show another item's expanded state.
            ViewUtilsKt.setVisible(constraintLayout, item.isExpanded());
        }
        return view;
    }

    public final void setChangeListener(@Nullable Function0<Unit> listener) {
        this.changeListener = listener;
    }

    /**
     * Looks up the row's child views once per construction via ViewIds; the getters only return
     * those references.
     */
    public static final class TaetigkeitVorschauHolder {
        private TextView titleView;
        private FullHeightRecyclerView massnahmenList;
        private ImageView expandButton;
        private ConstraintLayout detailsContainer;
        private ImageView collapseButton;

        public TaetigkeitVorschauHolder(@NotNull View view) {
            titleView = (TextView) view.findViewById(ViewIds.kundeLabel);
            massnahmenList = (FullHeightRecyclerView) view.findViewById(ViewIds.massnahmenList);
            expandButton = (ImageView) view.findViewById(ViewIds.expandButton);
            detailsContainer = (ConstraintLayout) view.findViewById(ViewIds.detailsContainer);
            collapseButton = (ImageView) view.findViewById(ViewIds.collapseButton);
        }

        public final ImageView getCollapseButton() {
            return collapseButton;
        }

        public final ConstraintLayout getDetailsContainer() {
            return detailsContainer;
        }

        public final FullHeightRecyclerView getMassnahmenList() {
            return massnahmenList;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final ImageView getExpandButton() {
            return expandButton;
        }
    }

    /**
     * Pairs a customer with its matching approvals and the mutable expanded flag; the customer and
     * list references are fixed after construction.
     */
    public static final class KundeItem {
        @NotNull
        private final Kunde kunde;
        @NotNull
        private final List<TerminKundenBewilligung> terminKundenBewilligungen;
        private boolean expanded;

        public KundeItem(@NotNull Kunde kunde, @NotNull List<TerminKundenBewilligung> terminKundenBewilligungen, boolean expanded) {
            this.kunde = kunde;
            this.terminKundenBewilligungen = terminKundenBewilligungen;
            this.expanded = expanded;
        }

        public final boolean isExpanded() {
            return this.expanded;
        }

        @NotNull
        public final Kunde getKunde() {
            return this.kunde;
        }

        @NotNull
        public final List<TerminKundenBewilligung> getTerminKundenBewilligungen() {
            return this.terminKundenBewilligungen;
        }

        public final void setExpanded(boolean bl) {
            this.expanded = bl;
        }

        /**
         * Equality covers all three fields, including the mutable expanded flag, so the same item
         * compares differently before and after a toggle.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof KundeItem)) {
                return false;
            }
            KundeItem item = (KundeItem) other;
            if (!Objects.equals(kunde, item.kunde)) {
                return false;
            }
            if (!Objects.equals(terminKundenBewilligungen, item.terminKundenBewilligungen)) {
                return false;
            }
            return expanded == item.expanded;
        }

        @Override
        public int hashCode() {
            // Example: with expanded true the result is (kunde hash * 31 + list hash) * 31 + 1;
            // toggling therefore changes the hash value.
            int result = (kunde.hashCode() * 31 + terminKundenBewilligungen.hashCode()) * 31;
            return result + (expanded ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Item(kunde=" + kunde + ", terminKundenBewilligungen=" + terminKundenBewilligungen + ", expanded=" + expanded + ")";
        }
    }
}
