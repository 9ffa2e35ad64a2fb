/*
 * Holds an order as four final fields: the BackendId kid, an ArtikelBestellung2 array, lieferortId
 * and the urgent flag. Two orders are equal when kid, lieferortId and the artikel arrays match.
 */
package de.norlania.f3.models;

public class Bestellung {

   /** backendId */
   public final BackendId kid;
   public final ArtikelBestellung2[] artikel;
   public final String lieferortId;
   public final boolean urgent;

   /**
    * Shared instance built from BackendId.getEMPTY(), a zero-length artikel array and urgent set
    * to false.
    */
   public final static Bestellung EMPTY = new Bestellung(BackendId.getEMPTY(), new ArtikelBestellung2[0], "", false);

   public Bestellung(BackendId kid, ArtikelBestellung2[] artikel, String lieferortId, boolean urgent) {
      this.kid = kid;
      this.artikel = artikel;
      this.lieferortId = lieferortId;
      this.urgent = urgent;
   }

   @Override
   public boolean equals(Object object) {
      boolean sameBestellung = false;
      // isAssignableFrom also accepts subclass instances, and urgent is not compared, so two
      // orders that differ only in urgent are equal.
      if (object != null && Bestellung.class.isAssignableFrom(object.getClass())) {
         Bestellung other = (Bestellung) object;
         sameBestellung = app.util.ValueUtils.equalsNullSafe(other.kid, kid) &&
                 app.util.ValueUtils.equalsNullSafe(other.lieferortId, lieferortId) &&
                 (app.util.ValueUtils.arraysEqual(other.artikel, artikel));
      }
      return sameBestellung;

   }

   @Override
   public int hashCode() {
      throw new RuntimeException("hashCode not implemented");
   }

   @Override
   public String toString() {
      return "[Bestellung: kid " + kid + " artikel: " + app.util.TextFormat.arrayToString(artikel) + " lieferortId: " + lieferortId + "]";
   }
}
