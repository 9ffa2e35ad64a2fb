/*
 * Lists a client's care-report notes in a load-more list and lets the user add new ones through a
 * multi-step dialog. The factory puts the client id and the optional new-client uuid, activity id
 * and reference time into the arguments. onCreateEntry copies all four into the dialog bundle, and
 * loadEntries and loadAdditionalData read the client id back. Entries come from a local or a
 * remote query. A successful extra load makes the activity header visible, which is what
 * canLoadMore checks. Tapping an entry records its list position and opens the report as a second
 * layer.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import app.android.setVisible
import app.helpers.ViewUtils
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.models.tiles.PflegeberichtKachelInhalt
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.CircularProgressIndicator
import java.util.Collections

class PflegeberichteFragment : LoadMoreListFragment() {

  companion object Factory {
    /**
     * Only the client id is required; each optional value is left out of the bundle when null, so
     * reading that key later returns null.
     */
    fun newInstance(kid: BackendId, neuKundeUuid: String?, tid: TaetigkeitsId?,
        refTime: String?): PflegeberichteFragment {
      val fragment = PflegeberichteFragment()
      val b = Bundle()
      b.putParcelable("KEY_KID", kid)
      if (neuKundeUuid != null) {
        b.putString("KEY_NEUKUNDE_UUID", neuKundeUuid)
      }
      if (tid != null) {
         b.putParcelable("KEY_TID", tid)
      }
      if (refTime != null) {
        b.putString("KEY_REFTIME", refTime)
      }
      fragment.arguments = b
      return fragment
    }
  }

  /**
   * Starts true, is changed only by setArchivedVisible, and is returned unchanged by
   * showsArchived.
   */
  private var allowNewEntry = true

  override fun getScreenName(): String = "BildseiteInhaltPflegeberichteFragment"

  override val emptyTextResId: Int
    get() = R.string.verlauf

  override val countTextResId: Int
    get() = R.string.eintraege_empty_state_hint

  override val footerTextResId: Int
    get() = R.string.verlauf_einblenden_title

  override fun showsArchived(): Boolean = allowNewEntry

  override val createButtonTextResId: Int
    get() = R.string.allgemein_eintrag_hinzufuegen

  /**
   * The count hint shows when there is nothing to list or when every note is archived; for
   * example, two archived notes give true, while one archived and one active note give false.
   */
  override fun isCountVisible(items: Collection<Notiz>): Boolean {
    if (items.isEmpty()) {
      return true
    }
    return items.all { it.istArchiviert() }
  }

  override fun setArchivedVisible(visible: Boolean) {
    allowNewEntry = visible
  }

  override val categories: Array<Katalogeintrag>
    get() {
      val service = NorlaniaApp.getCoreIfReady()
      // Falls back to an empty array while the core is not ready or has no catalogs.
      return service?.catalogs?.pflegeberichtKategorien() ?: emptyArray()
    }

  override fun onCreateEntry() {
    var steps = arrayListOf<WizardStepFragment>()

    var b = Bundle()
    b.putParcelable("KEY_KID", arguments?.getParcelable("KEY_KID"))
    b.putString("KEY_NEUKUNDE_UUID", arguments?.getString("KEY_NEUKUNDE_UUID"))
    b.putParcelable("KEY_TID", arguments?.getParcelable("KEY_TID"))
    b.putString("KEY_REFTIME", arguments?.getString("KEY_REFTIME"))
    // This is null when the core is not ready, and that case is handled like an empty catalog: the
    // remark step is told there are no categories, and the category step is not added.
    var hasKategorien = NorlaniaApp.getCoreIfReady()?.catalogs?.pflegeberichtKategorien()?.isNotEmpty();
    steps.add(BemerkungFragment.Companion.newInstance(true, hasKategorien != true))
    // With categories the dialog has two steps, remark then maintenance report; without them it
    // has only the remark step.
    if (hasKategorien == true) {
      steps.add(MaintenanceReportFragment.Companion.createInstance())
    }

    getBildseiteActivity()?.showTabsFull(steps, "PflegeberichtAnlegenDialog", true, false, true, b,
        object: MultiStepDialogFragment.ResultListener {
          // Runs for any dialog result, confirmed or not, and resets the list so the newest entry
          // is at the top.
          override fun onResult(dialogResult: Boolean, b: Bundle?) {

            // only when the list is currently shown
            if (view?.findViewById<View>(R.id.listview) != null) {
              refreshList(true, true)
              view?.findViewById<ListView>(R.id.listview)!!.smoothScrollToPositionFromTop(0, 0, 0)

              // The load-more footer container is looked up on the activity and removed from the
              // list only if it is found.
              activity?.findViewById<View>(R.id.nachladenButtonContainer)
                  ?.let {
                    view?.findViewById<ListView>(R.id.listview)!!.removeFooterView(it)
                  }
            }
            // The create button's visibility is recomputed from isCreationAllowed even when the
            // list is not shown.
            view?.findViewById<View>(R.id.eintragAnlegenButton)?.let {
              setVisible(it, isCreationAllowed())
            }
          }
        })
  }

  /**
   * loadAdditionalData makes the header visible on success, so more loading is offered once such a
   * load has succeeded.
   */
  override fun canLoadMore(): Boolean {
    val activity = getBildseiteActivity()
    return activity?.isHeaderVisible == true
  }

  override fun onEntryClicked(itemData: Notiz, position: Int) {
    // Position and the row's top offset are stored before the detail opens; the offset stays 0
    // when no view is found for that position.
    clickedPosition = position
    var list = view?.findViewById<View>(R.id.listview) as ListView
    val listEntry = ViewUtils.findViewAtPosition(list, position)
    var offset = 0
    listEntry?.let {
      offset = listEntry.top
    }
    clickedPositionOffset = offset
    getBildseiteActivity()?.findFragment(BildseiteRahmenTabFragment::class.java)?.openAsSecondLayer(PflegeberichtKachelInhalt(itemData))
  }

  /**
   * Collects tour names from the adapter's items, skipping null or empty names and duplicates
   * while keeping first-seen order; for example, tours A, empty, A, B give [A, B].
   */
  override val tournaments: Array<String> get() {
    val words = ArrayList<String>()
    val pbAdapter = adapter.items
    for (pbItem in pbAdapter) {
      val pb = pbItem?.eintrag as Notiz?
      val istTour = pb?.tourname
      if (!(istTour == null || istTour.isEmpty())) {
        words.add(istTour)
      }
    }
    return words.distinct().toTypedArray()
  }

  override fun loadEntries(remote: Boolean): List<Notiz> {
    // Without a client id in the arguments no query is made and the list is empty; a core that is
    // not ready also yields an empty list.
    val kid = arguments?.getParcelable<BackendId>("KEY_KID") ?: return Collections.emptyList()

    val liste: List<Notiz>
    if (remote) {
      liste = NorlaniaApp.getCoreIfReady()?.messageFactory?.listNotizenSeitDreiMonaten(kid) ?: arrayListOf()
    } else {
      liste = NorlaniaApp.getCoreIfReady()?.messageFactory?.listNotizenForKunde(kid) ?: arrayListOf()
    }
    return liste
  }

  override fun loadAdditionalData(dialog: Button?, loadIndicator: CircularProgressIndicator?) {
    val kid = arguments?.getParcelable<BackendId>("KEY_KID") ?: return
    val activity = getBildseiteActivity()
    // The isLoadingMore check prevents overlapping loads, and the flag is set before the
    // asynchronous request starts.
    if (activity != null && !isLoadingMore()) {
      setLoadingMore(true)
      val service = NorlaniaApp.getFragmentHelper(this@PflegeberichteFragment)
      // On success the header becomes visible, which makes canLoadMore true, and the shared finish
      // routine updates the indicator and the button; on failure only the empty indicator is
      // shown.
      service?.loadNotes(getMitarbeiterBackendId(), kid, {
        // success
        activity.setHeaderVisible(true)
        finishAdditionalLoad(loadIndicator, dialog)
      }, {
        // failure
        showEmptyLoadIndicator(loadIndicator)
      })
    }
  }

  override fun getTabTitle(ctx: Context): String =
      ctx.getString(R.string.bildseite_kachel_pflegebericht_titel)
}
