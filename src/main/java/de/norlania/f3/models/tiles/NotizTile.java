/*
 * Tile that opens the handover-book details for one note. It keeps the note and passes only the
 * note's id to the details fragment.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.fragments.UebergabebuchDetailsFragment;
import de.norlania.f3.models.cupboard.Notiz;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NotizTile implements TileProvider {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Required and final; only its id is used, and only when fragments are created.
     */
    private final Notiz notiz;

    public NotizTile(Notiz notiz) {
        Intrinsics.checkNotNullParameter(notiz, "\u00fcbergabebuchEintrag");
        this.notiz = notiz;
    }

    @Override // de.norlania.f3.models.tiles.TileProvider
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        UebergabebuchDetailsFragment.Companion factory = UebergabebuchDetailsFragment.Companion;
        Long id = this.notiz.id();
        // Fails if the note has no id yet, so the note must already carry one before the tile is
        // opened.
        Intrinsics.checkNotNull(id);
        // A single details fragment keyed by the note id; the activity is only null-checked.
        return CollectionsKt.listOf(factory.newInstance(id.longValue()));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
