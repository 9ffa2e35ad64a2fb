/*
 * Keeps the Firebase database callbacks and state listeners that callers register, so they can
 * later be detached in bulk, by fragment class or by path. Each removal detaches the callback from
 * database.getReference(referencePath), drops it from its set and then clears it with
 * setListener(null).
 */
package app.core

import androidx.fragment.app.Fragment
import app.firebase.auth.FirebaseStateMachine
import com.google.firebase.database.FirebaseDatabase
import de.norlania.f3.io.request.TimedCallback

class ListenerRegistry() {

    private class OwnerHolder

    private var holder:OwnerHolder?=null

    /**
     * These are HashSets, so adding a listener that is already present has no effect.
     */
    val listeners= HashSet<FirebaseStateMachine.StateListener>()
    private val anyListeners= HashSet<TimedCallback<*>>()
    private val stringListeners= HashSet<TimedCallback<String>>()

    fun addListener(listener: FirebaseStateMachine.StateListener) {
        listeners+=(listener)
    }

    fun addAnyListener(listener: TimedCallback<*>) {
        anyListeners+=(listener)
    }

    fun addStringListener(listener: TimedCallback<String>) {
        stringListeners+=(listener)
    }

    fun release(database: FirebaseDatabase) {
        if (holder!=null)
            // Throws only when a holder is set; otherwise release does nothing.
            throw NullPointerException()
    }

    fun removeFragmentListeners(fragment: Fragment, database: FirebaseDatabase) {
        // filter makes a copy, so removeFragmentListener can remove from anyListeners while this
        // loop runs; matching is by fragment class, so callbacks from every instance of that class
        // are removed.
        anyListeners.filter { it.fragment?.javaClass==fragment.javaClass }.forEach {
           removeFragmentListener(fragment.javaClass, it.javaClass, it.referencePath, database)
        }
        // Removes the fragment itself wherever it was registered as a state listener.
        listeners.removeAll { it==fragment }
    }

    fun removeFragmentListener(
        fragmentClass: Class<out Fragment>,
        cbClazz: Class<*>?,
        path: String,
        database: FirebaseDatabase
    ) {
        anyListeners.firstOrNull { it.fragment?.javaClass == fragmentClass && it.javaClass == cbClazz && it.referencePath==path }?.let {
            database.getReference(it.referencePath).removeEventListener(it)
            anyListeners.remove(it)
            it.setListener(null)
        }
    }

    fun removeStringListeners(database: FirebaseDatabase) {
        stringListeners.forEach {
            database.getReference(it.referencePath).removeEventListener(it)
            it.setListener(null)
        }
        // The set is cleared after the loop, because removing entries inside forEach would fail
        // with ConcurrentModificationException.
        stringListeners.clear()
    }

    fun removeListenerByPath(path: String,database: FirebaseDatabase) {
        // Only the first callback with this path is removed; any others with the same path stay
        // registered.
        stringListeners.firstOrNull { it.referencePath==path }?.apply {
            database.getReference(this.referencePath).removeEventListener(this)
            stringListeners.remove(this)
            setListener(null)
        }
    }

}
