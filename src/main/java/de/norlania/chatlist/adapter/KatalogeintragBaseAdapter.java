/*
 * Abstract ArrayAdapter base for catalogue entries whose rows bind text into the title_label view
 * of the given layout. Subclasses supply the entry list and the update logic. The adapter holds a
 * single optional no-argument change callback, which both it and its callers can read or replace.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Collection;
import java.util.List;

/**
 * ArrayAdapter für Katalogeinträge
 */
public abstract class KatalogeintragBaseAdapter extends ArrayAdapter<Katalogeintrag> {
    /**
     * Null until set; the abstract members decide when, if ever, it is invoked.
     */
    private Function0<Unit> changeListener;

    public KatalogeintragBaseAdapter(Context context, int layoutId) {
        // The text view id is fixed, so every subclass layout must contain title_label.
        super(context, layoutId, R.id.title_label);
    }

    public abstract List<Katalogeintrag> getEntries();

    public final Function0<Unit> getChangeListener() {
        return this.changeListener;
    }

    public final void setChangeListener(Function0<Unit> action) {
        this.changeListener = action;
    }

    public abstract void updateEntries(Collection<? extends Katalogeintrag> entries);
}
