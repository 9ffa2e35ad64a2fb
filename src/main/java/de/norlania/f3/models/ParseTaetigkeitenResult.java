package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Flat sets of every parsed record plus per-Kunde views built from them. Every collection is held
 * as passed, and each ...ProKunde getter rebuilds its map on every call.
 */
public final class ParseTaetigkeitenResult {
   private final ArrayList<GeplanteTaetigkeit> geplanteTätigkeiten;
   private final Set<Kunde> kunden;
   private final Set<Wunde> wunden;
   private final Set<WundverlaufEintrag> wundverlaufEinträge;
   private final Set<Risiko> risiken;
   private final Set<RisikoVerlaufEintrag> risikoVerlaufEinträge;
   private final Set<StrukturierteInformationsSammlung> sammlungen;
   private final Set<StrukturierteInformationsSammlungAnhang> sammlungAnhänge;
   private final Set<MediPlanErfassung> mediplanErfassungen;
   private final Set<Bewilligung> bewilligungen;
   private final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen;
   private final Set<KundenspezifischeGrenzwerte> grenzwerte;
   private final Set<KundenEigenschaft> kundenEigenschaften;

   @SuppressWarnings("unchecked")
   public ParseTaetigkeitenResult(ArrayList<GeplanteTaetigkeit> geplanteTätigkeiten, Set<? extends Kunde> kunden, Set<Wunde> wunden, Set<WundverlaufEintrag> wundverlaufEinträge, Set<Risiko> risiken, Set<RisikoVerlaufEintrag> risikoVerlaufEinträge, Set<StrukturierteInformationsSammlung> sammlungen, Set<StrukturierteInformationsSammlungAnhang> sammlungAnhänge, Set<MediPlanErfassung> mediplanErfassungen, Set<Bewilligung> bewilligungen, Set<ParseMassnahmenplanungResult> planungenUndMassnahmen, Set<KundenspezifischeGrenzwerte> grenzwerte, Set<KundenEigenschaft> kundenEigenschaften) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(geplanteTätigkeiten, "geplanteTätigkeiten");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kunden, "kunden");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wunden, "wunden");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wundverlaufEinträge, "wundverlaufEinträge");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(risiken, "risiken");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(risikoVerlaufEinträge, "risikoVerlaufEinträge");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sammlungen, "sammlungen");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sammlungAnhänge, "sammlungAnhänge");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediplanErfassungen, "mediplanErfassungen");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bewilligungen, "bewilligungen");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(planungenUndMassnahmen, "planungenUndMassnahmen");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(grenzwerte, "grenzwerte");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kundenEigenschaften, "kundenEigenschaften");
      this.geplanteTätigkeiten = geplanteTätigkeiten;
      // The class only reads kunden, so the widened element type is never used to insert into the
      // caller's set.
      this.kunden = (Set<Kunde>)kunden;
      this.wunden = wunden;
      this.wundverlaufEinträge = wundverlaufEinträge;
      this.risiken = risiken;
      this.risikoVerlaufEinträge = risikoVerlaufEinträge;
      this.sammlungen = sammlungen;
      this.sammlungAnhänge = sammlungAnhänge;
      this.mediplanErfassungen = mediplanErfassungen;
      this.bewilligungen = bewilligungen;
      this.planungenUndMassnahmen = planungenUndMassnahmen;
      this.grenzwerte = grenzwerte;
      this.kundenEigenschaften = kundenEigenschaften;
   }

   /**
    * The map has one entry per Kunde, in kunden iteration order kept by the LinkedHashMap. A Kunde
    * without a Bewilligung still gets an entry. A Bewilligung is assigned by comparing its kid
    * with the Kunde's kid, and one whose kid fits no Kunde appears nowhere. Each call scans all
    * Bewilligungen once per Kunde.
    */
   public final Map<Kunde, Set<Bewilligung>> getBewilligungenProKunde() {
      LinkedHashMap<Kunde, Set<Bewilligung>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<Bewilligung> bewilligungenDesKunden = new ArrayList<>();

         for(Bewilligung bewilligung : this.getBewilligungen()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(bewilligung.getKid(), kunde.getKid())) {
               bewilligungenDesKunden.add(bewilligung);
            }
         }

         result.put(kunde, kotlin.collections.CollectionsKt.toMutableSet(bewilligungenDesKunden));
      }

      return result;
   }

   public final Set<Bewilligung> getBewilligungen() {
      return this.bewilligungen;
   }

   public final ArrayList<GeplanteTaetigkeit> getGeplanteTätigkeiten() {
      return this.geplanteTätigkeiten;
   }

   public final Set<KundenspezifischeGrenzwerte> getGrenzwerte() {
      return this.grenzwerte;
   }

   public final Set<KundenEigenschaft> getKundenEigenschaften() {
      return this.kundenEigenschaften;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof ParseTaetigkeitenResult)) {
            return false;
         }

         ParseTaetigkeitenResult result = (ParseTaetigkeitenResult)other;
         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.geplanteTätigkeiten, result.geplanteTätigkeiten)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.kunden, result.kunden)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.wunden, result.wunden)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.wundverlaufEinträge, result.wundverlaufEinträge)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.risiken, result.risiken)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.risikoVerlaufEinträge, result.risikoVerlaufEinträge)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.sammlungen, result.sammlungen)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.sammlungAnhänge, result.sammlungAnhänge)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.mediplanErfassungen, result.mediplanErfassungen)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.bewilligungen, result.bewilligungen)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.planungenUndMassnahmen, result.planungenUndMassnahmen)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.grenzwerte, result.grenzwerte)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.kundenEigenschaften, result.kundenEigenschaften)) {
            return false;
         }
      }

      return true;
   }

   public final Set<MediPlanErfassung> getMediplanErfassungen() {
      return this.mediplanErfassungen;
   }

   public final Set<Risiko> getRisiken() {
      return this.risiken;
   }

   public final Set<RisikoVerlaufEintrag> getRisikoVerlaufEinträge() {
      return this.risikoVerlaufEinträge;
   }

   @Override
   public int hashCode() {
      // The list hash depends on the order of geplanteTätigkeiten, while the set hashes do not
      // depend on order. Changing any held collection afterwards changes this value.
      int result = this.geplanteTätigkeiten.hashCode();
      result = result * 31 + this.kunden.hashCode();
      result = result * 31 + this.wunden.hashCode();
      result = result * 31 + this.wundverlaufEinträge.hashCode();
      result = result * 31 + this.risiken.hashCode();
      result = result * 31 + this.risikoVerlaufEinträge.hashCode();
      result = result * 31 + this.sammlungen.hashCode();
      result = result * 31 + this.sammlungAnhänge.hashCode();
      result = result * 31 + this.mediplanErfassungen.hashCode();
      result = result * 31 + this.bewilligungen.hashCode();
      result = result * 31 + this.planungenUndMassnahmen.hashCode();
      result = result * 31 + this.grenzwerte.hashCode();
      return result * 31 + this.kundenEigenschaften.hashCode();
   }

   public final Set<StrukturierteInformationsSammlungAnhang> getSammlungAnhänge() {
      return this.sammlungAnhänge;
   }

   public final Set<StrukturierteInformationsSammlung> getSammlungen() {
      return this.sammlungen;
   }

   public final Set<Wunde> getWunden() {
      return this.wunden;
   }

   public final Set<WundverlaufEintrag> getWundverlaufEinträge() {
      return this.wundverlaufEinträge;
   }

   /**
    * Same pattern as the Bewilligungen: one entry per Kunde, assigned by kid. A Kunde without
    * Grenzwerte gets an entry anyway.
    */
   public final Map<Kunde, Set<KundenspezifischeGrenzwerte>> getGrenzwerteProKunde() {
      LinkedHashMap<Kunde, Set<KundenspezifischeGrenzwerte>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<KundenspezifischeGrenzwerte> grenzwerteDesKunden = new ArrayList<>();

         for(KundenspezifischeGrenzwerte grenzwert : this.getGrenzwerte()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(grenzwert.getKid(), kunde.getKid())) {
               grenzwerteDesKunden.add(grenzwert);
            }
         }

         result.put(kunde, kotlin.collections.CollectionsKt.toMutableSet(grenzwerteDesKunden));
      }

      return result;
   }

   /**
    * First every Kunde receives the Erfassungen that share its kid. Then plans reached through
    * Medikationsplan attachments are added. The LinkedHashSet keeps first-insertion order and
    * holds a plan only once even if both routes add it.
    */
   public final Map<Kunde, Set<MediPlanErfassung>> getMediplanErfassungenProKunde() {
      Map<Kunde, Set<MediPlanErfassung>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<MediPlanErfassung> erfassungenDesKunden = new ArrayList<>();

         for(MediPlanErfassung erfassung : this.getMediplanErfassungen()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(erfassung.getKid(), kunde.getKid())) {
               erfassungenDesKunden.add(erfassung);
            }
         }

         // Keys in the later attachment loop come from the same kunden, so by then every Kunde
         // already has a set here.
         if(result.get(kunde) == null) {
            result.put(kunde, new LinkedHashSet<>());
         }

         Set<MediPlanErfassung> erfassungen = result.get(kunde);
         kotlin.jvm.internal.Intrinsics.checkNotNull(erfassungen);
         erfassungen.addAll(erfassungenDesKunden);
      }

      // A medication plan attached to a collection belongs to the Kunde owning that attachment;
      // a plan whose attachment belongs to no Kunde is an error.
      anhänge:
      for(StrukturierteInformationsSammlungAnhang anhang : this.sammlungAnhänge) {
         // Only the first Erfassung found through this attachment's DatenBackendIds is used. An
         // attachment without a matching Erfassung is skipped without error.
         if(anhang.getType() == StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN) {
            MediPlanErfassung passendeErfassung = null;

            for(MediPlanErfassung erfassung : this.getMediplanErfassungen()) {
               if(kotlin.collections.ArraysKt.contains(anhang.getDatenBackendIds(), erfassung.getMplid())) {
                  passendeErfassung = erfassung;
                  break;
               }
            }

            if(passendeErfassung != null) {
               // getSammlungenProKunde() is rebuilt for every matched attachment. The cost
               // therefore grows with attachments times Kunden times Sammlungen and Anhänge.
               for(Map.Entry<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> entry : this.getSammlungenProKunde().entrySet()) {
                  Set<StrukturierteInformationsSammlungAnhang> anhängeDesKunden = entry.getValue().second;
                  StrukturierteInformationsSammlungAnhang passenderAnhang = null;

                  if(anhängeDesKunden != null) {
                     for(StrukturierteInformationsSammlungAnhang anhangDesKunden : anhängeDesKunden) {
                        // The Kunde is chosen by any of its own attachments that fits the same
                        // mplid, not necessarily the attachment of the outer loop. The first such
                        // Kunde in kunden order wins.
                        if(kotlin.collections.ArraysKt.contains(anhangDesKunden.getDatenBackendIds(), passendeErfassung.getMplid())) {
                           passenderAnhang = anhangDesKunden;
                           break;
                        }
                     }
                  }

                  if(passenderAnhang != null) {
                     Kunde kunde = entry.getKey();
                     if(result.get(kunde) == null) {
                        result.put(kunde, new LinkedHashSet<>());
                     }

                     Set<MediPlanErfassung> erfassungen = result.get(kunde);
                     kotlin.jvm.internal.Intrinsics.checkNotNull(erfassungen);
                     erfassungen.add(passendeErfassung);
                     continue anhänge;
                  }
               }

               // With an empty kunden set there is no entry to search, so every matched plan ends
               // here.
               throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
         }
      }

      return result;
   }

   public final Set<ParseMassnahmenplanungResult> getPlanungenUndMassnahmen() {
      return this.planungenUndMassnahmen;
   }

   /**
    * A Risiko goes to a Kunde by kid. A Verlaufseintrag follows only through one of that Kunde's
    * Risiken, compared by rid. An entry whose Risiko is absent or belongs to no Kunde is dropped.
    */
   public final Map<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> getRisikenProKunde() {
      LinkedHashMap<Kunde, androidx.core.util.Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<Risiko> risikenDesKunden = new ArrayList<>();

         for(Risiko risiko : this.getRisiken()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(risiko.getKid(), kunde.getKid())) {
               risikenDesKunden.add(risiko);
            }
         }

         ArrayList<RisikoVerlaufEintrag> einträgeDesKunden = new ArrayList<>();

         for(RisikoVerlaufEintrag eintrag : this.getRisikoVerlaufEinträge()) {
            Risiko passendesRisiko = null;

            for(Risiko risiko : risikenDesKunden) {
               if(kotlin.jvm.internal.Intrinsics.areEqual(risiko.getRid(), eintrag.getRid())) {
                  passendesRisiko = risiko;
                  break;
               }
            }

            if(passendesRisiko != null) {
               einträgeDesKunden.add(eintrag);
            }
         }

         result.put(kunde, new androidx.core.util.Pair<>(kotlin.collections.CollectionsKt.toMutableSet(risikenDesKunden), kotlin.collections.CollectionsKt.toMutableSet(einträgeDesKunden)));
      }

      return result;
   }

   /**
    * A Sammlung goes to a Kunde by kid. An Anhang follows only through one of that Kunde's
    * Sammlungen, compared by sisid. An Anhang whose Sammlung fits no Kunde appears in no entry.
    */
   public final Map<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> getSammlungenProKunde() {
      LinkedHashMap<Kunde, androidx.core.util.Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<StrukturierteInformationsSammlung> sammlungenDesKunden = new ArrayList<>();

         for(StrukturierteInformationsSammlung sammlung : this.getSammlungen()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(sammlung.getKid(), kunde.getKid())) {
               sammlungenDesKunden.add(sammlung);
            }
         }

         ArrayList<StrukturierteInformationsSammlungAnhang> anhängeDesKunden = new ArrayList<>();

         for(StrukturierteInformationsSammlungAnhang anhang : this.getSammlungAnhänge()) {
            StrukturierteInformationsSammlung passendeSammlung = null;

            for(StrukturierteInformationsSammlung sammlung : sammlungenDesKunden) {
               if(kotlin.jvm.internal.Intrinsics.areEqual(sammlung.getSisid(), anhang.getSisid())) {
                  passendeSammlung = sammlung;
                  break;
               }
            }

            if(passendeSammlung != null) {
               anhängeDesKunden.add(anhang);
            }
         }

         result.put(kunde, new androidx.core.util.Pair<>(kotlin.collections.CollectionsKt.toMutableSet(sammlungenDesKunden), kotlin.collections.CollectionsKt.toMutableSet(anhängeDesKunden)));
      }

      return result;
   }

   /**
    * A Wunde goes to a Kunde by kid. A Verlaufseintrag follows only through one of that Kunde's
    * Wunden, compared by wid. Entries whose Wunde fits no Kunde are dropped.
    */
   public final Map<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>> getWundenProKunde() {
      LinkedHashMap<Kunde, androidx.core.util.Pair<Set<Wunde>, Set<WundverlaufEintrag>>> result = new LinkedHashMap<>();

      for(Kunde kunde : this.kunden) {
         ArrayList<Wunde> wundenDesKunden = new ArrayList<>();

         for(Wunde wunde : this.getWunden()) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(wunde.getKid(), kunde.getKid())) {
               wundenDesKunden.add(wunde);
            }
         }

         ArrayList<WundverlaufEintrag> einträgeDesKunden = new ArrayList<>();

         for(WundverlaufEintrag eintrag : this.getWundverlaufEinträge()) {
            Wunde passendeWunde = null;

            for(Wunde wunde : wundenDesKunden) {
               if(kotlin.jvm.internal.Intrinsics.areEqual(wunde.getWid(), eintrag.getWid())) {
                  passendeWunde = wunde;
                  break;
               }
            }

            if(passendeWunde != null) {
               einträgeDesKunden.add(eintrag);
            }
         }

         result.put(kunde, new androidx.core.util.Pair<>(kotlin.collections.CollectionsKt.toMutableSet(wundenDesKunden), kotlin.collections.CollectionsKt.toMutableSet(einträgeDesKunden)));
      }

      return result;
   }

   @Override
   public String toString() {
      return "ParseTaetigkeitenResult(geplanteTätigkeiten=" + this.geplanteTätigkeiten + ", kunden=" + this.kunden + ", wunden=" + this.wunden + ", wundverlaufEinträge=" + this.wundverlaufEinträge + ", risiken=" + this.risiken + ", risikoVerlaufEinträge=" + this.risikoVerlaufEinträge + ", sammlungen=" + this.sammlungen + ", sammlungAnhänge=" + this.sammlungAnhänge + ", mediplanErfassungen=" + this.mediplanErfassungen + ", bewilligungen=" + this.bewilligungen + ", planungenUndMassnahmen=" + this.planungenUndMassnahmen + ", grenzwerte=" + this.grenzwerte + ", kundenEigenschaften=" + this.kundenEigenschaften + ")";
   }
}
