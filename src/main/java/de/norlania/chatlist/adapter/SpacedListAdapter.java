/*
 * Shows a RecyclerView list from MassnahmeZielAdapter2 items in four view types: 0 for headlines,
 * 1 for titles, 2 for indented titles and 3 for an empty spacer row. shouldShowEmptyItem always
 * returns true, which tells the base adapter to add spacing items. onCreateViewHolder picks the
 * holder class that onBindViewHolder casts to, so the two switches must agree on each type number.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.android.ViewUtilsKt;

import de.norlania.f3.de.full.R;

/**
 * Eine Liste, die Überschriften, Titel und eingerückte Titel anzeigt.
 *
 * Zusätzlich wird eine Leerzeile als Abstand angezeigt.
 */
public final class SpacedListAdapter extends MassnahmeZielAdapter2 {

	private final Context context;
	/**
	 * A constant true, so shouldShowEmptyItem always requests spacing items from the base adapter.
	 */
	private final boolean spacingEnabled = true;

	public SpacedListAdapter( final Context context2 ) {
		super( context2 );
		context = context2;
	}

	@Override
	protected boolean shouldShowEmptyItem() {
		return spacingEnabled;
	}

	@Override
	public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position ) {

		final MassnahmeZielAdapter2.ListItem item = getListItems().get(position );
		ConstraintLayout container;

		// Type 3 falls to the default branch, since the spacer row has no text to bind.
		switch ( holder.getItemViewType() ) {

			// HEADLINE
			case 0:

				final MassnahmeZielAdapter2.TextViewHolder tvHolder = (MassnahmeZielAdapter2.TextViewHolder) holder;
				tvHolder.getTextView().setText( item.getTitle() );
				break;

			// TITLE
			case 1:
				final MassnahmeZielAdapter2.ContainerViewHolder cHolder = (MassnahmeZielAdapter2.ContainerViewHolder) holder;

				cHolder.getText().setText( item.getTitle() );

				container = cHolder.getContainer();
				// Both title types lose the selectable background, so rows give no touch feedback;
				// unlike in HeadlineListAdapter, no text style is applied here.
				ViewUtilsKt.setSelectableBackground(container, false);

				break;

			// NESTED_TITLE
			case 2:

				final MassnahmeZielAdapter2.TitleContainerViewHolder ntHolder = (MassnahmeZielAdapter2.TitleContainerViewHolder) holder;
				ntHolder.getText().setText(item.getTitle() );

				container = ntHolder.getContainer();
				ViewUtilsKt.setSelectableBackground(container, false);

				// Nested titles are indented by the double content inset as left padding; plain
				// titles keep the layout's own padding.
				final int unterschiedsInset = context.getResources().getDimensionPixelSize( R.dimen.content_inset_double );
				ntHolder.getContainer().setPadding( unterschiedsInset, 0, 0, 0 );

				break;
			default:
				break;

		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType ) {

		RecyclerView.ViewHolder holder;

		View view;

		switch ( viewType )
		{

			// HEADLINE
			case 0:

				view = getInflater().inflate(R.layout.list_item_subheadline, parent, false);
				holder = new MassnahmeZielAdapter2.TextViewHolder( view );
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

			// SPACE
			case 3:
				// The spacer uses list_item_fab_space and binds nothing; it is the only type the
				// headline-only adapter does not handle.
				view = getInflater().inflate(R.layout.list_item_fab_space, parent, false);
				holder = new MassnahmeZielAdapter2.EmptyViewHolder(view);
				break;

			default:
				// Any view type outside 0 to 3 is rejected.
				throw new IllegalArgumentException("ViewType must be HEADLINE, TITLE, NESTED_TITLE or SPACE");
		}

		return holder;

	}

}
