/*
 * Runtime checks that, when violated, log an error and pass the message to _fail. Each check first
 * returns at once if the disabled flag is set. _fail then either throws or only logs, depending on
 * a second flag. loadConfig sets both flags from a config key registered with the default soft.
 * Until loadConfig runs, both flags are false, so every check is active and throws.
 */
package app.util;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import app.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Prüfungen, die bei Verletzung einen Fehler loggen und je nach Konfiguration
 * eine RuntimeException werfen ("hart") oder nur den Stacktrace protokollieren ("soft").
 * Mit der Einstellung "nein" sind alle Prüfungen abgeschaltet.
 */
public class Assertions {
    /**
     * Key registered with the default "soft". loadConfig reads its string value and compares it
     * with the two mode words.
     */
    private static final CfgHandleWithDefault log = Config.registerKeyWithDefault("Assertions", "soft", "");

    /**
     * Both start false, so before loadConfig runs every assertion is active and hard.
     */
    private static boolean softMode = false;
    private static boolean disabled = false;

    private static void _fail(String message) {
        // Created here, so the printed trace starts in _fail, followed by the assertion method and
        // its caller.
        RuntimeException failure = new RuntimeException(message);

        // Any setting other than "soft" or "nein", and the state before loadConfig, ends up in
        // this throwing branch.
        if (!isSoftMode()) {
            failure.printStackTrace();
            throw failure;
        }

        // Soft-Modus: Stacktrace nur protokollieren
        StringWriter pw = new StringWriter();
        // The trace is rendered into a string so it goes to the debug log instead of standard
        // error. The assertion then returns normally and the caller carries on.
        PrintWriter printWriter = new PrintWriter(pw);
        failure.printStackTrace(printWriter);
        Logger.getLogger().debug(5, "Assertions._fail", "SoftAssertion Stacktrace: " + pw.toString());
        Logger.getLogger().saveLog(Logger.LogType.ASSERTION);
    }

    public static void assertEqualInt(int expected, int actual, String message) {
        if (isDisabled()) return;

        if (expected != actual) {
            String error_message = "Assertion failed: "
                   + " expected " + expected + " but was " + actual + ". "
                   + message;
            Logger.getLogger().error(5, "Assertions.assertEqual", error_message);
            _fail(error_message);
        }
    }

    public static void assertEqualObject(Object expected, Object actual, String message) {
        if (isDisabled()) return;

        // equals is called on expected, so a null expected throws NullPointerException before any
        // message is built. A null actual simply fails.
        if (!expected.equals(actual)) {
            String error_message = "Assertion failed: "
                    + " expected " + expected + " but was " + actual + ". "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertEqual", error_message);
            _fail(error_message);
        }
    }

    public static void assertFalse(boolean condition, String message) {
        if (isDisabled()) return;

        if (condition) {
            String error_message = "Assertion failed: "
                    + " expected false. "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertFalse", error_message);
            _fail(error_message);
        }
    }

    /**
     * Takes long values, unlike the int-based checks. Example: actual 3 with min 5 fails, while
     * actual 5 passes.
     */
    public static void assertGreaterEqual(long actual, long min, String message) {
        if (isDisabled()) return;

        if (actual < min) {
            String msg = "Expected " + actual + " to be greater or equal than " + min + ". " + message;
            Logger.getLogger().error(5, "Assertions.assertGreaterEqual", msg);
            _fail(msg);
        }
    }

    /**
     * Strict, so actual equal to min fails: actual 5 with min 5 is reported.
     */
    public static void assertGreaterThan(int actual, int min, String message) {
        if (isDisabled()) return;

        if (actual <= min) {
            String msg = "Expected " + actual + " to be greater than " + min + ". " + message;
            Logger.getLogger().error(5, "Assertions.assertGreaterThan", msg);
            _fail(msg);
        }
    }

    /**
     * Both bounds are inclusive. With min 1 and max 128, the values 1 and 128 pass, while 0 and
     * 129 fail.
     */
    public static void assertInInterval(int actual, int min, int max, String message) {
        if (isDisabled()) return;

        if (actual < min || actual > max) {
            String msg = "Assertion failed: "
                    + "Expected " + actual + " to be between " + min + " and " + max + ". "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertInInterval", msg);
            _fail(msg);
        }
    }

    public static void assertInstanceOf(Class<?> aClass, Object o, String message) {
        if (isDisabled()) return;

        // isInstance accepts subclasses and returns false for null, so a null object always fails
        // and is reported as "null".
        if (!aClass.isInstance(o)) {
            String error_message = "Assertion failed: "
                    + " expected " + aClass + " but was " + (o == null ? "null" : o.getClass()) + ". "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertInstanceOf", error_message);
            _fail(error_message);
        }
    }

    /**
     * RecordStoreHandler.open uses this for its 128-character name limit: a length of 128 passes
     * and 129 fails.
     */
    public static void assertLessEqual(int actual, int max, String message) {
        if (isDisabled()) return;

        if (actual > max) {
            String msg = "Assertion failed: "
                    + "Expected " + actual + " <= " + max + ". "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertLessEqual", msg);
            _fail(msg);
        }
    }

    /**
     * Strict, so actual equal to max fails.
     */
    public static void assertLessThan(int actual, int max, String message) {
        if (isDisabled()) return;

        if (actual >= max) {
            String msg = "Expected " + actual + " to be less than " + max + ". " + message;
            Logger.getLogger().error(5, "Assertions.assertLessThan", msg);
            _fail(msg);
        }
    }

    public static void assertNotNull(Object o, String message) {
        if (isDisabled()) return;

        if (o == null) {
            String error_message = "Assertion failed: "
                    + " expected non-null object. "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertNotNull", error_message);
            _fail(error_message);
        }
    }

    public static void assertTrue(boolean condition, String message) {
        if (isDisabled()) return;

        if (!condition) {
            String error_message = "Assertion failed: "
                    + " expected true. "
                    + message;
            Logger.getLogger().error(5, "Assertions.assertTrue", error_message);
            _fail(error_message);
        }
    }

    /**
     * Fails unconditionally unless assertions are disabled. In soft mode it therefore still
     * returns normally after logging.
     */
    public static void fail(String message) {
        if (isDisabled()) return;

        Logger.getLogger().error(5, "Assertions.fail", message);
        _fail(message);
    }

    private static boolean isDisabled() { return disabled; }
    private static boolean isSoftMode() { return softMode; }
    /**
     * The flags keep their defaults until this runs, and a changed setting takes effect only on
     * the next call. Any value other than "soft" or "nein" leaves both flags false, which means
     * hard mode.
     */
    public static void loadConfig() {
        softMode = Config.getStringWithDefault(log).equals("soft");
        disabled = Config.getStringWithDefault(log).equals("nein");
    }
}
