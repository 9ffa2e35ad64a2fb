/*
 * Wires a vital-signs row holder to the views of its inflated row: four text fields by optional
 * lookup, plus two click handlers. When present, the done-row container calls messungBearbeiten
 * and the info container calls infoAnzeigen, both through debouncing listeners that ignore rapid
 * repeat clicks. Because the done and open row layouts differ, any of these views may be absent:
 * absent fields stay null and absent click targets get no listener. unbind clears the fields,
 * removes the listeners it set, and throws if called twice.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class VitalwertAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VitalwertAdapter.ViewHolder target;

  /**
   * Kept only so that unbind can remove the listener; null when the row has no info container.
   */
  private View infoTextContainer;

  private View erledigtView;

  public VitalwertAdapter$ViewHolder_ViewBinding(VitalwertAdapter.ViewHolder target, View source) {
    this.target = target;

    target.m_name = Utils.findOptionalViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
    target.m_erfasst = Utils.findOptionalViewAsType(source, R.id.vitalwert_erfasst, "field 'm_erfasst'", TextView.class);
    target.m_zeitpunkt = Utils.findOptionalViewAsType(source, R.id.zeitpunkt, "field 'm_zeitpunkt'", TextView.class);
    target.m_taskDoneButtonNoDelete = Utils.findOptionalViewAsType(source, R.id.task_done_action_nodelete, "field 'm_taskDoneButtonNoDelete'", TextView.class);
    View view;
    view = source.findViewById(R.id.vitalwert_item_erledigt);
    if (view != null) {
      erledigtView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.messungBearbeiten(clicked);
        }
      });
    }
    view = source.findViewById(R.id.info_text_container);
    if (view != null) {
      infoTextContainer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.infoAnzeigen(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    VitalwertAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_name = null;
    target.m_erfasst = null;
    target.m_zeitpunkt = null;
    target.m_taskDoneButtonNoDelete = null;

    if (erledigtView != null) {
      erledigtView.setOnClickListener(null);
      erledigtView = null;
    }
    if (infoTextContainer != null) {
      infoTextContainer.setOnClickListener(null);
      infoTextContainer = null;
    }
  }
}
