/*
 * Keeps the elements of one list in three ordered lists: active, need and removed. It builds them
 * from stored entries or takes ready-made lists, then moves elements between them as they are
 * marked done, removed, restored or added. Every one of those changes ends by calling each
 * registered Listener. getDisplayElements flattens the lists, with headlines, an optional slider
 * and an optional button, into the sequence shown to the user. toListEntries and
 * toArtikelListEntries write the lists back as entries, and the static helpers turn stored entries
 * into Leistungen without building a model.
 */
package de.norlania.f3.fragments.factisliste;

import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement.ElementType;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.WawiBestelltyp;
import de.norlania.f3.models.cupboard.AbstractNorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UngroupedNorlaniaListModel {
    /**
     * Filled only through addListener and never emptied here, so a listener added twice is called
     * twice on each change.
     */
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * With the first constructor these are the caller's own list objects, so changes made here and
     * by the caller affect each other.
     */
    private final ArrayList<NorlaniaListeElement> activeElements;
    private final ArrayList<NorlaniaListeElement> needElements;
    private final ArrayList<NorlaniaListeElement> removedElements;

    public final boolean allowEdit;
    public final boolean readOnly;
    /**
     * Only read by isCompletable; while it is false the slider is never offered, whatever the
     * element states are.
     */
    private final boolean allDone;
    public final boolean showHeader;
    private final String headerTitle, summaryLabel;

    private final String needTitle, removedTitle;

    /**
     * Stays 0 until setTotal is called, and it is the starting value for getRemainingCount.
     */
    private int total;

    public final String label;
    public final int listId;
    /**
     * Unlike the other public fields it is not final, so callers may move the list after
     * construction.
     */
    public int position;

    /**
     * Only entries named "entfernt" whose element is a TimedElement of type ELEMENT_ENTFERNT
     * count. The count is not checked, so removed items with count 0 are still returned. Writing
     * the literal first keeps a null listName from throwing.
     */
    public static Leistungen toRemovedLeistungen(final NorlaniaListeEintrag tags[]) {
        final Leistungen leistungen = new Leistungen();
        for (int pos = 0; pos < tags.length; ++pos) {
            final NorlaniaListeEintrag tag = tags[pos];
            if (("entfernt").equals(tag.listName())) {
                final NorlaniaListeElement liste_element = tag.convertToNorlaniaListeElement();
                if (liste_element instanceof TimedElement) {
                    final TimedElement timed_element = (TimedElement) liste_element;
                    if (timed_element.getType().equals(ElementType.ELEMENT_ENTFERNT)) {
                        final Leistung leistung = new Leistung(timed_element.key,
                                timed_element.getName(),
                                timed_element.getCount(),
                                timed_element.highlighted);
                        leistungen.add(leistung);
                    }
                }
            }
        }
        return leistungen;
    }

    /**
     * Takes entries from both "aktiv" and "bedarf" whose TimedElement type reports isDone. Unlike
     * the other two helpers it skips counts of 0 or less, so a done item with count 0 is not
     * billed.
     */
    public static Leistungen toBilledLeistungen(final NorlaniaListeEintrag tags[]) {
        final Leistungen leistungen = new Leistungen();
        for (int pos = 0; pos < tags.length; ++pos) {
            final NorlaniaListeEintrag tag = tags[pos];
            if (("aktiv").equals(tag.listName()) || ("bedarf").equals(tag.listName())) {
                final NorlaniaListeElement liste_element = tag.convertToNorlaniaListeElement();
                if (liste_element instanceof TimedElement) {
                    final TimedElement timed_element = (TimedElement) liste_element;
                    if (timed_element.getType().isDone()) {
                        if (timed_element.getCount() > 0) {
                            final Leistung leistung = new Leistung(timed_element.key,
                                    timed_element.getName(),
                                    timed_element.getCount(),
                                    timed_element.highlighted);
                            leistungen.add(leistung);
                        }
                    }
                }
            }
        }
        return leistungen;
    }

    /**
     * Only "aktiv" entries of type ELEMENT_UNERLEDIGT_GEPLANT are returned. Planned items in
     * "bedarf" and items already done are left out.
     */
    public static Leistungen toPlannedLeistungen(final NorlaniaListeEintrag tags[]) {
        final Leistungen leistungen = new Leistungen();
        for (int pos = 0; pos < tags.length; ++pos) {
            final NorlaniaListeEintrag tag = tags[pos];
            if (("aktiv").equals(tag.listName())) {
                final NorlaniaListeElement liste_element = tag.convertToNorlaniaListeElement();
                if (liste_element instanceof TimedElement) {
                    final TimedElement timed_element = (TimedElement) liste_element;
                    if (timed_element.getType().equals(ElementType.ELEMENT_UNERLEDIGT_GEPLANT)) {
                        final Leistung leistung = new Leistung(timed_element.key,
                                timed_element.getName(),
                                timed_element.getCount(),
                                timed_element.highlighted);
                        leistungen.add(leistung);
                    }
                }
            }
        }
        return leistungen;
    }

    /**
     * Stores everything as given, without sorting or checking the lists. The title for the slider
     * arrives as summaryTitle and is kept as summaryLabel.
     */
    public UngroupedNorlaniaListModel(
            final String needTitle,
            final String removedTitle,
            final String headerTitle,
            final String summaryTitle,
            final ArrayList<NorlaniaListeElement> activeElements,
            final ArrayList<NorlaniaListeElement> needElements,
            final ArrayList<NorlaniaListeElement> removedElements,
            final boolean allowEdit,
            final boolean readOnly,
            final boolean allDone,
            final boolean showHeader,
            final String label,
            final int position,
            final int listId) {

        this.needTitle = needTitle;
        this.removedTitle = removedTitle;
        this.headerTitle = headerTitle;
        this.summaryLabel = summaryTitle;

        this.activeElements = activeElements;
        this.needElements = needElements;
        this.removedElements = removedElements;

        this.allowEdit = allowEdit;
        this.readOnly = readOnly;
        this.allDone = allDone;
        this.showHeader = showHeader;

        this.label = label;
        this.position = position;
        this.listId = listId;
    }


    /**
     * The caller's array is sorted in place, so its order has changed once this constructor
     * returns.
     */
    public UngroupedNorlaniaListModel(
            final String needTitle,
            final String removedTitle,
            final String headerTitle,
            final String summaryTitle,
            final AbstractNorlaniaListeEintrag tags[],
            final boolean allowEdit,
            final boolean readOnly,
            final boolean allDone,
            final boolean showHeader,
            final String label,
            final int position,
            final int listId) {

        this.needTitle = needTitle;
        this.removedTitle = removedTitle;
        this.headerTitle = headerTitle;
        this.summaryLabel = summaryTitle;
        this.listId = listId;

        // Einträge nach ihrer Listenposition sortieren

        Arrays.sort(tags, new Comparator<AbstractNorlaniaListeEintrag>() {
            // Compares instead of subtracting positions, so very large or negative positions
            // cannot overflow. Arrays.sort on objects is stable, so entries with equal positions
            // keep their input order.
            public int compare(final AbstractNorlaniaListeEintrag p1, final AbstractNorlaniaListeEintrag p2) {
                if (p1.listPosition() == p2.listPosition()) {
                    return 0;
                }
                return p1.listPosition() < p2.listPosition() ? -1 : 1;
            }
        });

        // Listenelemente auspacken

        removedElements = new ArrayList<NorlaniaListeElement>();
        needElements = new ArrayList<NorlaniaListeElement>();
        activeElements = new ArrayList<NorlaniaListeElement>();

        // Because sorting comes first, each list ends up in ascending listPosition order. Example:
        // aktiv@2, bedarf@0, aktiv@1 gives active [aktiv@1, aktiv@2] and need [bedarf@0].
        for (int pos = 0; pos < tags.length; ++pos) {
            final AbstractNorlaniaListeEintrag tag = tags[pos];
            final ArrayList<NorlaniaListeElement> list;
            if (("aktiv").equals(tag.listName())) {
                list = activeElements;
            } else if (("bedarf").equals(tag.listName())) {
                list = needElements;
            } else if (("entfernt").equals(tag.listName())) {
                list = removedElements;
            } else {
                // A missing or unknown list name is logged and the entry is dropped, so it is lost
                // when the model is written back.
                Logger.getLogger().warn(7, "NichtGruppierteNorlaniaListeModel",
                        "Unknown list " + ValueUtils.nullToEmpty(tag.listName()) + " (ignoring)");
                continue;
            }

            list.add(tag.convertToNorlaniaListeElement());
        }

        this.allowEdit = allowEdit;
        this.readOnly = readOnly;
        this.allDone = allDone;
        this.showHeader = showHeader;

        this.label = label;
        this.position = position;
    }


    /**
     * Listeners are called in the order they were added. A listener must not call addListener from
     * onChanged, since the for-each loop would then see the list change under it.
     */
    private void notifyListeners() {
        for (final Listener l : listeners) {
            l.onChanged();
        }
    }

    /**
     * Returns the live list, not a copy; changes by a caller bypass notifyListeners.
     */
    protected final ArrayList<NorlaniaListeElement> getActiveElements() {
        return activeElements;
    }

    // Slider nur, wenn alle aktiven Elemente unerledigt sind, mindestens eines davon geplant ist,
    // alle Bedarfselemente unerledigt und ungeplant sind und keine entfernten Elemente vorliegen

    protected boolean isCompletable() {

        // Besides the list checks, allDone must also be true. Example: active [GEPLANT,
        // UNGEPLANT], no need or removed elements, allDone true gives true. Active [UNGEPLANT]
        // alone gives false because nothing is planned. An empty active list always gives false.
        boolean result_activeElementsRelevant = false;
        boolean result_activeElementsAllProcessed = true;
        boolean result_needElementsAllProcessed = true;
        boolean result_removedElementsAllProcessed = true;

        for (NorlaniaListeElement element : activeElements) {
            if (element.getType() == ElementType.ELEMENT_UNERLEDIGT_GEPLANT) {
                result_activeElementsRelevant = true;
            }

            // The first active element that is neither open type ends the scan. The result is then
            // false anyway, so the relevance flag no longer matters.
            if ((element.getType() != ElementType.ELEMENT_UNERLEDIGT_GEPLANT)
                    && (element.getType() != ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT)) {
                result_activeElementsAllProcessed = false;

                break;
            }
        }

        for (NorlaniaListeElement element : needElements) {
            if (element.getType() != ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT) {
                result_needElementsAllProcessed = false;
                break;
            }
        }

        // Any removed element blocks completion, whatever its state.
        if (!removedElements.isEmpty()) {
            result_removedElementsAllProcessed = false;
        }


        return allDone && result_removedElementsAllProcessed && result_activeElementsAllProcessed && result_needElementsAllProcessed && result_activeElementsRelevant;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Subtracts getTime of every done element in the active and need lists; removed elements are
     * ignored. Example: total 60 with done active times 15 and 10 and a done need time of 5 gives
     * 30. Nothing stops the result from going below zero.
     */
    public int getRemainingCount() {
        int remaining_count = total;
        for (NorlaniaListeElement element : activeElements) {
            if (element.getType().isDone()) {
                remaining_count -= element.getTime();
            }
        }
        for (NorlaniaListeElement element : needElements) {
            if (element.getType().isDone()) {
                remaining_count -= element.getTime();
            }
        }
        return remaining_count;
    }

    public void markElementDone(final NorlaniaListeElement element) {
        Logger.getLogger().verbose(7, "NichtGruppierteNorlaniaListeModel.elementErledigt", "typ=" + element.getType());

        // The slider is built fresh by getDisplayElements and is not in any list. Swiping it marks
        // every active element done, need elements included in none of this, and the listeners are
        // notified once.
        if (element instanceof SliderElement) {
            for (NorlaniaListeElement aktivesElement : activeElements) {
                aktivesElement.markDone();
            }
        } else {
            element.markDone();
        }
        this.notifyListeners();
    }

    /**
     * Removing an element that is not in the removed list changes nothing. The element is appended
     * to the end of the active list, not put back at its old place.
     */
    public void restoreElement(final NorlaniaListeElement element) {
        removedElements.remove(element);
        element.markDone();
        // A restored element gets at least count 1: count 0 becomes 1, count 3 stays 3.
        if (element.getCount() < 1) {
            element.setCount(1);
        }
        activeElements.add(element);
        this.notifyListeners();
    }


    public void removeDoneElement(final NorlaniaListeElement element) {
        // Writes a log line at fatal level on every call, not only on failure.
        Logger.getLogger().fatal(7, "NichtGruppierteNorlaniaListeModel.erledigtesElementEntfernt", "<<called>>");

        // A need element stays in the need list and is only reopened. Only active elements are
        // taken out of their list.
        if (!needElements.contains(element)) {
            activeElements.remove(element);

            // A done but unplanned element is reopened and, having left the active list, sits in
            // no list at all. An element already of type ELEMENT_ENTFERNT also leaves the lists,
            // unchanged. Every other type goes to the removed list.
            if ((element.getType() == ElementType.ELEMENT_ERLEDIGT_UNGEPLANT) ||
                    (element.getType() == ElementType.ELEMENT_ENTFERNT)) {
                if (element.getType() != ElementType.ELEMENT_ENTFERNT) {
                    element.markOpen();
                }
            } else {
                element.markRemoved();
                removedElements.add(element);
            }
        } else {
            element.markOpen();
        }

        this.notifyListeners();
    }

    /**
     * Unlike removeDoneElement it does not check the need list; it only removes from the active
     * list. A done unplanned element is just dropped, and any other is marked removed and
     * appended.
     */
    public void removeElement(final NorlaniaListeElement element) {
        activeElements.remove(element);
        if (element.getType() != ElementType.ELEMENT_ERLEDIGT_UNGEPLANT) {
            element.markRemoved();
            removedElements.add(element);
        }
        this.notifyListeners();
    }

    /**
     * Appends without checking for duplicates, so the same element can appear twice.
     */
    public void addElement(final NorlaniaListeElement element) {
        activeElements.add(element);
        this.notifyListeners();
    }


    /**
     * Returns a new list on each call, but the elements are the model's own objects except the
     * slider, headlines and button, which are created anew. Example: two active elements, one need
     * element, completable and showHeader false gives [a1, a2, slider, headline, n1].
     */
    public Collection<? extends NorlaniaListeElement> getDisplayElements() {
        final ArrayList<NorlaniaListeElement> elements = new ArrayList<>();

        if (!activeElements.isEmpty()) {
            elements.addAll(activeElements);

            // The slider only appears directly under a non-empty active list.
            if (isCompletable()) {
                elements.add(new SliderElement(summaryLabel));
            }
        }
        if (!needElements.isEmpty()) {
            elements.add(new HeadlineElement(needTitle));
            elements.addAll(needElements);
        }

        // The button sits between the need section and the removed section and appears even when
        // both lists are empty.
        if (showHeader) {
            elements.add(new de.norlania.f3.fragments.factisliste.ButtonElement(headerTitle));
        }

        if (!removedElements.isEmpty()) {
            elements.add(new HeadlineElement(removedTitle));
            elements.addAll(removedElements);
        }
        return elements;
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * Writes the active, need and removed lists in that order, each with positions counted from 0.
     * The entry-array constructor sorts by position and then splits by list name, so the order
     * within each list survives a round trip.
     */
    public NorlaniaListeEintrag[] toListEntries(final TaetigkeitsId taetigkeit_id) {
        final List<NorlaniaListeEintrag> eintraege = new LinkedList<NorlaniaListeEintrag>();
        for (int pos = 0; pos < activeElements.size(); ++pos) {
            final NorlaniaListeElement element = activeElements.get(pos);

            final NorlaniaListeEintrag eintrag;

            // The cast picks the matching NorlaniaListeEintrag constructor overload for each
            // element kind.
            if (element instanceof TimedElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "aktiv",
                        pos,
                        (TimedElement) element);
            } else if (element instanceof ButtonElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "aktiv",
                        pos,
                        (ButtonElement) element);
            } else if (element instanceof SliderElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "aktiv",
                        pos,
                        (SliderElement) element);
            } else if (element instanceof PlannedTaskElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "aktiv",
                        pos,
                        (PlannedTaskElement) element);
            } else if (element instanceof HeadlineElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "aktiv",
                        pos,
                        (HeadlineElement) element);
            } else {
                // After the assertion call the element is skipped and its index is not reused.
                // Example: active [timed, unknown, timed] is written with positions 0 and 2.
                Assertions.assertFalse(true, "NichtGruppierteNorlaniaListeModel: Unknown type in aktiv");
                continue;
            }
            eintraege.add(eintrag);
        }
        for (int pos = 0; pos < needElements.size(); ++pos) {
            final NorlaniaListeElement element = needElements.get(pos);
            final NorlaniaListeEintrag eintrag;
            if (element instanceof TimedElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "bedarf",
                        pos,
                        (TimedElement) element);
            } else if (element instanceof ButtonElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "bedarf",
                        pos,
                        (ButtonElement) element);
            } else if (element instanceof SliderElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "bedarf",
                        pos,
                        (SliderElement) element);
            } else if (element instanceof PlannedTaskElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "bedarf",
                        pos,
                        (PlannedTaskElement) element);
            } else if (element instanceof HeadlineElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "bedarf",
                        pos,
                        (HeadlineElement) element);
            } else {
                // Same handling as in the active list: the element is skipped and a gap stays in
                // the need positions.
                Assertions.assertFalse(true, "NichtGruppierteNorlaniaListeModel: Unknown type in bedarf");
                continue;
            }
            eintraege.add(eintrag);
        }
        for (int pos = 0; pos < removedElements.size(); ++pos) {
            final NorlaniaListeElement element = removedElements.get(pos);
            final NorlaniaListeEintrag eintrag;
            if (element instanceof TimedElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "entfernt",
                        pos,
                        (TimedElement) element);
            } else if (element instanceof ButtonElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "entfernt",
                        pos,
                        (ButtonElement) element);
            } else if (element instanceof SliderElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "entfernt",
                        pos,
                        (SliderElement) element);
            } else if (element instanceof PlannedTaskElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "entfernt",
                        pos,
                        (PlannedTaskElement) element);
            } else if (element instanceof HeadlineElement) {
                eintrag = new NorlaniaListeEintrag(
                        taetigkeit_id,
                        "entfernt",
                        pos,
                        (HeadlineElement) element);
            } else {
                // Same handling for removed elements: they are skipped, leaving a gap in the
                // positions.
                Assertions.assertFalse(true, "NichtGruppierteNorlaniaListeModel: Unknown type in entfernt");
                continue;
            }
            eintraege.add(eintrag);
        }
        // Passing an array of exactly the right size lets toArray fill it instead of allocating
        // another.
        return eintraege.toArray(new NorlaniaListeEintrag[eintraege.size()]);
    }

    /**
     * Only TimedElements of the active list are written. Their position is the index in the whole
     * active list, so other kinds leave gaps. The cast to T is unchecked, so the caller's T must
     * match the built class or reading the result fails. The switch runs only when a TimedElement
     * exists, so a null wawi_bestelltyp only throws then.
     */
    public final <T extends AbstractNorlaniaListeEintrag> List<T> toArtikelListEntries(final TaetigkeitsId taetigkeit_id,
                                                                                     final WawiBestelltyp wawi_bestelltyp) {
        final List<T> artikel_eintraege = new LinkedList<T>();
        for (int pos = 0, len = getActiveElements().size(); pos < len; ++pos) {
            final NorlaniaListeElement element = getActiveElements().get(pos);
            if (element instanceof TimedElement) {
                final AbstractNorlaniaListeEintrag artikel_eintrag;
                // Both order types produce ArtikelListeEintragBestellung entries, while
                // WAWI_ABGABE produces ArtikelListeEintragAbgabe entries.
                switch (wawi_bestelltyp) {
                    case WAWI_BESTELLUNG:
                    case WAWI_LOGISTIKER_BESTELLUNG:
                        artikel_eintrag = new ArtikelListeEintragBestellung(taetigkeit_id, "aktiv", pos, (TimedElement) element);
                        break;
                    case WAWI_ABGABE:
                        artikel_eintrag = new ArtikelListeEintragAbgabe(taetigkeit_id, "aktiv", pos, (TimedElement) element);
                        break;
                    default:
                        // This continue moves on to the next element of the for loop, so for any
                        // other type no entries are produced at all.
                        continue;
                }
                artikel_eintraege.add((T) artikel_eintrag);
            }
        }
        return artikel_eintraege;
    }

    /**
     * onChanged carries no details, so a listener has to read the model again, for example through
     * getDisplayElements or getRemainingCount.
     */
    public interface Listener {
        void onChanged();
    }
}
