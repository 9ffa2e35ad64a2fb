/*
 * Feeds the Wirkstoff list into SampleData's lazy cache; once its random doses are cached, every
 * Medikament that refers to a Wirkstoff sees the same dose.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Wirkstoff;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class WirkstoffeSupplier extends Lambda<List<? extends Wirkstoff>>
        implements Function0<List<? extends Wirkstoff>> {

    WirkstoffeSupplier() {
      super(0);
    }

    @Override
    public final List<Wirkstoff> invoke() {
      return SampleData.wirkstoffeSource(SampleData.INSTANCE);
    }

    public static final WirkstoffeSupplier INSTANCE =
        new WirkstoffeSupplier();
}
