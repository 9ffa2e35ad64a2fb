/*
 * Models one amputation of a limb for a customer, keyed by kid, and stores the section as its
 * ordinal int. formatierterTitel builds a display title by using the limb resource as a format
 * pattern and the section resource as its argument. korrekturFaktor sums fixed per-limb factors up
 * to the stored section. equals and hashCode use the same three fields, so instances can serve as
 * set or map keys.
 */
package de.norlania.f3.models.cupboard;

import android.content.Context;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;

import app.util.ValueUtils;

/**
 * Repräsentiert eine Amputation.
 */
public class Amputation extends BaseFieldsIdTimestamp
{
    private Extremitaet m_extremität;
    /**
     * Stored as an ordinal, so reordering or inserting Abschnitt constants changes the meaning of
     * rows that are already stored.
     */
    private int m_abschnitt; // Ordinalwert von Abschnitt
    private BackendId m_kid;

    public Amputation()
    {
    }

    public Amputation(Extremitaet extremität, Abschnitt abschnitt, BackendId kid)
    {
        m_extremität = extremität;
        m_abschnitt = abschnitt.ordinal();
        m_kid = kid;
    }

    public static String fieldNameIstAbschnitt()
    {
        return "m_abschnitt";
    }

    public static String fieldNameIstExtremität()
    {
        return "m_extremität";
    }

    public static String fieldNameIstKid()
    {
        return "m_kid";
    }

    /**
     * Picks the limb resource used as the format pattern. A null m_extremität, as left by the
     * no-arg constructor, throws NullPointerException at the switch.
     */
    private String formatString(Context context)
    {
        int resId;
        switch (m_extremität)
        {
            case ARM_LINKS:
            case ARM_RECHTS:
                resId = m_extremität == Extremitaet.ARM_LINKS ? R.string.bmi_amputationen_linker_arm : R.string.bmi_amputationen_rechter_arm;
                break;
            case BEIN_LINKS:
            case BEIN_RECHTS:
                resId = m_extremität == Extremitaet.BEIN_LINKS ? R.string.bmi_amputationen_linkes_bein : R.string.bmi_amputationen_rechtes_bein;
                break;
            default:
                return "";
        }

        return context.getString(resId);
    }

    /**
     * Any section value other than KLEIN, HALB or GANZ, including NICHTS, falls back to the keine
     * resource.
     */
    private String stufenString(Context context)
    {
        int resId;
        switch (m_extremität)
        {
            case ARM_LINKS:
            case ARM_RECHTS:
                if (m_abschnitt == Abschnitt.KLEIN.ordinal())
                    resId = R.string.bmi_amputationen_hand;
                else if (m_abschnitt == Abschnitt.HALB.ordinal())
                    resId = R.string.bmi_amputationen_unterarm;
                else if (m_abschnitt == Abschnitt.GANZ.ordinal())
                    resId = R.string.bmi_amputationen_ganzer_arm;
                else
                    resId = R.string.bmi_amputationen_keine;
                break;
            case BEIN_LINKS:
            case BEIN_RECHTS:
                if (m_abschnitt == Abschnitt.KLEIN.ordinal())
                    resId = R.string.bmi_amputationen_fuss;
                else if (m_abschnitt == Abschnitt.HALB.ordinal())
                    resId = R.string.bmi_amputationen_unterschenkel;
                else if (m_abschnitt == Abschnitt.GANZ.ordinal())
                    resId = R.string.bmi_amputationen_ganzes_bein;
                else
                    resId = R.string.bmi_amputationen_keine;
                break;
            default:
                resId = R.string.bmi_amputationen_keine;
        }

        return context.getString(resId);
    }

    /**
     * The getClass comparison means an Amputation never equals an instance of a subclass; kid is
     * compared null-safe.
     */
    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Amputation that = (Amputation) o;

        return m_abschnitt == that.m_abschnitt &&
               m_extremität == that.m_extremität &&
               ValueUtils.equalsNullSafe(m_kid, that.m_kid);
    }

    public enum Abschnitt
    {
        NICHTS,
        KLEIN, // Hand, Fuß
        HALB,  // Unterarm, Unterschenkel
        GANZ   // Arm, Ganzes Bein
    }

    /**
     * Formatierungsstring für den Titel. Namen der Gliedmaßen kommen aus den Ressourcen.
     */
    public final String formatierterTitel(Context context)
    {
        // If formatString returns an empty string, the title is empty and the section text is
        // dropped.
        return String.format(formatString(context), stufenString(context));
    }

    public final Abschnitt getAbschnitt()
    {
        // A stored ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        return Abschnitt.values()[m_abschnitt];
    }

    public final Extremitaet getExtremität()
    {
        return m_extremität;
    }

    public final BackendId getKid()
    {
        return m_kid;
    }

    @Override
    public final int hashCode()
    {
        int result = m_extremität != null ? m_extremität.hashCode() : 0;
        // Combines the same fields as equals, so equal instances hash alike; a null limb or kid
        // contributes 0.
        result = 31 * result + m_abschnitt;
        result = 31 * result + (m_kid != null ? m_kid.hashCode() : 0);
        return result;
    }

    /**
     * Liefert true für einen Blindeintrag ohne reale Amputation ("Keine Amputation").
     */
    public boolean isKeineAmputation()
    {
        return m_abschnitt == Abschnitt.NICHTS.ordinal();
    }

    public enum Extremitaet
    {
        ARM_LINKS, ARM_RECHTS, BEIN_LINKS, BEIN_RECHTS
    }

    /**
     * Three entries, one each for KLEIN, HALB and GANZ; korrekturFaktor adds them cumulatively.
     */
    private static final float[] KORREKTUREN_ARM = new float[]{0.008f, 0.023f, 0.035f};
    private static final float[] KORREKTUREN_BEIN = new float[]{0.018f, 0.053f, 0.116f};

    public final float korrekturFaktor()
    {
        float[] korrekturen = new float[0];
        switch (m_extremität)
        {
            case ARM_LINKS:
            case ARM_RECHTS:
                korrekturen = KORREKTUREN_ARM;
                break;
            case BEIN_LINKS:
            case BEIN_RECHTS:
                korrekturen = KORREKTUREN_BEIN;
                break;
        }

        float result = 0;
        // Adds the first m_abschnitt entries. BEIN_LINKS with HALB (ordinal 2) gives 0.018 + 0.053
        // = 0.071. ARM_RECHTS with GANZ gives 0.008 + 0.023 + 0.035 = 0.066. NICHTS (ordinal 0)
        // gives 0.
        for (int i = 0; i < m_abschnitt; i++)
            result += korrekturen[i];

        return result;
    }
}
