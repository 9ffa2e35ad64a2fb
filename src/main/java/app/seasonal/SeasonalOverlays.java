/*
 * Picks the scene resources for the current date and region by wrapping a base provider in a chain
 * of scene constructors. collectFactories gathers constructor functions in a fixed order, with
 * each group gated by configuration or by the date. buildProvider then applies them in turn, so
 * each new scene wraps the one before it and the last one added is outermost. The date comes from
 * SeasonCalendarInitializer, which uses a configured test date when the fake-date switch is on and
 * otherwise the network-status clock. Configuration and date are read again on every build, so
 * repeated builds can yield different chains.
 */
package app.seasonal;

import app.calendar.holidays.CalendarKt;
import app.calendar.holidays.CalendarMatcher;
import app.calendar.holidays.Season;
import app.calendar.scenes.ChristmasScene;
import app.calendar.scenes.PresentsScene;
import app.calendar.scenes.SwissScene;
import app.calendar.scenes.SwissWinterScene;
import app.calendar.scenes.TreeDecorationScene;
import app.calendar.scenes.TreeScene;
import app.calendar.scenes.TreeScene2;
import app.calendar.scenes.TreeScene3;
import app.calendar.scenes.TreeScene4;
import app.calendar.scenes.WinterScene;
import app.core.AppSettings;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;

