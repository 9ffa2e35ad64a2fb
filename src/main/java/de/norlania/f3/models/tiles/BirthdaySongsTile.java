/*
 * Birthday-songs tile that ignores the hosting screen and always yields one new
 * GeburtstagsliederFragment, which BaseTile then places into the container.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.GeburtstagsliederFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BirthdaySongsTile extends BaseTile {

    public static final Companion Companion = new Companion(null);
    /**
     * Fixed serialization id, because tiles are written into fragment arguments as Serializable
     * providers.
     */
    private static final long serialVersionUID = -5538640438245795811L;

    public BirthdaySongsTile(String title) {
        super(R.drawable.bildseite_kachel_geburtstagslieder, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // A new fragment is created on every call, so no fragment instance is shared between
        // openings.
        return CollectionsKt.listOf(new GeburtstagsliederFragment());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
