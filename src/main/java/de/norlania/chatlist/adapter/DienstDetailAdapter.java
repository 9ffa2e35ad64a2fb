/*
 * Shows several independent sections in one expandable sticky-header list, with one collapsible
 * header per section and the sections' rows laid end to end below it. The outer adapter turns a
 * global row position into a section and a local position by subtracting the row counts of the
 * sections before it, then passes item and view requests to that section. Header ids are section
 * indices, so the list's expanded state and each section's own expanded flag are both keyed by
 * that index and kept in step by header clicks, syncExpansion and replaceSection. The total row
 * count is cached and only updated when a section is added or replaced.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.KundengeburtstagHolder;
import de.norlania.f3.holders.ListDropdownGroupHolder;
import de.norlania.f3.holders.ListItemPlanungsaenderungHolder;
import de.norlania.f3.holders.MeinDienstPflegeberichtHolder;
import de.norlania.f3.holders.TaetigkeitsHolder;
import de.norlania.f3.holders.VerlaufBeiKundeHolder;
import de.norlania.f3.holders.ZweigeteilterTitelMitHinweisHolder;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.ui.ActivityEntry;
import de.norlania.f3.models.ui.LabelPair;
import de.norlania.f3.models.ui.LabeledValues;
import de.norlania.f3.models.ui.LogEntries;

import app.util.DateFormatter;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Multiple stacked ListView insided a sticky ListView
 */
