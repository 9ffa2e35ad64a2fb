/*
 * Fills the view fields of an AddTaskListAdapter.ViewHolder from a row view when constructed and
 * clears them again on unbind.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class AddTaskListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AddTaskListAdapter.ViewHolder target;

  public AddTaskListAdapter$ViewHolder_ViewBinding(AddTaskListAdapter.ViewHolder target, View view) {
    this.target = target;

    // A missing title view makes this lookup throw, whereas the other three lookups leave their
    // field null when the layout lacks the view.
    target.title = Utils.findRequiredViewAsType(view, R.id.title_label, "field 'title'", TextView.class);
    // This plain lookup does no type check and gives null when the id is absent.
    target.dividerVertical = view.findViewById(R.id.divider_vertical);
    target.kundeninfo = Utils.findOptionalViewAsType(view, R.id.kundeninfo, "field 'kundeninfo'", ImageView.class);
    target.m_checkbox = Utils.findOptionalViewAsType(view, R.id.checkbox, "field 'm_checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AddTaskListAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.dividerVertical = null;
    target.kundeninfo = null;
    target.m_checkbox = null;
  }
}
