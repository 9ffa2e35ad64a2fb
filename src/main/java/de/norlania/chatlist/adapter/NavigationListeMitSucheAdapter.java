/*
 * Gives navigation rows of the searchable customer list an expandable details area with the
 * customer's address and approach hint, and passes every other element type to
 * SearchableListAdapter. getView reuses a holder only when its view type matches, otherwise it
 * inflates the layout named by RowTemplate, then it binds actions and calls bindItem. bindItem
 * looks up the customer's info from the app core and shows the details area when the entry is
 * checked. On unchecked entries it attaches a layout listener that scrolls the list when the row
 * grows past the list's bottom.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ListeMitSucheFragment;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.ui.CustomerEntry;

import app.helpers.KundeNavigation;
import app.util.ValueUtils;

public class NavigationListeMitSucheAdapter extends SearchableListAdapter
{
	public NavigationListeMitSucheAdapter(Context context)
	{
		super(context);
	}	

	@Override
	public final View getView(final int position, View view, final ViewGroup parent)
	{
		// Unchecked cast: items here are expected to be SearchResultItem values holding
		// CustomerEntry data.
		final SearchResultItem<CustomerEntry> searchResult = (SearchResultItem<CustomerEntry>) getItem(position);

		final ListeMitSucheFragment.ElementType elementType = searchResult.options;
		if(elementType != ListeMitSucheFragment.ElementType.NAVIGATION && elementType != ListeMitSucheFragment.ElementType.NAVIGATION_UNTERTITEL)
			return super.getView(position, view, parent);

		final int viewType = getItemViewType(position);
		ViewHolder holder = null;

		// Wiederverwendung der ViewHolder
		if ((view == null) || (view.getTag() == null) || !(view.getTag() instanceof ViewHolder) || (((ViewHolder) view.getTag()).viewType != viewType))
		{
			// The view type doubles as an ElementType ordinal, so getItemViewType must return a
			// value inside that enum's range, or the array access throws.
			final ListeMitSucheFragment.ElementType etype = ListeMitSucheFragment.ElementType.values()[viewType];

			final RowTemplate template = new RowTemplate(etype);

			final LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(template.layoutResId, parent, false);

			// The holder constructor tags the view with itself, so no setTag is needed here.
			holder = new ViewHolder(view, getItemViewType(position));
		}
		else
			holder = (ViewHolder) view.getTag();

		// Actions are bound on every call, for fresh and reused views alike.
		holder.bindActions(view, searchResult);

		bindItem(searchResult, position, holder, parent);

		return view;
	}

	private void bindItem(SearchResultItem<CustomerEntry> data, int index, ViewHolder holder, ViewGroup parent)
	{
		holder.setTitle(data.title);

		TextView subtitle = holder.subtitleView;
		String subtitleText = data.subtitle;

		// Layouts without a subtitle view are skipped. A missing text hides the subtitle but keeps
		// its height.
		if(subtitleText != null && subtitle != null)
		{
			subtitle.setText(subtitleText);
			subtitle.setVisibility(View.VISIBLE);
		}
		else if(subtitle != null)
			subtitle.setVisibility(View.INVISIBLE);

		Object d = data.item;
		if(d != null)
		{
			CustomerEntry mydata = (CustomerEntry)d;

			Kundeninfo info = NorlaniaApp.getInstance().getCore().getCustomerInfo(mydata.customer);

			holder.m_toggleDetailsIcon.setImageResource(mydata.isChecked() ? R.drawable.icon_info_pressed : R.drawable.icon_info);

			if(mydata.isChecked())
			{
				holder.m_detailsContainer.setVisibility(View.VISIBLE);
				// SUCCESS shows the address only when navigation is possible for the customer, and
				// the hint only when it is not empty. EMPTY shows the missing-info warning, and
				// NONE shows neither.
				switch(mydata.getViewHolderData())
				{
					case SUCCESS:
						holder.m_fehlendeInfosWarning.setVisibility(View.GONE);
						if(KundeNavigation.isNavigationAvailable(info))
						{
							holder.m_detailsContent.setVisibility(View.VISIBLE);
							holder.m_detailsAdresse.setText(TaetigkeitHelper.adresse(info, true));
							if(ValueUtils.nullIfEmpty(info.anfahrtshinweis) != null)
							{
								holder.m_detailsHinweis.setText(info.anfahrtshinweis);
								holder.m_detailsHinweis.setVisibility(View.VISIBLE);
							}
							else holder.m_detailsHinweis.setVisibility(View.GONE);
						}
						else holder.m_detailsContent.setVisibility(View.GONE);
					break;
					case EMPTY:
						holder.m_fehlendeInfosWarning.setVisibility(View.VISIBLE);
						holder.m_detailsContent.setVisibility(View.GONE);
					break;
					case NONE:
						holder.m_fehlendeInfosWarning.setVisibility(View.GONE);
						holder.m_detailsContent.setVisibility(View.GONE);
					break;
				}
			}
			else
				holder.m_detailsContainer.setVisibility(View.GONE);

			if(!mydata.isChecked())
			{
				// The earlier listener is removed first, so a recycled row does not pile up
				// listeners. A checked entry keeps whatever listener an earlier bind left on the
				// view.
				if(holder.m_layoutListener != null)
					holder.m_listItemContainer.removeOnLayoutChangeListener(holder.m_layoutListener);
				holder.m_layoutListener = new View.OnLayoutChangeListener()
				{
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
					{
						// Assumes the adapter serves a ListView, so any other parent throws
						// ClassCastException.
						final ListView listView = (ListView)parent;

						final int itemHeight = v.getHeight();

						// The row counts as grown when its bottom moved down while its top stayed
						// put, as when the details open.
						final boolean layoutChanged = (oldBottom < bottom) && (oldTop == top);
						final boolean scrolledOutOfView = bottom > listView.getBottom();

						// keep the grown item fully visible at the bottom of the list
						if(scrolledOutOfView && layoutChanged)
						{
							// Scrolls the row so that its bottom meets the list's bottom. For
							// example, a list 800 pixels high and a row 300 high puts the row's
							// top 500 pixels down. index is the position captured at bind time.
							final int maxOffset = listView.getHeight() - itemHeight;
							listView.smoothScrollToPositionFromTop(index, maxOffset);
						}
					}
				};
				holder.m_listItemContainer.addOnLayoutChangeListener(holder.m_layoutListener);
			}
		}
	}

	public static class ViewHolder extends SearchableListAdapter.ViewHolder
	{
		/**
		 * States that bindItem's switch on the entry's details data chooses between.
		 */
		public static enum DetailsState
		{
			NONE,
			SUCCESS,
			EMPTY
		}

		@BindView(R.id.list_item_container)
		protected LinearLayout m_listItemContainer;
		@BindView(R.id.details_container)
		protected FrameLayout m_detailsContainer;
		@BindView(R.id.details_content)
		protected LinearLayout m_detailsContent;
		@BindView(R.id.navigation_adresse)
		protected TextView m_detailsAdresse;
		@BindView(R.id.navigation_hinweis)
		protected TextView m_detailsHinweis;
		@BindView(R.id.toggle_details_icon)
		protected ImageView m_toggleDetailsIcon;
		@BindView(R.id.navigation_fehlende_infos_warning)
		protected TextView m_fehlendeInfosWarning;
		@BindView(R.id.separator)
		protected View m_separator;

		/**
		 * Kept so that the next bind can remove it before adding a new one.
		 */
		private View.OnLayoutChangeListener m_layoutListener;

		public ViewHolder(View view, int viewType)
		{
			super(view, viewType);
			ButterKnife.bind(this, view);
			// Tagging here lets getView find the holder on a recycled view.
			view.setTag(this);
		}

		/**
		 * Stops the details toggle from taking clicks and dims the title through the base holder.
		 */
		public final void grayOutItem()
		{
			m_toggleDetailsIcon.setClickable(false);

			grayOutTitle();
		}

		public final void hideListItem()
		{
			m_listItemContainer.setVisibility(View.GONE);
		}

		/**
		 * INVISIBLE keeps the separator's space in the layout.
		 */
		public final void hideSeparator()
		{
			m_separator.setVisibility(View.INVISIBLE);
		}
	}
}
