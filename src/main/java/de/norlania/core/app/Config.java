package de.norlania.core.app;

import app.log.Logger;
import app.util.TextFormat;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Konfiguration
 *
 */
public final class Config {

    //////////
    // #section Static References

    /**
     * Alle Umgebungsvariablen.
     */
    private static final Hashtable<String, CfgHandle> handlesByKey = new Hashtable<String, CfgHandle>();

    /**
     * Vector<CfgHandle>
     */
    private static final Vector<CfgHandle> handles = new Vector<CfgHandle>();
    //////////

    //////////
    // #section Static Variables

    /**
     * All configuration sources. <br/>
     * Vector of ConfigSource objects
     */
    private static Vector<ConfigSource> sources = new Vector<ConfigSource>(3);
    //////////

    //////////
    // #section Querying and Manipulating Configruation Values

    /**
     * Loads the named class.
     *
     * @param key      Name der Konfigurationsvariable.
     * @param propName Name der Klasse.
     * @return Class
     * @throws ConfigException Konversionsfehler
     */
    private static Class loadClass(String key, String propName) throws ConfigException {
        try {
            // Resolved with Class.forName, which also initialises the class.
            return Class.forName(propName);
        } catch (ClassNotFoundException ex) {
            throw new ConfigException("Could not find class <" + propName + "> of property <" + key + ">.");
        }
    }

    /**
     * Parses the given integer value.
     *
     * @param key  Der Keyname.
     * @param prop Der Wert.
     * @return int
     * @throws ConfigException Konversionsfehler
     */
    private static int parseIntValue(String key, String prop) throws ConfigException {
        int result;
        try {
            // Decimal only, and out-of-range values also fail. For example "0x10" or "3000000000"
            // both become a ConfigException.
            result = (Integer.parseInt(prop));
        } catch (NumberFormatException ex) {
            throw new ConfigException("Could not convert value <" + prop + "> of property <" + key + "> to int.");
        }
        return result;
    }

    private static long parseLongValue(String key, String prop) throws ConfigException {

        long result;
        try {
            result = (Long.parseLong(prop));
        } catch (NumberFormatException ex) {
            throw new ConfigException("Could not convert value <" + prop + "> of property <" + key + "> to long.");
        }
        return result;
    }


    /**
     * Fügt den Handle in Vector und Hashtable ein.
     *
     * @param handle der handle
     */
    private static void addHandle(CfgHandle handle) {
        Vector<CfgHandle> vec = handles;
        // The log prefix is the handle's position in registration order, padded to 3 characters,
        // which is the same index dump prints.
        String stri = TextFormat.padInt(vec.size(), 3, ' ');
        Logger.getLogger().verbose(0, "Config.addHandle", stri + ": " + handle.key);
        // A duplicate key adds a second entry to the list, while the table keeps only the latest
        // handle for that key.
        vec.addElement(handle);
        // Hashtable rejects a null key with a NullPointerException.
        handlesByKey.put(handle.key, handle);
    }

