/*
 * Renders a list of status rows of three kinds: headlines, label/value pairs, and catalog entries
 * that can expand to show their labels and child items. getView reuses a recycled row only when
 * its tag holds the holder class for the current item's kind; otherwise it inflates that kind's
 * layout and creates a new holder. Catalog rows are filled by bindCatalogRow, which rebuilds the
 * nested views on every bind and shows or hides them from the entry's expanded flag. A click on a
 * catalog arrow is passed to the ArrowClickListener together with the row position.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.util.Pair;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.SystemStatusMehrInformationenFragment;
import de.norlania.f3.holders.BildseiteVerlaufHolder;
import de.norlania.f3.models.ui.ItemGroup;

/**
 *         Liste der Systemstatus-Informationen: Überschriften, Schlüssel/Wert-Paare und aufklappbare Katalogeinträge.<br/>
 */
public class SystemStatusInfoAdapter extends ArrayAdapter<SystemStatusMehrInformationenFragment.RowItem> implements View.OnClickListener {


    /**
     * Created from the adapter's context and used both for row layouts and for the nested views of
     * catalog entries.
     */
    private LayoutInflater inflater;
    /**
     * Receives arrow clicks: the adapter itself is set as the click listener on each arrow and
     * forwards the click here.
     */
    private ArrowClickListener listener;

    public SystemStatusInfoAdapter(Context context, ArrowClickListener listener) {
        super(context, 0);
        this.listener = listener;
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemStatusMehrInformationenFragment.RowItem item = getItem(position);

        View rowView = convertView;
        // ArrayAdapter reports a single view type by default, so the list may offer a row built
        // for another kind. Such a row is dropped; for example, a recycled headline row offered
        // for a PAIR item is set to null, and a pair row is inflated instead.
        if (rowView != null) {
            switch (item.kind) {
                case HEADLINE:
                    if (!(rowView.getTag() instanceof HeadlineHolder)) {
                        rowView = null;
                    }
                    break;
                case KATALOG:
                    if (!(rowView.getTag() instanceof BildseiteVerlaufHolder)) {
                        rowView = null;
                    }
                    break;
                case PAIR:
                    if (!(rowView.getTag() instanceof KeyValuePairHolder)) {
                        rowView = null;
                    }
                    break;
            }
        }
        // New row: the headline and pair holder constructors fill their texts themselves, so only
        // catalog rows need the extra bind below.
        if (rowView == null || rowView.getTag() == null) {
            Object holder = null;

            switch (item.kind) {
                case KATALOG: {
                    rowView = inflater.inflate(R.layout.list_item_bildseite_verlauf, parent, false);
                    holder = new BildseiteVerlaufHolder(rowView, item.katalog);
                    break;
                }
                case HEADLINE: {
                    rowView = inflater.inflate(R.layout.list_item_verlauf_gruppe, parent, false);
                    holder = new HeadlineHolder(rowView, item.headline);
                    break;
                }
                case PAIR:
                    rowView = inflater.inflate(R.layout.list_item_system_status_info, parent, false);
                    holder = new KeyValuePairHolder(rowView, item.pair);
                    break;
            }
            if (rowView != null) {
                if (holder instanceof BildseiteVerlaufHolder) {
                    bindCatalogRow(position, rowView, (BildseiteVerlaufHolder) holder, item);
                }
                // The tag set here is what the kind check above tests on the next recycle.
                rowView.setTag(holder);
            }
        } else {
            BildseiteVerlaufHolder holder = null;

            // Recycled row of the right kind: its holder is rebound because it still shows the
            // data of the item it was last built for.
            switch (item.kind) {
                case KATALOG:
                    holder = (BildseiteVerlaufHolder) rowView.getTag();
                    bindCatalogRow(position, rowView, holder, item);
                    break;
                case PAIR: {
                    KeyValuePairHolder pairHolder = (KeyValuePairHolder) rowView.getTag();
                    pairHolder.bind(item.pair);
                    break;
                }
                case HEADLINE: {
                    HeadlineHolder headlineHolder = (HeadlineHolder) rowView.getTag();
                    headlineHolder.setTitle(item.headline);
                    break;
                }

            }
        }
        return rowView;
    }

