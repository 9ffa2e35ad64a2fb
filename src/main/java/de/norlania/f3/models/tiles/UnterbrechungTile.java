/*
 * Tile that represents one interruption of an activity. Its background is highlighted while the
 * interruption is still open, it always reports itself as disabled, and it answers every open
 * request negatively. Opening it directly launches the interruption's task screen, but only from
 * an activity screen.
 */
package de.norlania.f3.models.tiles;

import android.content.Context;

import app.helpers.TaskFragments;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UnterbrechungTile extends Kachel {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Fixed at construction and returned unchanged as the title.
     */
    private final String title;
    private final Unterbrechung unterbrechung;

    @Override // de.norlania.f3.models.tiles.Kachel
    public boolean isEnabled() {
        // Constant false, whatever the interruption's state.
        return false;
    }

    public UnterbrechungTile(String title, Unterbrechung unterbrechung) {
        // Completed interruptions get the normal background; open ones get the highlighted
        // selector.
        super(R.drawable.bildseite_kachel_unterbrechung_beendet, unterbrechung.istErledigt() ? R.drawable.desktop_grid_item_bg_selector : R.drawable.desktop_grid_item_bg_selector_highlight);
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(unterbrechung, "unterbrechung");
        this.title = title;
        this.unterbrechung = unterbrechung;
    }

    @Override // de.norlania.f3.models.tiles.Kachel
    public String getTitle(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The context is not used; the stored title is returned as is.
        return this.title;
    }

    @Override // de.norlania.f3.models.tiles.Kachel
    public void open(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        // In any other activity, open does nothing.
        if (bildseiteActivity instanceof BildseiteTaetigkeitActivity) {
            TaetigkeitsId tid = this.unterbrechung.tätigkeit().tid;
            Intrinsics.checkNotNullExpressionValue(tid, "unterbrechung.t\u00e4tigkeit().tid");
            // The intent carries the interruption's own activity id, the interruption, and the id
            // of the activity currently shown.
            bildseiteActivity.startActivity(TaskFragments.createIntent(bildseiteActivity, tid, this.unterbrechung, ((BildseiteTaetigkeitActivity) bildseiteActivity).getTaetigkeitsId()));
        }
    }

    @Override // de.norlania.f3.models.tiles.Kachel
    public void requestOpen(BildseiteActivity bildseiteActivity, Kachel.Callback callback) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        Intrinsics.checkNotNullParameter(callback, "listener");
        // Answers synchronously with false on every call and never opens anything.
        callback.onResult(false);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
