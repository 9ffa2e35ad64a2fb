/*
 * Displays ItemGroup items in a ListView. Each item is either a button row with open-all and
 * close-all controls or an expandable row. An expandable row fills an insert area with its own
 * labels and with each child group's name and labels, using layouts picked by ViewMode. The
 * adapter is its own click listener: arrow clicks go to a ToggleListener with the row position,
 * and bulk clicks go to a BulkToggleListener. expandedItem remembers the row just being opened, so
 * that after its next layout the list can scroll it into view.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.BildseiteVerlaufHolder;
import de.norlania.f3.models.ui.ItemGroup;

import app.helpers.ListScroller;

/**
 * Adapter für den Verlauf bzw. die Hinweise auf der Bildseite.
 */
public class VerlaufAdapter extends ArrayAdapter<ItemGroup.Item> implements View.OnClickListener
{
	public enum ViewMode
	{
		VERLAUF,
		HINWEISE
	}

	public interface ToggleListener
	{
		void onToggle( View v, int groupPosition );
	}

	public interface BulkToggleListener
	{
		void openAll();

		void closeAll();
	}

	private LayoutInflater inflater;
	private ToggleListener itemListener;
	private BulkToggleListener bulkListener;
	private ViewMode mode;

	/**
	 * Set only when an arrow click is about to expand an item; any other click clears it. The
	 * layout listener scrolls only for this item.
	 */
	private ItemGroup.Item expandedItem;

	public VerlaufAdapter( final Context context,
												 final ViewMode modus,
												 final
												 BulkToggleListener bulkToggleListener,
												 final ToggleListener toggleListener )
	{
		// Resource id 0 is passed because getView inflates its own layouts by item kind.
		super( context, 0 );
		inflater = LayoutInflater.from( context );
		itemListener = toggleListener;
		bulkListener = bulkToggleListener;
		mode = modus;
	}

