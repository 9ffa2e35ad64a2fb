/*
 * Stateless singleton that narrows TileType values in two steps. tilesForType keeps the values
 * whose Taetigkeit types contain the given type. filterTiles keeps those that are available for a
 * TileInfo. Both return new lists in the order they iterate.
 */
package de.norlania.f3.models.tiles;

import de.norlania.f3.models.TaetigkeitsTyp;

import java.util.ArrayList;
import java.util.List;

public final class TileFilter {

	public static final TileFilter INSTANCE = new TileFilter();

	private TileFilter() {
	}

	public final List<TileType> tilesForType(TaetigkeitsTyp taetigkeitsTyp) {
		TileType[] tiles = TileType.values();
		List<TileType> results = new ArrayList();
        for (TileType tile : tiles) {
            // A type that no tile lists yields an empty list.
            if (tile.getTaetigkeitsTypes().contains(taetigkeitsTyp)) {
                results.add(tile);
            }
        }
		return results;
	}

	public final List<TileType> filterTiles(List<? extends TileType> tiles, TileType.TileInfo tileInfo) {
		List<TileType> tileList = new ArrayList();
        for (TileType element : tiles) {
            if (element.isAvailable(tileInfo)) {
                tileList.add(element);
            }
        }
		return tileList;
	}
}
