/*
 * Supplies the current session as a StatusListener to callers.
 */
package app.http.api;

import app.core.StatusListener;

public interface SessionProvider
{
  StatusListener getSession();
}
