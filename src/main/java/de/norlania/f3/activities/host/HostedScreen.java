package de.norlania.f3.activities.host;

/**
 * Ein Bildschirm (Fragment), den eine Activity im Container zeigt; sein Tag benennt ihn im Back-Stack.
 */
public interface HostedScreen {

  String getFragmentTag();
}
