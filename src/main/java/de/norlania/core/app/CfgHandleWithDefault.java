package de.norlania.core.app;

import app.log.Logger;

public class CfgHandleWithDefault extends CfgHandle {

    //////////
    // #section Construction

    /**
     * Konstruktor
     *
     * @param key          der key
     * @param defaultValue der default value. darf <b>nicht</b> NULL sein.
     * @param description  other information
     */
    CfgHandleWithDefault(String key, String defaultValue, String description) {
        // A null default is only logged at level 15. The handle is still created and registered
        // with a null default.
        super(key, defaultValue, description);
        if (defaultValue == null) {
            Logger.getLogger().error(15, "CfgHandleWithDefault.<init>", "defaultValue darf nicht NULL sein.  (key= " + key + ")");
        }
    }
    //////////

}
