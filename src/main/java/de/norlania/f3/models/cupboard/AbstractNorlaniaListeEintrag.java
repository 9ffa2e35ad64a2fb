package de.norlania.f3.models.cupboard;

import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.TimedElement;

import app.util.Assertions;

/**
 * Flattens a NorlaniaListeElement into plain fields for storage. Each subclass rebuilds the element
 * in convertToNorlaniaListeElement.
 */
public abstract class AbstractNorlaniaListeEintrag extends BaseFieldsIdTimestamp {
    // Klassenindikatoren, wie wurde die Klasse in Element konvertiert:
    protected static final int TYP_NORLANIA_LISTE_LEISTUNG_ELEMENT = 0;
    protected static final int TYP_NORLANIA_LISTE_ORGAZEIT_ELEMENT = 1;
    protected static final int TYP_NORLANIA_LISTE_LEISTUNG_HINZUFUEGEN_BUTTON = 2;
    protected static final int TYP_NORLANIA_LISTE_UEBERSCHRIFT_ALLGEMEIN = 3;
    protected static final int TYP_NORLANIA_LISTE_LEISTUNGEN_WIE_GEPLANT_BUTTON = 4;

    protected TaetigkeitsId m_tätigkeitsId;

    protected String m_listName;
    protected int m_listPosition;
    /**
     * Set by the subclass constructor. Conversion asserts this value to reject rows written as a
     * different element kind.
     */
    protected int m_class; // einer von den TYP_...

    protected String m_elementId;  // die folgenden Variablen werden aus "NorlaniaListeElement"
    protected String m_norlaniaListeElementTyp; // ". getType()"
    protected String m_name;
    protected int m_elementAnzahl;
    protected int m_elementAnzahlGeplant;
    protected int m_elementZeitMinuten;
    protected String m_elementInfo;
    protected boolean m_istDokumentationsinhalt;

    public AbstractNorlaniaListeEintrag() {
    }

    public abstract NorlaniaListeElement convertToNorlaniaListeElement(); // Subklassen müssen sich um die Konvertierung kümmern

    protected void addCommonAttributes(TaetigkeitsId tätigkeitsId, String listName, int listPosition) {
        Assertions.assertNotNull(tätigkeitsId, "tätigkeitsId == null");
        // listPosition must be 0 or greater. listName is not checked and may be null.
        Assertions.assertGreaterThan(listPosition, -1, "tätigkeitsId < 0");

        m_tätigkeitsId = tätigkeitsId;
        m_listName = listName;
        m_listPosition = listPosition;
    }

    protected void addNorlaniaListeAbstractMembers(NorlaniaListeElement norlaniaListeElement) {
        Assertions.assertNotNull(norlaniaListeElement, "element == null");
        // Stores the enum constant's name, which subclasses restore with ElementType.valueOf.
        // Renaming a constant makes existing rows fail conversion.
        m_norlaniaListeElementTyp = norlaniaListeElement.getType().name();
        m_name = norlaniaListeElement.getName();
    }

    /**
     * timedElement must not be null, because unlike addNorlaniaListeAbstractMembers there is no
     * assertion here. getCount goes to m_elementAnzahl and getMaxCount goes to
     * m_elementAnzahlGeplant.
     */
    protected void addLeistungUndWawiAbstractMembers(TimedElement timedElement) {
        m_elementId = timedElement.key;
        m_elementAnzahl = timedElement.getCount();
        m_elementAnzahlGeplant = timedElement.getMaxCount();
        m_elementInfo = timedElement.getInfo();
        m_elementZeitMinuten = timedElement.getTime();
        m_istDokumentationsinhalt = timedElement.highlighted;
    }

    public int listPosition() {
        return m_listPosition;
    }

    public String listName() {
        return m_listName;
    }

    public TaetigkeitsId tätigkeitsID() { return m_tätigkeitsId; }
}
