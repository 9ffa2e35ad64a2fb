/*
 * Groups three int constants in a final class for use by name.
 */
package app.res;

public final class DimenIds {
    public static final int ID_7F07037C = 2131166076;
    public static final int ID_7F0703BC = 2131166140;
    public static final int ID_7F0703BE = 2131166142;
}
