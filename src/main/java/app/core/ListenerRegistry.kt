package app.core

import androidx.fragment.app.Fragment
import app.firebase.auth.FirebaseStateMachine
import com.google.firebase.database.g_2
import de.norlania.f3.io.request.TimedCallback

class ListenerRegistry() {

    private class OwnerHolder

    private var holder:OwnerHolder?=null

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

    fun release(database: g_2) {
        if (holder!=null)
            throw NullPointerException()
    }

    fun removeFragmentListeners(fragment: Fragment, database: g_2) {
        // Matches by fragment class, so listeners from any instance of the same class are removed.
        anyListeners.filter { it.fragment?.javaClass==fragment.javaClass }.forEach {
           removeFragmentListener(fragment.javaClass, it.javaClass, it.referencePath, database)
        }
        // Drops state listeners that are the fragment itself.
        listeners.removeAll { it==fragment }
    }

    fun removeFragmentListener(
        fragmentClass: Class<out Fragment>,
        cbClazz: Class<*>?,
        path: String,
        database: g_2
    ) {
        // Removes only the first match per call.
        anyListeners.firstOrNull { it.fragment?.javaClass == fragmentClass && it.javaClass == cbClazz && it.referencePath==path }?.let {
            // Detaches from the database path before dropping the entry, then clears its listener.
            database.f(it.referencePath).l(it)
            anyListeners.remove(it)
            it.listener = null
        }
    }

    fun removeStringListeners(database: g_2) {
        stringListeners.forEach {
            removeListenerByPath(it.referencePath,database)
        }
    }

    fun removeListenerByPath(path: String,database: g_2) {
        anyListeners.firstOrNull { it.referencePath==path }?.apply {
            database.f(this.referencePath).l(this)
            stringListeners.remove(this)
            listener=null
        }
    }

}
