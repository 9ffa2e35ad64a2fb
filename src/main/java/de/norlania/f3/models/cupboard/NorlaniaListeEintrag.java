/*
 * Stores one list row in a flat form for persistence and rebuilds the matching element object from
 * it. Each constructor takes one element kind, fills the common and abstract members, and records
 * a class code in m_class. convertToNorlaniaListeElement switches on that code to create a new
 * element. Only the planned-task constructor fills the three orgazeit fields, and only the timed
 * constructor adds the Leistung/Wawi members.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.fragments.factisliste.ButtonElement;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.HeadlineElement;
import de.norlania.f3.fragments.factisliste.PlannedTaskElement;
import de.norlania.f3.fragments.factisliste.SliderElement;
import de.norlania.f3.fragments.factisliste.TimedElement;

import app.util.Assertions;

public class NorlaniaListeEintrag extends AbstractNorlaniaListeEintrag {
    /**
     * Filled only by the PlannedTaskElement constructor and read only in case 1 of the conversion.
     */
    private int m_orgazeitElementNr;
    private String m_orgazeitElementNotiz;
    private int m_orgazeitElementZeitMinuten;

    public NorlaniaListeEintrag() {
    }

    /**
     * Each constructor stores a fixed m_class code that convertToNorlaniaListeElement maps back to
     * the element class. Codes must stay in step with that switch.
     */
    public NorlaniaListeEintrag(TaetigkeitsId id, String name, int klientId, ButtonElement element) {
        addCommonAttributes(id, name, klientId);
        addNorlaniaListeAbstractMembers(element);

        m_class = 2;
    }

    public NorlaniaListeEintrag(TaetigkeitsId id, String name, int klientId, TimedElement element) {
        addCommonAttributes(id, name, klientId);
        addNorlaniaListeAbstractMembers(element);
        // Only the timed variant stores these members. Case 0 of the conversion reads count,
        // planned count, minutes and info from them.
        addLeistungUndWawiAbstractMembers(element);

        m_class = 0;
    }

    public NorlaniaListeEintrag(TaetigkeitsId id, String name, int klientId, SliderElement element) {
        addCommonAttributes(id, name, klientId);
        addNorlaniaListeAbstractMembers(element);

        m_class = 4;
    }

    public NorlaniaListeEintrag(TaetigkeitsId id, String name, int klientId, PlannedTaskElement element) {
        addCommonAttributes(id, name, klientId);
        addNorlaniaListeAbstractMembers(element);

        m_class = 1;
        // The cast to int keeps only the low 32 bits of the element id.
        m_orgazeitElementNr = (int) element.getId();
        m_orgazeitElementNotiz = element.getInfo();
        m_orgazeitElementZeitMinuten = element.getTime();
    }

    public NorlaniaListeEintrag(TaetigkeitsId id, String name, int klientId, HeadlineElement element) {
        addCommonAttributes(id, name, klientId);
        addNorlaniaListeAbstractMembers(element);

        m_class = 3;
    }

    @Override
    public NorlaniaListeElement convertToNorlaniaListeElement() {
        // valueOf runs before the switch for every code. A stored type name matching no
        // ElementType constant throws IllegalArgumentException even for headline, button or slider
        // rows.
        final NorlaniaListeElement.ElementType elementType = NorlaniaListeElement.ElementType.valueOf(m_norlaniaListeElementTyp);

        // m_class: 0 = Timed, 1 = Planned, 2 = Button, 3 = Headline, 4 = Slider
        switch (m_class) {
            case 0:
                // The status text is always "Erbracht" when rebuilding. Any status the original
                // element had is not kept.
                return new TimedElement(elementType, m_elementId, m_name, m_elementAnzahl, m_elementAnzahlGeplant, m_elementZeitMinuten, m_elementInfo,"Erbracht", m_istDokumentationsinhalt);
            case 1:
                return new PlannedTaskElement(elementType, m_name, m_orgazeitElementNr, m_orgazeitElementNotiz, m_orgazeitElementZeitMinuten);
            case 3:
                return new HeadlineElement(m_name);
            case 2:
                return new ButtonElement(m_name);
            case 4:
                return new SliderElement( m_name);
            // An unknown code fails the assertion. If the assertion does not stop execution, the
            // method returns null.
            default:
                Assertions.assertFalse(true, "Cupboard.NorlaniaListeEintrag unknown type in conversion");
                return null;
        }
    }
}
