/*
 * Shows a list of photo ids as rows, binding each one through a FotoViewHolder that loads its
 * image via the shared FotoImageLoader. Recycled row views are reused through the holder found in
 * their tag. Each row has a delete button, which is hidden in readOnly mode and otherwise reports
 * the row's id to deleteListener.
 */
package de.norlania.f3.adapter.fotos

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import de.norlania.f3.de.full.R

import app.resources.ViewIds
import app.helpers.PhotoHelper
import app.android.setVisible

import java.lang.ref.WeakReference

class PflegedokuFotoAdapter(activity: Activity, private val loadTaskManager: FotoImageLoader<Long>, private var clickHandler: FotoViewHolder.ItemClickListener<Long>?, private val fotoType: PhotoHelper.PhotoKind, private val readOnly: Boolean)
    : ArrayAdapter<Long>(activity, R.layout.list_item_pflegedoku_foto) {

    /**
     * Held weakly and handed to each newly created view holder.
     */
    private val activityRef = WeakReference(activity)

    fun cancelLoads() {
        loadTaskManager.clearCache()
    }

    var deleteListener: ((Long) -> Unit)? = null

    /**
     * Only holders created afterwards get this handler; recycled rows keep the one passed when
     * they were created.
     */
    fun setClickHandler(clickHandler: FotoViewHolder.ItemClickListener<Long>) {
        this.clickHandler = clickHandler
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Throws if the adapter has no item at this position.
        val dokuItem = getItem(position)!!
        val view: View
        val viewHolder: FotoViewHolder<Long>
        if (convertView == null || convertView.tag == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_pflegedoku_foto, parent, false)
            // The holder is cast to the Long type used by this adapter.
            @Suppress("UNCHECKED_CAST")
            viewHolder = FotoViewHolder(view, activityRef, clickHandler, null, false, fotoType) as FotoViewHolder<Long>
        } else {
            // Relies on the non-null tag of a recycled row being its FotoViewHolder.
            @Suppress("UNCHECKED_CAST")
            viewHolder = convertView.tag as FotoViewHolder<Long>
            view = convertView
        }
        viewHolder.bind(dokuItem, loadTaskManager)
        
        view.findViewById<ImageView>(ViewIds.deleteButton).setVisible(!readOnly)
        if (!readOnly) {
            // Set again on every bind, so a click reports the id the row currently shows. A null
            // deleteListener makes the click do nothing.
            view.findViewById<ImageView>(ViewIds.deleteButton).setOnClickListener { deleteListener?.invoke(dokuItem) }
        }

        return view
    }
    
}
