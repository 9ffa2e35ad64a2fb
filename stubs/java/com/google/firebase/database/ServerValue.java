// Stand-in for com.google.firebase.database.ServerValue (firebase-database): not served; the in-memory database replaces TIMESTAMP by the clock on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
