/*
 * Adapts a list of Wirkstoff entries to rows showing a name, a strength and an icon. The caller's
 * list is handed to ArrayAdapter and also kept here, so removeItem and setItem change what the
 * adapter shows and then refresh it. The enabled flag greys out names and hides icons, but it only
 * applies when a row is next drawn.
 */
package app.medication;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.mediplan.models.dalretor.Wirkstoff;

import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;
import app.resources.ViewIds;

import java.util.List;

public final class WirkstoffAdapter extends ArrayAdapter<Wirkstoff> {
    private final List<Wirkstoff> items;
    private boolean enabled;

    public WirkstoffAdapter(Context context,List<Wirkstoff> items){
        super(context,R.layout.wirkstoff_item,items);
        // The same list object backs both the adapter and this field, which lets the edits below
        // reach the displayed data.
        this.items = items;
        enabled = true;
    }

    public final void removeItem(int index){
        // An index outside the list throws IndexOutOfBoundsException before any refresh happens.
        items.remove(index);
        notifyDataSetChanged();
    }

    public final void setItem(int index,Wirkstoff wirkstoff){
        this.items.set(index,wirkstoff);
        notifyDataSetChanged();
    }

    public final void setItemsEnabled(boolean value){
        // No refresh is triggered, so rows already shown keep their old state until they are
        // redrawn.
        enabled = value;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A recycled row is reused as it is; only a missing one is inflated.
        if(view == null)
            view = View.inflate(getContext(),R.layout.wirkstoff_item,null);

        Wirkstoff item = getItem(position);
        if(item != null) {
            // Equivalent entries show their name inserted into a format string resource instead of
            // the bare name.
            if(item.getIstÄquivalent())
                ((TextView)view.findViewById(ViewIds.name)).setText(String.format(getContext().getString(R.string.wirkstoff_äquivalent),item.getName()));
            else
                ((TextView)view.findViewById(ViewIds.name)).setText(item.getName());
            ((TextView)view.findViewById(ViewIds.name)).setEnabled(enabled);

            ((TextView)view.findViewById(ViewIds.staerke)).setText(item.getStärke());
            ImageView icon = view.findViewById(ViewIds.icon);
            // The icon is hidden while items are disabled.
            ViewUtilsKt.setVisible(icon,enabled);
        }

        return view;
    }
}