    /**
     * Liefert die Konfiguration als Text (bzw. im XML Format).
     *
     * @return String
     */
    public static String dump(boolean inXml) {
        StringBuffer sb = new StringBuffer();
        if (inXml)
            sb.append("<cfg-list>");
        // Entries appear in registration order. The printed code is that position, so codes shift
        // if registration order changes.
        Enumeration<CfgHandle> handlesEnum = handles.elements();
        CfgHandle current;
        int i = 0;
        while (handlesEnum.hasMoreElements()) {
            current = handlesEnum.nextElement();
            String val = "";
            String source = "";
            try {
                val = getValue(current.key);
                source = findSource(current.key);
            } catch (ConfigException ex) {
                // An unset key keeps source as the empty string, and XML output then omits the
                // source attribute.
                val = "(not set)";
            }
            String newLine = "\n";
            if (inXml) {
                sb.append("<cfg code=\"");
                sb.append(i);
                sb.append("\" key=\"");
                sb.append(current.key);
                sb.append("\" value=\"");
                sb.append(String.valueOf(val));
                // Plain handles have a null default, so the default attribute is written only for
                // handles with a default.
                if (current.defaultValue != null) {
                    sb.append("\" default=\"");
                    sb.append(String.valueOf(current.defaultValue));
                }
                sb.append("\" description=\"");
                sb.append(current.description);
                if (!"(not set)".equals(val)) {
                    sb.append("\" source=\"");
                    sb.append(String.valueOf(source));
                }
                // In XML mode each entry ends by closing the cfg tag instead of writing a newline,
                // so the list comes out on one line.
                newLine = "\"/>";
            } else {
                // The code is zero-padded to width 3, and key and value are padded to 40
                // characters so the text lines up in columns.
                sb.append(TextFormat.padInt(i, 3, '0'));
                sb.append("  ");
                sb.append(TextFormat.pad(current.key, 40, ' ', false, 1));
                sb.append(" = ");
                sb.append(TextFormat.pad(("(not set)".equals(val) ? "(not set)" : TextFormat.quote(val)), 40, ' ', false, 1));
                if (current.defaultValue != null) {
                    sb.append("(" + current.defaultValue + ")");
                }
            }
            sb.append(newLine);
            i++;
        }
        if (inXml)
            sb.append("</cfg-list>");
        return sb.toString();
    }

    /**
     * Gibt einen Eigenschaftswert als boolean zurück. Ist er nicht gesetzt, so wird eine ConfigException geworfen.
     *
     * @return boolean
     * @throws ConfigException wenn die Eigenschaft nicht gesetzt ist oder nicht konvertiert werden kann.
     */
    public static boolean getBooleanValue(CfgHandle handle) throws ConfigException {
        return parseBoolean(getValue(handle.key));
    }

    /**
     * The stored value is tried first and the default only when the stored value is unset or
     * unparseable.
     */
    public static boolean getBooleanWithDefault(CfgHandleWithDefault handleWithDefault) {
        try {
            return parseBoolean(getValue(handleWithDefault.key));
        } catch (ConfigException ex) {
            try {
                return parseBoolean(handleWithDefault.defaultValue);
            } catch (ConfigException ex2) {
                // fall through to false below
            }
        }
        return false;
    }

