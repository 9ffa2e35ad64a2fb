/*
 * Finishes one extra page load of notes for EreignisseFragment, which creates it in
 * loadAdditionalData and passes it to EntryService.loadNotes as the first callback. When invoked
 * as a Kotlin Function0, it delegates to run and returns Unit.
 */
package de.norlania.f3.fragments;

import android.widget.Button;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.lib.view.CircularProgressIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActionCallback extends Lambda<Unit> implements Function0<Unit> {
    final BildseiteActivity activity;
    final Button button;
    final CircularProgressIndicator indicator;
    final EreignisseFragment fragment;

    ActionCallback(BildseiteActivity bildseiteActivity, EreignisseFragment ereignisseFragment, CircularProgressIndicator circularProgressIndicator, Button button) {
        super(0);
        this.activity = bildseiteActivity;
        this.fragment = ereignisseFragment;
        this.indicator = circularProgressIndicator;
        this.button = button;
    }

    public final void run() {
        // The header is shown first because EreignisseFragment.canLoadMore returns true only while
        // the activity reports the header as visible.
        this.activity.setHeaderVisible(true);
        this.fragment.finishAdditionalLoad(this.indicator, this.button);
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }
}
