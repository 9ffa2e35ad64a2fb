/*
 * Home-screen widget whose only job is to make a tap open NetzpruefungActivity with the boolean
 * extra "netzpruefung" set to true.
 */
package de.norlania.state.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.norlania.f3.activities.NetzpruefungActivity;
import de.norlania.f3.de.full.R;

public class NetzpruefungWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The update targets the provider's ComponentName rather than the passed appWidgetIds, so
		// every placed instance gets the same views.
		ComponentName widget = new ComponentName(context, NetzpruefungWidget.class);
		Intent appIntent = new Intent(context, NetzpruefungActivity.class);
		appIntent.putExtra("netzpruefung", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and its extras are
		// refreshed on each update.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.netzpruefung_widget);
		// The same intent sits on the layout, icon and text, so a tap anywhere on the widget opens
		// the screen.
		views.setOnClickPendingIntent(R.id.netzpruefung_widget_layout, pendingIntent);
		views.setOnClickPendingIntent(R.id.netzpruefung_widget_icon, pendingIntent);
		views.setOnClickPendingIntent(R.id.netzpruefung_widget_text, pendingIntent);

		appWidgetManager.updateAppWidget(widget, views);
	}
}
