package de.norlania.f3.models;

public class NachrichtenContainer implements NachrichtenHalter {
   private final Nachrichtenempfaenger[] nachrichten;

   /**
    * An empty array rather than null, so nachrichten() can always be iterated.
    */
   public NachrichtenContainer() {
      this.nachrichten = new Nachrichtenempfaenger[0];
   }

   public NachrichtenContainer(Nachrichtenempfaenger[] nachrichten) {
      this.nachrichten = nachrichten;
   }

   @Override
   public Nachrichtenempfaenger[] nachrichten() {
      return this.nachrichten;
   }
}
