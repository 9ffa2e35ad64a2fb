package de.norlania.f3.io

import de.norlania.f3.models.Nachrichtenempfaenger
import app.log.Logger

data class NeukundenSyncRequests(private val neukundenSyncs: Map<String, String>) : Nachrichtenempfaenger {

    override fun verarbeite(io: NorlaniaIo) {
        Logger.getLogger().debug(14, "NeukundenSyncRequests.process", "Processing ${neukundenSyncs.size} sync requests!")

        // Each key with its value becomes one replaceNeukundenUuid call. An empty map does nothing.
        neukundenSyncs.forEach { io.replaceNeukundenUuid(it.key, it.value) }
    }

    override fun toString(): String {
        return neukundenSyncs.toString()
    }
}
