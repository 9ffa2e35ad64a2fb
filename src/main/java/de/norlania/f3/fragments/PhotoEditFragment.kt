/*
 * Shows one captured photo for review and lets the user either add another page or finish the
 * capture. Once the view exists, the image bytes and rotation from the arguments are decoded into
 * a bitmap. The floating button opens a dialog whose two buttons lead to saveFotoAndRetake or
 * saveFotoAndFinish. Photo ids build up across the flow: each save appends the new id to fotoIds,
 * and retaking passes the list to a new PhotoCaptureFragment. Finishing writes one
 * MediPlanErfassung covering all ids and then closes the host activity.
 */
package de.norlania.f3.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.helpers.ActionBarStyler
import app.helpers.PhotoHelper
import app.log.Logger
import app.util.TimeUtils
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.state.app.NorlaniaFragment
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.InfoDialogFragment
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.lib.view.ExtendedFloatingActionButton
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class PhotoEditFragment : NorlaniaFragment(AppTask.KEIN_TASK) {

  companion object Factory {
    fun newInstance(kid: BackendId, imageData: ByteArray, rotation: Int, fotoIds: Array<Long>)
        : PhotoEditFragment {
      val fragment = PhotoEditFragment()
      val b = Bundle()
      b.putByteArray("ARG_IMAGE", imageData)
      b.putInt("ARG_ROTATION", rotation)
      b.putParcelable("EXTRA_KID", kid)
      b.putLongArray("ARG_FOTO_IDS", fotoIds.toLongArray())
      fragment.arguments = b
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
    if (args != null) {
      var fotoIds = args.getLongArray("ARG_FOTO_IDS")
      if (fotoIds != null) {
        // Property initializers run at construction, before onCreate, so the ids from the
        // arguments replace the empty default list.
        this.fotoIds = fotoIds.toMutableList()
      }
    }
  }

  /**
   * Stays null when decoding fails, and the save paths then store no new photo.
   */
  private var photo: Bitmap? = null
  /**
   * Set only by the retake path after a save, so later save calls on this instance do not store
   * the same bitmap again.
   */
  private var photoStored = false
  private var fotoIds: MutableList<Long> = ArrayList<Long>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_wundfoto_bearbeiten, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Called here rather than in onCreate because loadImage finds the image view through view,
    // which exists only after onCreateView.
    loadImage()
    val fab = getView()?.findViewById<ExtendedFloatingActionButton>(R.id.fab) as ExtendedFloatingActionButton
    fab.setOnClickListener { v: View -> onNextPageClicked(v) }
  }

  private fun loadImage() {
    val args = arguments
    if (args != null) {
      val bytes = args.getByteArray("ARG_IMAGE")
      if (bytes != null) {
        // The rotation comes unchanged from the capture screen, including -1 when rotation was not
        // allowed there.
        val rotation = args.getInt("ARG_ROTATION")
        val bitmap = PhotoHelper.createBitmap(bytes, rotation)
        if (bitmap != null) {
          photo = bitmap
          val imageView = view?.findViewById<ImageView>(R.id.fotoImageView) as ImageView
          imageView.setImageBitmap(bitmap)
        }
      }
    }
  }

  override fun onAction() {
    val activity = getNorlaniaActivity()
    if (activity != null) {
      // The action bar and both views looked up below are used without null checks, so the host
      // layout must provide them.
      val actionBar = activity.getDefaultActionBar(true)!!
      val newsBadge = activity.findViewById<View>(R.id.actionbar_news_badge)
      val swingButton = activity.findViewById<View>(R.id.actionbar_swing_button)
      newsBadge.visibility = View.GONE
      swingButton.visibility = View.GONE

      ActionBarStyler.setTitle(actionBar, getString(R.string.wundfoto_bearbeiten_titel))
      ActionBarStyler.setSubtitle(actionBar, null)
      actionBar.setHomeButtonEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple);
    }
  }

  override fun getScreenName(): String = "MediplanFotoBearbeitenFragment"

  override fun isActionable(): Boolean {
    return false
  }

  private fun onNextPageClicked(view: View) {
    val args = arguments
    val kid = args?.getParcelable<BackendId>("EXTRA_KID")
    // The positive button continues with another page, and the danger button saves and ends; the
    // client id may be null here, and each handler checks it.
    val dialog = InfoDialogFragment.Builder()
        .title(getString(R.string.bildseite_mediplanfoto_nächsteseite))
        .positiveButton(getString(R.string.allgemein_ja)) { widget: DialogFragment ->
          this.saveFotoAndRetake(kid, widget)
        }
        .dangerButton(getString(R.string.bildseite_mediplanfoto_speichern)) { dlg: DialogFragment ->
          saveFotoAndFinish("MediplanFotoBearbeitenFragment.onSpeichernClicked", kid, dlg)
        }
        .verticalList(true)
        .build()
    val supportFragmentManager = getFragmentManager();
    // Without a fragment manager the dialog is not shown at all.
    if (supportFragmentManager == null) {
      return
    }
    dialog.show(supportFragmentManager, "AbortDialog")
  }

  private fun saveFotoAndFinish(
      logsrc: String,
      kid: BackendId?,
      dialog: DialogFragment
  ) {
    try {
      val act = getHostAs(AppInAppActivity::class.java)
      if (act != null) {
        if (kid != null) {
          if (!photoStored) {
            photo?.let {
              // The page number is the next position in the list; for example, with two ids
              // already saved the new photo is page 3. This path passes true as the last argument,
              // while the retake path passes false.
              fotoIds.add(PhotoHelper.saveMediplanPhoto(it, kid, fotoIds.size + 1, true))
            }
          }
          val service = NorlaniaApp.getCoreIfReady()
          var messageFactory = service?.messageFactory
          // Inserted with the current time as an ISO 8601 string in the device's default time zone
          // and the full id list, which includes pages saved by earlier screens.
          messageFactory?.insertMediPlanErfassung(
              MediPlanErfassung.ausFotos(kid,
                  TimeUtils.formatIso8601(Date(), TimeZone.getDefault()),
                  fotoIds.toTypedArray()),
              true)
          messageFactory?.markLoeschbareMediplanFotosUebertragbar()
          val args = arguments
          // Writes the final id list back into this instance's argument bundle.
          args?.putLongArray("ARG_FOTO_IDS", fotoIds.toLongArray())
        }
        // Runs even without a client id, closing without saving anything; if PhotoException is
        // thrown above, this is skipped and the failure is only logged with the given source tag.
        act.finish()
      }
    } catch (e: PhotoHelper.PhotoException) {
      var logger = Logger.getLogger();
      logger.warn(7, logsrc, "Could not store image: " + e.message);
    }
  }

  /**
   * The new capture fragment gets the client id and every id saved so far; without a client id
   * nothing is saved or shown, but the dialog is still dismissed.
   */
  private fun saveFotoAndRetake(kid: BackendId?, dialog: DialogFragment) {
    if (kid != null) {
      val nextFotoFragment = PhotoCaptureFragment()
      val b = Bundle()
      b.putParcelable("EXTRA_KID", kid)
      if (!photoStored) {
        photo?.let {
          fotoIds.add(PhotoHelper.saveMediplanPhoto(it, kid, fotoIds.size + 1, false));
          photoStored = true;
        }
      }
      b.putLongArray("ARG_FOTO_IDS", fotoIds.toLongArray())
      b.putParcelable("EXTRA_KID", kid)
      nextFotoFragment.setArguments(b)
      getHostAs(AppInAppActivity::class.java)?.let { it.showFragment(nextFotoFragment, false) }
    }
    dialog.dismiss()
  }

}
