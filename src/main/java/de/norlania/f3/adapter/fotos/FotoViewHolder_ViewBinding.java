/*
 * Connects a FotoViewHolder's view fields to the views of an inflated row and clears them again.
 * The constructor assigns all six fields: the image view and loading container are required and
 * throw when missing, while separator, title container, title and subtitle may stay null. unbind
 * empties the fields once; a second call throws IllegalStateException.
 */
package de.norlania.f3.adapter.fotos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Bindet die Views eines {@link FotoViewHolder} an dessen Felder.
 *
 * @see FotoViewHolder
 */
public class FotoViewHolder_ViewBinding implements Unbinder {
	private FotoViewHolder target;

	public FotoViewHolder_ViewBinding(FotoViewHolder target, View view) {
		this.target = target;

		target.m_imageView = Utils.findRequiredViewAsType(view, R.id.adapteritem_foto_imageview, "field 'm_imageView'", ImageView.class);
		target.m_separator = view.findViewById(R.id.wundfoto_divider);
		target.m_titel_container = view.findViewById(R.id.verlauf_item_container);
		target.m_titel = Utils.findOptionalViewAsType(view, R.id.verlauf_item_titel, "field 'm_titel'", TextView.class);
		target.m_subtitel = Utils.findOptionalViewAsType(view, R.id.verlauf_item_subtitel, "field 'm_subtitel'", TextView.class);
		target.m_loadDataRoot = Utils.findRequiredViewAsType(view, R.id.async_load, "field 'm_loadDataRoot'", ViewGroup.class);
	}

	@Override
	public void unbind() {
		FotoViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.m_imageView = null;
		target.m_separator = null;
		target.m_titel_container = null;
		target.m_titel = null;
		target.m_subtitel = null;
		target.m_loadDataRoot = null;
	}
}
