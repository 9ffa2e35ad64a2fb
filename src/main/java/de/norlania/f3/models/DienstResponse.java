package de.norlania.f3.models;

/**
 * status is final and fixed at 0. isAuthorisiert() therefore always returns true, and
 * istImeiFalsch, istCinFalsch and istOhneLizenz always return false.
 */
public class DienstResponse implements DienstauftragZustand {
   private final Nachrichtenempfaenger[] nachrichten;
   // 0 = authorised, 1 = wrong IMEI, 2 = wrong CIN, 5 = no licence
   private final int status = 0;
   private Dienst dienst;

   public DienstResponse(Dienst dienst, Nachrichtenempfaenger[] nachrichten) {
      this.nachrichten = nachrichten;
      this.dienst = dienst;
   }

   public Dienst getDienst() {
      // The message states the rule: the Dienst may be read only after successful authorisation.
      app.util.Assertions.assertTrue(this.isAuthorisiert(), "Dienst nur nach erfolgreicher Authorisierung auslesbar.");
      return this.dienst;
   }

   public boolean isAuthorisiert() {
      boolean result;
      if(this.status == 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public DienstauftragGesperrtInfo getSperrinfo() {
      return null;
   }

   @Override
   public boolean istCinFalsch() {
      boolean result;
      if(this.status == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean istGesperrt() {
      return false;
   }

   @Override
   public boolean istImeiFalsch() {
      boolean result;
      if(this.status == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean istOhneLizenz() {
      boolean result;
      if(this.status == 5) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public Nachrichtenempfaenger[] nachrichten() {
      return this.nachrichten;
   }
}
