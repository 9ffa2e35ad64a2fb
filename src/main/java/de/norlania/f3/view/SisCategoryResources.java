/*
 * Maps each SisKategorieSection.SectionType to its display colour, its guiding-question text, its
 * section title and the matching text stored in a StrukturierteInformationsSammlung. All four
 * methods switch over the same eight types and throw NoWhenBranchMatchedException for any value
 * not listed. The isTagespflege flag selects alternative string resources: guiding questions for
 * EIGENWAHRNEHMUNG and HAUSHALTSFUEHRUNG, and the title for HAUSHALTSFUEHRUNG only. The class
 * holds no state and is used through INSTANCE.
 */
package de.norlania.f3.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Liefert die statischen Informationen zu den einzelnen Kategorien der Strukturierten
 * Informationssammlung
 */
public final class SisCategoryResources {

  /**
   * Only instance; the private constructor keeps others from being created.
   */
  public static final SisCategoryResources INSTANCE = new SisCategoryResources();

  private SisCategoryResources() {}

  /**
   * Picks one colour resource per type and resolves it to an ARGB int through ContextCompat, so
   * the result follows the resources of the given context.
   */
  public final int getCategoryColor(Context context, SisKategorieSection.SectionType type) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(type, "type");

    int colorRes;
    switch (type) {
      case FREIE_NOTIZEN:
        colorRes = R.color.sis_freie_notizen;
        break;
      case EIGENWAHRNEHMUNG:
        colorRes = R.color.sis_eigenwahrnehmung;
        break;
      case KOGNITIV_KOMMUNIKATIV:
        colorRes = R.color.sis_kognitiv_kommunikativ;
        break;
      case MOBILITAET:
        colorRes = R.color.sis_mobilitaet;
        break;
      case KRANKHEITSBEZOGENES:
        colorRes = R.color.sis_krankheitsbezogenes;
        break;
      case SELBSTVERSORUNG:
        colorRes = R.color.sis_selbstversorgung;
        break;
      case SOZIALLEBEN:
        colorRes = R.color.sis_sozialleben;
        break;
      case HAUSHALTSFUEHRUNG:
        colorRes = R.color.sis_haushaltsfuehrung;
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return ContextCompat.getColor(context, colorRes);
  }

  /**
   * Returns null for FREIE_NOTIZEN, so callers must handle null. Every other type resolves a
   * string resource through context.getString.
   */
  public final String getLeitfragen(Context context, SisKategorieSection.SectionType type, boolean isTagespflege) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(type, "type");

    int stringRes;
    switch (type) {
      case FREIE_NOTIZEN:
        return null;
      case EIGENWAHRNEHMUNG:
        // Day-care variant when isTagespflege is true, and the regular guiding questions
        // otherwise.
        stringRes = isTagespflege ? R.string.sis_tagespflege_leitfragen_eigenwahrnehmung
            : R.string.sis_leitfragen_eigenwahrnehmung;
        break;
      case KOGNITIV_KOMMUNIKATIV:
        stringRes = R.string.sis_leitfragen_kognitiv_kommunikativ;
        break;
      case MOBILITAET:
        stringRes = R.string.sis_leitfragen_mobilitaet;
        break;
      case KRANKHEITSBEZOGENES:
        stringRes = R.string.sis_leitfragen_krankheitsbezogenes;
        break;
      case SELBSTVERSORUNG:
        stringRes =  R.string.sis_leitfragen_selbstversorgung;
        break;
      case SOZIALLEBEN:
        stringRes = R.string.sis_leitfragen_sozialleben;
        break;
      case HAUSHALTSFUEHRUNG:
        // The second type with a day-care variant. For the remaining types the flag has no effect.
        stringRes = isTagespflege ? R.string.sis_tagespflege_leitfragen_haushaltsfuehrung
            : R.string.sis_leitfragen_haushaltsfuehrung;
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return context.getString(stringRes);
  }

  /**
   * Reads the text field that belongs to the type, for example getNotiz for FREIE_NOTIZEN.
   */
  public final String getCategoryText(SisKategorieSection.SectionType type,
      StrukturierteInformationsSammlung sis) {
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(sis, "sis");

    String text;
    switch (type) {
      case FREIE_NOTIZEN:
        text = sis.getNotiz();
        break;
      case EIGENWAHRNEHMUNG:
        text = sis.getEigenwahrnehmung();
        break;
      case KOGNITIV_KOMMUNIKATIV:
        text = sis.getKognitivKommunikativ();
        break;
      case MOBILITAET:
        text = sis.getMobilität();
        break;
      case KRANKHEITSBEZOGENES:
        text = sis.getKrankheitsbezogenes();
        break;
      case SELBSTVERSORUNG:
        text = sis.getSelbstversorgung();
        break;
      case SOZIALLEBEN:
        text = sis.getSozialleben();
        break;
      case HAUSHALTSFUEHRUNG:
        text = sis.getHaushaltsführung();
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    // A missing entry becomes an empty string, so this method never returns null and an unfilled
    // category yields "".
    if (text == null) {
        return "";
    }

    return text;
  }

  /**
   * Every case returns at once with its resolved title. Only HAUSHALTSFUEHRUNG depends on
   * isTagespflege.
   */
  public final String getCategoryTitle(Context context, SisKategorieSection.SectionType type, boolean isTagespflege) {

    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(type, "type");

    String expression;

    switch (type) {
      case FREIE_NOTIZEN:
        expression = context.getString(R.string.sis_kategorie_titel_freie_notizen);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_freie_notizen)");
        return expression;
      case EIGENWAHRNEHMUNG:
        expression = context.getString(R.string.sis_kategorie_titel_eigenwahrnehmung);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_eigenwahrnehmung)");
        return expression;
      case KOGNITIV_KOMMUNIKATIV:
        expression = context.getString(R.string.sis_kategorie_titel_kognitiv_kommunikativ);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_kognitiv_kommunikativ)");
        return expression;
      case MOBILITAET:
        expression =
            context.getString(R.string.sis_kategorie_titel_mobilitaet);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_mobilitaet)");
        return expression;
      case KRANKHEITSBEZOGENES:
        expression = context.getString(R.string.sis_kategorie_titel_krankheitsbezogenes);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_krankheitsbezogenes)");
        return expression;
      case SELBSTVERSORUNG:
        expression =
            context.getString(R.string.sis_kategorie_titel_selbstversorgung);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_selbstversorgung)");
        return expression;
      case SOZIALLEBEN:
        expression = context.getString(R.string.sis_kategorie_titel_sozialleben);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(R.string.sis_kategorie_titel_sozialleben)");
        return expression;
      case HAUSHALTSFUEHRUNG:
        // Day-care title when isTagespflege is true, and the regular one otherwise.
        expression = context.getString(isTagespflege
            ? R.string.sis_tagespflege_kategorie_titel_haushaltsfuehrung
            : R.string.sis_kategorie_titel_haushaltsfuehrung);
        Intrinsics.checkNotNullExpressionValue(expression, "context.getString(\n          if (isTagespflege) {\n            R.string.sis_tagespflege_kategorie_titel_haushaltsfuehrung\n          } else {\n            R.string.sis_kategorie_titel_haushaltsfuehrung\n          })");
        return expression;
      default:
        // Reached only for a type missing from the cases above.
        throw new NoWhenBranchMatchedException();
    }

  }
}
