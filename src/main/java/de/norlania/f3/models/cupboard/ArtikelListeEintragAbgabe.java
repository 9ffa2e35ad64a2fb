/*
 * Persists a TimedElement of a delivery article list as a flat row and rebuilds a TimedElement
 * with the same values from it. The constructor fills the shared fields through the base class
 * helpers and keeps the element's note separately. Conversion back restores the element type from
 * its stored enum name.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.TimedElement;

import app.util.Assertions;

/**
 * Ein über Cupboard gespeicherter Eintrag einer Artikelliste für die Abgabe.
 */
public class ArtikelListeEintragAbgabe extends AbstractNorlaniaListeEintrag
{
    private String m_elementDoneActionButtonText;

    public ArtikelListeEintragAbgabe()
    {
    }

    public ArtikelListeEintragAbgabe(TaetigkeitsId tätigkeitsId, String listenName, int listenPosition, TimedElement timedElement)
    {
        addCommonAttributes(tätigkeitsId, listenName, listenPosition);
        addNorlaniaListeAbstractMembers(timedElement);
        addLeistungUndWawiAbstractMembers(timedElement);
        m_elementDoneActionButtonText = timedElement.note;
        // convertToNorlaniaListeElement asserts this exact marker, so rows with any other m_class
        // are rejected there.
        m_class = TYP_NORLANIA_LISTE_LEISTUNG_ELEMENT;
    }

    /**
     * Konvertiert diesen Eintrag in ein TimedElement für die NorlaniaListe.
     */
    @Override
    public TimedElement convertToNorlaniaListeElement()
    {
        // Enum.valueOf throws if the stored name is null or no longer matches an ElementType
        // constant.
        NorlaniaListeElement.ElementType gibNorlaniaListeElement = NorlaniaListeElement.ElementType.valueOf(m_norlaniaListeElementTyp);
        Assertions.assertEqualInt(TYP_NORLANIA_LISTE_LEISTUNG_ELEMENT, m_class, "Cupboard.ArtikelListeEintragAbgabe unknown type in conversion");
            return new TimedElement(gibNorlaniaListeElement, m_elementId, m_name, m_elementAnzahl, m_elementAnzahlGeplant, m_elementZeitMinuten, m_elementInfo, m_elementDoneActionButtonText, m_istDokumentationsinhalt);
    }
}
