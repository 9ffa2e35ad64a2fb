/*
 * Callbacks for editing or completing an element, an emptied list and a refresh.
 */
package de.norlania.f3.fragments.factisliste;

public interface NorlaniaListeListener {
    void onItemEdit(NorlaniaListeElement element);

    void onItemDone(NorlaniaListeElement element);

    void onListEmpty();

    void onRefresh();
}
