package de.norlania.f3.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.norlania.f3.app.BaseActivity
import de.norlania.f3.de.full.R
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder
import de.norlania.f3.view.ChatDrawerLayout

public abstract class ChatBaseFragment : Fragment() {
    /**
     * The view lookups run against the current rootView on each access, and the animation holder is
     * kept per cpb_wrapper view, so rootView must already be available by then.
     */
    private val chatUpButtonLazy: ImageView get() = rootView.findViewById<ImageView>(R.id.chatUpButton)
    private val chatTitleLazy: TextView get() = rootView.findViewById<TextView>(R.id.chatTitle)
    private val drawerLayoutLazy: ChatDrawerLayout by lazy { findChatDrawer() }
    private val cpbWrapperLazy: FrameLayout get() = rootView.findViewById<FrameLayout>(R.id.cpb_wrapper)
    private var animationHolderCache: LadeDatenAnimationViewgroupHolder? = null
    private var animationHolderWrapper: FrameLayout? = null
    private val animationHolderLazy: LadeDatenAnimationViewgroupHolder
        get() {
            val wrapper = cpbWrapper
            val cached = animationHolderCache
            if (cached != null && animationHolderWrapper === wrapper) return cached
            return LadeDatenAnimationViewgroupHolder(wrapper).also {
                animationHolderCache = it
                animationHolderWrapper = wrapper
            }
        }

    private var resumed = false

    abstract val rootView: View

    protected val drawerLayout: ChatDrawerLayout
        get() = drawerLayoutLazy

    protected val animationHolder: LadeDatenAnimationViewgroupHolder
        get() = animationHolderLazy

    private val chatTitle: TextView
        get() = chatTitleLazy

    private val chatUpButton: ImageView
        get() = chatUpButtonLazy
    
    protected val cpbWrapper: FrameLayout
        get() = cpbWrapperLazy

    protected val isChatResumed: Boolean
        get() = resumed

    private fun findChatDrawer(): ChatDrawerLayout {
        // Throws if the activity isn't a BaseActivity or has no chat drawer.
        return (getActivity() as BaseActivity).chatDrawer ?: throw NullPointerException()
    }

    override fun onPause() {
        super.onPause()
        // The flag is true only between onResume and onPause.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading these properties here looks the views up in rootView, which is why rootView must
        // be set before this runs.
        chatUpButton.setOnClickListener { onChatUp() }
        chatTitle.setText(getChatTitleText())
    }

    abstract fun onChatUp()

    abstract fun getChatTitleText(): String
}
