/*
 * Tests a Calendar against a condition. The factory singleton turns a Boolean function into a
 * matcher, optionally with a name that toString returns, and keeps constant matchers that always
 * answer true or false.
 */
package app.calendar.holidays;

import java.util.Calendar;
import kotlin.jvm.functions.Function1;

public interface CalendarMatcher {
    CalendarMatcherFactory FACTORY = CalendarMatcherFactory.INSTANCE;

    boolean matches(Calendar value);

    public static final class CalendarMatcherFactory {
        /**
         * INSTANCE must stay above ALWAYS and NEVER: static fields initialize in textual order,
         * and both call INSTANCE.matching, which would otherwise run on a null INSTANCE.
         */
        static final CalendarMatcher.CalendarMatcherFactory INSTANCE = new CalendarMatcher.CalendarMatcherFactory();
        private static final CalendarMatcher ALWAYS = INSTANCE.matching(new Function1<Calendar, Boolean>() {
            @Override
            public Boolean invoke(Calendar it) {
                return true;
            }
        });
        private static final CalendarMatcher NEVER = INSTANCE.matching(new Function1<Calendar, Boolean>() {
            @Override
            public Boolean invoke(Calendar it) {
                return false;
            }
        });

        public final CalendarMatcher matching(final Function1<? super Calendar, Boolean> test) {
            return new CalendarMatcher() {
                @Override
                public boolean matches(Calendar value) {
                    // The Boolean result is unboxed, so a function returning null makes matches
                    // throw NullPointerException.
                    return test.invoke(value);
                }
            };
        }

        public final CalendarMatcher named(final String name, final Function1<? super Calendar, Boolean> test) {
            final class NamedMatcher implements CalendarMatcher {
                @Override
                public boolean matches(Calendar value) {
                    return test.invoke(value);
                }

                @Override
                public String toString() {
                    // Gives the supplied name, so logs and debuggers show it instead of a
                    // generated class name.
                    return name;
                }
            }

            return new NamedMatcher();
        }

        public final CalendarMatcher getAlways() {
            return ALWAYS;
        }

        private CalendarMatcherFactory() {
        }
    }
}
