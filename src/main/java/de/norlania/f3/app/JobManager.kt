package de.norlania.f3.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Haelt die Hintergrund-Jobs der Bildschirme (z. B. Notizen als gelesen markieren, Badges
 * aktualisieren) unter ihrem Namen, startet sie und vergisst sie, sobald sie fertig sind.
 * Ein Job kann auf laufende Jobs anderer Namen warten (waitFor), bevor er startet.
 */
class JobManager {
    private val jobs = HashMap<String, Job>()

    @JvmOverloads
    fun addJob(job: Job, name: String, waitFor: List<String> = emptyList()) {
        val running = synchronized(this) {
            val others = waitFor.mapNotNull { jobs[it] }
            jobs[name] = job
            others
        }
        job.invokeOnCompletion { synchronized(this) { if (jobs[name] === job) jobs.remove(name) } }
        if (running.isEmpty()) {
            job.start()
        } else {
            CoroutineScope(Dispatchers.Default).launch {
                running.joinAll()
                job.start()
            }
        }
    }
}
