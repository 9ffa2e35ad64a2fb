/*
 * Shows the splash layout under no app task and reports itself as actionable. Each time it
 * resumes, it tells the shared AppHandler to start the visible-splash phase.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaFragment;

import app.log.Logger;

public class SplashFragment
	extends NorlaniaFragment
{

	@Override
	public final boolean isActionable()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only on first creation, so returning to this screen triggers
		// it again.
		AppHandler.getInstance().startSplashVisible();
	}

	@Override
	public String getScreenName()
	{
		return "SplashFragment";
	}

	public SplashFragment()
	{
		super(AppTask.KEIN_TASK);
	}

	public static SplashFragment newInstance()
	{
		return new SplashFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.getLogger().trace(15, "SplashFragment.onCreateView", "<<called>>");
		return inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_splash, container, false);
	}
}
