/*
 * Shows a loading splash once the view exists, resolves the PZNs of the passed MediPlan on a
 * background coroutine, then switches to the main thread to show success and hand the resolved
 * plan to the hosting ScanMediplanActivity. The plan comes from a fragment argument, so the
 * fragment must be built through newInstance. If resolution yields no plan, because the core is
 * not ready or an HttpException was caught and logged, the activity is asked to show its
 * slow-network dialog with the original plan instead.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.android.FragmentArgument
import app.resources.ViewIds
import app.http.HttpException
import app.log.Logger
import de.norlania.f3.activities.ScanMediplanActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.lib.view.CircularProgressLoadingSplashscreen
import de.norlania.mediplan.models.medikationsplan.MediPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PznAufloesenFragment : Fragment() {
    companion object {
        fun newInstance(mediPlan: MediPlan) = PznAufloesenFragment().apply {
            this.mediplan = mediPlan
        }
    }

    /**
     * Backed by FragmentArgument, so the plan is read from the fragment's arguments rather than a
     * plain field, and it is set in newInstance.
     */
    private var mediplan by FragmentArgument<MediPlan>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pzn_aufloesen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        runPznAufloesen()
    }

    private fun runPznAufloesen() {
        requireView().findViewById<CircularProgressLoadingSplashscreen>(ViewIds.splashscreenPznAufloesen).showLoading()

        CoroutineScope(Dispatchers.Default).launch {
            // A plan without medications has no PZN to resolve and goes to the activity unchanged.
            if (!mediplan.hatMedikamente()) {
                CoroutineScope(Dispatchers.Main).launch {
                    (activity as? ScanMediplanActivity)?.onMediPlanConfirmed(mediplan)
                }
                return@launch
            }

            var newMediPlan: MediPlan? = null

            // Child of the outer coroutine; the join below waits for it, so newMediPlan is read
            // only after resolution has finished or failed.
            val job = launch {
                try {
                    newMediPlan = NorlaniaApp.getCoreIfReady()?.pznsAuflösen(mediplan)
                } catch (e: HttpException) {
                    Logger.getLogger().error(3, "PZNAufloesenFragment.pznsAuflösen", "Fehler: $e")
                }
            }

            job.join()

            CoroutineScope(Dispatchers.Main).launch {
                // The view may already be gone by now, hence the safe calls; the success state is
                // shown even when no plan came back.
                view?.findViewById<CircularProgressLoadingSplashscreen>(ViewIds.splashscreenPznAufloesen)?.showSuccess()

                if (newMediPlan == null) {
                    (activity as? ScanMediplanActivity)?.showSlowNetworkDialog(mediplan)
                    return@launch
                }

                // durch die Animationszeit verlängern wir ein bisschen
                if (!isAdded) return@launch
                // isAdded is checked just before because resources throws once the fragment is
                // detached.
                delay(resources.getInteger(R.integer.pzn_auflösen_success_splash_duration_msec).toLong())

                (activity as? ScanMediplanActivity)?.onMediPlanConfirmed(newMediPlan!!)
            }
        }
    }
}
