/*
 * Fills the view fields of a VerlaufBeiKundeHolder from a layout and clears them again on unbind.
 * The constructor looks up each view by resource id inside the given source view and fails if one
 * is missing or has the wrong type. unbind nulls every field and may run only once per binding.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class VerlaufBeiKundeHolder_ViewBinding implements Unbinder {
    /**
     * Bound holder. unbind sets it to null, which is how a second unbind is detected.
     */
    private VerlaufBeiKundeHolder holder;

    public VerlaufBeiKundeHolder_ViewBinding(VerlaufBeiKundeHolder holder, View source) {
        this.holder = holder;
        // The description string names the field in the error raised when the view is absent. All
        // thirteen lookups here are required, so the layout must contain every id.
        holder.zeitstempel_und_kundenname = Utils.findRequiredViewAsType(source, R.id.zeitstempel_und_kundenname, "field 'zeitstempel_und_kundenname'", TextView.class);
        // visuellerHinweis is looked up as a plain View, so no type check is made for it.
        holder.visuellerHinweis = Utils.findRequiredView(source, R.id.visueller_hinweis, "field 'visuellerHinweis'");
        holder.dauerContainer = Utils.findRequiredViewAsType(source, R.id.dauer_container, "field 'dauerContainer'", ViewGroup.class);
        holder.dauerSollAngabe = Utils.findRequiredViewAsType(source, R.id.dauer_soll_angabe, "field 'dauerSollAngabe'", TextView.class);
        holder.dauerIstAngabe = Utils.findRequiredViewAsType(source, R.id.dauer_ist_angabe, "field 'dauerIstAngabe'", TextView.class);
        holder.wieGeplantContainer = Utils.findRequiredViewAsType(source, R.id.wie_geplant_container, "field 'wieGeplantContainer'", ViewGroup.class);
        holder.wieGeplant = Utils.findRequiredViewAsType(source, R.id.wie_geplant_text, "field 'wieGeplant'", TextView.class);
        holder.wieGeplantHeadline = Utils.findRequiredViewAsType(source, R.id.wie_geplant_headline, "field 'wieGeplantHeadline'", TextView.class);
        holder.andersAlsGeplantContainer = Utils.findRequiredViewAsType(source, R.id.anders_als_geplant_container, "field 'andersAlsGeplantContainer'", ViewGroup.class);
        holder.andersAlsGeplant = Utils.findRequiredViewAsType(source, R.id.anders_als_geplant_text, "field 'andersAlsGeplant'", TextView.class);
        holder.andersAlsGeplantHeadline = Utils.findRequiredViewAsType(source, R.id.anders_als_geplant_headline, "field 'andersAlsGeplantHeadline'", TextView.class);
        holder.begründungContainer = Utils.findRequiredViewAsType(source, R.id.begründung_container, "field 'begründungContainer'", ViewGroup.class);
        holder.begründung = Utils.findRequiredViewAsType(source, R.id.begründung_text, "field 'begründung'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the field be cleared first while the holder's views are still
        // reachable for nulling.
        VerlaufBeiKundeHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before nulling the views makes any later unbind throw instead of
        // touching the holder again.
        this.holder = null;

        // Dropping the view references releases the layout while the holder object itself may live
        // on.
        holder.zeitstempel_und_kundenname = null;
        holder.visuellerHinweis = null;
        holder.dauerContainer = null;
        holder.dauerSollAngabe = null;
        holder.dauerIstAngabe = null;
        holder.wieGeplantContainer = null;
        holder.wieGeplant = null;
        holder.wieGeplantHeadline = null;
        holder.andersAlsGeplantContainer = null;
        holder.andersAlsGeplant = null;
        holder.andersAlsGeplantHeadline = null;
        holder.begründungContainer = null;
        holder.begründung = null;
    }
}