import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import net.dorraro.Services;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SeasonalOverlays {
    public static final SeasonalOverlays instance = new SeasonalOverlays();
    private static final Map<String, Function1<ResourceProvider, ResourceProvider>> winterFactories;
    private static final Map<String, Function1<ResourceProvider, ResourceProvider>> winterOverlayFactories;
    private static final Map<CalendarMatcher, Function1<ResourceProvider, ResourceProvider>> adventFactories;
    private static final Map<CalendarMatcher, Function1<ResourceProvider, ResourceProvider>> seasonalFactories;
    private static final Map<CalendarMatcher, Function1<ResourceProvider, ResourceProvider>> pendingFactories;
    private static final ResourceProvider defaultProvider;
    private static final Function1<CalendarMatcher, Boolean> seasonFilter;
    private static final CfgHandleWithDefault fakeChristmasEnabledSetting;
    private static final CfgHandleWithDefault fakeChristmasDateSetting;

    static {
        // Keyed by the season's enum name, because keys are matched against the comma-separated
        // names in the seasonalResources setting.
        winterFactories = (Map) MapsKt.mapOf(
                TuplesKt.to(Season.HKWinter.name(), WinterStaticFactory.instance));

        // Uses the same name key as winterFactories, but collectFactories adds it only when the
        // country is ch, on top of the winter scene.
        winterOverlayFactories = (Map) MapsKt.mapOf(TuplesKt.to(Season.HKWinter.name(), (WinterAltFactory.instance)));

        // Kotlin mapOf keeps insertion order, so when several of these seasons match the same
        // date, their scenes are applied in the order listed here.
        adventFactories = (Map) MapsKt.mapOf(
                TuplesKt.to(Season.AdventsWoche1, AdventWeek1Factory.instance),
                TuplesKt.to(Season.AdventsWoche2, AdventWeek2Factory.instance),
                TuplesKt.to(Season.AdventsWoche3, AdventWeek3Factory.instance),
                TuplesKt.to(Season.AdventsWoche4, AdventWeek4Factory.instance),
                TuplesKt.to(Season.WeihnachtsFeiertage, ChristmasHolidayFactory.instance),
                TuplesKt.to(Season.NachWeihnachten, AfterChristmasFactory.instance));

        // Matcher-keyed scenes that collectFactories considers only when the country is ch, after
        // filtering them by the current date.
        seasonalFactories = (Map) MapsKt.mapOf(TuplesKt.to(CalendarMatcher.FACTORY.getAlways(), SwissSceneFactory.instance));

        pendingFactories = new LinkedHashMap();

        // Base of every chain; buildProvider returns it unchanged when no factory is collected.
        defaultProvider = ChristmasScene.INSTANCE;

        // One shared predicate, used to filter both matcher-keyed maps against the current date.
        seasonFilter = SeasonActivePredicate.instance;

        // Read by SeasonCalendarInitializer; when true, the FakeChristmasDate value replaces the
        // real clock.
        fakeChristmasEnabledSetting = Config.registerBooleanKey("FakeChristmasDateEnabled", false, "Debug-Switch f\u00fcr Weihnachtsmodus");

        // A value in milliseconds, passed to new Date only while the switch above is on.
        fakeChristmasDateSetting = Config.registerLongKey("FakeChristmasDate", 0L, "Fake Datum f\u00fcr Tests des Weihnachtsmodus");
    }

    /**
     * Only the static instance exists.
     */
    private SeasonalOverlays() {
    }

    /**
     * Appends the factory for each configured name, following the order of the setting rather than
     * the map. Names missing from the map are skipped, and a name listed twice adds its factory
     * twice. Names are not trimmed, so " HKWinter" with a leading space does not match.
     */
    private final void addMatchingFactories(List<Function1<ResourceProvider, ResourceProvider>> list, Map<String, ? extends Function1<? super ResourceProvider, ? extends ResourceProvider>> map) {
        for (String str : getSeasonalResources()) {
            if (map.containsKey(str)) {
                list.add((Function1) MapsKt.getValue(map, str));
            }
        }
    }

    /**
     * Left fold over the collected factories, starting from defaultProvider. Example: collected
     * [SwissScene, WinterScene] yields new WinterScene(new SwissScene(ChristmasScene.INSTANCE)).
     */
    public static final ResourceProvider buildProvider() {
        Iterable<Function1<ResourceProvider, ResourceProvider>> collectFactories = instance.collectFactories();
        ResourceProvider resourceProvider = defaultProvider;
        for (Function1 factory : collectFactories) {
            resourceProvider = (ResourceProvider) factory.invoke(resourceProvider);
        }
        return resourceProvider;
    }

    /**
     * Null when no season in the list matches the current date.
     */
    public static final Season currentSeason() {
        return seasonFor(instance.getCurrentDate());
    }

    public static final CfgHandleWithDefault getFakeChristmasDate() {
        return fakeChristmasDateSetting;
    }

    public static final CfgHandleWithDefault getFakeChristmasEnabled() {
        return fakeChristmasEnabledSetting;
    }

    public static final Function1<CalendarMatcher, Boolean> getSeasonFilter() {
        return seasonFilter;
    }

    /**
     * The result order, and so the nesting: matcher-gated scenes for ch, then winter scenes named
     * in settings, then Swiss winter scenes for ch, then advent and Christmas scenes whose season
     * matches the date when christmasGraphics is on.
     */
    private final Iterable<Function1<ResourceProvider, ResourceProvider>> collectFactories() {
        List<Function1<ResourceProvider, ResourceProvider>> arrayList = new ArrayList();
        if (instance.isSwissRegion()) {
            Map seasonalMap = getSeasonalFactories();
            Function1 seasonalFilter = getSeasonFilter();
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            // Copies matching entries into a LinkedHashMap so the source order survives. Each
            // filter call builds a new current-date calendar.
            for (Map.Entry entry : (Iterable<Map.Entry>) seasonalMap.entrySet()) {
                if (((Boolean) seasonalFilter.invoke(entry.getKey())).booleanValue()) {
                    linkedHashMap.put(entry.getKey(), entry.getValue());
                }
            }
            arrayList.addAll(linkedHashMap.values());
        }
        SeasonalOverlays seasonalOverlays = instance;
        seasonalOverlays.addMatchingFactories(arrayList, seasonalOverlays.getWinterFactories());
        // The country is read again here rather than reused from the check above.
        if (instance.isSwissRegion()) {
            seasonalOverlays = instance;
            seasonalOverlays.addMatchingFactories(arrayList, seasonalOverlays.getWinterOverlayFactories());
        }
        // Gated by the christmasGraphics setting. The date filter then keeps only the periods that
        // contain the current date, which may be none, one or several.
        if (instance.isFakeEnabled()) {
            Map adventMap = instance.getAdventFactories();
            Function1 adventFilter = getSeasonFilter();
            LinkedHashMap matchingAdvent = new LinkedHashMap();
            for (Map.Entry entry : (Iterable<Map.Entry>) adventMap.entrySet()) {
                if (((Boolean) adventFilter.invoke(entry.getKey())).booleanValue()) {
                    matchingAdvent.put(entry.getKey(), entry.getValue());
                }
            }
            arrayList.addAll(matchingAdvent.values());
        }
        return arrayList;
    }

    /**
     * Throws if the setting yields null. Splits on commas with no limit and no trimming, so each
     * piece is compared exactly as written.
     */
    private final List<String> getSeasonalResources() {
        String resources = Config.getStringWithDefault(AppSettings.seasonalResources);
        Intrinsics.checkNotNullExpressionValue(resources, "getString(NorlaniaConfig.SEASONAL_RESOURCES)");
        return StringsKt.split(resources, new String[]{","}, false, 0);
    }


    private final boolean isFakeEnabled() {
        return Config.getBooleanWithDefault(AppSettings.christmasGraphics);
    }

    /**
     * Exact, case-sensitive comparison with ch; areEqual gives false for null instead of throwing.
     */
    private final boolean isSwissRegion() {
        String string = Config.getStringWithDefault(AppSettings.country);
        return Intrinsics.areEqual(string, "ch");
    }

    /**
     * Returns the first season in getFrühGebuchteZeiträume whose matches accepts the calendar, so
     * list order decides overlapping periods. Returns null when the iterator runs out, and throws
     * on a null calendar.
     */
    public static final Season seasonFor(Calendar calendar) {
        Object season;
        Intrinsics.checkNotNullParameter(calendar, "date");
        Iterator it = Season.companion.getFrühGebuchteZeiträume().iterator();

        do {
            if (!it.hasNext()) {
                return null;
            }
            season = it.next();
        } while (!((Season) season).matches(calendar));


        return (Season) season;
    }

    public final Map<String, Function1<ResourceProvider, ResourceProvider>> getWinterFactories() {
        return winterFactories;
    }

    public final Map<String, Function1<ResourceProvider, ResourceProvider>> getWinterOverlayFactories() {
        return winterOverlayFactories;
    }

    /**
     * Builds a fresh calendar on each call and passes SeasonCalendarInitializer, which sets it to
     * the test date or the current time.
     */
    public final Calendar getCurrentDate() {
        return CalendarKt.newCalendar(SeasonCalendarInitializer.instance);
    }

    public final Map<CalendarMatcher, Function1<ResourceProvider, ResourceProvider>> getSeasonalFactories() {
        return seasonalFactories;
    }

    public final Map<CalendarMatcher, Function1<ResourceProvider, ResourceProvider>> getAdventFactories() {
        return adventFactories;
    }

    /**
     * Adapts CalendarMatcher.matches to a Function1. Each call compares against a newly built
     * current date rather than a date fixed once per build.
     */
    static final class SeasonActivePredicate extends kotlin.jvm.internal.Lambda implements Function1 {
        public static final SeasonActivePredicate instance = new SeasonActivePredicate();

        SeasonActivePredicate() {
            super(1);
        }

        @SuppressWarnings("boxing")
        public final boolean matches(CalendarMatcher it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return it.matches(SeasonalOverlays.instance.getCurrentDate());
        }

        @Override
        public Object invoke(Object o) {
            return matches((CalendarMatcher) o);
        }
    }

    /**
     * Wraps the given provider in a WinterScene, keyed to HKWinter; a null provider throws.
     */
    static final class WinterStaticFactory extends kotlin.jvm.internal.Lambda<WinterScene> implements Function1<ResourceProvider, WinterScene> {
        public static final WinterStaticFactory instance = new WinterStaticFactory();

        WinterStaticFactory() {
            super(1);
        }

        @Override
        public final WinterScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new WinterScene(resourceProvider);
        }
    }

    /**
     * Wraps the given provider in a SwissWinterScene, used only for the ch region; a null provider
     * throws.
     */
    static final class WinterAltFactory extends kotlin.jvm.internal.Lambda<SwissWinterScene> implements Function1<ResourceProvider, SwissWinterScene> {
        public static final WinterAltFactory instance = new WinterAltFactory();

        WinterAltFactory() {
            super(1);
        }

        @Override
        public final SwissWinterScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new SwissWinterScene(resourceProvider);
        }
    }

    static final class SeasonCalendarInitializer extends kotlin.jvm.internal.Lambda implements Function1 {
        public static final SeasonCalendarInitializer instance = new SeasonCalendarInitializer();

        SeasonCalendarInitializer() {
            super(1);
        }


        /**
         * Takes the FakeChristmasDate value when the switch is on, and otherwise takes now() from
         * the network status. Either value is read as milliseconds by new Date and becomes the
         * calendar's time.
         */
        public final void setToFakeOrNow(Calendar calendar) {
            Intrinsics.checkNotNullParameter(calendar, "$this$calendar");
            long now;
            SeasonalOverlays seasonalOverlays = SeasonalOverlays.instance;
            now = Config.getBooleanWithDefault(SeasonalOverlays.getFakeChristmasEnabled()) ? Config.getLongValue(SeasonalOverlays.getFakeChristmasDate()) : Services.getNetworkStatus().now();
            calendar.setTime(new Date(now));
        }

        @Override
        public Object invoke(Object o) {
            setToFakeOrNow((Calendar) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Wraps the given provider in a SwissScene, the entry in seasonalFactories.
     */
    static final class SwissSceneFactory extends kotlin.jvm.internal.Lambda<SwissScene> implements Function1<ResourceProvider, SwissScene> {
        public static final SwissSceneFactory instance = new SwissSceneFactory();

        SwissSceneFactory() {
            super(1);
        }

        @Override
        public final SwissScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new SwissScene(resourceProvider);
        }
    }

    /**
     * For AdventsWoche1, wraps the provider in a TreeScene.
     */
    static final class AdventWeek1Factory extends kotlin.jvm.internal.Lambda<TreeScene> implements Function1<ResourceProvider, TreeScene> {
        public static final AdventWeek1Factory instance = new AdventWeek1Factory();

        AdventWeek1Factory() {
            super(1);
        }

        @Override
        public final TreeScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new TreeScene(resourceProvider);
        }
    }

    /**
     * For AdventsWoche2, wraps the provider in a TreeScene2.
     */
    static final class AdventWeek2Factory extends kotlin.jvm.internal.Lambda<TreeScene2> implements Function1<ResourceProvider, TreeScene2> {
        public static final AdventWeek2Factory instance = new AdventWeek2Factory();

        AdventWeek2Factory() {
            super(1);
        }

        @Override
        public final TreeScene2 invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new TreeScene2(resourceProvider);
        }
    }

    /**
     * For AdventsWoche3, wraps the provider in a TreeScene3.
     */
    static final class AdventWeek3Factory extends kotlin.jvm.internal.Lambda<TreeScene3> implements Function1<ResourceProvider, TreeScene3> {
        public static final AdventWeek3Factory instance = new AdventWeek3Factory();

        AdventWeek3Factory() {
            super(1);
        }

        @Override
        public final TreeScene3 invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new TreeScene3(resourceProvider);
        }
    }

    /**
     * For AdventsWoche4, wraps the provider in a TreeScene4.
     */
    static final class AdventWeek4Factory extends kotlin.jvm.internal.Lambda<TreeScene4> implements Function1<ResourceProvider, TreeScene4> {
        public static final AdventWeek4Factory instance = new AdventWeek4Factory();

        AdventWeek4Factory() {
            super(1);
        }

        @Override
        public final TreeScene4 invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new TreeScene4(resourceProvider);
        }
    }

    /**
     * For WeihnachtsFeiertage, wraps the provider in a PresentsScene.
     */
    static final class ChristmasHolidayFactory extends kotlin.jvm.internal.Lambda<PresentsScene> implements Function1<ResourceProvider, PresentsScene> {
        public static final ChristmasHolidayFactory instance = new ChristmasHolidayFactory();

        ChristmasHolidayFactory() {
            super(1);
        }

        @Override
        public final PresentsScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new PresentsScene(resourceProvider);
        }
    }

    /**
     * For NachWeihnachten, wraps the provider in a TreeDecorationScene.
     */
    static final class AfterChristmasFactory extends kotlin.jvm.internal.Lambda<TreeDecorationScene> implements Function1<ResourceProvider, TreeDecorationScene> {
        public static final AfterChristmasFactory instance = new AfterChristmasFactory();

        AfterChristmasFactory() {
            super(1);
        }

        @Override
        public final TreeDecorationScene invoke(ResourceProvider resourceProvider) {
            Intrinsics.checkNotNullParameter(resourceProvider, "p0");
            return new TreeDecorationScene(resourceProvider);
        }
    }
}
