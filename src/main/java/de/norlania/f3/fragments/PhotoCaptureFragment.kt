/*
 * Camera screen in a multi-page photo flow. Each shot is passed to PhotoEditFragment together with
 * the ids of the photos already saved in this flow. PhotoEditFragment can then start a new
 * instance of this screen with the longer id list. The ids arrive through the ARG_FOTO_IDS
 * argument and the client id through EXTRA_KID.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import app.helpers.CameraWrapper
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.f3.models.BackendId
import java.util.ArrayList

class PhotoCaptureFragment : AbstractFotoKameraFragment() {

  companion object Factory

  private var fotoIds: MutableList<Long> = ArrayList()

  override fun processPhoto(cameraWrapper: CameraWrapper, data: ByteArray?, allowRotation: Boolean) {
    if (data == null) {
      return
    }
    // Stays -1 when rotation is not allowed; otherwise it is 270 for a camera orientation of 180
    // and 90 for every other orientation.
    var rotation = -1
    if (allowRotation) {
      rotation = if (cameraWrapper.getOrientation() == 180) 270 else 90
    }
    data?.let {
      val args = arguments
      if (args != null) {
        val kid = args.getParcelable<BackendId>("EXTRA_KID")
        // Without a client id nothing is shown; after the hand-off, the take-photo control is
        // enabled again.
        if (kid != null) {
          var photoEditFragment = PhotoEditFragment.newInstance(kid, data, rotation, fotoIds.toTypedArray())
          getHostAs(AppInAppActivity::class.java)?.let { it.showFragment(photoEditFragment, false) }
          setTakePhotoEnabled(true);
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
    if (args != null) {
      // Replaces the empty default list created at construction with the ids passed in by the
      // previous edit screen.
      var fotoIds = args.getLongArray("ARG_FOTO_IDS")
      if (fotoIds != null) {
        this.fotoIds = fotoIds.toMutableList()
      }
    }
  }

  override fun onPause() {
    super.onPause()
    val host = getHostAs(AppInAppActivity::class.java)
    if (host != null) {
        // onPause turns up navigation on unconditionally.
        host.updateUpNavigation(true)
    }
  }

  override fun onResume() {
    super.onResume()
    val host = getHostAs(AppInAppActivity::class.java)
    if (host != null) {
      // Up navigation is on only while the fragment back stack is empty.
      host.updateUpNavigation(host.getSupportFragmentManager().getBackStackEntryCount() == 0)
    }
  }

  override fun isImportAllowed(): Boolean {
    return false
  }

  override fun isGridAvailable(): Boolean {
    return false
  }

}
