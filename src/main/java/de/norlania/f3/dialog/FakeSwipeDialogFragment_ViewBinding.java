/*
 * Connects a FakeSwipeDialogFragment to its inflated layout: the constructor fills the fragment's
 * view fields from the source view and routes clicks on six action ids to the fragment's click
 * methods, and unbind() reverses all of it. The three layout containers must exist, while every
 * label and action view is optional and skipped when absent, so one binding can serve layouts that
 * contain only some of the actions. Each view that gets a listener is also kept in its own field
 * so unbind() can detach exactly the listeners that were set.
 */
package de.norlania.f3.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FakeSwipeDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses a null value here to detect a second
   * call.
   */
  private FakeSwipeDialogFragment target;

  /**
   * These view fields are kept only so unbind() can clear their click listeners; each stays null
   * when the layout has no view with that id.
   */
  private View editActionView;

  private View doneNoDeleteView;

  private View insertView;

  private View editNoDeleteView;

  private View doneView;

  private View removeView;

  public FakeSwipeDialogFragment_ViewBinding(FakeSwipeDialogFragment target, View source) {
    this.target = target;

    // Required views: a missing id makes findRequiredView throw at bind time, naming the field in
    // the message, instead of failing later in onViewCreated.
    target.m_actionLayout = Utils.findRequiredView(source, R.id.action_layout, "field 'm_actionLayout'");
    target.m_actionNoDeleteLayout = Utils.findRequiredView(source, R.id.action_nodelete_layout, "field 'm_actionNoDeleteLayout'");
    target.m_insertLayout = Utils.findRequiredView(source, R.id.insert_layout, "field 'm_insertLayout'");
    View view;
    // From here on every view is optional: findViewById may return null, castView then yields
    // null, and the if-block attaches no listener, which is why the fragment null-checks these
    // labels before setting text.
    view = source.findViewById(R.id.task_edit_action);
    target.m_editActionLabel = Utils.castView(view, R.id.task_edit_action, "field 'm_editActionLabel'", TextView.class);
    if (view != null) {
      editActionView = view;
      // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not call
      // the fragment's handler, and with it dismiss(), twice in a row.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onEditActionClicked();
        }
      });
    }
    view = source.findViewById(R.id.task_done_action_nodelete);
    target.m_doneActionNoDeleteLabel = Utils.castView(view, R.id.task_done_action_nodelete, "field 'm_doneActionNoDeleteLabel'", TextView.class);
    if (view != null) {
      doneNoDeleteView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onDoneActionNoDeleteClicked();
        }
      });
    }
    view = source.findViewById(R.id.task_insert_action);
    target.m_taskInsertAction = Utils.castView(view, R.id.task_insert_action, "field 'm_taskInsertAction'", TextView.class);
    if (view != null) {
      insertView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onInsertActionClicked();
        }
      });
    }
    view = source.findViewById(R.id.task_edit_action_nodelete);
    target.m_editActionNoDeleteLabel = Utils.castView(view, R.id.task_edit_action_nodelete, "field 'm_editActionNoDeleteLabel'", TextView.class);
    if (view != null) {
      editNoDeleteView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onEditActionNoDeleteClicked();
        }
      });
    }
    // The done and remove views only get click handlers; the fragment has no field for them, so
    // nothing is assigned to target.
    view = source.findViewById(R.id.task_done_action);
    if (view != null) {
      doneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onDoneActionClicked();
        }
      });
    }
    view = source.findViewById(R.id.task_removed_action);
    if (view != null) {
      removeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onRemoveActionClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    FakeSwipeDialogFragment target = this.target;
    // A second call fails here; target is cleared first so the binding holds no reference to the
    // fragment afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_actionLayout = null;
    target.m_actionNoDeleteLayout = null;
    target.m_insertLayout = null;
    target.m_editActionLabel = null;
    target.m_doneActionNoDeleteLabel = null;
    target.m_taskInsertAction = null;
    target.m_editActionNoDeleteLabel = null;

    // Removing the listeners breaks the link from each view back to the fragment through the
    // anonymous classes, then the stored view references are dropped.
    if (editActionView != null) {
      editActionView.setOnClickListener(null);
      editActionView = null;
    }
    if (doneNoDeleteView != null) {
      doneNoDeleteView.setOnClickListener(null);
      doneNoDeleteView = null;
    }
    if (insertView != null) {
      insertView.setOnClickListener(null);
      insertView = null;
    }
    if (editNoDeleteView != null) {
      editNoDeleteView.setOnClickListener(null);
      editNoDeleteView = null;
    }
    if (doneView != null) {
      doneView.setOnClickListener(null);
      doneView = null;
    }
    if (removeView != null) {
      removeView.setOnClickListener(null);
      removeView = null;
    }
  }
}
