/*
 * Hosts a BildseiteKatalogWaehlenFragment for a Taetigkeit passed in the launching intent, and
 * ends with RESULT_OK once back is pressed with an empty fragment back stack. createIntent stores
 * the Taetigkeit as a parcelable extra under TAETIGKEIT_KEY, and onCreateContent reads it back on
 * every creation, but adds the catalog fragment only when shouldSkipRestore allows it. The
 * toolbar's home item is routed to onBackPressed.
 */
package de.norlania.f3.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.log.Logger;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteKatalogWaehlenFragment;
import de.norlania.f3.models.Taetigkeit;

/**
 * Allgemeine Activity um beliebige Katalogeinträge zu erfassen.
 * Die Tätigkeit kommt aus den Übergabeparametern der Activity.
 */
public class BildseiteKatalogeintragHinzufuegenActivity extends BaseActivity
{
	private Taetigkeit taetigkeit;
	private BildseiteKatalogWaehlenFragment catalogFragment;

	public BildseiteKatalogeintragHinzufuegenActivity()
	{
		super(AppTask.BILDSEITE, R.layout.activity_empty_container);
	}

	public static Intent createIntent(Context context, Taetigkeit taetigkeit)
	{
		Intent intent = new Intent(context, BildseiteKatalogeintragHinzufuegenActivity.class);
		intent.putExtra(TAETIGKEIT_KEY, taetigkeit);
		// CLEAR_TOP together with SINGLE_TOP means that if an instance already sits in the task,
		// the activities above it are cleared and that instance receives the intent instead of a
		// new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	public final void handleBack()
	{
		// Once the back stack is empty, back ends the activity with RESULT_OK instead of the
		// default handling.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 0)
			finishWithResult();
		else
			super.handleBack();
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState)
	{
		// getExtras() is dereferenced directly, so the intent must carry extras, which
		// createIntent ensures. The Taetigkeit is read before the restore check, so getTaetigkeit
		// also works after recreation.
		taetigkeit = getIntent().getExtras().getParcelable(TAETIGKEIT_KEY);

		// A new fragment is created only when shouldSkipRestore returns true. Otherwise
		// catalogFragment keeps its default null.
		if (!shouldSkipRestore(savedInstanceState))
			return;

		catalogFragment = BildseiteKatalogWaehlenFragment.newInstance(taetigkeit);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, catalogFragment)
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			// Returning true marks the home item as handled, so the superclass never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void finishWithResult()
	{
		Logger.getLogger().trace(TAG, "BildseiteKatalogeintragHinzufuegenActivity.finishWithResult", "<<called>>");
		Intent intent = new Intent();
		// The result intent carries no extras, so only the RESULT_OK code reaches the caller.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public String getScreenName() {
		return "BildseiteKatalogeintragHinzufuegenActivity";
	}

	public Taetigkeit getTaetigkeit()
	{
		return taetigkeit;
	}

	private static final String TAETIGKEIT_KEY = "TÄTIGKEIT_KEY";
	private static final int TAG = 7;
}
