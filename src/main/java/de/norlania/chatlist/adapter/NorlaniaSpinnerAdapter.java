/*
 * Serves as a base for spinner adapters that show items of type T in a single text view, where
 * subclasses supply only bindItem to fill it. getView and getDropDownView are final, and both go
 * through createItemView, which differs only in the layout it inflates for the closed spinner and
 * for the dropdown list. The resource id passed to super is 0 because neither method relies on
 * ArrayAdapter's own inflation.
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

import de.norlania.f3.de.full.R;

import java.util.List;

abstract class NorlaniaSpinnerAdapter<T> extends ArrayAdapter<T> {
    NorlaniaSpinnerAdapter(Context _Context, List<T> _Items) {
        super(_Context, 0, _Items);
    }

    private View createItemView(int _Position, View _ConvertView, ViewGroup _Parent, int _LayoutId) {
        final T item = getItem(_Position);

        // Without an item nothing is bound, and the given view is returned as it is.
        if (item == null)
            return _ConvertView;


        final ViewHolder holder;

        if (null == _ConvertView) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            _ConvertView = inflater.inflate(_LayoutId, _Parent, false);
            holder = new ViewHolder(_ConvertView);
            _ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) _ConvertView.getTag();
        }

        bindItem(holder, item);

        return _ConvertView;
    }

    /**
     * Receives the holder of the row being shown, new or recycled, together with its non-null
     * item.
     */
    protected abstract void bindItem(ViewHolder holder, T item);

    @Override
    public final View getDropDownView(int _Position, View _ConvertView, ViewGroup _Parent) {
        // Uses the dropdown layout for rows in the open list.
        return createItemView(_Position, _ConvertView, _Parent, R.layout.spinner_dropdown_item_generic_title);
    }

    @Override
    public final View getView(int _Position, View _ConvertView, ViewGroup _Parent) {
        // Uses the plain layout for the collapsed spinner.
        return createItemView(_Position, _ConvertView, _Parent, R.layout.spinner_item_generic_title);
    }

    static class ViewHolder {
        @BindView(R.id.text)
        TextView m_text;

        ViewHolder(View _View) {
            ButterKnife.bind(this, _View);
        }
    }
}
