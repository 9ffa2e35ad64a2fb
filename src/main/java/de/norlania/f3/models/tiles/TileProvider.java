/*
 * Source of a tile's fragments for a screen; it is Serializable so providers fit into fragment
 * arguments, and it is unrestricted by default.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.BildseiteActivity;

import java.io.Serializable;
import java.util.List;

public interface TileProvider extends Serializable {

	List<Fragment> createFragments(BildseiteActivity bildseiteActivity);
	default boolean isRestricted() {
		return false;
	}

}
