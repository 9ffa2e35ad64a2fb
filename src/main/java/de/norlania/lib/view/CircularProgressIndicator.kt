/*
 * Shows a circular progress view by swapping the drawables of two inflated image views, the circle
 * and the icon, between a looping loading animation, a paused loading frame, a success look and an
 * error look. A private state records the current look, and each public method returns at once if
 * that look is already set. pause() goes through showLoading() first, so the loading drawable is
 * in place before it is stopped. The loading drawable is built once, started when created and
 * reused, and its end callback restarts it unless the state is PAUSED.
 */
package de.norlania.lib.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.resources.ViewIds
import de.norlania.f3.de.full.R

class CircularProgressIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

  /**
   * UNSET is only the starting value and no method sets it again, so the first call of any public
   * method always changes the view.
   */
  private enum class LoadState {
    UNSET, PAUSED, LOADING, SUCCESS, ERROR
  }

  /**
   * Created on the first showLoading() and reused after that, so later calls show the same
   * drawable with its callback already registered.
   */
  private val loadingDrawable: LayerDrawable by lazy { createLoadingDrawable() }

  var loadingIcon: Int = R.drawable.progress_icon_loading
    set(value) {
      field = value
      // The icon view shows the loading icon only in these two states; in any other state the new
      // value takes effect at the next showLoading() from a non-paused state.
      if (state == LoadState.LOADING || state == LoadState.PAUSED) {
        findViewById<ImageView>(ViewIds.progressIcon)!!.setImageResource(field)
      }
    }

  private var state = LoadState.UNSET

  init {
    LayoutInflater.from(context).inflate(R.layout.circular_progress_indicator, this, true)
  }

  /**
   * Clears the callbacks before stopping, so the end callback cannot post a restart; it acts on
   * whatever drawable the circle view holds at the time of the call.
   */
  private fun stopAnimation() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      (findViewById<ImageView>(ViewIds.progressCircle)!!.drawable as? AnimatedVectorDrawable)?.let { avd ->
        avd.clearAnimationCallbacks()
        avd.stop()
      }
    } else {
      (findViewById<ImageView>(ViewIds.progressCircle)!!.drawable as? LayerDrawable)?.let { ld ->
        (ld.getDrawable(1) as? AnimatedVectorDrawableCompat)?.let { avd ->
          avd.clearAnimationCallbacks()
          avd.stop()
        }
      }
    }
  }

  // Builds the looping spinner; restarts the animation each time it ends
  private fun createLoadingDrawable(): LayerDrawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val d = context.getDrawable(R.drawable.progress_loading_animation) as LayerDrawable
      // Layer 1 must be an AnimatedVectorDrawable or this cast throws; getAnimatable() reads the
      // same index.
      val animatable = d.getDrawable(1) as AnimatedVectorDrawable
      animatable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
          // The restart is posted, so the state check runs after the current call returns; pause()
          // sets PAUSED right after stop(), and the check sees that value.
          post { if (state != LoadState.PAUSED) animatable.start() }
        }
      })
      animatable.start()
      d
    } else {
      val vector = AnimatedVectorDrawableCompat.create(context, R.drawable.progress_loading_avd)
      vector?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
          post { if (state != LoadState.PAUSED) vector.start() }
        }
      })
      vector?.start()

      val ring = ContextCompat.getDrawable(context, R.drawable.progress_loading_circle)
      // The ring goes at index 0 and the animation at index 1, the index that getAnimatable() and
      // stopAnimation() read.
      LayerDrawable(arrayOf(ring, vector))
    }
  }

  private fun getAnimatable(): Animatable? {
    // Returns null outside LOADING and PAUSED. For example, pause() from UNSET first calls
    // showLoading(), which sets LOADING, so this lookup then finds the layer.
    if (state !in listOf(LoadState.LOADING, LoadState.PAUSED)) {
      return null
    }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      (findViewById<ImageView>(ViewIds.progressCircle)!!.drawable as? LayerDrawable)?.getDrawable(1) as? AnimatedVectorDrawable
    } else {
      (findViewById<ImageView>(ViewIds.progressCircle)!!.drawable as? LayerDrawable)?.getDrawable(1) as? AnimatedVectorDrawableCompat
    }
  }

  private fun getLoadingAnimationDrawable(): LayerDrawable {
    return loadingDrawable
  }

  /**
   * Puts in the error pair of images and then stops any animation; a repeat call while already in
   * ERROR does nothing.
   */
  fun showError() {
    if (state != LoadState.ERROR) {
      findViewById<ImageView>(ViewIds.progressCircle)!!.setImageResource(R.drawable.progress_error_circle)
      findViewById<ImageView>(ViewIds.progressIcon)!!.setImageResource(R.drawable.progress_icon_error)
      stopAnimation()
      state = LoadState.ERROR
    }
  }

  fun showLoading() {
    if (state != LoadState.LOADING) {
      // From PAUSED the loading drawable is still on screen, so only the animation is restarted;
      // from any other state both images are swapped back.
      if (state == LoadState.PAUSED) {
        getAnimatable()?.start()
      } else {
        findViewById<ImageView>(ViewIds.progressCircle)!!.setImageDrawable(getLoadingAnimationDrawable())
        findViewById<ImageView>(ViewIds.progressIcon)!!.setImageResource(loadingIcon)
      }
      state = LoadState.LOADING
    }
  }

  fun pause() {
    if (state != LoadState.PAUSED) {
      showLoading()
      // Stops the animation while the state is still LOADING; the PAUSED value set on the next
      // line is what stops the end callback from restarting it.
      getAnimatable()?.stop()
      state = LoadState.PAUSED
    }
  }

  /**
   * Follows the same steps as showError(), using the success pair of images.
   */
  fun showSuccess() {
    if (state != LoadState.SUCCESS) {
      findViewById<ImageView>(ViewIds.progressCircle)!!.setImageResource(R.drawable.progress_success_circle)
      findViewById<ImageView>(ViewIds.progressIcon)!!.setImageResource(R.drawable.progress_icon_success)
      stopAnimation()
      state = LoadState.SUCCESS
    }
  }
}
