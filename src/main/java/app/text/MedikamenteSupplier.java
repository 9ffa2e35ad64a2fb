/*
 * Feeds the randomly built Medikament list into SampleData's lazy cache, so the random names,
 * forms and Wirkstoffe are drawn once and then reused.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Medikament;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class MedikamenteSupplier extends Lambda<List<? extends Medikament>>
implements Function0<List<? extends Medikament>> {

  MedikamenteSupplier() {
    super(0);
  }

  @Override
  public final List<Medikament> invoke() {
    return SampleData.medikamenteSource(SampleData.INSTANCE);
  }

  public static final MedikamenteSupplier INSTANCE =
      new MedikamenteSupplier();
}
