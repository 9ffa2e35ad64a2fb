package app.res;

/**
 * Groups three int constants in a final class for use by name.
 */
public final class StringIds {
    public static final int ID_7F100008 = 2131755016;
    public static final int ID_7F10000B = 2131755019;
    public static final int ID_7F100024 = 2131755044;
}
