package app.helpers;

import de.norlania.f3.models.cupboard.Mitarbeiter;

/**
 * Names of an employee (Mitarbeiter) as the screens, reports and bookings show them. Every
 * member takes null and then yields "".
 */
public final class CinHelper {

    private CinHelper() {
    }

    /** "Vorname Name", or only the part that is known. */
    public static String formatName(Mitarbeiter mitarbeiter) {
        if (mitarbeiter == null) {
            return "";
        }
        String vorname = nullToEmpty(mitarbeiter.getVorname()).trim();
        String name = nullToEmpty(mitarbeiter.getName()).trim();
        if (vorname.length() == 0) {
            return name;
        }
        if (name.length() == 0) {
            return vorname;
        }
        return vorname + " " + name;
    }

    /** The access number (CIN) of the employee. */
    public static String toCin(Mitarbeiter mitarbeiter) {
        return mitarbeiter == null ? "" : nullToEmpty(mitarbeiter.getCin());
    }

    /** "Vorname Name (CIN)"; without the CIN when it is unknown. */
    public static String formatCinName(Mitarbeiter mitarbeiter) {
        String name = formatName(mitarbeiter);
        String cin = toCin(mitarbeiter);
        if (cin.length() == 0) {
            return name;
        }
        return name.length() == 0 ? cin : name + " (" + cin + ")";
    }

    /** Greeting form: "Anrede Name" when the salutation is known, else the full name. */
    public static String getGreetingName(Mitarbeiter mitarbeiter) {
        if (mitarbeiter == null) {
            return "";
        }
        String anrede = nullToEmpty(mitarbeiter.getAnrede()).trim();
        String name = nullToEmpty(mitarbeiter.getName()).trim();
        if (anrede.length() == 0 || name.length() == 0) {
            return formatName(mitarbeiter);
        }
        return anrede + " " + name;
    }

    /** The name shown in the title of the dialog for a blocked employee. */
    public static String getBlockedTitleArgument(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    /** The employee shown in the text of the dialog for a blocked employee, with the CIN. */
    public static String getBlockedDescriptionArgument(Mitarbeiter mitarbeiter) {
        return formatCinName(mitarbeiter);
    }

    public static String format(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String mitarbeiterName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String displayName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String getDisplayName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String getAnzeigeName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String employeeName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String fullName(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String nameOf(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String formatMitarbeiter(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String formatEmployee(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    public static String forMitarbeiter(Mitarbeiter mitarbeiter) {
        return formatName(mitarbeiter);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
