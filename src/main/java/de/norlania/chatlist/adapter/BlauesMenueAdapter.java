/*
 * Supplies the rows of a ListView menu from ListItem2 entries. Each item type gets its own layout,
 * and a shared text view shows the item's label, icon and dimming. Every row view is tagged with
 * its item type, so getView reuses a recycled view only for the same type. isEnabled lets only
 * enabled buttons be clicked.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ListItem2;

import app.core.AppSettings;

/**
 * Adapter für Menüeinträge auf dem Blauen Menü.
 */
public class BlauesMenueAdapter extends ArrayAdapter<ListItem2>
{

	/**
	 * Starts true, so isUnlocked follows the showHotline setting alone until setUnlocked(false) is
	 * called.
	 */
	private boolean unlocked = true;

	public BlauesMenueAdapter( final Context context )
	{
		super( context, R.layout.list_item_blaues_menue, R.id.blaues_menue_text );
	}

	public boolean isUnlocked()
	{
		return Config.getBooleanWithDefault( AppSettings.showHotline ) && unlocked;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the ListView ask isEnabled for each row, so only the rows chosen
		// there react to clicks.
		return false;
	}

	@Override
	public boolean isEnabled( final int position )
	{

		final ListItem2 item = getItem( position );
		// A disabled BUTTON is still shown, dimmed to half opacity in getView, but cannot be
		// clicked.
		return item.type == ListItem2.ItemType.BUTTON && item.enabled;

	}

	public void setUnlocked( final boolean unlocked )
	{
		this.unlocked = unlocked;
	}

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent )
	{

		View v;

		final ListItem2 item = getItem( position );

		// The tag holds the item type from an earlier call, so a recycled view of another type is
		// replaced by a fresh layout.
		if ( convertView == null || convertView.getTag() != item.type )
		{

			final LayoutInflater inflater;

			switch ( item.type )
			{

				case SECTION_HEADER:

					inflater = LayoutInflater.from( this.getContext() );
					v = inflater.inflate( R.layout.list_item_blaues_menue_title, parent, false );
					break;

				case SHADOW:

					inflater = LayoutInflater.from( this.getContext() );
					v = inflater.inflate( R.layout.include_blaues_menue_unlock_elements_warning, parent, false );
					break;

				case SEPARATOR_LINE:

					inflater = LayoutInflater.from( this.getContext() );
					v = inflater.inflate( R.layout.blaues_menue_separator, parent, false );
					break;

				case BUTTON:
				case TEXT:

					inflater = LayoutInflater.from( this.getContext() );
					v = inflater.inflate( R.layout.list_item_blaues_menue, parent, false );
					break;

				default:

					v = convertView;
					break;
			}

		}
		else
		{

			v = convertView;

		}

		final TextView title = v.findViewById( R.id.blaues_menue_text );
		v.setTag( item.type );
		// When the layout has no view with this id, title is null and the row gets only its type
		// tag.
		if ( title != null )
		{

			v.setTag( R.id.blaues_menue_text, title );

			if ( !item.enabled )
			{

				title.setAlpha( 0.5f );

			}
			else
			{

				// Full opacity is set explicitly because a recycled view keeps the alpha of the
				// item it showed before.
				title.setAlpha( 1f );

			}

			title.setText( item.getLabel() );

			if ( item.type == ListItem2.ItemType.SECTION_HEADER )
			{

				// All caps is never switched off again; the type check above keeps header views
				// from being reused for other types.
				title.setAllCaps( true );

			}
			if ( item.getIconResId() != 0 )
			{

				title.setCompoundDrawablesWithIntrinsicBounds( item.getIconResId(), 0, 0, 0 );
				title.setCompoundDrawablePadding( this.getContext().getResources().getDimensionPixelSize( R.dimen.blaues_menue_list_item_height_icon_padding ) );

			}
			else
			{

				// Clearing the icon and its padding stops a recycled row from showing the previous
				// item's icon.
				title.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
				title.setCompoundDrawablePadding( 0 );

			}

		}

		return v;

	}

}
