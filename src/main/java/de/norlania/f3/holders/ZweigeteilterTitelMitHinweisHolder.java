/*
 * Holds the title, text, hint and image views of one row layout, binding them through ButterKnife
 * from a root view in the constructor.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;

public class ZweigeteilterTitelMitHinweisHolder {

	/**
	 * Layout resource id given by the caller, kept unchanged next to the bound views.
	 */
	public final int layoutRes;
	
	@BindView(R.id.titel_links_oben) public TextView titelLinksOben;
	@BindView(R.id.text_links_oben) public TextView textLinksOben;
	@BindView(R.id.text_rechts_oben) public TextView textRechtsOben;
	@BindView(R.id.text_hinweise) public TextView textHinweise;
	@BindView(R.id.titel_hinweise) public TextView titelHinweise;
	@BindView(R.id.mediplan) public ImageView mediplan;
	
	public ZweigeteilterTitelMitHinweisHolder(View root, int layoutRes) {
		ButterKnife.bind(this, root);

		this.layoutRes = layoutRes;
		
	}	
}
