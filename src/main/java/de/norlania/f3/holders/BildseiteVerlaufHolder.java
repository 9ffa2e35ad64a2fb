/*
 * Keeps view references for one history row, looked up by ButterKnife inside a given parent view,
 * next to the ItemGroup.Item handed in at construction. The matching binding class treats every
 * one of these views as optional, so any of them may be null after binding.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ui.ItemGroup;

public class BildseiteVerlaufHolder {

    @BindView(R.id.verlauf_item_container)
    public RelativeLayout mContainer;

    @BindView(R.id.verlauf_item_titel)
    public TextView mTime;

    @BindView(R.id.arrow)
    public ImageView mArrow;

    @BindView(R.id.open_all)
    public Button mOpenAll;

    @BindView(R.id.close_all)
    public Button mCloseAll;

    @BindView(R.id.list_item_course_insert_point)
    public LinearLayout mInsertPoint;

    @BindView(R.id.verlauf_separator)
    public View mSeparator;
    /**
     * Final and assigned once by the constructor, as given, null included.
     */
    public final ItemGroup.Item listener;


    public BildseiteVerlaufHolder(View _parent, ItemGroup.Item _listener) {
        ButterKnife.bind(this, _parent);
        listener = _listener;

    }


}
