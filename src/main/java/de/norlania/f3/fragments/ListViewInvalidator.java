/*
 * Wraps a ListView as a Kotlin no-argument function: each invoke calls invalidate on that list and
 * returns Unit, so the list redraws.
 */
package de.norlania.f3.fragments;

import android.widget.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ListViewInvalidator implements Function0 {

    final ListView listView;

    ListViewInvalidator(ListView listView) {
        this.listView = listView;
    }

    public final void invalidate() {
        listView.invalidate();
    }

    @Override public Object invoke() {
        invalidate();
        return Unit.INSTANCE;
    }
}
