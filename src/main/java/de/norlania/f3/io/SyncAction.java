/*
 * Base sync request with an id and an action string; isPush and isRemove match the action exactly,
 * and a null action matches neither.
 */
package de.norlania.f3.io;

public class SyncAction {

  public final String id;
  public final String action;

  public SyncAction(String id, String action) {
    super();
    this.id = id;
    this.action = action;
  }

  public boolean isPush() {
    return "PUSH".equals(action);
  }

  public boolean isRemove() {
    return "REMOVE".equals(action);
  }

}
