/*
 * List adapter for picking a risk-factor catalog entry: each row shows the entry's short name, and
 * the "other" sentinel entry shows its own fixed label instead. The row equal to the selected
 * entry gets a tinted background. Selection is only stored here, so it shows once the list redraws
 * rows.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;

import app.resources.ViewIds;

/**
 * Adapter für die Risikofaktortypauswahl
 */
public final class EreignisTypAdapter extends ArrayAdapter<Katalogeintrag> {

    /**
     * Exposes the shared sentinel entry to callers through getSonstigerEintrag.
     */
    public static final Factory Companion = new Factory();
    /**
     * Built in static initialisation from the NorlaniaApp application context, so the app instance
     * must exist before this class loads.
     */
    private final static Katalogeintrag SONSTIGER_EINTRAG = new Katalogeintrag(
            "SONSTIGER_FAKTOR", "",
            NorlaniaApp.getInstance().getApplicationContext().getString(R.string.allgemein_sonstiges),
            -1, "", "", "", "");

    /**
     * Only a stored value; setting it does not refresh the list.
     */
    private Katalogeintrag selected;

    public EreignisTypAdapter(Context context) {
        super(context, R.layout.list_item_generic_text, R.id.title_label);
    }

    public final Katalogeintrag getSelected() {
        return this.selected;
    }

    public final void setSelected(Katalogeintrag katalogeintrag) {
        this.selected = katalogeintrag;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent when no recycled view exists; otherwise the given view is
            // rebound.
            view = View.inflate(getContext(), R.layout.list_item_generic_text, null);
        }
        Katalogeintrag item = getItem(i);
        if (item != null) {
            ((TextView) view.findViewById(ViewIds.titleLabel)).setText(item.equals(SONSTIGER_EINTRAG) ? getContext().getString(R.string.fragment_risikofaktor_auswahl_sonstiger_risikofaktor) : item.kurzbezeichner);
            // The selected row gets a tint and all other rows have their background cleared, so a
            // recycled view does not keep an old highlight.
            view.setBackground(item.equals(getSelected()) ? ContextCompat.getDrawable(getContext(), R.color.tint_black_2_10_percent) : null);
        }
        return view;
    }

    public static final class Factory {
        private Factory() {
        }

        public final Katalogeintrag getSonstigerEintrag() {
            return SONSTIGER_EINTRAG;
        }
    }
}
