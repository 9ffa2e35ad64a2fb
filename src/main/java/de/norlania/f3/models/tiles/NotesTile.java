/*
 * Notes tile that ignores the hosting screen and always returns a list with one new
 * BildseiteBueroHinweiseFragment, which BaseTile places into the container.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteBueroHinweiseFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotesTile extends BaseTile {

    public static final Companion Companion = new Companion(null);
    /**
     * Explicit serialization id, because instances are written into fragment arguments as
     * Serializable providers.
     */
    private static final long serialVersionUID = -5457256733673573101L;

    public NotesTile(String title) {
        super(R.drawable.bildseite_kachel_hinweise, title);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        // Single-element list that BaseTile only reads; a new fragment is made on each call.
        return CollectionsKt.listOf(new BildseiteBueroHinweiseFragment());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
