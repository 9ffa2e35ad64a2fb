package de.norlania.f3.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import de.norlania.f3.de.full.R;

/**
 * A tab strip using a radio button group with a radio button for each tab entry. The indicator
 * itself is realized by the radio buttons' checked state.
 * <br><br>
 * <b>Note: The indicator has to be initialized with a {@link ViewPager} before being used.</b>
 * <br>
 * The view pager needs to have its adapter set before, because a tab is added for each page of
 * the {@link ViewPager#getAdapter() viewpager's adapter} with the title returned by
 * {@link androidx.viewpager.widget.PagerAdapter#getPageTitle(int)}.
 * <br>
 * After all tabs are added the tab of the current page of the view pager is initially checked.
 * <br><br>
 * Each added tab has a tag that denotes the adapter position of its page.
 * <br><br>
 * Moreover the tab indicator has a pre-defined {@link TabStyle style} to be applied, which can be
 * changed with {@link #setStyle(TabStyle)}.
 * <br><br>
 * Checking a tab sets the current page of the view pager (i.e. invoking
 * {@link ViewPager#setCurrentItem(int)}).
 */
public class TabStrip extends RadioGroup implements RadioGroup.OnCheckedChangeListener
{
	//TYPE

	/** Denotes what color/style mode to be used with the tabs. */
	public enum TabStyle
	{
		/** Applies a white tab style. */
		WHITE_TABS,
		/** Applies sand colored tabs. */
		SAND_TABS,
		/**
		 * Uses the default tab layout with the second-layer background.
		 */
		BILDSEITE_SECOND_LAYER,
		BLUE_TABS
	}


	//MEMBER

	/** The viewpager linked to control with this indicator, null if not set. */
	private ViewPager pager;
	/** Current tab style set to be used for radio button styling, defaults to {@link TabStyle#SAND_TABS}. */
	private TabStyle style = TabStyle.SAND_TABS;
	/**
	 * Read only in addTab, so it must be set before setPager creates the tabs.
	 */
	private boolean candyShopList = false;

	//CONSTRUCTOR

	public TabStrip(final Context context, final AttributeSet set)
	{
		super(context, set);
	}


	//UI

	/**
	 * Adds a new tab (i.e. {@link RadioButton}) to the container.
	 * @param pos the position of the tab on a continuous number line, used e.g. with the
	 *                viewpager
	 * @param title text to be shown as this tabs button title
	 */
	public void addTab(final int pos, final CharSequence title)
	{
		final int tabLayoutRes;
		// The first tab (pos 0) always follows the style; with the candy shop flag set, later tabs
		// use another layout and leave the background alone.
		if(candyShopList && pos > 0)
		{
			tabLayoutRes = R.layout.tab_candyshop_promote;
		}
		else
		{
			final Drawable tabBackground;
			switch (style)
			{
				case WHITE_TABS:
					tabLayoutRes = R.layout.tab_desktopmenu_white;
					tabBackground = ContextCompat.getDrawable(getContext(), R.drawable.tabs_bg);
					break;
				case BLUE_TABS:
					tabLayoutRes = R.layout.tab_desktopmenu_blue;
					tabBackground = ContextCompat.getDrawable(getContext(), R.drawable.tabs_bg_dark);
					break;
				case BILDSEITE_SECOND_LAYER:
					tabLayoutRes = R.layout.tab_desktopmenu;
					tabBackground = ContextCompat.getDrawable(getContext(), R.drawable.tabs_second_layer_bg);
					break;
				default:
					tabLayoutRes = R.layout.tab_desktopmenu;
					tabBackground = ContextCompat.getDrawable(getContext(), R.drawable.tabs_bg);
			}
			// The container background is set again for every styled tab added; the last call
			// wins.
			setBackground(tabBackground);
		}
		// The tab is inflated without attaching it, so its layout params come from this group and
		// addView attaches it once.
		final RadioButton tab = (RadioButton)LayoutInflater
		                                     .from(getContext())
		                                     .inflate(tabLayoutRes, this, false);
		tab.setText(title);
		// selectTab, setPager and onCheckedChanged look tabs up by this tag, so it must stay an
		// Integer equal to the adapter position.
		tab.setTag(pos);
		addView(tab);
	}

	/**
	 * Programatically selects the according tab entry with the given position.
	 * @param position the tab entry to be selected
	 */
	public void selectTab(final int position)
	{
		// The int boxes to an Integer and findViewWithTag compares with equals, so it matches the
		// tag set in addTab; an unknown position changes nothing.
		final View tab = findViewWithTag(position);
		if (tab != null)
		{
			final int id = tab.getId();
			check(id);
		}
	}


	//INTERACTION

	@Override
	public void onCheckedChanged(final RadioGroup grp, final int id)
	{
		if (pager != null)
		{
			final RadioButton tab = (RadioButton)grp.findViewById(id);
			if (tab != null)
			{
				// This cast holds only while every child comes from addTab.
				final int pagerPosition = (Integer)tab.getTag();
				pager.setCurrentItem(pagerPosition);
			}
		}
	}

	public void setIsCandyShopList(boolean candyShopList)
	{
		this.candyShopList = candyShopList;
	}

	//SETTER

	/**
	 * Initializes the tabs from the pager adapter and adds check actions for the container's radio
	 * buttons. The tab of the pager's current page is initially {@link #check(int) checked}. Does
	 * nothing if a pager is already set.
	 * <br><br>
	 * Note: The given pager must not be {@code null}.
	 * @param pager the pager to set as value to {@link #pager}
	 * @throws IllegalArgumentException if {@code null} is passed as pager or the pageradapter is not
	 *                                      set yet
	 */
	public void setPager(final ViewPager pager)
	{
		// Only the first pager is taken; later calls, even with null, are ignored.
		if (this.pager == null)
		{
			if (pager == null)
			{
				throw new IllegalArgumentException("Pager cannot be null!");
			}
			this.pager = pager;
			final androidx.viewpager.widget.PagerAdapter adapter = pager.getAdapter();
			if (adapter != null)
			{
				final int count = adapter.getCount();
				for (int i = 0; i < count; i++)
				{
					addTab(i, adapter.getPageTitle(i));
				}

				final int currentTab = this.pager.getCurrentItem();
				final View currentTabIndicator = findViewWithTag(currentTab);
				if (currentTabIndicator != null)
				{
					// The initial check runs before the listener is registered, so it does not
					// call setCurrentItem.
					check(currentTabIndicator.getId());
				}

				setOnCheckedChangeListener(this);
			}
			else
			{
				throw new IllegalArgumentException(
					                                  "Pager adapter has to be set before tab indicator!");
			}
		}
	}

	/**
	 * Sets the stylemode to be used for each radio button.
	 * @param style the current style
	 */
	public void setStyle(final TabStyle style)
	{
		// Only tabs added afterwards pick up the style, so call this before setPager.
		this.style = style;
	}
}
