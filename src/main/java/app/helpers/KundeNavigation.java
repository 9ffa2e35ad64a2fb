/*
 * Builds geo: view intents from customer or activity addresses, plus a tel: dial intent, and
 * starts them. The has/is checks decide whether an address is complete enough, meaning a street
 * plus a postcode or town. They also decide which address an activity uses: the first customer
 * that has one for a shared activity, the single customer's for care, otherwise the activity's
 * own. Icon and label of the navigation app come from resolving a sample geo: intent.
 */
package app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.core.SessionService;
import app.util.ValueUtils;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Zustand;
import de.norlania.state.app.NorlaniaApp;

/**
 * Navigation to a customer's or an activity's address with the installed navigation app (any app
 * that opens a geo: address), and dialling a number.
 */
public final class KundeNavigation {

    private KundeNavigation() {
    }

    private static Intent navigationIntent(final String adresse) {
        // The 0,0 position with a q= query makes the map app search for the address text. For
        // example, "Hauptstr. 1, Ort" becomes geo:0,0?q=Hauptstr.%201%2C%20Ort.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(adresse)));
    }

    private static boolean gesetzt(final String s) {
        // null is turned into "" first, and whitespace-only text counts as not set.
        return !ValueUtils.nullToEmpty(s).trim().isEmpty();
    }

    /** A street and a postcode or town are needed to navigate. */
    private static boolean hatAdresse(final String strasse, final String plz, final String ort) {
        // For example, street "Weg 3" with only a town passes; a postcode and town without a
        // street fails.
        return gesetzt(strasse) && (gesetzt(plz) || gesetzt(ort));
    }

    private static ResolveInfo navigationApp(final Context context) {
        if (context == null) {
            return null;
        }
        // The sample address only serves to find the handler for geo: intents. MATCH_DEFAULT_ONLY
        // limits the search to activities accepting the default category; null comes back when
        // none matches.
        return context.getPackageManager().resolveActivity(navigationIntent("Berlin"), PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static void starte(final Context context, final String adresse) {
        final Intent intent = navigationIntent(adresse);
        // NEW_TASK lets a non-Activity context, such as the application context, start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // context must not be null; only a missing app is caught and logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            app.log.Logger.getLogger().warn(7, "KundeNavigation.starte", "keine Navigations-App: " + e.getMessage());
        }
    }

    public static boolean hasNavigation(final Kundeninfo kundeninfo) {
        return kundeninfo != null && hatAdresse(kundeninfo.strasse, kundeninfo.plz, kundeninfo.ort);
    }

    public static boolean isNavigationAvailable(final Kundeninfo kundeninfo) {
        return hasNavigation(kundeninfo);
    }

    /** Details are the address or the approach hint. */
    public static boolean hasDetails(final Kundeninfo kundeninfo) {
        return hasNavigation(kundeninfo) || (kundeninfo != null && gesetzt(kundeninfo.anfahrtshinweis));
    }

    /** A shared (WG) activity can be navigated to when one of its customers has an address. */
    public static boolean isNavigable(final Taetigkeit taetigkeit) {
        // kundenMitInfos must not be null; only its values are checked.
        for (final Kundeninfo ki : taetigkeit.kundenMitInfos.values()) {
            if (hasNavigation(ki)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the activity has an address to navigate to: the customer's for care, its own else. */
    public static boolean isSpecialTarget(final Taetigkeit taetigkeit) {
        // The WG check comes first, so a shared activity never falls through to the care or
        // own-address checks.
        if (taetigkeit.istWg()) {
            return isNavigable(taetigkeit);
        }
        if (taetigkeit.istVersorgung()) {
            return hasNavigation(taetigkeit.einzelKundeninfo());
        }
        return hatAdresse(taetigkeit.strasse, taetigkeit.plz, taetigkeit.ort);
    }

    public static void startNavigation(final Context context, final Kundeninfo kundeninfo) {
        if (hasNavigation(kundeninfo)) {
            starte(context, TaetigkeitHelper.adresse(kundeninfo, false));
        }
    }

    public static void navigateTo(final Context context, final Taetigkeit taetigkeit) {
        if (taetigkeit.istWg()) {
            for (final Kundeninfo ki : taetigkeit.kundenMitInfos.values()) {
                // The first customer in the map's iteration order that has an address wins; the
                // others are ignored.
                if (hasNavigation(ki)) {
                    startNavigation(context, ki);
                    return;
                }
            }
        } else if (isSpecialTarget(taetigkeit)) {
            starte(context, TaetigkeitHelper.adresse(taetigkeit, false));
        }
    }

    /** Opens the screen of the activity that is running now; does nothing when none runs. */
    public static void openCurrentTaetigkeit(final Context context) {
        // null while the core is not ready, so nothing opens during start-up.
        final SessionService core = NorlaniaApp.getCoreIfReady();
        if (context == null || core == null) {
            return;
        }
        final Zustand zustand = core.getSettings();
        // Both istTaetigkeit and a tid are required. The tid is put as a Parcelable extra, so the
        // cast fails with ClassCastException unless TaetigkeitsId implements Parcelable. Unlike
        // starte, no NEW_TASK flag is added here.
        if (zustand.istTaetigkeit() && zustand.getTaetigkeitsId() != null) {
            final Intent intent = new Intent(context, BildseiteTaetigkeitActivity.class);
            intent.putExtra(BildseiteTaetigkeitActivity.EXTRA_TID, (android.os.Parcelable) zustand.getTaetigkeitsId());
            context.startActivity(intent);
        }
    }

    public static Drawable getAppIcon(final Context context) {
        final ResolveInfo app = navigationApp(context);
        return app == null ? null : app.loadIcon(context.getPackageManager());
    }

    public static String getAppName(final Context context) {
        final ResolveInfo app = navigationApp(context);
        return app == null ? null : String.valueOf(app.loadLabel(context.getPackageManager()));
    }

    public static void dialNumber(final Context context, final String nummer) {
        // The number is trimmed and encoded, e.g. "+49 30 123" becomes tel:%2B49%2030%20123.
        // ACTION_DIAL only opens the dialler with the number, and a missing dialler app is not
        // caught here.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(ValueUtils.nullToEmpty(nummer).trim())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
