/*
 * Feeds the three Hinweis texts into SampleData's lazy cache; each text becomes one sample
 * Dalretor entry without a Medikament.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class HinweiseSupplier extends Lambda<List<? extends String>>
    implements Function0<List<? extends String>> {
  HinweiseSupplier() {
    super(0);
  }

  @Override
  public final List<String> invoke() {
    return SampleData.hinweiseSource(SampleData.INSTANCE);
  }

  public static final HinweiseSupplier INSTANCE = new HinweiseSupplier();
}
