package app.calendar.holidays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * No-op block for monthPeriodWithDefaults when no initializer is given; it only checks its argument.
 */
final class EmptyMonthInit extends Lambda implements Function1 {
    public static final EmptyMonthInit INSTANCE = new EmptyMonthInit();

    EmptyMonthInit() {
        super(1);
    }

    public final void apply(Period.MonthPeriod monthPeriod) {
        Intrinsics.checkNotNullParameter(monthPeriod, "$this$null");
    }

    @Override
    public Object invoke(Object argument) {
        // Any argument that is not a MonthPeriod fails here with ClassCastException.
        this.apply((Period.MonthPeriod)argument);
        return Unit.INSTANCE;
    }
}
