/*
 * Routes item clicks on list_view to onCarClicked, on top of the inherited bindings, and removes
 * that listener on unbind. The raw adapter position is passed through, so the header offset is
 * handled in onCarClicked.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment_ViewBinding
        extends AbstractFahrtenbuchFahrzeugwahlFragment_ViewBinding {
    private FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment target;

    private View listView;

    public FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment_ViewBinding(
            final FahrtenbuchTageskilometerzaehlerFahrzeugwahlFragment target,
            final View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the layout lacks list_view; the description text appears in that message.
        view = Utils.findRequiredView(source, R.id.list_view, "method 'onCarClicked'");
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int position,
                                    final long id) {
                target.onCarClicked(position);
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;

        // The inherited bindings are released after this class's own.
        super.unbind();
    }
}
