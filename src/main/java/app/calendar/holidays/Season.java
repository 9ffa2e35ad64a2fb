/*
 * Named seasonal ranges, each built once from Holiday constants with until and kept as the matcher
 * that matches delegates to. Most ranges end at the period after a closing holiday via getNext;
 * WeihnachtsFeiertage, NachWeihnachten and HKWinter end at the holiday itself.
 */
package app.calendar.holidays;

import java.util.Calendar;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum Season implements CalendarMatcher {
    AdventsZeit(Holiday.Advent1.until(Holiday.HeiligAbend.getNext())),
    AdventsWoche1(Holiday.Advent1.until(Holiday.Advent2.getNext())),
    AdventsWoche2(Holiday.Advent2.until(Holiday.Advent3.getNext())),
    AdventsWoche3(Holiday.Advent3.until(Holiday.Advent4.getNext())),
    AdventsWoche4(Holiday.Advent4.until(Holiday.HeiligAbend.getNext())),
    WeihnachtsFeiertage(Holiday.HeiligAbend.until(Holiday.ZweiterWeihnachtsfeiertag)),
    /**
     * Begins at the period getPrevious gives for the second Christmas holiday.
     */
    NachWeihnachten(Holiday.ZweiterWeihnachtsfeiertag.getPrevious().until(Holiday.Sylvester)),

    HKWinter(Holiday.WinterStart.until(Holiday.WinterEndHarald)),
    Frühling(Holiday.FrühlingStart.until(Holiday.SommerStart.getNext())),
    Sommer(Holiday.SommerStart.until(Holiday.HerbstStart.getNext())),
    Herbst(Holiday.HerbstStart.until(Holiday.WinterStart.getNext()));

    public static final SeasonCompanion companion = new SeasonCompanion(null);

    /**
     * A fixed list of four seasons, assigned after all constants exist; the companion getter
     * returns this same list.
     */
    private static final List<Season> frühGebuchteZeiträume = kotlin.collections.CollectionsKt.listOf(new Season[]{Frühling, Sommer, Herbst, HKWinter});
    private final CalendarMatcher period;

    Season(CalendarMatcher period) {
        this.period = period;
    }

    @Override
    public boolean matches(Calendar value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return this.period.matches(value);
    }

    public static final class SeasonCompanion {
        private SeasonCompanion() {
        }

        /**
         * The marker is ignored; the companion field passes null.
         */
        public SeasonCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<Season> getFrühGebuchteZeiträume() {
            return frühGebuchteZeiträume;
        }

    } //SeasonCompanion
} //Season
