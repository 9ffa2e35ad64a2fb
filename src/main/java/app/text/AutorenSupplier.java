/*
 * Feeds the Autor sample list into SampleData's lazy cache; each invoke builds a new list through
 * SampleData's static bridge, and the cache calls it once.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Autor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class AutorenSupplier extends Lambda<List<? extends Autor>>
implements Function0<List<? extends Autor>> {

  AutorenSupplier() {
    super(0);
  }

  @Override
  public final List<Autor> invoke() {
    return SampleData.autorenSource(SampleData.INSTANCE);
  }

  public static final AutorenSupplier INSTANCE =
      new AutorenSupplier();
}
