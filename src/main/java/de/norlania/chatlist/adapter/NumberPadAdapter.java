/*
 * Supplies the twelve keys of a number pad in the position order 1–9, cancel, 0, done, and builds
 * a view for each key. Each key is a Choice whose kind picks both the row layout and the view
 * type, so the list only hands back a recycled view for a key of the same kind. Tapping a digit
 * key appends that digit to the display text view passed to the constructor.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ui.Choice;
import de.norlania.lib.view.CircularProgressIndicator;

/**
 * Manages the GridView for the Number Pad
 */

public class NumberPadAdapter extends ArrayAdapter<Choice> {
    /**
     * Text view that the digit keys write into; this adapter only appends to its text.
     */
    private TextView display;

    // =====================================================================
    //
    //                              I N S T A N C E
    //
    // =====================================================================

    private LayoutInflater inflater;


    /**
     * Passes 0 as the row layout resource because getView inflates its own layout for each kind.
     * The items are added here, so the adapter is full as soon as it is built.
     */
    public NumberPadAdapter(Context context, TextView display) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.display = display;
        addNumberPadItems();
    }

    /**
     * The order of the add calls is the position order, so position 9 is cancel, 10 is the digit 0
     * and 11 is done.
     */
    private void addNumberPadItems() {
        add(new Choice(Choice.ChoiceKind.NUMBER, 1));
        add(new Choice(Choice.ChoiceKind.NUMBER, 2));
        add(new Choice(Choice.ChoiceKind.NUMBER, 3));
        add(new Choice(Choice.ChoiceKind.NUMBER, 4));
        add(new Choice(Choice.ChoiceKind.NUMBER, 5));
        add(new Choice(Choice.ChoiceKind.NUMBER, 6));
        add(new Choice(Choice.ChoiceKind.NUMBER, 7));
        add(new Choice(Choice.ChoiceKind.NUMBER, 8));
        add(new Choice(Choice.ChoiceKind.NUMBER, 9));
        add(new Choice(Choice.ChoiceKind.CANCEL));
        add(new Choice(Choice.ChoiceKind.NUMBER, 0));
        add(new Choice(Choice.ChoiceKind.DONE));
    }

    @Override
    public int getItemViewType(int position) {
        // An ordinal always lies below values().length, which is what getViewTypeCount returns, so
        // every type id is in the range the list expects.
        return getItem(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        final Choice choice = getItem(position);

        // A recycled view with no holder tag is discarded, and a fresh row is inflated below.
        if (rowView != null && rowView.getTag() != null) {
            holder = (ViewHolder) rowView.getTag();
        } else {
            holder = null;
            rowView = null;
        }

        if (holder == null) {
            int listItemLayout = 0;
            // Picks the layout for this key's kind; because the view type is also the kind, a
            // recycled view already has the right layout.
            switch (choice.getType()) {
                case NUMBER: {
                    listItemLayout = R.layout.grid_item_number_pad;
                    break;
                }
                case CANCEL: {
                    listItemLayout = R.layout.grid_item_number_pad_cancel;
                    break;
                }
                case DONE: {
                    listItemLayout = R.layout.grid_item_number_pad_done;
                    break;
                }
            }
            rowView = inflater.inflate(listItemLayout, parent, false);
            holder = new ViewHolder(rowView, position);
            // Storing the holder on the view lets the next recycle skip both inflation and the
            // view lookups.
            rowView.setTag(holder);
        }

        // Only digit keys get text and a listener. The listener is replaced on every call so that
        // it always captures the choice at this position, even when the view is recycled.
        if (choice.getType().equals(Choice.ChoiceKind.NUMBER)) {
            holder.number.setText(String.valueOf(choice.getNumber()));
            holder.number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Appends rather than replaces: a display showing "12" becomes "123" when key
                    // 3 is tapped.
                    String oldNumbers = display.getText().toString();
                    oldNumbers += String.valueOf(choice.getNumber());
                    display.setText(oldNumbers);
                }
            });
        }


        return rowView;
    }


    @Override
    public int getViewTypeCount() {
        // One view type per Choice kind, matching the ordinals returned by getItemViewType.
        return Choice.ChoiceKind.values().length;
    }

    /**
     * Holds a row's views; any field whose id is missing from the inflated layout stays null, and
     * getView reads only number, and only for digit rows.
     */
    public static class ViewHolder {

        @BindView(R.id.number)
        protected TextView number;
        @BindView(R.id.progress_indicator)
        public CircularProgressIndicator progressIndicator;
        @BindView(R.id.done_button_container)
        public LinearLayout done_button_container;

        @BindView(R.id.done_icon)
        public ImageView done_button_icon;

        protected ViewHolder(View view, int position) {
            ButterKnife.bind(this, view);
        }


    }

}
