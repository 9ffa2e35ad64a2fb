/*
 * Feeds the BesondererHinweis sample list into SampleData's lazy cache; each invoke builds a new
 * list, including its null entry, through the static bridge, and the cache keeps the first result.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.BesondererHinweis;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class BesondereHinweiseSupplier extends Lambda<List<? extends BesondererHinweis>>
        implements Function0<List<? extends BesondererHinweis>> {

    BesondereHinweiseSupplier() {
      super(0);
    }

    @Override
    public final List<BesondererHinweis> invoke() {
      return SampleData.besondereHinweiseSource(SampleData.INSTANCE);
    }

    public static final BesondereHinweiseSupplier INSTANCE =
        new BesondereHinweiseSupplier();
}
