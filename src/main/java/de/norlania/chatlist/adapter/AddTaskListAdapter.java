/*
 * Turns ListItem2 entries into list rows, picking each row's layout from the item's type and
 * reusing rows through a ViewHolder kept as the row's tag. getView checks which holder parts a
 * recycled row has before reusing it, then sets the title and the type-specific content. Customer
 * rows get an info icon that reports the customer to KundeInfoListener. Preview activity rows get
 * a checkbox whose user taps set the item's selected flag and notify SelectionListener. Whether a
 * row can be clicked follows the item's isSelectable.
 */
package de.norlania.chatlist.adapter;

import de.norlania.f3.de.full.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.holders.TaetigkeitsHolder;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.CustomerItem;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.ListItem2.ItemType;
import de.norlania.f3.models.ui.PreviewActivityItem;
import de.norlania.f3.models.ui.TaskIdBadgeItem;

public class AddTaskListAdapter extends ArrayAdapter<ListItem2> {
    protected static class ViewHolder {
        @BindView(R.id.title_label)
        protected TextView title;

        @BindView(R.id.divider_vertical)
        protected View dividerVertical;
        @BindView(R.id.kundeninfo)
        protected ImageView kundeninfo;

        @BindView(R.id.checkbox)
        CheckBox m_checkbox;

        /**
         * Created only for preview and badge items, so a non-null value marks a row that can show
         * activity content.
         */
        protected TaetigkeitsHolder taetigkeitHolder;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // Storing the holder as the tag lets getView recover it from recycled rows.
            view.setTag(this);
        }

        public void initTaetigkeitHolder(View view) {
            taetigkeitHolder = new TaetigkeitsHolder(view);
        }
    }

    public interface KundeInfoListener {
        void onKundeInfoClicked(Kunde pKunde);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private final boolean checkboxVisible;
    private KundeInfoListener kundeInfoListener;
    private SelectionListener selectionListener;

    public AddTaskListAdapter(Context context, boolean pCheckboxVisible) {
        super(context, 0);
        checkboxVisible = pCheckboxVisible;
    }

    /**
     * Returning false makes the list ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    private ListItem2.ItemType getItemKind(ListItem2 item) {
        return item.getType();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as view type, which keeps it within 0 to getViewTypeCount() - 1.
        ListItem2.ItemType item = getItemKind(getItem(position));
        return item.ordinal();
    }

    private void onCheckChanged(PreviewActivityItem item, CompoundButton compoundButton, boolean checked) {
        // Only presses by the user count: the setChecked call during binding also fires the
        // listener, and this check keeps that call from changing the selection or notifying.
        if (compoundButton.isPressed()) {
            item.selected = checked;
            if (selectionListener != null) selectionListener.onSelectionChanged();
        }
    }

    @Override
    public View getView(int position, View resultView, ViewGroup parent) {
        ViewHolder holder;
        final ListItem2 item = getItem(position);
        final ItemType itemType = getItemKind(item);
        // Row tags are ViewHolder instances because the ViewHolder constructor sets them; a holder
        // with a kundeninfo view came from a layout that has the info icon.
        final boolean isKundeViewHolder = resultView != null && resultView.getTag() != null && ((ViewHolder) resultView.getTag()).kundeninfo != null;
        final boolean isTaetigkeitViewHolder = resultView != null && resultView.getTag() != null && ((ViewHolder) resultView.getTag()).taetigkeitHolder != null;
        // A new row is inflated when nothing can be reused or the recycled holder lacks the part
        // the item needs. For example, a recycled customer row, whose taetigkeitHolder is null,
        // offered for a PreviewActivityItem is replaced.
        if (resultView == null || resultView.getTag() == null || (item instanceof CustomerItem && !isKundeViewHolder) || (item instanceof PreviewActivityItem && !isTaetigkeitViewHolder) || (item instanceof TaskIdBadgeItem && !isTaetigkeitViewHolder)) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            resultView = inflater.inflate(itemType.getLayoutRes(), parent, false);
            holder = new ViewHolder(resultView);
            if (item instanceof PreviewActivityItem || item instanceof TaskIdBadgeItem) {
                holder.initTaetigkeitHolder(resultView);
            }
        } else {
            holder = (ViewHolder) resultView.getTag();
        }
        holder.title.setText(item.getTitle());
        if (itemType == ItemType.KUNDE && item instanceof CustomerItem) {
            final CustomerItem customerItem = (CustomerItem) item;
            // Null or unknown customers show neither the info icon nor the divider.
            if (customerItem.customer == null || customerItem.customer.istUnbekannterKunde()) {
                holder.kundeninfo.setVisibility(View.GONE);
                holder.dividerVertical.setVisibility(View.GONE);
            } else {
                holder.kundeninfo.setVisibility(View.VISIBLE);
                holder.dividerVertical.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so it reports this row's current customer,
            // and kundeInfoListener is read at click time, so a listener set later still applies.
            holder.kundeninfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (kundeInfoListener != null) {
                        kundeInfoListener.onKundeInfoClicked(customerItem.customer);
                    }
                }
            });
        } else if (itemType == ItemType.TÄTIGKEIT_BADGE && holder.taetigkeitHolder != null) {
            if (item instanceof PreviewActivityItem) {
                holder.m_checkbox.setVisibility(checkboxVisible ? View.GONE : View.VISIBLE);
                PreviewActivityItem previewItem = (PreviewActivityItem) item;
                // Attached on every bind, so a tap updates the item this recycled row shows now.
                holder.m_checkbox.setOnCheckedChangeListener((button, checked) -> onCheckChanged(previewItem, button, checked));
                holder.m_checkbox.setChecked(previewItem.selected);
                VorschauTaetigkeit taetigkeitModel = previewItem.taetigkeit;
                holder.taetigkeitHolder.bindOpen(resultView.getContext(), taetigkeitModel.toTätigkeitBadge(-1));
            } else if (item instanceof TaskIdBadgeItem) {
                holder.taetigkeitHolder.bind(resultView.getContext(), ((TaskIdBadgeItem) item).entry, true);
            }
        }
        return resultView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ItemType constant, matching the ordinals returned by getItemViewType.
        return ItemType.values().length;
    }

    public void setKundeInfoListener(KundeInfoListener listener) {
        this.kundeInfoListener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem2 item = getItem(position);
        return item.isSelectable();
    }
}
