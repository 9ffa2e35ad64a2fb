/*
 * Assigns the server-sync view and the list view of JobFragment from the layout by id, throwing at
 * once if either id is missing. unbind() sets both to null and may run only once.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class JobFragment_ViewBinding implements Unbinder {
  private JobFragment target;

  public JobFragment_ViewBinding(JobFragment target, View source) {
    this.target = target;

    // Taken as a plain View, so its type is not checked.
    target.m_serverSync = Utils.findRequiredView(source, R.id.server_sync, "field 'm_serverSync'");
    target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    JobFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_serverSync = null;
    target.mList = null;
  }
}
