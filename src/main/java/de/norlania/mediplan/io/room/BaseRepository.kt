/*
 * Lets subclasses supply a StorageAccessor and exposes its getAll as a Deferred computed on the IO
 * dispatcher.
 */
package de.norlania.mediplan.io.room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class BaseRepository<T> {
	fun getAll(): Deferred<List<T>> {
		// Each call makes a new scope that no caller cancels.
		val scope = CoroutineScope(Dispatchers.IO)
		return scope.async { getDao().getAll() }
	}

	protected abstract fun getDao(): StorageAccessor<T>
}
