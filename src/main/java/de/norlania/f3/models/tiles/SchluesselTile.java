/*
 * Tile for the key view. It always returns one content fragment configured for key content.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltSchluesselMedisFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SchluesselTile extends BaseTile {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Fixed serialVersionUID, as required by Serializable tiles.
     */
    private static final long serialVersionUID = -7937566814496274111L;

    public SchluesselTile(String title) {
        super(R.drawable.icon_desktop_schluessel, title);
        Intrinsics.checkNotNullParameter(title, "title");
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        Intrinsics.checkNotNullParameter(bildseiteActivity, "bildseiteActivity");
        // The content type selects keys in the shared key and medication fragment; the activity is
        // only null-checked.
        return CollectionsKt.listOf(BildseiteInhaltSchluesselMedisFragment.newInstance(BildseiteInhaltSchluesselMedisFragment.ContentType.SCHL\u00dcSSEL));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
