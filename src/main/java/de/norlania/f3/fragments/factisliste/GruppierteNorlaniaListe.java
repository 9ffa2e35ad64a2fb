/*
 * A list model that passes the active, upcoming and removed lists to its base with fixed settings,
 * and displays a given list of group elements instead of its own display elements.
 */
package de.norlania.f3.fragments.factisliste;

import java.util.ArrayList;

/** Liste, die die übergebenen Gruppenelemente anzeigt. */
public class GruppierteNorlaniaListe extends UngroupedNorlaniaListModel {
  private final ArrayList<TimedElement> gruppenElemente;

  public GruppierteNorlaniaListe(final ArrayList<TimedElement> gruppenElemente, ArrayList<NorlaniaListeElement> activeElements,
      ArrayList<NorlaniaListeElement> upcomingElements, ArrayList<NorlaniaListeElement> removedElements, boolean inTouren, int touren_id,
      int allesAufEinmal) {
    super(null, null, null, null, activeElements, upcomingElements, removedElements, true, inTouren, false, false, null,
        touren_id, allesAufEinmal);
    this.gruppenElemente = gruppenElemente;
  }

  @Override
  public void markElementDone(NorlaniaListeElement el) {
    // Unplanned open elements are added to the model before the base call marks them done.
    if (el.getType() == NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT) {
      addElement(el);
    }
    super.markElementDone(el);

  }

  @Override
  public ArrayList<? extends TimedElement> getDisplayElements() {
    return gruppenElemente;
  }
}
