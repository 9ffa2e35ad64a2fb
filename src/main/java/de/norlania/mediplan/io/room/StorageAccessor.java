/*
 * Wraps a subclass's queryAll and insertRows with logging under the STORAGE facility. getAll logs
 * the item count and then each item, while insertAll passes a copy of its arguments on and then
 * logs each object.
 */
package de.norlania.mediplan.io.room;

import app.logging.AppLog;
import app.logging.LogFacility;

import java.util.Arrays;
import java.util.List;

public abstract class StorageAccessor<T> {

    public final List<T> getAll() {
        // queryAll must not return null, because isEmpty is called on the result straight away.
        List<T> items = queryAll();
        if(items.isEmpty()) {
            AppLog.log(LogFacility.STORAGE, "Did not retrieve any items from datbase");
        } else {
            AppLog.log(LogFacility.STORAGE, "Retrieved the following " + items.size() + " items from database");
            for (T item : items) {
                AppLog.log(LogFacility.STORAGE, "--> " + item);
            }
        }
        return items;
    }

    public final List<Long> insertAll(T... obj){
        // insertRows gets a separate copy of the array, so its changes to that array do not affect
        // obj, which is logged afterwards.
        List<Long> result = insertRows(Arrays.copyOf(obj, obj.length));
        for (T dalretor : obj) {
            AppLog.log(LogFacility.STORAGE, "Stored object in database: " + dalretor);
        }
        return result;
    }

    protected abstract List<T> queryAll();

    protected abstract List<Long> insertRows(T... obj);
}
