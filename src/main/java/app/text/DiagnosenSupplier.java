/*
 * Feeds the Diagnosen text list, with its trailing null, into SampleData's lazy cache by calling
 * the static bridge when the cache first needs it.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class DiagnosenSupplier extends Lambda<List<? extends String>>
    implements Function0<List<? extends String>> {
  DiagnosenSupplier() {
    super(0);
  }

  @Override
  public final List<String> invoke() {
    return SampleData.diagnosenSource(SampleData.INSTANCE);
  }

  public static final DiagnosenSupplier INSTANCE =
      new DiagnosenSupplier();
}
