/*
 * Shows a setup screen whose steps are pages of a view pager, with tabs linked to the pages. The
 * pages come from a SetupStepsPagerAdapter built on the child fragment manager once the view
 * exists. While the screen is resumed, it puts its own title on the activity's default action bar.
 * On pause, it hands the action bar back to the activity's default toolbar.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.helpers.ActionBarStyler
import de.norlania.chatlist.adapter.SetupStepsPagerAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.BaseUnbindingScreen
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.CandyShopApp

class MeinNorlaniaSettingsFragment : BaseUnbindingScreen(AppTask.KEIN_TASK) {

    companion object {
        /**
         * Stores the app's id in the arguments under "ARG_APP_ID", so the value survives the
         * fragment being recreated.
         */
        fun newInstance(candyShopApp: CandyShopApp): MeinNorlaniaSettingsFragment {
            return MeinNorlaniaSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString("ARG_APP_ID", candyShopApp.appId())
                }
            }
        }
    }

    /**
     * Assigned only in onViewCreated and only while an activity is attached; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SetupStepsPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mein_norlania_settings, container, false)
    }

    /**
     * Does nothing when norlaniaActivity is null, so calling it while detached is harmless.
     */
    public override fun onAction() {
        norlaniaActivity?.let {
            ActionBarStyler.setTitle(it.getDefaultActionBar(true), getString(R.string.candyshop_app_details_einrichtung))
        }
    }

    override fun onPause() {
        super.onPause()

        // Makes the default toolbar the support action bar again when this screen stops being in
        // front.
        norlaniaActivity?.let {
            val toolbar = it.findViewById<View>(R.id.actionbar_default) as Toolbar
            it.setSupportActionBar(toolbar)
        }
    }

    override fun isActionable(): Boolean = false

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the title is put back after onPause has swapped the toolbar.
        onAction()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Non-null only while attached to an activity; the child manager keeps the page fragments
        // owned by this fragment.
        val fm = activity?.let { childFragmentManager }
        if (fm != null) {
            val viewPager = view.findViewById<ViewPager>(R.id.viewPager)!!
            val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)!!
            adapter = SetupStepsPagerAdapter(fm)
            // Keeps up to three pages on each side of the current one alive, so their state is
            // kept while the user switches tabs.
            viewPager.offscreenPageLimit = 3
            viewPager.adapter = adapter
            // Passing true lets the tabs refresh when the adapter's page set changes.
            tabLayout.setupWithViewPager(viewPager, true)
        }
    }

    override fun getScreenName(): String {
        return "MeineNorlaniaAppsMeinNorlaniaSettingsFragment"
    }
}
