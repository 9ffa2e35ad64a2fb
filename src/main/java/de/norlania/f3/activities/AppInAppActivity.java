package de.norlania.f3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.helpers.ActionBarStyler;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.ChatDrawerLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Eine BaseActivity für die in App Fragmente.
 * Zeigt ein einzelnes in App Fragment mit Toolbar an.
 */
public final class AppInAppActivity extends BaseActivity
{
	/**
	 * Builds the launch intent through the shared launcher. The fragment class name goes under
	 * fragmentClassKey and its arguments under "ARG_FRAGMENT_ARGS", which are the keys
	 * onCreateContent reads back.
	 */
	public static final Intent createIntent (Context context, String fragmentClassName, Bundle arguments)
	{
		return launcher.createIntent(context, fragmentClassName, arguments);
	}

	public static final Launcher launcher = new Launcher();
	/**
	 * Extra key for the fragment class name. Its value is NorlaniaFragment's class name, and
	 * createIntent and onCreateContent must both use this constant to agree.
	 */
	private static final String fragmentClassKey = NorlaniaFragment.class.getName();

	/**
	 * Starts as true, so up navigation and back handling work until a fragment switches them off.
	 */
	private boolean upEnabled = true;
	private Function0<Unit> backAction;

	public AppInAppActivity()
	{
		super(AppTask.KEIN_TASK, R.layout.activity_empty_container);
	}

	@Override
	public void updateNewsBadge() {}

	/**
	 * Only stores the flag and leaves the action bar alone. The change shows on the next
	 * applyToolbar or updateUpNavigation call.
	 */
	public final void setUpEnabled (boolean value) { upEnabled = value; }

	/**
	 * Stores the flag and applies it to the action bar. Without a support action bar, only the
	 * flag changes.
	 */
	public final void updateUpNavigation (boolean enabled)
	{
		upEnabled = enabled;
		ActionBar appCompatActionBar = getSupportActionBar();
		if (appCompatActionBar == null)
			return;
		appCompatActionBar.setHomeButtonEnabled(upEnabled);
		appCompatActionBar.setDisplayHomeAsUpEnabled(upEnabled);
	}

	/**
	 * While up is enabled, a non-null action replaces the default back handling in handleBack.
	 * Setting null restores the default.
	 */
	public final void setBackAction (Function0<Unit> value)
	{
		backAction = value;
	}

	/**
	 * Without a support action bar nothing changes. Otherwise title, subtitle and up state are
	 * set, and then one of two schemes: useContollerButton gives a white bar with black title,
	 * dark up icon and shadow_2 separator; otherwise a black bar with white title, white up icon
	 * and a white separator.
	 */
	public final void applyToolbar(String title, String subtitle, boolean useContollerButton)
	{
		ActionBar appCompatActionBar = getSupportActionBar();
		if (appCompatActionBar == null)
			return;

		ActionBarStyler.setTitle(appCompatActionBar, title);
		ActionBarStyler.setSubtitle(appCompatActionBar, subtitle);

		appCompatActionBar.setHomeButtonEnabled(upEnabled);
		appCompatActionBar.setDisplayHomeAsUpEnabled(upEnabled);

		if(useContollerButton)
		{
			appCompatActionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white_1));
			appCompatActionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple);
			ActionBarStyler.setTitleColor(appCompatActionBar, R.color.black_1);
			// Not every layout has the separator, so it is styled only when found.
			View shadow = findViewById(R.id.actionbar_hseparator);
			if (shadow != null)
				shadow.setBackgroundResource(R.drawable.shadow_2);
		}
		else
		{
			appCompatActionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.black_1));

			appCompatActionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple_white);
			ActionBarStyler.setTitleColor(appCompatActionBar, R.color.white_1);
			View shadow = findViewById(R.id.actionbar_hseparator);
			if (shadow != null)
				shadow.setBackgroundColor(ContextCompat.getColor(this, R.color.white_1));
		}

		super.updateNewsBadge();
	}

	/**
	 * Both branches tag the fragment with its screen name. Only the non-root branch also passes
	 * that name to addToBackStack before replace.
	 */
	public final void showFragment (NorlaniaFragment fragment, boolean isRootFragment)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		FragmentTransaction t = isRootFragment ? ft.add(R.id.container, fragment, fragment.getScreenName()) :
							   ft.addToBackStack(fragment.getScreenName()).replace(R.id.container, fragment, fragment.getScreenName());
		t.commit();
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState)
	{
		// The fragment named in the intent is added only when shouldSkipRestore allows it. Without
		// a class name the container stays empty. The named class must be a NorlaniaFragment, or the
		// cast throws.
		if (shouldSkipRestore(savedInstanceState))
		{
			final String fragmentClassName = getIntent().getStringExtra(fragmentClassKey);
			if (fragmentClassName != null)
				showFragment((NorlaniaFragment)Fragment.instantiate(this, fragmentClassName, getIntent().getBundleExtra("ARG_FRAGMENT_ARGS")), true);
		}
	}

	@Override
	public void handleBack ()
	{
		// With up disabled, back does nothing at all.
		if(upEnabled)
			if(backAction != null)
			{
				Function0<Unit> ba = backAction;
				if(ba != null)
					ba.invoke();
			}
			else
				super.handleBack();
	}

	@Override
	public String getScreenName()
	{
		return "AppInAppActivity";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The chat end drawer is locked each time the menu is built. Returning false means no
		// options menu is shown here.
		ChatDrawerLayout chatDrawer = getChatDrawer();
		//noinspection ConstantConditions
		if (chatDrawer != null)
			chatDrawer.lockEndDrawer();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar home arrow goes through onBackPressed. The item is then still passed on to
		// the superclass.
		if(item.getItemId() == android.R.id.home)
           onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	public static final class Launcher
	{
		/**
		 * Private, so the static launcher field is the only instance.
		 */
		private Launcher() {}

		public final Intent createIntent(Context context, String fragmentClassName, Bundle arguments)
		{
			Intent intent = new Intent(context, AppInAppActivity.class);
			intent.putExtra(AppInAppActivity.getFragmentClassKey(), fragmentClassName);
			intent.putExtra("ARG_FRAGMENT_ARGS", arguments);
			return intent;
		}

		/**
		 * Uses the fragment's runtime class name, so that class must be instantiable by name in
		 * onCreateContent.
		 */
		public final Intent createIntent (Context context, Fragment fragment)
		{
			return createIntent(context, fragment.getClass().getName(), fragment.getArguments());
		}
	}

	/**
	 * Default-argument bridge. If bit 4 of defaultsMask is set, useContollerButton is forced to false. For
	 * example, defaultsMask = 4 or 6 gives false, while 0 or 2 keeps the passed value.
	 */
	public static void applyToolbarDefaults (AppInAppActivity activity,
										 String title, String subtitle, boolean useContollerButton, int defaultsMask, Object o)
	{
		if((4 & defaultsMask) != 0)
			useContollerButton = false;
		activity.applyToolbar(title, subtitle, useContollerButton);
	}

	public static final String getFragmentClassKey ()
	{
		return fragmentClassKey;
	}
}
