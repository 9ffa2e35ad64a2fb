/*
 * Binds the views of MyJobEditFragment's layout to the fragment's fields and sends taps on the
 * delete, sort and add toggle buttons to onClickDelete, onClickSort and onClickAdd. The
 * constructor looks up each view under the given source view. The lookup fails if a required view
 * is missing or has the wrong type. The three clickable views are also kept in this object's own
 * fields so that unbind can detach their listeners. unbind clears the fragment's fields and those
 * listeners, and a second call throws because target is already null.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import de.norlania.f3.de.full.R;

public class MyJobEditFragment_ViewBinding implements Unbinder {
   /**
    * Holds the bound fragment until unbind sets it to null; a non-null value means the bindings
    * are still active.
    */
   private MyJobEditFragment target;

   private View deleteView;

   private View sortView;

   private View addView;

   public MyJobEditFragment_ViewBinding(final MyJobEditFragment target, View source) {
      this.target = target;

      View view;
      target.m_okDoneBar = Utils.findRequiredViewAsType(source, R.id.actionbar_okdonebar, "field 'm_okDoneBar'", Toolbar.class);
      target.m_infoBar = Utils.findRequiredViewAsType(source, R.id.actionbar_edit_info, "field 'm_infoBar'", Toolbar.class);
      target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", DynamicListView.class);
      view = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteButton' and method 'onClickDelete'");
      target.mDeleteButton = Utils.castView(view, R.id.delete, "field 'mDeleteButton'", ToggleButton.class);
      deleteView = view;
      // Butter Knife's DebouncingOnClickListener ignores further clicks until the earlier one has
      // been handled on the main thread, so a fast double tap calls onClickDelete only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickDelete();
         }
      });
      view = Utils.findRequiredView(source, R.id.sort, "field 'mSortButton' and method 'onClickSort'");
      target.mSortButton = Utils.castView(view, R.id.sort, "field 'mSortButton'", ToggleButton.class);
      sortView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickSort();
         }
      });
      view = Utils.findRequiredView(source, R.id.add, "field 'mAddButton' and method 'onClickAdd'");
      target.mAddButton = Utils.castView(view, R.id.add, "field 'mAddButton'", ToggleButton.class);
      addView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickAdd();
         }
      });
   }

   @Override
   public void unbind() {
      MyJobEditFragment target = this.target;
      // A null target means unbind has already run, so the second call fails at once instead of
      // touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.m_okDoneBar = null;
      target.m_infoBar = null;
      target.mList = null;
      target.mDeleteButton = null;
      target.mSortButton = null;
      target.mAddButton = null;

      // Listeners are removed through the views stored in this object, because the fragment's
      // button fields were set to null just above.
      deleteView.setOnClickListener(null);
      deleteView = null;
      sortView.setOnClickListener(null);
      sortView = null;
      addView.setOnClickListener(null);
      addView = null;
   }
}
