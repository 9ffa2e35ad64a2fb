/*
 * Binds and releases the views of a KundengeburtstagHolder. The constructor resolves each id in
 * the source view and assigns it to the target. unbind clears the target reference and every
 * field, and a second unbind throws IllegalStateException.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class KundengeburtstagHolder_ViewBinding implements Unbinder {
    private KundengeburtstagHolder target;

    public KundengeburtstagHolder_ViewBinding(KundengeburtstagHolder target, View source) {
        this.target = target;

        // Required lookups throw IllegalStateException naming the field when an id is missing. A
        // layout without one of these views therefore fails at bind time rather than later with a
        // null.
        target.textLinksOben = Utils.findRequiredViewAsType(source, R.id.text_links_oben, "field 'textLinksOben'", TextView.class);
        target.textRechtsOben = Utils.findRequiredViewAsType(source, R.id.text_rechts_oben, "field 'textRechtsOben'", TextView.class);
        target.trennstrich = Utils.findRequiredView(source, R.id.trennstrich, "field 'trennstrich'");
        target.titel = Utils.findRequiredViewAsType(source, R.id.titel, "field 'titel'", TextView.class);
    }

    @Override
    public void unbind() {
        KundengeburtstagHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLinksOben = null;
        target.textRechtsOben = null;
        target.trennstrich = null;
        target.titel = null;
    }
}