    private void bindCatalogRow(int position, View rowView, BildseiteVerlaufHolder holder, SystemStatusMehrInformationenFragment.RowItem item) {
        // The arrow carries its row position as its tag; onClick reads it back to tell the
        // listener which row was tapped.
        holder.mArrow.setTag(position);
        // Removes nested views from an earlier bind; without this, a recycled row would keep
        // stacking children.
        holder.mInsertPoint.removeAllViews();
        // The arrow and separator are shown only when the entry has labels. An entry that has
        // children but no labels gets no arrow, so its expanded state cannot be toggled from this
        // row.
        if (item.katalog.labels.size() > 0) {
            holder.mArrow.setOnClickListener(this);
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.mSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.mArrow.setOnClickListener(null);
            holder.mArrow.setVisibility(View.GONE);
            holder.mSeparator.setVisibility(View.GONE);
        }
        // The entry's own labels come first, then each child's title row followed by that child's
        // labels, all placed flat inside the insert point.
        for (String s : item.katalog.labels) {
            View inserted = inflater.inflate(R.layout.list_item_verlauf_info, holder.mInsertPoint, false);
            TextView kundenName = (TextView) inserted.findViewById(R.id.kunden_name);
            kundenName.setText(s);
            holder.mInsertPoint.addView(inserted);
        }
        for (ItemGroup.Item experte : item.katalog.children) {
            // A child's title row reuses the catalog row layout, but only its title text is
            // filled.
            View inserted = inflater.inflate(R.layout.list_item_bildseite_verlauf, holder.mInsertPoint, false);
            TextView experteTitle = (TextView) inserted.findViewById(R.id.verlauf_item_titel);
            experteTitle.setText(experte.name);
            holder.mInsertPoint.addView(inserted);

            for (String s : experte.labels) {
                View info = inflater.inflate(R.layout.list_item_verlauf_info, holder.mInsertPoint, false);
                TextView kundenName = (TextView) info.findViewById(R.id.kunden_name);
                kundenName.setText(s);
                holder.mInsertPoint.addView(info);
            }
        }
        // mTime shows the catalog entry's name as the heading of the row.
        holder.mTime.setText(item.katalog.name);

        // Runs last, so the nested views just added are shown or hidden according to the current
        // expanded flag.
        updateExpandState(holder, item.katalog);
    }

    /**
     * The expanded flag sets three things together. Expanded means the nested views are visible,
     * the arrow points up, and the up content description is used. Collapsed means the nested
     * views are GONE, the arrow points down, and the down description is used.
     */
    private void updateExpandState(BildseiteVerlaufHolder holder, ItemGroup.Item bildseite) {
        holder.mInsertPoint.setVisibility(bildseite.isExpanded() ? View.VISIBLE : View.GONE);
        holder.mArrow.setImageResource(bildseite.isExpanded() ? R.drawable.ic_expand_arrow_up : R.drawable.ic_expand_arrow_down);
        holder.mArrow.setContentDescription(getContext().getResources().getString(
                bildseite.isExpanded() ? R.string.list_item_verlauf_arrow_up_content_description : R.string.list_item_verlauf_arrow_down_content_description));
    }

    @Override
    public void onClick(View view) {
        // The tag is the position set by bindCatalogRow; the id switch means only the arrow view
        // is handled.
        Integer position = (Integer) view.getTag();
        switch (view.getId()) {
            case R.id.arrow:
                // Passes the arrow's parent view, not the arrow itself, together with the row
                // position.
                listener.onArrowClick((View) view.getParent(), position);
                break;
        }
    }

    /**
     * Callback for catalog arrows; the int is the adapter position the arrow was last bound to.
     */
    public interface ArrowClickListener {
        void onArrowClick(View view, int position);
    }

    /**
     * Holder for headline rows; setTitle is also called on recycled rows to show the new headline.
     */
    protected static class HeadlineHolder {

        public HeadlineHolder(View rowView, String headline) {
            ButterKnife.bind(this, rowView);
            setTitle(headline);
        }

        private void setTitle(String title) {
            titel.setText(title);
        }

        @BindView(R.id.gruppen_titel)
        protected TextView titel;
    }

    /**
     * Holder for pair rows: pair.first goes into the label and pair.second into the value.
     */
    protected static class KeyValuePairHolder {

        public KeyValuePairHolder(View rowView, Pair<String, String> pair) {
            ButterKnife.bind(this, rowView);
            bind(pair);
        }

        private void bind(Pair<String, String> pair) {
            info_label.setText(pair.first);
            info_value.setText(pair.second);
        }

        @BindView(R.id.system_status_info_label)
        protected TextView info_label;

        @BindView(R.id.system_status_info_value)
        protected TextView info_value;
    }
}
