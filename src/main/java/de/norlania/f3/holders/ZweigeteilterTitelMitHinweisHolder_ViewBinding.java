/*
 * Assigns the six view fields of a ZweigeteilterTitelMitHinweisHolder from a source view and nulls
 * them on unbind. Four views are required and fail when absent. titelLinksOben and mediplan are
 * optional and stay null if the layout lacks them, so code reading those two must check for null.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class ZweigeteilterTitelMitHinweisHolder_ViewBinding implements Unbinder {
    private ZweigeteilterTitelMitHinweisHolder holder;

    public ZweigeteilterTitelMitHinweisHolder_ViewBinding(ZweigeteilterTitelMitHinweisHolder holder, View source) {
        this.holder = holder;
        // Optional lookup: a layout without this id leaves the field null instead of failing.
        holder.titelLinksOben = Utils.findOptionalViewAsType(source, R.id.titel_links_oben, "field 'titelLinksOben'", TextView.class);
        holder.textLinksOben = Utils.findRequiredViewAsType(source, R.id.text_links_oben, "field 'textLinksOben'", TextView.class);
        holder.textRechtsOben = Utils.findRequiredViewAsType(source, R.id.text_rechts_oben, "field 'textRechtsOben'", TextView.class);
        holder.textHinweise = Utils.findRequiredViewAsType(source, R.id.text_hinweise, "field 'textHinweise'", TextView.class);
        holder.titelHinweise = Utils.findRequiredViewAsType(source, R.id.titel_hinweise, "field 'titelHinweise'", TextView.class);
        holder.mediplan = Utils.findOptionalViewAsType(source, R.id.mediplan, "field 'mediplan'", ImageView.class);
    }

    @Override
    public void unbind() {
        ZweigeteilterTitelMitHinweisHolder holder = this.holder;
        // A second unbind throws, because the first one already cleared the holder reference.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.titelLinksOben = null;
        holder.textLinksOben = null;
        holder.textRechtsOben = null;
        holder.textHinweise = null;
        holder.titelHinweise = null;
        holder.mediplan = null;
    }
}