public class DienstDetailAdapter extends BaseAdapter implements StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * Cached sum of all section counts, updated only by add and replaceSection; a section whose
     * count changes after it was added makes this value stale.
     */
    private int totalCount;
    /**
     * Section order defines the header ids: a section's index here is its header id in the list.
     */
    private ArrayList<SectionBase> sections;

    public DienstDetailAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        totalCount = 0;
        sections = new ArrayList<>();
    }

    // getHeaderId is required
    @Override
    public long getHeaderId(int pos) {
        // Walks the sections and shifts the position into each one's local range. Example with
        // counts 3, 0, 5 and pos 4: section 0 covers 0..2 so adjusted becomes 1; the empty section
        // matches nothing; section 2 contains 1, so the id is 2.
        for (int i = 0, adjusted = pos; i < sections.size(); i++) {
            if (sections.get(i).containsPosition(adjusted)) return i;
            adjusted -= sections.get(i).getCount();
        }
        // Out-of-range positions are logged and mapped to the first section instead of throwing.
        Logger.getLogger().warn(7, "HeterogenousStickyListAdapter.getHeaderId", "unhandled pos=" + pos);
        return 0;
    }

    // getHeaderView is required
    @Override
    public View getHeaderView(int pos, View cachedHeaderView, ViewGroup prnt) {
        // Uses the header id as a list index, so this relies on the fallback id 0 being valid,
        // which needs at least one section.
        final SectionBase sect = sections.get((int) getHeaderId(pos));
        ListDropdownGroupHolder holder = null;
        View headerView;
        // A recycled header is only reused if its tag is the dropdown holder this method creates.
        if (cachedHeaderView != null && cachedHeaderView.getTag() != null && cachedHeaderView.getTag() instanceof ListDropdownGroupHolder)
            holder = (ListDropdownGroupHolder) cachedHeaderView.getTag();
        // Expanded and collapsed headers use different layouts, so a cached header is reused only
        // when its holder was built for the section's current state; otherwise a fresh one is
        // inflated.
        if (holder != null && holder.expanded == sect.isExpanded()) {
            // A reused header is made visible again, so a cached view that was hidden is shown.
            cachedHeaderView.setVisibility(View.VISIBLE);
            headerView = cachedHeaderView;
        } else {
            int layout = sect.isExpanded() ? R.layout.list_dropdown_group_expanded : R.layout.list_dropdown_group_collapsed;
            headerView = inflater.inflate(layout, prnt, false);
            headerView.setTag(new ListDropdownGroupHolder(headerView, sect.isExpanded()));
            holder = (ListDropdownGroupHolder) headerView.getTag();
        }
        holder.getText().setText(sect.getTitle());
        // INVISIBLE rather than GONE keeps the cue's space, so header text stays aligned whether
        // or not the cue shows.
        holder.getVisualCue().setVisibility(sect.visualCue?View.VISIBLE:View.INVISIBLE);
        int res = sect.getIconRes();
        // A resource id of 0 means the section has no icon, which is the SectionBase default.
        if (res == 0) {
            holder.getIcon().setVisibility(View.GONE);
        } else {
            holder.getIcon().setImageResource(res);
            holder.getIcon().setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    /**
     * The list is told to expand the same index, since header ids equal section indices.
     */
    public void expandSection(int pos, ExpandableStickyListHeadersListView list) {
        sections.get(pos).expand();
        list.expand(pos);
    }

    public void add(SectionBase adapter) {
        add(adapter, null);
    }

    public void add(SectionBase adapter, ExpandableStickyListHeadersListView list) {
        this.sections.add(adapter);
        // The section's count is read once here; this is where totalCount learns about the new
        // rows.
        this.totalCount += adapter.getCount();
        // Without a list only the sections' own flags are set; the list's expanded state is left
        // as it is.
        if (list != null) syncExpansion(list);
        this.notifyDataSetChanged();
    }

    /**
     * Copies each section's expanded flag onto the list's header with the same index.
     */
    public void syncExpansion(ExpandableStickyListHeadersListView list) {
        for (int i = 0; i < sections.size(); i++)
            if (sections.get(i).isExpanded()) list.expand(i);
            else list.collapse(i);
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are just positions, so they shift whenever a section is added or replaced.
        return false;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int pos) {
        // Same position-to-section walk as getHeaderId, but passing the local position on to the
        // section.
        int adjusted = pos;
        for (SectionBase subarray : sections) {
            if (subarray.containsPosition(adjusted)) return subarray.getItem(adjusted);
            adjusted -= subarray.getCount();
        }
        // Positions past all sections give null instead of an exception.
        Logger.getLogger().debug(7, "HeterogenousStickyListAdapter.getItem", "unknown item at pos=" + pos);
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View cachedView, ViewGroup parent) {
        // locate section
        int adjustedPos = pos;
        // Each section builds its own row view, so one recycled view may reach sections with other
        // layouts; each section checks the view's tag before reusing it.
        for (SectionBase subarray : sections) {
            if (subarray.containsPosition(adjustedPos))
                return subarray.createView(adjustedPos, cachedView, parent);
            adjustedPos -= subarray.getCount();
        }
        // An empty TextView is returned so the list always gets a non-null view, even for a
        // position no section claims.
        TextView logger = new TextView(parent.getContext());
        Logger.getLogger().warn(7, "HeterogenousStickyListAdapter.getView", "unhandled pos=" + pos);
        return logger;
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView list, View header, int itemPosition, long headerId, boolean currentlySticky) {
        // Header clicks only work with the expandable list type; any other list fails this cast.
        ExpandableStickyListHeadersListView list_ = (ExpandableStickyListHeadersListView) list;
        // The list's own header state decides the toggle, and the section's flag is then set to
        // match.
        if (list_.isHeaderCollapsed(headerId)) {
            list_.expand(headerId);
            sections.get((int) headerId).expand();
        } else {
            list_.collapse(headerId);
            sections.get((int) headerId).collapse();
        }
        notifyDataSetChanged();
        // After expanding, scrolls to the section's first row. Example with counts 2 and 4:
        // clicking header 1 sums only section 0, giving top 2.
        if (sections.get((int) headerId).isExpanded()) {
            int top = 0;
            for (int i = 0; i < headerId; i++) top += sections.get(i).getCount();
            // For the first section top is 0; if the list holds more than one row it scrolls to 1
            // instead.
            if(top==0 && list.getAdapter().getCount()>1) top = 1;
            list.setSelection(top);
        }
    }

    public void replaceSection(int idx, SectionBase newCont) {
        // The old count is removed before the swap so totalCount stays the sum of current counts.
        // Example: total 10, old count 3, new count 5 gives 12.
        totalCount -= sections.get(idx).getCount();
        // The new section takes over the old one's expanded state so the header does not flip when
        // content is replaced.
        if (sections.get(idx).isExpanded()) newCont.expand();
        else newCont.collapse();
        sections.set(idx, newCont);
        totalCount += sections.get(idx).getCount();
        notifyDataSetChanged();
    }

    /**
     * Base for one section: it holds a title, a local row count and an expanded flag, and
     * subclasses supply getItem and createView for local positions 0 to count-1.
     */
    public static abstract class SectionBase {
        protected String title = null;
        /**
         * Starts collapsed; only expand and collapse change it.
         */
        private Boolean expanded = false;
        protected int count = 0;
        /**
         * Decides whether the header shows its visual cue; fixed at construction.
         */
        public final boolean visualCue;

        public SectionBase(boolean visualCue) {
            this.visualCue = visualCue;
        }

        public abstract Object getItem(int pos);

        public abstract View createView(int pos, View cachedView, ViewGroup parent);

        /**
         * Local range check: true for 0 <= pos < count, so an empty section never claims a
         * position.
         */
        public Boolean containsPosition(int pos) {
            return (pos >= 0 && pos < count);
        }

        public Boolean isExpanded() {
            return expanded;
        }

        public void collapse() {
            expanded = false;
        }

        public void expand() {
            expanded = true;
        }

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        /**
         * Default of 0 means no header icon.
         */
        public int getIconRes() {
            return 0;
        }
    }

    /**
     * Section for DienstDetailAdapter's sticky ListView.
     *
     * Contains a list of two-text elements.
     */
    public static abstract class ZweigeteilterSection extends SectionBase {
        /**
         * May be null, in which case count stays 0 and no row is asked for.
         */
        private final LabeledValues[] items;

        public ZweigeteilterSection(String title, LabeledValues[] items) {
            super(false);
            this.title = title;
            this.items = items;
            // A null array leaves the section empty instead of failing on items.length.
            if (items == null) return;
            count = items.length;
        }

        @Override
        public Object getItem(int pos) {
            return items[pos];
        }

        /**
         * Shared binding for label, value and detail rows; subclasses pass the layout, which lets
         * one section type switch between layouts.
         */
        public View bindView(int pos, View cachedView, ViewGroup parent, int layoutId) {
            final LabeledValues o = (LabeledValues) getItem(pos);
            ZweigeteilterTitelMitHinweisHolder holder = null;
            if (cachedView != null && cachedView.getTag() instanceof ZweigeteilterTitelMitHinweisHolder) {
                holder = (ZweigeteilterTitelMitHinweisHolder) cachedView.getTag();
                // A recycled view built for the other layout is thrown away, since the holder's
                // views would not match the requested layout.
                if (holder.layoutRes != layoutId) holder = null;
            }
            if (holder == null) {
                cachedView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                holder = new ZweigeteilterTitelMitHinweisHolder(cachedView, layoutId);
                cachedView.setTag(holder);
            }
            holder.textLinksOben.setText(o.label);
            holder.textRechtsOben.setText(o.value);
            // Requires detail to be non-null; an empty detail hides both the hint title and the
            // hint text.
            if (o.detail.isEmpty()) {
                holder.titelHinweise.setVisibility(View.GONE);
                holder.textHinweise.setVisibility(View.GONE);
            } else {
                holder.titelHinweise.setVisibility(View.VISIBLE);
                holder.textHinweise.setText(o.detail);
                holder.textHinweise.setVisibility(View.VISIBLE);
            }

            // Resets visibility and dark gray color on every bind, because a recycled view may
            // still carry the gray style set below; layouts where the holder has no titelLinksOben
            // are left unchanged.
            if (holder.titelLinksOben != null) {
                holder.titelLinksOben.setVisibility(View.VISIBLE);
                holder.textLinksOben.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.gray_dark));
            }
            // Rows whose label equals the key-not-at-station string get their left title hidden
            // and their text grayed.
            if (o.label.equals(parent.getContext().getString(R.string.meindienst_schlüssel_nicht_auf_station))) {
                if (holder.titelLinksOben != null) {
                    holder.titelLinksOben.setVisibility(View.GONE);
                    holder.textLinksOben.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.light_gray));
                }
            }
            return cachedView;
        }
    }

    public static class LabelPairSection extends SectionBase {
        public enum HinweisKind {ANFAHRT, KUNDE_NOTIZ, TÄTIGKEIT_NOTIZ}

        /**
         * Must be non-null; the constructor reads its length.
         */
        private LabelPair[] items;

        public LabelPairSection(String headerLabel, LabelPair[] items, HinweisKind kind) {
            super(false);
            title = headerLabel;
            this.items = items;
            count = items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public View createView(int pos, View cachedView, ViewGroup parent) {
            ListItemPlanungsaenderungHolder holder;
            if (cachedView != null && cachedView.getTag() instanceof ListItemPlanungsaenderungHolder) {
                holder = (ListItemPlanungsaenderungHolder) cachedView.getTag();
            } else {
                cachedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_planungsaenderung, parent, false);
                holder = new ListItemPlanungsaenderungHolder(cachedView);
                cachedView.setTag(holder);
            }
            // Reuses the planning-change row layout: key goes in the time slot, value in the text,
            // and the cue is always hidden.
            holder.timeLabel.setText(items[pos].key);
            holder.text.setText(items[pos].value);
            holder.visualCue.setVisibility(View.GONE);
            return cachedView;
        }
    }

    public static class NotizSection extends SectionBase {
        /**
         * Maps each note's getKid() id to a display name; an id missing from the map yields null
         * from HashMap.get.
         */
        private final HashMap<BackendId, String> namesById;
        private final Notiz[] items;

        public NotizSection(String headerLabel, HashMap<BackendId, String> namesById, List<Notiz> notizen) {
            super(false);
            title = headerLabel;
            // Count and array both come from the list at construction, so later changes to the
            // list are not shown.
            this.count = notizen.size();
            this.namesById = namesById;
            this.items = notizen.toArray(new Notiz[0]);
        }

        public Object getItem(int pos) {
            return items[pos];
        }

        //Overriden Methods
        public View createView(int position, View convertView, ViewGroup parent) {
            final MeinDienstPflegeberichtHolder holder;

            if (convertView != null && convertView.getTag() instanceof MeinDienstPflegeberichtHolder) {
                holder = (MeinDienstPflegeberichtHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mein_dienst_pflegeberichte, parent, false);
                holder = new MeinDienstPflegeberichtHolder(convertView);
                convertView.setTag(holder);
            }
            //Holt einen Notiz Eintrag aus der Liste anhand der Position
            Notiz entry = items[position];
            // The name is looked up per row from the note's getKid() id.
            holder.bindNote(entry, namesById.get(entry.getKid()));
            return convertView;
        }

    }

    /**
     * Section to show the Kundengeburtstag
     */
    public static class KundengeburtstagSection extends ZweigeteilterSection {
        public KundengeburtstagSection(String title, LabeledValues[] items) {
            super(title, items);
        }

        @Override
        public View createView(int pos, View cachedView, ViewGroup parent) {
            // Birthday rows use their own holder and layout instead of bindView.
            final LabeledValues o = (LabeledValues) getItem(pos);
            KundengeburtstagHolder holder = null;
            if (cachedView != null && cachedView.getTag() instanceof KundengeburtstagHolder) {
                holder = (KundengeburtstagHolder) cachedView.getTag();
            } else {
                cachedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_kundengeburtstag, parent, false);
                holder = new KundengeburtstagHolder(cachedView);
                cachedView.setTag(holder);
            }
            holder.textLinksOben.setText(o.label);
            holder.textRechtsOben.setText(o.value);
            if (o.detail.isEmpty()) {
                holder.titel.setVisibility(View.GONE);
            } else {
                holder.titel.setVisibility(View.VISIBLE);
                holder.titel.setText(o.detail);
            }
            // The divider follows the same rule as the title: hidden when detail is empty.
            holder.trennstrich.setVisibility(o.detail.isEmpty() ? View.GONE : View.VISIBLE);
            return cachedView;
        }
    }

    public static class SchluesselinfoSection extends ZweigeteilterSection {

        /**
         * Chooses between the two key-info layouts; the two-argument constructor uses the standard
         * one.
         */
        private final boolean alternative;

        public SchluesselinfoSection(String title, LabeledValues[] items) {
            super(title, items);
            alternative = false;
        }

        public SchluesselinfoSection(String title, LabeledValues[] items, boolean alternative) {
            super(title, items);
            this.alternative = alternative;
        }

        @Override
        public View createView(int pos, View cachedView, ViewGroup parent) {
            // The layout is chosen per call, and bindView drops recycled views built for the other
            // one.
            return bindView(pos, cachedView, parent, alternative ? R.layout.list_item_schluesselinfo_alternative : R.layout.list_item_schluesselinfo);
        }
    }

    public static class ZweigeteilterTitelSection extends ZweigeteilterSection {

        /**
         * Chooses between the two split-title layouts; the two-argument constructor uses the
         * standard one.
         */
        private final boolean alternative;

        public ZweigeteilterTitelSection(String title, LabeledValues[] items) {
            super(title, items);
            alternative = false;
        }

        public ZweigeteilterTitelSection(String title, LabeledValues[] items, boolean alternative) {
            super(title, items);
            this.alternative = alternative;
        }

        @Override
        public View createView(int pos, View cachedView, ViewGroup parent) {
            // Same layout choice as the key-info section, with split-title-with-hint layouts.
            return bindView(pos, cachedView, parent, alternative ? R.layout.list_item_zweigeteilter_titel_hinweis_alternative : R.layout.list_item_zweigeteilter_titel_hinweis);
        }
    }

    /**
     * Section to show the Entries of the VErlaufbeiRegulärenTätigkeiten'
     */
    public static class VerlaufSection extends SectionBase {
        private LogEntries[] groups;
        /**
         * Parallel lookup arrays mapping each flat row to its group index and to its entry index
         * within that group.
         */
        private int[] sectionIndex, rowIndex;

        public VerlaufSection(String title, LogEntries[] entries, boolean expand) {
            // The expand argument is passed on as the header's visualCue flag; the expanded state
            // still starts false.
            super(expand);
            this.title = title;
            this.count = 0;
            if (entries == null) return;
            // The total row count is the sum of all group entry counts; null entries leave count 0
            // and both index arrays null.
            for (int i = 0; i < entries.length; i++) count += entries[i].getEntryCount();
            sectionIndex = new int[count];
            rowIndex = new int[count];
            // Fills the maps in order. Example: groups of 2 and 1 entries give sectionIndex 0,0,1
            // and rowIndex 0,1,0.
            for (int i = 0, k = 0; i < entries.length; i++) {
                for (int j = 0; j < entries[i].getEntryCount(); j++) {
                    sectionIndex[k] = i;
                    rowIndex[k] = j;
                    k++;
                }
            }
            groups = entries;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the whole group that owns the row, not the single entry.
            return groups[sectionIndex[pos]];
        }

        public View createView(int pos, View cachedView, ViewGroup parent) {
            VerlaufBeiKundeHolder holder = null;
            if (cachedView != null && cachedView.getTag() instanceof VerlaufBeiKundeHolder) {
                holder = (VerlaufBeiKundeHolder) cachedView.getTag();
            } else {
                cachedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_verlauf_bei_kunde, parent, false);
                holder = new VerlaufBeiKundeHolder(cachedView);
                cachedView.setTag(holder);
                // The duration area is hidden only when the view is first inflated; reused views
                // keep whatever state bind left them in.
                holder.dauerContainer.setVisibility(View.GONE);
            }
            LogEntries head = (LogEntries) getItem(pos);
            // The entry is picked from the group by the row's index within that group.
            LogEntries.LogEntry entry = head.entries[rowIndex[pos]];
            holder.bind(parent.getContext(), head.title, entry);
            return cachedView;
        }
    }

    /**
     * Section to show the Entries of the TaetigkeitBadge
     */
    public static class TaetigkeitBadgeSection extends SectionBase {
        private final ActivityEntry[] items;

        public TaetigkeitBadgeSection(String title, ActivityEntry[] items) {
            super(false);
            this.title = title;
            this.items = items;
            // A null array gives an empty section.
            this.count = items != null ? items.length : 0;
        }

        public Object getItem(int pos) {
            return items[pos];
        }

        public View createView(int pos, View cachedView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            TaetigkeitsHolder holder = null;
            if (cachedView != null && cachedView.getTag() != null && cachedView.getTag() instanceof TaetigkeitsHolder) {
                holder = (TaetigkeitsHolder) cachedView.getTag();
            } else {
                cachedView = inflater.inflate(R.layout.list_item_mini_taetigkeit_badge, parent, false);
                holder = new TaetigkeitsHolder(cachedView);
                cachedView.setTag(holder);
            }

            ActivityEntry activityEntry = items[pos];
            // Details visibility is restored after every bind, including on reused views.
            holder.bind(parent.getContext(), activityEntry, false);
            holder.restoreDetailsVisibility();

            return cachedView;
        }
    }

    /**
     * Section to show list of changes to the Planung
     */
    public static class PlanungsaenderungSection extends SectionBase {
        private final Planungsaenderung[] items;
        /**
         * Optional text for an extra first row; null or empty means there is no such row.
         */
        private final String header;

        public PlanungsaenderungSection(String title, Planungsaenderung[] items) {
            this(title, items, null);
        }

        public PlanungsaenderungSection(String title, Planungsaenderung[] items, String header) {
            // The same non-empty header test decides both the header cue and whether an extra row
            // exists.
            super(header != null && !header.isEmpty());
            this.title = title;
            if (items != null)
                this.count = items.length;
            else
                this.count = 0;
            this.items = items;
            this.header = header;
            // The header row is counted on top of the items. Example: 3 items with a header give
            // count 4.
            if (hasHeader()) this.count++;
        }

        public Object getItem(int pos) {
            // With a header, row 0 is the header string and item rows shift by one, so pos 2
            // returns items[1].
            if (hasHeader()) {
                if (pos == 0) return header;
                else return items[pos - 1];
            } else return items[pos];
        }

        public View createView(int pos, View cachedView, ViewGroup parent) {
            ListItemPlanungsaenderungHolder holder;
            if (cachedView != null && cachedView.getTag() instanceof ListItemPlanungsaenderungHolder) {
                holder = (ListItemPlanungsaenderungHolder) cachedView.getTag();
            } else {
                cachedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_planungsaenderung, parent, false);
                holder = new ListItemPlanungsaenderungHolder(cachedView);
                cachedView.setTag(holder);
            }

            if (hasHeader() && pos == 0) {
                holder.timeLabel.setText(parent.getContext().getString(R.string.dienstbeenden_noch_offene_tätigkeiten));
                holder.text.setText(header);
                holder.visualCue.setVisibility(View.VISIBLE);
            } else {
                final Planungsaenderung o = (Planungsaenderung) getItem(pos);
                // Item rows show the change time formatted against the current time, then the
                // change text, with the cue hidden.
                String when = DateFormatter.formatTime(DateFormatter.now(), o.getTimestamp(), false);
                holder.timeLabel.setText(when);
                holder.text.setText(o.änderung());
                holder.visualCue.setVisibility(View.GONE);
            }

            return cachedView;
        }

        /**
         * Recomputed from the header field on each call; header is final, so the result never
         * changes.
         */
        boolean hasHeader() {
            return header != null && !header.isEmpty();
        }
    }
}