    /**
     * Isolated boolean config values will be read every time with this function.
     *
     * @param key        der key
     * @param defaultVal der defaultwert
     * @return true or false
     */
    public static boolean getBoolean(String key, boolean defaultVal) {
        // The caller's default applies when the key was never registered or when a plain handle's
        // value is unset or unparseable.
        boolean result = defaultVal;
        Hashtable<String, CfgHandle> hashs = handlesByKey;
        if (!hashs.containsKey(key))
            Logger.getLogger().warn(0, "Config.getBoolean", "Key '" + key + "' not registered!");
        else {
            CfgHandle handle = hashs.get(key);
            if (handle instanceof CfgHandleWithDefault)
                result = getBooleanWithDefault((CfgHandleWithDefault) handle);
            else {
                try {
                    result = getBooleanValue(handle);
                } catch (ConfigException ex) {
                    Logger.getLogger().verbose(0, "Config.getBoolean", ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Gibt die im Eigenschaftswert genannte Klasse zurück. Ist er nicht gesetzt, so wird eine ConfigException geworfen.
     *
     * @return Class
     * @throws ConfigException wenn die Eigenschaft nicht gesetzt ist oder die Klasse nicht gefunden wird.
     */
    public static Class getClassValue(CfgHandle handle) throws ConfigException {
        return loadClass(handle.key, getValue(handle.key));
    }

    /**
     * Erlaubt es Konfigurationsvariablen nur mit key zu definieren, ohne das damit Fehler geworfen werden.
     *
     * @param handleWithDefault der handle mit dem default int wert
     * @return int
     */
    public static int getIntValue(CfgHandleWithDefault handleWithDefault) {
        try {
            // An unset or non-integer value falls back to the default. The fallback is parsed
            // without a catch, so a non-numeric default throws NumberFormatException.
            return parseIntValue(handleWithDefault.key, getValue(handleWithDefault.key));
        } catch (ConfigException ex) {
            return Integer.parseInt(handleWithDefault.defaultValue);
        }
    }

    public static long getLongValue(CfgHandleWithDefault handleWithDefault) {
        long longValue = 0l;
        try {
            // Same fallback rule as getIntValue, using Long.parseLong for the default.
            longValue = parseLongValue(handleWithDefault.key, getValue(handleWithDefault.key));
            return longValue;
        } catch (ConfigException e) {
            return Long.parseLong(handleWithDefault.defaultValue);
        }
    }

    /**
     * Findet das aktuelle CS Object wo der key den Wert hat.
     *
     * @param key der key
     * @return String desc
     * @throws ConfigException wenn nicht gesetzt
     */
    static String findSource(String key) throws ConfigException {
        Enumeration<ConfigSource> configSourcesEnum = sources.elements();
        while (configSourcesEnum.hasMoreElements()) {
            ConfigSource cs = configSourcesEnum.nextElement();
            String propValue = cs.getValue(key);
            // Any non-blank value counts here, but getValue also skips "n/a".
            if (propValue != null && !"".equals(propValue.trim())) {
                return cs.getName();
            }
        }
        throw new ConfigException("Required configuration " + key + " not set.");
    }

    /**
     * Gibt einen Eigenschaftswert zurück. Ist er nicht gesetzt, so wird eine ConfigException geworfen.
     *
     * @return String
     * @throws ConfigException wenn die Eigenschaft nicht gesetzt ist.
     */
    public static String getValue(CfgHandle handle) throws ConfigException {
        return getValue(handle.key);
    }

    /**
     * Dauerhafter Rückgabe eines Strings aus der Config. Bei Nichtexistenz wird ein Default gesetzt.<br />
     * Default ist auf jeden Fall ein String und wenn nicht wird NULL zurückgeliefert.
     *
     * @param handle der handle
     * @return String
     */
    public static String getStringWithDefault(CfgHandleWithDefault handle) {
        return getValueOrDefault(handle.key, handle.defaultValue);
    }

    /**
     * Gibt einen Eigenschaftswert aus der ersten Quelle zurück, die ihn gesetzt hat. Ist er nirgends gesetzt, so wird eine ConfigException geworfen.
     *
     * @return String
     * @throws ConfigException wenn die Eigenschaft nicht gesetzt ist.
     */
    static String getValue(String key) throws ConfigException {
        // Sources are searched newest first because addSource inserts at the front. The first
        // value that is non-blank after trimming and not "n/a" wins.
        Enumeration<ConfigSource> configSourcesEnum = sources.elements();
        while (configSourcesEnum.hasMoreElements()) {
            ConfigSource cs = configSourcesEnum.nextElement();
            String propValue = cs.getValue(key);
            if (propValue != null) {
                // The returned value is trimmed, so surrounding whitespace is never seen by
                // callers.
                propValue = propValue.trim();
                if (!"".equals(propValue) && !"n/a".equals(propValue)) {
                    return propValue;
                }
            }
        }
        throw new ConfigException("Required configuration " + key + " not set.");
    }


    /**
     * Die TemplateMetode ruft die normale Funktion auf und legt einen default Wert fest.
     *
     * @param key der key
     * @param def der default wert
     * @return string
     */
    private static String getValueOrDefault(String key, String def) {
        try {
            return getValue(key);
        } catch (ConfigException e) {
            // Returns the given default, which may be null, when no source has a usable value.
            return def;
        }
    }

    /**
     * Returns configuration data sources status.
     *
     * @return <code>true</code> if at least one configuration source were added to this instance
     */
    public static boolean hasSources() {
        // When there are no sources, every getValue call throws ConfigException.
        return sources.size() > 0;
    }

    /**
     * Adds a configuration source.
     *
     * @param co configuration source.
     */
    public static void addSource(ConfigSource co) {
        // Insert at the beginning of the vector
        sources.insertElementAt(co, 0);
    }


    public static CfgHandle registerKey(String key, String desc) {
        // A duplicate key is only logged at info level. The new handle is still added and replaces
        // the old one in the key table.
        if (handlesByKey.containsKey(key)) {
            Logger.getLogger().info(0, "Config.registerKey", "Configuration key " + key + " already registered.");
        }
        CfgHandle newConf = new CfgHandle(key, null, desc);
        addHandle(newConf);
        return newConf;
    }

    public static CfgHandleWithDefault registerIntKey(String key, int aDefault, String desc) {
        // The default is stored as text, for example 30 becomes "30", and is parsed again on every
        // read.
        return registerKeyWithDefault(key, String.valueOf(aDefault), desc);
    }

    public static CfgHandleWithDefault registerLongKey(String key, long def, String desc) {
        return registerKeyWithDefault(key, String.valueOf(def), desc);
    }

    /**
     * Registriert einen Key mit einem default Wert.
     *
     * @param key      der key
     * @param aDefault der default Wert
     * @param desc     die Beschreibung
     * @return CfgHandleWithDefault
     */
    public static CfgHandleWithDefault registerKeyWithDefault(String key, String aDefault, String desc) {
        if (handlesByKey.containsKey(key)) {
            Logger.getLogger().info(0, "Config.registerKey", "Configuration key " + key + " already registered.");
        }
        CfgHandleWithDefault newConf = new CfgHandleWithDefault(key, aDefault, desc);
        addHandle(newConf);
        return newConf;
    }

    /**
     * Erzeugt ein boolsches Konf Handle mit einem default Wert
     *
     * @param key           der key
     * @param aDefaultValue der default Wert
     * @param description   das beschreibung
     * @return der handle
     */
    public static CfgHandleWithDefault registerBooleanKey(String key, boolean aDefaultValue, String description) {
        // Stored as "true" or "false", which parseBoolean accepts.
        return registerKeyWithDefault(key, String.valueOf(aDefaultValue), description);
    }


    /**
     * Invalidiert einen Key in allen Quellen.
     *
     * @param handle der Handle
     */
    public static void resetKey(CfgHandleWithDefault handle) {
        Enumeration<ConfigSource> en = sources.elements();
        String key = handle.key;
        while (en.hasMoreElements()) {
            ConfigSource cfg = en.nextElement();
            // The key is invalidated in every source, so no source keeps an overriding value for
            // it.
            cfg.invalidate(key);
        }
    }

    /**
     * Erneuert alle Configfiles
     */
    public static void refreshSources() {
        Enumeration<ConfigSource> en = sources.elements();
        while (en.hasMoreElements()) {
            ConfigSource cfg = en.nextElement();
            cfg.reload();
        }
    }

    /**
     * Setzt den Wert auf einen bestimmten Key.
     *
     * @param handle der handle wo der Wert hin soll
     * @param value  der wert
     */
    public static void setValueForHandle(CfgHandle handle, String value) {
        // Writes to every source, not only the first one that getValue would read.
        Enumeration<ConfigSource> en = sources.elements();
        String key = handle.key;
        while (en.hasMoreElements()) {
            ConfigSource cfg = en.nextElement();
            cfg.setValue(key, value);
        }
    }

    /**
     * Ersetzt einen wert durch einen boolschen wert. "true" bzw. "false"
     *
     * @param handle der handle
     * @param value  der wert
     */
    public static void setBooleanValueForHandle(CfgHandle handle, boolean value) {
        setValueForHandle(handle, value ? "true" : "false");
    }

    /**
     * Setzt einen wert direkt über den key
     *
     * @param key   der richtige key
     * @param value der wert
     */
    public static void setValueForKey(String key, String value) {
        Enumeration<ConfigSource> en = sources.elements();
        while (en.hasMoreElements()) {
            ConfigSource cfg = en.nextElement();
            cfg.setValue(key, value);
        }
    }


    /**
     * Konvertiert einen String in ein boolsches Objekt. c<br />
     * <br />
     * Dabei werden folgende Sachen true geschrieben:<br />
     * <code>yes, true, on, ja</code>
     * <br />
     * Dabei werden folgende Zeichen false geschrieben:<br />
     * <code>no, false, off, nein</code>
     *
     * @param val der wert als string
     * @return boolean
     */
    public static boolean parseBoolean(String val) throws ConfigException {

        // A null value throws NullPointerException. Words are compared case-insensitively, so
        // "YES" and "Nein" both parse.
        String lower = val.toLowerCase(Locale.getDefault());
        if ("yes".equals(lower) || "true".equals(lower) || "on".equals(lower) || "ja".equals(lower)) {
            return true;
        }
        if ("no".equals(lower) || "false".equals(lower) || "off".equals(lower) || "nein".equals(lower)) {
            return false;
        }
        long val2;
        try {
            // Numbers are the fallback, and any non-zero long is true. For example "2" is true,
            // "0" is false and "1.5" is rejected.
            val2 = Long.parseLong(val);
        } catch (NumberFormatException e) {
            throw new ConfigException("Could not convert value <" + val + "> to boolean.");
        }
        return val2 != 0;
    }
    //////////

    //////////
    // #section Kurzformen, wie sie die Aufrufer nutzen

    /** Schlüssel der Update-Werte, die der Server (FCM-Befehl "update") setzt, siehe RemoteConfig. */
    public static final String KEY_RECENT_VERSION = "Norlania-UpdateVersion";
    public static final String KEY_RECENT_VERSION_SINCE = "Norlania-UpdateTimestamp";
    public static final String KEY_UPDATE_REMIND_DAYS = "Norlania-UpdateErinnerungSleep";
    public static final String KEY_UPDATE_ENFORCE_DAYS = "Norlania-UpdateErinnerungMax";

    /** Liefert den registrierten Handle zum Key oder null. */
    static CfgHandle findHandle(String key) {
        return handlesByKey.get(key);
    }

    public static void setValue(CfgHandle handle, String value) {
        setValueForHandle(handle, value);
    }

    public static void setString(CfgHandle handle, String value) {
        setValueForHandle(handle, value);
    }

    public static void put(CfgHandle handle, String value) {
        setValueForHandle(handle, value);
    }

    public static void setConfigValue(CfgHandle handle, String value) {
        setValueForHandle(handle, value);
    }

    public static void setBoolean(CfgHandle handle, boolean value) {
        setBooleanValueForHandle(handle, value);
    }

    public static void setConfigBoolean(CfgHandle handle, boolean value) {
        setBooleanValueForHandle(handle, value);
    }

    public static String getString(CfgHandle handle) {
        return getValueOrDefault(handle.key, handle.defaultValue);
    }

    public static boolean getWithDefault(CfgHandleWithDefault handle) {
        return getBooleanWithDefault(handle);
    }

    public static boolean getBoolean(CfgHandleWithDefault handle) {
        return getBooleanWithDefault(handle);
    }

    public static int getInt(CfgHandleWithDefault handle) {
        return getIntValue(handle);
    }

    public static int getIntValueWithDefault(CfgHandleWithDefault handle) {
        return getIntValue(handle);
    }

    public static int getBackendSpecificIntValue(CfgHandleWithDefault handle) {
        return getIntValue(handle);
    }

    public static long getLong(CfgHandleWithDefault handle) {
        return getLongValue(handle);
    }

    public static Class loadClass(CfgHandle handle) throws ConfigException {
        return getClassValue(handle);
    }

    public static Class getConfiguredClass(CfgHandle handle) throws ConfigException {
        return getClassValue(handle);
    }

    /** Schreibt die Quellen zurück: jede Quelle wird neu geladen, so dass gesetzte Werte gelten. */
    public static void save() {
        refreshSources();
    }
    //////////

}

// vim: filetype=java expandtab shiftwidth=4 tabstop=8 softtabstop=4
