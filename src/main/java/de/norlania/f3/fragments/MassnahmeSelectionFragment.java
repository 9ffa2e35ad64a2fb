/*
 * Lets the user pick one or more measures matching a Bewilligung in a wizard step, and returns an
 * appointment that carries them. The list adapter is filled from passendeMassnahmen. Each
 * selection change is copied into katalogeintraege and decides whether the confirm button is
 * enabled. On confirm, buildKundenBewilligung turns the selection and the KEY_KID and
 * KEY_BEWILLIGUNG arguments into a TerminKundenBewilligung, and onSaveTermin attaches it to the
 * KEY_TERMIN argument before handing it back through applyDialogArgs. resetState clears the
 * selection, and Factory creates instances with the Bewilligung already set.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.chatlist.adapter.MultiSelectAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.FullHeightListView;

import app.android.FragmentArgument;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.List;

public final class MassnahmeSelectionFragment extends WizardStepFragment {
   public static final MassnahmeSelectionFragment.Factory companion = new MassnahmeSelectionFragment.Factory((DefaultConstructorMarker)null);
   /**
    * Stores the bewilligung argument; reads and writes go through bewilligungDelegate[0].
    */
   private final FragmentArgument bewilligungProperty = new FragmentArgument<>();
   /**
    * Current selection, held on the fragment rather than the view, so it outlives view recreation
    * until resetState empties it.
    */
   private List<? extends Katalogeintrag> katalogeintraege;
   // Property reference used by the "bewilligung" argument delegate.
   static final KProperty[] bewilligungDelegate = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MassnahmeSelectionFragment.class), "bewilligung", "getBewilligung()Lde/norlania/f3/models/cupboard/Bewilligung;"))};

   public MassnahmeSelectionFragment() {
      // Passes the title string resource to the wizard step base class.
      super(Integer.valueOf(R.string.termin_anlegen_title));
      this.katalogeintraege = CollectionsKt.emptyList();
   }

   public MassnahmeSelectionFragment(DefaultConstructorMarker marker) {
      this();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_massnahmen_aus_verzeichnis, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Context context = view.getContext();
      final MultiSelectAdapter adapter = new MultiSelectAdapter(context, false);
      // All measures matching the Bewilligung are listed first; updateEntries then receives the
      // stored selection, which is empty on first display.
      adapter.addAll(Bewilligung.Companion.passendeMassnahmen(this.getBewilligung()));
      adapter.updateEntries(this.katalogeintraege);
      // On each change, the adapter's entries replace the stored selection, and the confirm button
      // is enabled only while that selection is non-empty; unchecking the last entry therefore
      // disables it.
      adapter.setChangeListener(new Function0<Unit>() {
         public final void onEntriesChanged() {
            MassnahmeSelectionFragment.setKatalogeintraege(MassnahmeSelectionFragment.this, adapter.getEntries());
            View fragmentView = MassnahmeSelectionFragment.this.getView();
            ((ExtendedFloatingActionButton)(fragmentView == null ? null : fragmentView.findViewById(ViewIds.confirmButton))).setEnabled(!adapter.getEntries().isEmpty());
         }

         @Override
         public Unit invoke() {
            this.onEntriesChanged();
            return Unit.INSTANCE;
         }
      });
      // Sets the button's starting state from the stored selection, because the listener covers
      // only changes made after this point.
      View root = this.getView();
      ((ExtendedFloatingActionButton)(root == null ? null : root.findViewById(ViewIds.confirmButton))).setEnabled(!this.katalogeintraege.isEmpty());
      root = this.getView();
      ((FullHeightListView)(root == null ? null : root.findViewById(ViewIds.massnahmenList))).setAdapter(adapter);
      root = this.getView();
      View confirmButton = root != null ? root.findViewById(ViewIds.confirmButton) : null;
      ((ExtendedFloatingActionButton)confirmButton).setOnClickListener(clicked -> onSaveTermin(this, clicked));
   }

   private final Bewilligung getBewilligung() {
      return (Bewilligung)this.bewilligungProperty.getValue(this, bewilligungDelegate[0]);
   }

   @Override
   public void resetState() {
      this.katalogeintraege = CollectionsKt.emptyList();
   }

   /**
    * Returns null unless a KEY_KID argument is present. The kbid comes from the KEY_BEWILLIGUNG
    * argument and may be null. Each selected entry becomes one MassnahmeZiel built from that kbid,
    * the entry id wrapped as a BackendId and its kurzbezeichner, so three selected entries give
    * three ziele.
    */
   private final TerminKundenBewilligung buildKundenBewilligung() {
      Bundle arguments = this.getArguments();
      BackendId kbid;
      Bewilligung bewilligung;
      if (arguments != null && (bewilligung = (Bewilligung)arguments.getParcelable("KEY_BEWILLIGUNG")) != null) {
         kbid = bewilligung.getKbid();
      } else {
         kbid = null;
      }

      Bundle arguments2 = this.getArguments();
      if (arguments2 != null) {
         BackendId kid = (BackendId)arguments2.getParcelable("KEY_KID");
         if (kid != null) {
            List<? extends Katalogeintrag> massnahmen = this.katalogeintraege;
            // Presized to the selection size; collectionSizeOrDefault uses 10 only when the
            // iterable is not a Collection.
            ArrayList<MassnahmeZiel> ziele = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(massnahmen, 10));
            for (Katalogeintrag massnahme : massnahmen) {
               MassnahmeZiel.Companion zielCompanion = MassnahmeZiel.Companion;
               String id = massnahme.id;
               ziele.add(zielCompanion.ausVerzeichnis(kbid, new BackendId(id), massnahme.kurzbezeichner, null));
            }

            return TerminKundenBewilligung.Companion.neuerTermin(kid, ziele);
         }
      }

      return null;
   }

   private final void setBewilligung(Bewilligung bewilligung) {
      this.bewilligungProperty.setValue(this, bewilligungDelegate[0], bewilligung);
   }

   /**
    * Static accessor used by Factory.create to set the argument before the fragment is shown.
    */
   public static final void assignBewilligung(MassnahmeSelectionFragment fragment, Bewilligung bewilligung) {
      fragment.setBewilligung(bewilligung);
   }

   /**
    * Static setter used by the adapter's change listener.
    */
   public static final void setKatalogeintraege(MassnahmeSelectionFragment fragment, List katalogeintraege) {
      fragment.katalogeintraege = katalogeintraege;
   }

   /**
    * When both the Termin and a built TerminKundenBewilligung exist, the Termin's
    * kundenBewilligungen are replaced by a one-element array. Otherwise the Termin, or null, is
    * returned unchanged under the same KEY_TERMIN key.
    */
   private static final void onSaveTermin(MassnahmeSelectionFragment fragment, View view) {
      Bundle arguments = fragment.getArguments();
      Termin termin;
      if (arguments == null) {
         termin = null;
      } else {
         termin = (Termin)arguments.getParcelable("KEY_TERMIN");
      }

      TerminKundenBewilligung kundenBewilligung = fragment.buildKundenBewilligung();
      if (kundenBewilligung != null && termin != null) {
         termin.setKundenBewilligungen(new TerminKundenBewilligung[]{kundenBewilligung});
      }

      Bundle result = new Bundle();
      result.putParcelable("KEY_TERMIN", termin);
      fragment.applyDialogArgs(result);
   }

   /**
    * Reached through the static companion field.
    */
   public static final class Factory {
      /**
       * Builds a fragment with its Bewilligung argument already set, which getBewilligung reads in
       * onViewCreated.
       */
      public final MassnahmeSelectionFragment create(Bewilligung bewilligung) {
         MassnahmeSelectionFragment fragment = new MassnahmeSelectionFragment((DefaultConstructorMarker)null);
         MassnahmeSelectionFragment.assignBewilligung(fragment, bewilligung);
         return fragment;
      }

      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }
   }
}
