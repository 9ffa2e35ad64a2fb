/*
 * Binds WundfotoBearbeitenFragment's views in ButterKnife's manner. The constructor looks up the
 * photo view and the save button in the source view, throwing if either is missing, and routes
 * debounced clicks to onSpeichernClicked. unbind releases them again.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class WundfotoBearbeitenFragment_ViewBinding implements Unbinder {
   private WundfotoBearbeitenFragment target;
   private View speichernButton;

   public WundfotoBearbeitenFragment_ViewBinding(final WundfotoBearbeitenFragment target, View source) {
      this.target = target;
      target.m_photoView = Utils.findRequiredViewAsType(source, R.id.wundfoto_bearbeiten, "field 'm_photoView'", ImageView.class);
      View view = Utils.findRequiredView(source, R.id.button_wundfoto_speichern, "method 'onSpeichernClicked'");
      this.speichernButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clickedView) {
            target.onSpeichernClicked();
         }
      });
   }

   @Override
   public void unbind() {
      WundfotoBearbeitenFragment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.m_photoView = null;
         // Removing the listener keeps clicks from reaching the fragment after unbinding.
         this.speichernButton.setOnClickListener(null);
         this.speichernButton = null;
      }
   }
}
