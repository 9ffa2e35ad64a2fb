/*
 * Backs a searchable, sectioned list whose rows are SearchResultItem objects, with each row's
 * layout and clickable child views chosen by its options element type. The caller gives the full
 * list to setItems and the section letters to setSections. The filter reads that full list and
 * replaces what the adapter shows, while setSections maps each shown header row to its letter for
 * fast scrolling. getView builds a RowTemplate for the row's type, reuses a recycled view only
 * when its ViewHolder has the same type, and wires each action view so a click reaches the item's
 * ItemActionListener.
 */
package de.norlania.chatlist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ListeMitSucheFragment;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchableListAdapter extends ArrayAdapter<SearchResultItem> implements SectionIndexer {

    /**
     * Unfiltered source list from setItems. The filter always starts from it, while the adapter's
     * own contents hold only the current result. It stays null until setItems runs.
     */
    private ArrayList<SearchResultItem> items;
    /**
     * Section letters in display order; sections[i] belongs to the i-th header row counted by
     * setSections.
     */
    private Character[] sections;
    /**
     * Maps a section letter to the adapter position of its header row; each setSections call
     * rebuilds it.
     */
    private final HashMap<Character, Integer> sectionPositions = new HashMap<>();

    private final Filter filter = new Filter() {
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            ArrayList<SearchResultItem> filteredList = new ArrayList<>();
            // An empty or null query returns every source item, header rows included.
            if (charSequence == null || charSequence.toString().isEmpty()) {
                filteredList.addAll(items);
            } else {
                String filterPattern = charSequence.toString().toLowerCase(Locale.getDefault());

                for (SearchResultItem item : items) {
                    boolean foundTitleResult = item.title.toLowerCase(Locale.getDefault()).contains(filterPattern);
                    boolean foundSubtitleResult = item.subtitle != null && item.subtitle.toLowerCase(Locale.getDefault()).contains(filterPattern);

                    // A match in either the title or the subtitle counts, compared
                    // case-insensitively in the default locale. Header and list-header rows are
                    // never kept, so a search result has no section headings. For example, the
                    // query "ab" keeps an item titled "Abend" but drops a header titled
                    // "Abteilung".
                    if ((foundTitleResult || foundSubtitleResult) && !item.options.isHeader() && !item.options.isListHeader()) {
                        // Skips items already in the result, as judged by equals.
                        if (!filteredList.contains(item)) {
                            filteredList.add(item);
                        }
                    }
                }
            }
            result.values = filteredList;
            result.count = filteredList.size();
            return result;
        }

        protected void publishResults(CharSequence charSequence, FilterResults results) {
            ArrayList<SearchResultItem> filteredList = new ArrayList<>();
            // Copies only SearchResultItem entries and logs anything else, so an unexpected result
            // type gives an empty list instead of a cast failure.
            if (results.values instanceof ArrayList) {
                ArrayList filteredObjects = (ArrayList) results.values;
                for (int i = 0; i < filteredObjects.size(); i++) {
                    Object item = filteredObjects.get(i);
                    if (item instanceof SearchResultItem) {
                        filteredList.add((SearchResultItem) item);
                    } else if (item != null) {
                        Logger.getLogger().info(14, "ListeMitSucheAdapter.publishResults", "Found list item with wrong type: " + item.getClass().getName());
                    } else {
                        Logger.getLogger().info(14, "ListeMitSucheAdapter.publishResults", "Found list item that is null");
                    }
                }
            } else if (results.values != null) {
                Logger.getLogger().info(14, "ListeMitSucheAdapter.publishResults", "Found list with wrong type: " + results.values.getClass().getName());
            } else {
                Logger.getLogger().info(14, "ListeMitSucheAdapter.publishResults", "Found list with values null");
            }

            // Replaces the shown contents with the result; items itself stays unchanged, so the
            // next query again filters the full list.
            clear();
            addAll(filteredList);
            notifyDataSetChanged();
        }
    };

    public SearchableListAdapter(Context context) {
        // Starts with no contents and no layout of its own; getView inflates a layout for each row
        // type.
        super(context, 0, 0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Makes the list ask isEnabled for each row, which is how header rows avoid being
        // clickable.
        return false;
    }

    public HashMap<Character, Integer> getSectionPositions() {
        return sectionPositions;
    }

    @SuppressLint("KotlinPropertyAccess")
    @Override
    public Character[] getSections() {
        return sections;
    }

    public void setItems(ArrayList<SearchResultItem> items) {
        this.items = items;
    }

    /**
     * Walks the getCount() rows currently shown, so it must run after the adapter's contents are
     * set. Header rows are paired in order with the letters. With sections [A, B] and headers at
     * positions 0 and 5, the map becomes {A=0, B=5}. A null list leaves no sections and an empty
     * map.
     */
    public void setSections(ArrayList<Character> sections) {
        if (sections != null) {
            this.sections = sections.toArray(new Character[sections.size()]);
        } else {
            this.sections = new Character[0];
        }

        sectionPositions.clear();
        if (this.sections.length > 0) {
            int sectionCount = 0;
            for (int i = 0; i < getCount(); i++) {
                int viewType = getItemViewType(i);
                // getItemViewType returns the ordinal of the row's element type, so indexing
                // values() recovers that type.
                if (ListeMitSucheFragment.ElementType.values()[viewType].isHeader()) {
                    sectionPositions.put(this.sections[sectionCount], i);
                    sectionCount++;
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // The element type's ordinal serves as the view type, so getViewTypeCount must cover every
        // constant.
        return getItem(position).options.ordinal();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every section index maps to position 0.
        if (sections == null || sections.length <= 0) {
            return 0;
        }

        // Out-of-range section indexes are clamped. With three sections, -1 gives the first
        // header's position and 7 gives the last header's position.
        if (section < 0) {
            return sectionPositions.get(sections[0]);
        } else if (section >= sections.length) {
            return sectionPositions.get(sections[sections.length - 1]);
        } else {
            return sectionPositions.get(sections[section]);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sections != null && sections.length > 0) {
            // Returns the last section whose header lies at or before position, so a header row
            // belongs to its own section. With {A=0, B=5}, position 4 gives 0 and position 5 gives 1.
            for (int i = sections.length - 1; i >= 0; i--) {
                if (position >= sectionPositions.get(sections[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResultItem currentItem = getItem(position);
        int correctViewType = getItemViewType(position);
        View view = convertView;
        ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder built for the same view type.
        // Otherwise the row is inflated from that type's template, because the layouts differ per
        // type.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder) || ((ViewHolder) view.getTag()).viewType != correctViewType) {
            ListeMitSucheFragment.ElementType type = ListeMitSucheFragment.ElementType.values()[correctViewType];
            RowTemplate template = new RowTemplate(type);
            view = LayoutInflater.from(getContext()).inflate(template.layoutResId, parent, false);
            holder = new ViewHolder(view, getItemViewType(position));
            // Actions are bound on both paths because the click listeners capture the current
            // item. A recycled view would otherwise report the item it showed last.
            holder.bindActions(view, currentItem);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.bindActions(view, currentItem);
        }

        holder.setTitle(currentItem.title);

        String subtitle;
        // INVISIBLE rather than GONE keeps the space the subtitle takes in the layout when an item
        // has no subtitle.
        if ((subtitle = currentItem.subtitle) != null && holder.subtitleView != null) {
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else if (holder.subtitleView != null) {
            holder.subtitleView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per element type constant, matching the ordinals from getItemViewType.
        return ListeMitSucheFragment.ElementType.values().length;
    }

    public boolean isEnabled(int position) {
        if (position < 0 || position >= getCount()) {
            return false;
        }

        SearchResultItem currentItem = getItem(position);
        // A null item counts as enabled.
        if (currentItem == null) {
            return true;
        }

        switch (currentItem.options) {
            case ÜBERSCHRIFT:
            case ÜBERSCHRIFT_UNSICHTBAR:
            case LISTENÜBERSCHRIFT:
            case LISTENÜBERSCHRIFT_KEINE_LINIE:
            case ANRUFEN_DIREKT:
            case ANRUFEN_DIREKT_UNTERTITEL:
            case KUNDENAKTE:
            case KUNDENAKTE_UNTERTITEL:
                // These rows are disabled as whole rows. The direct-call and customer-record types
                // still react through the child views that bindActions wires.
                return false;
            default:
                return true;
        }
    }

    /**
     * Receives a row action together with the item and its holder. The listener is read from the
     * item's filter field when a wired view is clicked.
     */
    public interface ItemActionListener<T> {

        void onItemAction(ListeMitSucheFragment.ActionType actionType, SearchResultItem<T> searchResultItem, ViewHolder viewHolder);
    }

    /**
     * Describes one element type's row: its layout, its title and subtitle view ids, and two
     * parallel arrays in which a click on viewIds[i] triggers actions[i]. Fields a type does not
     * set keep their defaults (0 or null), and a type without viewIds gets no click handling.
     */
    static class RowTemplate {

        final int layoutResId;
        @SuppressWarnings("WeakerAccess")
        private int titleViewId;
        @SuppressWarnings("WeakerAccess")
        private int subtitleViewId;
        @SuppressWarnings("WeakerAccess")
        private int[] viewIds;
        @SuppressWarnings("WeakerAccess")
        private ListeMitSucheFragment.ActionType[] actions;

        RowTemplate(ListeMitSucheFragment.ElementType type) {
            switch (type) {
                case ÜBERSCHRIFT:
                    this.layoutResId = R.layout.list_item_generic_headline;
                    this.titleViewId = R.id.title_label;
                    break;
                case ÜBERSCHRIFT_UNSICHTBAR:
                    this.layoutResId = R.layout.list_item_headline_invisible;
                    break;
                case LISTENÜBERSCHRIFT:
                    this.layoutResId = R.layout.list_item_generic_headline;
                    this.titleViewId = R.id.title_label;
                    break;
                case LISTENÜBERSCHRIFT_KEINE_LINIE:
                    this.layoutResId = R.layout.list_item_generic_headline_no_line;
                    this.titleViewId = R.id.title_label;
                    break;
                case KUNDENAKTE:
                    this.layoutResId = R.layout.list_item_generic_titel;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.KUNDENAKTE};
                    break;
                case KUNDENAKTE_UNTERTITEL:
                    this.layoutResId = R.layout.list_item_generic_titel_untertitel;
                    this.titleViewId = R.id.title_label;
                    this.subtitleViewId = R.id.subtitle_label;
                    viewIds = new int[]{R.id.list_item};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.KUNDENAKTE};
                    break;
                case ANRUFEN_DIREKT:
                    this.layoutResId = R.layout.list_item_generic_anrufen;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.anrufen};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.ANRUFEN};
                    break;
                case ANRUFEN_DIREKT_UNTERTITEL:
                    this.layoutResId = R.layout.list_item_generic_anrufen_untertitel;
                    this.titleViewId = R.id.title_label;
                    this.subtitleViewId = R.id.subtitle_label;
                    viewIds = new int[]{R.id.anrufen};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.ANRUFEN};
                    break;
                case ANRUFEN_SUBMENÜ:
                    this.layoutResId = R.layout.list_item_generic_titel;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.TELEFONIESUBMENÜ};
                    break;
                case ANRUFEN_SUBMENÜ_UNTERTITEL:
                    this.layoutResId = R.layout.list_item_generic_titel_untertitel;
                    this.titleViewId = R.id.title_label;
                    this.subtitleViewId = R.id.subtitle_label;
                    viewIds = new int[]{R.id.list_item};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.TELEFONIESUBMENÜ};
                    break;
                case DIENST_LADEN_UNTERTITEL:
                    this.layoutResId = R.layout.list_item_generic_titel_untertitel;
                    this.titleViewId = R.id.title_label;
                    this.subtitleViewId = R.id.subtitle_label;
                    viewIds = new int[]{R.id.list_item};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.DIENST_LADEN};
                    break;
                case SOFORT_BEGINNEN:
                    this.layoutResId = R.layout.list_item_generic_titel;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.SOFORT_BEGINNEN};
                    break;
                case PLANUNG_BEARBEITEN:
                    this.layoutResId = R.layout.list_item_generic_titel;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.PLANUNG_BEARBEITEN};
                    break;
                case NAVIGATION_HEADER:
                    this.layoutResId = R.layout.include_navigation_header;
                    this.titleViewId = R.id.navigationAppName;
                    break;
                case NAVIGATION:
                    this.layoutResId = R.layout.list_item_generic_navigation;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label, R.id.toggle_details_icon, R.id.close_details_icon};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.NAVIGATION_STARTEN, ListeMitSucheFragment.ActionType.DETAILS_TOGGLEN, ListeMitSucheFragment.ActionType.DETAILS_SCHLIESSEN};
                    break;
                case NAVIGATION_UNTERTITEL:
                    this.layoutResId = R.layout.list_item_generic_navigation_untertitel;
                    this.titleViewId = R.id.title_label;
                    this.subtitleViewId = R.id.subtitle_label;
                    viewIds = new int[]{R.id.list_item, R.id.toggle_details_icon, R.id.close_details_icon};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.NAVIGATION_STARTEN, ListeMitSucheFragment.ActionType.DETAILS_TOGGLEN, ListeMitSucheFragment.ActionType.DETAILS_SCHLIESSEN};
                    break;
                case ZEIT_FÜR_KUNDEN:
                    this.layoutResId = R.layout.list_item_generic_titel;
                    this.titleViewId = R.id.title_label;
                    viewIds = new int[]{R.id.title_label};
                    actions = new ListeMitSucheFragment.ActionType[]{ListeMitSucheFragment.ActionType.ZEIT_FÜR_KUNDEN};
                    break;
                default:
                    // Element types without a case here cannot be shown, because getView and
                    // ViewHolder both build a template for each row.
                    throw new IllegalArgumentException("'" + type + "' is not a valid type for list item template creation");
            }
        }
    }

    /**
     * Caches one row's title and subtitle views and tags itself on the row view, which is how
     * getView recognises a reusable view.
     */
    public static class ViewHolder {

        public final TextView subtitleView;
        private final TextView titleView;
        final int viewType;

        public ViewHolder(View sharedItemView, int viewType) {
            this.viewType = viewType;
            // The template is rebuilt from the view type instead of being stored, so the holder
            // looks up the same ids that getView inflated for that type.
            RowTemplate template = resolveTemplate();
            this.titleView = sharedItemView.findViewById(template.titleViewId);
            this.subtitleView = sharedItemView.findViewById(template.subtitleViewId);
            sharedItemView.setTag(this);
        }

        @NonNull
        private RowTemplate resolveTemplate() {
            ListeMitSucheFragment.ElementType type = ListeMitSucheFragment.ElementType.values()[viewType];
            return new RowTemplate(type);
        }

        private void onActionClicked(SearchResultItem resultItem, ListeMitSucheFragment.ActionType action, View v) {
            // Clicks on items without a listener are ignored. The clicked view is made unclickable
            // before dispatch, and bindActions makes it clickable again the next time the row is
            // bound.
            if (resultItem.filter != null) {
                v.setClickable(false);
                ItemActionListener<?> listener = resultItem.filter;
                //noinspection unchecked
                listener.onItemAction(action, resultItem, this);
            }
        }

        /**
         * Makes the title unclickable and colours it with the gray_2 colour resource.
         */
        final void grayOutTitle() {
            if (titleView != null) {
                titleView.setClickable(false);
                titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.gray_2));
            }
        }

        @SuppressWarnings("unchecked")
        void bindActions(View sharedItemView, SearchResultItem searchResultItem) {
            RowTemplate template = resolveTemplate();
            // Have and handle actions if present
            if (template.viewIds != null) {
                for (int i = 0; i < template.viewIds.length; i++) {
                    // Expects actions to have the same length as viewIds. Each view's listener
                    // captures this row's item and its own action.
                    final ListeMitSucheFragment.ActionType action = template.actions[i];

                    View view = sharedItemView.findViewById(template.viewIds[i]);
                    // Re-enables clicks that onActionClicked may have switched off on an earlier
                    // binding.
                    view.setClickable(true);
                    view.setOnClickListener(v -> onActionClicked(searchResultItem, action, v));
                }
            }
        }

        public final void setTitle(String title) {
            // Rows whose layout has no title view are skipped.
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }
}
