/*
 * Fills and clears the view fields of a BildseiteVerlaufHolder. The constructor looks each id up
 * in the source view and writes the result into the target. unbind nulls those fields again so the
 * holder stops referencing the views. The two calls must happen in that order, and unbind may run
 * only once.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class BildseiteVerlaufHolder_ViewBinding implements Unbinder {
    private BildseiteVerlaufHolder target;

    public BildseiteVerlaufHolder_ViewBinding(BildseiteVerlaufHolder target, View source) {
        this.target = target;

        // Optional lookups: a missing id leaves the field null instead of throwing, while a view
        // of the wrong class still fails the type check.
        target.mContainer = Utils.findOptionalViewAsType(source, R.id.verlauf_item_container, "field 'mContainer'", RelativeLayout.class);
        target.mTime = Utils.findOptionalViewAsType(source, R.id.verlauf_item_titel, "field 'mTime'", TextView.class);
        target.mArrow = Utils.findOptionalViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
        target.mOpenAll = Utils.findOptionalViewAsType(source, R.id.open_all, "field 'mOpenAll'", Button.class);
        target.mCloseAll = Utils.findOptionalViewAsType(source, R.id.close_all, "field 'mCloseAll'", Button.class);
        target.mInsertPoint = Utils.findOptionalViewAsType(source, R.id.list_item_course_insert_point, "field 'mInsertPoint'", LinearLayout.class);
        // The field is a plain View, so no cast is needed; it is null when the id is absent.
        target.mSeparator = source.findViewById(R.id.verlauf_separator);
    }

    @Override
    public void unbind() {
        BildseiteVerlaufHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;
        target.mTime = null;
        target.mArrow = null;
        target.mOpenAll = null;
        target.mCloseAll = null;
        target.mInsertPoint = null;
        target.mSeparator = null;
    }
}
