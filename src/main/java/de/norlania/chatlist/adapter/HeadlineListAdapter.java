/*
 * Shows a RecyclerView list from MassnahmeZielAdapter2 items in three view types: 0 for headlines,
 * 1 for titles and 2 for indented titles. onCreateViewHolder builds the holder class that
 * onBindViewHolder casts to, so the two switches must stay in step. Whether an empty spacing item
 * is added is decided by shouldShowEmptyItem, which here returns spacingEnabled.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;

import de.norlania.f3.de.full.R;

/**
 * Eine Liste, die Überschriften, Titel und eingerückte Titel anzeigt.
 */
public final class HeadlineListAdapter extends MassnahmeZielAdapter2
{

	/**
	 * Never assigned in this class, so it keeps Java's default false and shouldShowEmptyItem
	 * returns false.
	 */
	private boolean spacingEnabled;
	private final Context context;

	public HeadlineListAdapter(final Context context2) {
		super( context2 );
		context = context2;
	}

	@Override
	protected boolean shouldShowEmptyItem() {
		return spacingEnabled;
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

		MassnahmeZielAdapter2.ListItem item = getListItems().get(position );

		// The cast in each case relies on onCreateViewHolder having built the matching holder
		// class for that view type.
		switch ( holder.getItemViewType() )
		{
			// HEADLINE
			case 0:

				final MassnahmeZielAdapter2.TextViewHolder tvHolder = (MassnahmeZielAdapter2.TextViewHolder) holder;
				tvHolder.getTextView().setText(item.getTitle());
				break;

			// TITLE
			case 1:
				final MassnahmeZielAdapter2.ContainerViewHolder cHolder = (MassnahmeZielAdapter2.ContainerViewHolder) holder;

				cHolder.getText().setText( item.getTitle() );

				TextView textView = cHolder.getText();
				// Titles get the ListeZiel text style, and their container loses the selectable
				// background, so rows give no touch feedback.
				ExtensionsKt.setTextAppearanceCompat(textView, R.style.ListeZiel);

				ConstraintLayout container = cHolder.getContainer();
				ViewUtilsKt.setSelectableBackground(container, false);

		 		break;

			// NESTED_TITLE
			case 2:

				final MassnahmeZielAdapter2.TitleContainerViewHolder ntHolder = (MassnahmeZielAdapter2.TitleContainerViewHolder) holder;
				ntHolder.getText().setText( item.getTitle() );

				textView = ntHolder.getText();
				ExtensionsKt.setTextAppearanceCompat(textView, R.style.Liste2Light);
				container = ntHolder.getContainer();
				ViewUtilsKt.setSelectableBackground(container, false);

				// The double content inset is applied as left padding only; it indents nested
				// titles against plain titles.
				final int unterschiedsInset = context.getResources().getDimensionPixelSize( R.dimen.content_inset_double );
				ntHolder.getContainer().setPadding( unterschiedsInset, 0, 0, 0 );

				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {

		RecyclerView.ViewHolder holder;

		switch ( viewType )
		{
			// HEADLINE
			case 0:

				// Headlines use the task preview subheadline layout, while both title types share
				// the generic list_item layout.
				View view = getInflater().inflate(R.layout.list_item_subheadline_taetigkeit_vorschau, parent, false);
				holder = new MassnahmeZielAdapter2.TextViewHolder(view);
				break;

			// TITLE
			case 1:
				view = getInflater().inflate(R.layout.list_item, parent, false);
				holder = new MassnahmeZielAdapter2.ContainerViewHolder( view );
				break;

			// NESTED_TITLE
			case 2:

				view = getInflater().inflate(R.layout.list_item, parent, false);
				holder = new MassnahmeZielAdapter2.TitleContainerViewHolder( view );
				break;

			default:
				// Any view type other than 0, 1 or 2 is rejected, including a spacing type 3.
				throw new IllegalArgumentException("ViewType must be HEADLINE, TITLE or NESTED_TITLE");
		}
		return holder;

	}

}