	/**
	 * Shows or hides the insert area and switches the background, the arrow icon and its spoken
	 * description to match the item's expanded flag.
	 */
	private void updateExpandState( final BildseiteVerlaufHolder h, final ItemGroup.Item item )
	{
		if ( h.mInsertPoint != null )
		{

			if ( item.isExpanded() )
			{

				// The listener waits for the next real layout, so positions and heights are
				// measured after the inserted views are laid out.
				h.mInsertPoint.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					private float measureOverflow(final ListView listView, final LinearLayout mView) {

						final Rect r = new Rect();
						listView.getWindowVisibleDisplayFrame(r);
						// Visible frame height minus the row's bottom edge plus one default row
						// height; a negative result means that much of the row and margin lies
						// below the visible frame.
						return (r.bottom - r.top) - (Math.min(0, listView.getScrollY()) + mView.getY() + getContext().getResources().getDimensionPixelSize(R.dimen.default_course_item_height) + mView.getHeight());

					}

					@Override
					public void onLayoutChange( final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom ) {

						// we need to wait for actual layout
						if ( item.equals( expandedItem ) )
						{
							// This cast assumes the insert point's grandparent is the ListView
							// itself.
							final ListView parent = (ListView) h.mInsertPoint.getParent().getParent();

							// calculate overflow
							final float overflow = measureOverflow( parent, (LinearLayout) view.getParent());
							if ( overflow < 0 )
							{

								// scroll the list so the opened item becomes visible
								parent.post( new Runnable() {
									@Override
									public void run() {

										final Rect r = new Rect();
										parent.getWindowVisibleDisplayFrame(r);
										final int screenHeight = r.bottom - r.top;

										// keep a margin of 30% of the screen height
										final float padding = screenHeight * 0.30f;
										// Example: a 2000 px high frame gives 600 px of margin; an
										// overflow of -200 then gives a scroll offset of -800.
										final int scrollOffset = (int) ((int) overflow - padding);
										ListScroller.scrollByOffset(parent, parent.getPositionForView((View) view.getParent()), scrollOffset);

									}
								});

							}

						}

						// The listener removes itself after the first layout change, so it runs
						// once per expansion.
						h.mInsertPoint.removeOnLayoutChangeListener(this);

					}

				});
				h.mInsertPoint.setVisibility( View.VISIBLE );

			}
			else
			{

				h.mInsertPoint.setVisibility( View.GONE );

			}

		}

		if ( h.mContainer != null )
		{
			h.mContainer.setBackgroundResource( item.isExpanded() ? R.drawable.expandable_header_open_transparent : R.drawable.expandable_header_close_transparent );
		}

		h.mArrow.setImageResource( item.isExpanded() ? R.drawable.ic_expand_arrow_up : R.drawable.ic_expand_arrow_down );
		h.mArrow.setContentDescription( getContext().getResources().getString( item.isExpanded() ? R.string.list_item_verlauf_arrow_up_content_description : R.string.list_item_verlauf_arrow_down_content_description ) );
	}

	@Override
	public int getItemViewType( final int position )
	{
		// ListView recycles views by this value, which must lie between 0 and getViewTypeCount() -
		// 1.
		return getItem( position ).kind.getValue();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		final ItemGroup.Item item = getItem( position );

		BildseiteVerlaufHolder holder;

		// A view without a tag has no holder yet; otherwise ListView only passes a recycled view
		// of the same kind.
		if ( convertView == null || convertView.getTag() == null )
		{

			int layoutId = 0;

			switch ( item.kind )
			{
				case BUTTON:
					layoutId = R.layout.list_item_bildseite_verlauf_button;
					break;
				case NORMAL:
					layoutId = R.layout.list_item_bildseite_verlauf;
					break;
			}

			convertView = inflater.inflate( layoutId, parent, false );

			holder = new BildseiteVerlaufHolder( convertView, item );
			convertView.setTag( holder );

		}
		else
		{
			holder = (BildseiteVerlaufHolder) convertView.getTag();
		}

		// The kind comes from the item the holder was built for, which matches this item because
		// views are recycled per view type.
		switch ( holder.listener.kind )
		{

			case BUTTON:

				holder.mOpenAll.setOnClickListener(this);
				holder.mCloseAll.setOnClickListener(this);

				//! KEINE werte bei buttons

			break;

			case NORMAL:

				// The position tag tells onClick which item's arrow was pressed.
				holder.mArrow.setTag(position);
				holder.mArrow.setOnClickListener(this);

				// Children from the previous binding are removed before rebuilding, so a recycled
				// row does not keep old labels.
				holder.mInsertPoint.removeAllViews();

				if ( item.kind == ItemGroup.ItemKind.NORMAL )
				{

					for ( final String info : item.labels )
					{

						View v;

						// The default label sits next to VERLAUF, so a mode that is not HINWEISE
						// uses the history layouts.
						switch ( mode )
						{
							case HINWEISE:
								v = inflater.inflate( R.layout.list_item_hinweistext, holder.mInsertPoint, false );
								( (TextView) v.findViewById( R.id.text ) ).setText( info );
								break;
							default:
							case VERLAUF:
								v = inflater.inflate( R.layout.list_item_verlauf_info, holder.mInsertPoint, false );
								( (TextView) v.findViewById( R.id.kunden_name ) ).setText( info );
								break;
						}

						holder.mInsertPoint.addView( v );

					}

					for ( final ItemGroup.Item group : item.children )
					{

						View groupView;

						switch ( mode )
						{

							case HINWEISE:
								groupView = inflater.inflate( R.layout.list_item_hinweise_gruppe, holder.mInsertPoint, false );
								break;
							default:
							case VERLAUF:
								groupView = inflater.inflate( R.layout.list_item_verlauf_gruppe, holder.mInsertPoint, false );
								break;

						}

						TextView title = groupView.findViewById( R.id.gruppen_titel );
						title.setText( group.name );
						holder.mInsertPoint.addView( groupView );

						for ( final String info : group.labels )
						{

							View v;

							switch ( mode )
							{
								case HINWEISE:
									v = inflater.inflate( R.layout.list_item_hinweistext, holder.mInsertPoint, false );
									( (TextView) v.findViewById( R.id.text ) ).setText( info );
									break;
								default:
								case VERLAUF:
									v = inflater.inflate( R.layout.list_item_verlauf_info, holder.mInsertPoint, false );
									( (TextView) v.findViewById( R.id.kunden_name ) ).setText( info );
									break;
							}

							holder.mInsertPoint.addView( v );

						}

					}

					holder.mTime.setText( item.name );

				}

				// Runs on every bind, so a recycled row always reflects this item's expanded
				// state.
				updateExpandState(holder, item);

			break;

		}

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// One view type per ItemKind constant, matching the values returned by getItemViewType.
		return ItemGroup.ItemKind.values().length;
	}

	@Override
	public void onClick( final View view )
	{

		// Only arrows carry a position tag, so position is null for the bulk buttons and is read
		// only in the arrow case.
		final Integer position = (Integer) view.getTag();

		switch ( view.getId() ) {

			case R.id.open_all:

				expandedItem = null;
				bulkListener.openAll();

			break;

			case R.id.close_all:

				expandedItem = null;
				bulkListener.closeAll();

			break;

			case R.id.arrow:

				final ItemGroup.Item item = getItem( position );

				if ( item != null )
				{

					// remember the item only when it is being expanded
					expandedItem = item.isExpanded() ? null : item;

					// The row view, the arrow's parent, is passed to the listener together with
					// the position.
					itemListener.onToggle( (View) view.getParent(), position );

				}

			break;

		}

	}
}
