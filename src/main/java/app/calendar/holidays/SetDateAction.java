/*
 * A function that sets its stored year on the calendar it receives via CalendarKt.setYear;
 * SpanPeriod.getDate hands it to newCalendar so the year is in place before setzeDatum runs.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SetDateAction extends Lambda implements Function1 {
    final int dasJahr;

    SetDateAction(int dasJahr) {
        super(1);
        this.dasJahr = dasJahr;
    }

    public final void apply(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "$this$calendar");
        CalendarKt.setYear(calendar, this.dasJahr);
    }

    @Override
    public Object invoke(Object argument) {
        this.apply((Calendar)argument);
        return Unit.INSTANCE;
    }
}
