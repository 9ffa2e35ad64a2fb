/*
 * Holds the views of a customer-birthday entry, bound from the given root view in the constructor.
 * The binding class requires every one of them, so binding fails if the layout lacks any.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;

public class KundengeburtstagHolder {
    @BindView(R.id.text_links_oben) public TextView textLinksOben;
    @BindView(R.id.text_rechts_oben) public TextView textRechtsOben;
    @BindView(R.id.trennstrich) public View trennstrich;
    @BindView(R.id.titel) public TextView titel;

    public KundengeburtstagHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }
}
