/*
 * Parses a medication-plan XML string into a MediPlan by walking one XmlPullParser held by the
 * instance. parse wraps the UTF-8 bytes in a stream, moves to the root and hands off to
 * readMediPlan, which passes child start tags to readAusdruckender, readPatient, readParameter and
 * readEintragsGruppe. Groups pass theirs on to readMedikament, readRezeptur and readTagText, and a
 * Medikament passes its children to readWirkstoff, readMedicine and readSubstance. Each reader
 * either reads the attributes of the current start tag and returns, or loops with nextTag until
 * the matching end tag. Start tags with other names are passed over, but their children are still
 * visited.
 */
package app.dalretor.xml;

import android.util.Xml;

import app.android.XmlUtilsKt;

import de.norlania.mediplan.models.dalretor.Medicine;
import de.norlania.mediplan.models.dalretor.Substance;
import de.norlania.mediplan.models.medikationsplan.Ausdruckender;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite;
import de.norlania.mediplan.models.medikationsplan.Medikament;
import de.norlania.mediplan.models.medikationsplan.MedikationsEintragsGruppe;
import de.norlania.mediplan.models.medikationsplan.Parameter;
import de.norlania.mediplan.models.medikationsplan.Patient;
import de.norlania.mediplan.models.medikationsplan.Rezeptur;
import de.norlania.mediplan.models.medikationsplan.Wirkstoff;

import kotlin.KotlinNothingValueException;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MediPlanParser {
   public static final MediPlanParser.Companion Companion = new MediPlanParser.Companion(null);
   /**
    * The parser position is shared by every read method and is reset by setInput on each parse
    * call, so one instance cannot parse two documents at the same time.
    */
   private final XmlPullParser parser = Xml.newPullParser();

   /**
    * Always throws, with a message such as: Required tag 'P' not found.
    */
   private final Void throwMissingTag(String tagName) {
      throw new NoSuchElementException("Required tag '" + tagName + "' not found.");
   }

   /**
    * Reads only the attributes of the current A element and leaves the parser on its start tag, so
    * the caller's next nextTag moves to A's first child or its end tag. n and t are required, and
    * the other attributes may be null.
    */
   private final Ausdruckender readAusdruckender() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "A");
      String n = XmlUtilsKt.getRequiredAttribute(this.parser, "A", "n");
      String lanr = XmlUtilsKt.getAttribute(this.parser, "lanr");
      String idf = XmlUtilsKt.getAttribute(this.parser, "idf");
      String kik = XmlUtilsKt.getAttribute(this.parser, "kik");
      String s = XmlUtilsKt.getAttribute(this.parser, "s");
      String z = XmlUtilsKt.getAttribute(this.parser, "z");
      String c = XmlUtilsKt.getAttribute(this.parser, "c");
      String p = XmlUtilsKt.getAttribute(this.parser, "p");
      String e = XmlUtilsKt.getAttribute(this.parser, "e");
      String text = XmlUtilsKt.getRequiredAttribute(this.parser, "A", "t");
      return new Ausdruckender(n, lanr, idf, kik, s, z, c, p, e, text);
   }

   /**
    * Returns the required t attribute of an X element and leaves the parser on the start tag.
    */
   private final String readTagText() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "X");
      return XmlUtilsKt.getRequiredAttribute(this.parser, "X", "t");
   }

   /**
    * Collects the M, R and X children of one S element until its end tag. Because tags with other
    * names are only passed over, M, R or X nested deeper inside them are collected too. The group
    * code is c, or t when c is absent, or null when both are missing. A group with no M, R or X
    * fails; for example, <S c="K"/> throws.
    */
   private final MedikationsEintragsGruppe readEintragsGruppe() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "S");
      String code = XmlUtilsKt.getAttribute(this.parser, "c");
      String title = XmlUtilsKt.getAttribute(this.parser, "t");
      String groupCode = code != null ? code : title;
      // Each list keeps document order, but the interleaving between M, R and X entries is not
      // kept across the three lists.
      List<Medikament> medikamente = new ArrayList<>();
      List<String> texts = new ArrayList<>();
      List<Rezeptur> rezepturen = new ArrayList<>();

      // 2 is START_TAG and 3 is END_TAG. Every reader loop in this class uses the same test to
      // stop at the end tag named after the element it started on.
      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "S")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            String tagName = this.parser.getName();
            if (tagName != null) {
               switch (tagName) {
                  case "M":
                     medikamente.add(this.readMedikament());
                     break;
                  case "R":
                     rezepturen.add(this.readRezeptur());
                     break;
                  case "X":
                     texts.add(this.readTagText());
                     break;
                  default:
                     break;
               }
            }
         }
      }

      if (medikamente.isEmpty() && texts.isEmpty() && rezepturen.isEmpty()) {
         throw new XmlPullParserException("MedikationsEintragsGruppe muss mindestens ein Element enthalten");
      } else {
         return new MedikationsEintragsGruppe(groupCode, texts, rezepturen, medikamente);
      }
   }

   /**
    * Called on a non-empty Medicine start tag and reads the text of each known child until
    * </Medicine>; a later duplicate child replaces the earlier value. nextText leaves the parser
    * on the child's end tag, and the loop condition passes over it.
    */
   private final Medicine readMedicine() throws IOException, XmlPullParserException {
      String pic = null;
      String name = null;
      String manufacturer = null;
      String manufacturerID = null;
      String quantity = null;
      String unitOfQuantity = null;
      String pharmacyPrice = null;
      String recommendedRetailPrice = null;
      String wholesalePrice = null;
      String pharmacyPurchasePrice = null;
      String norm = null;
      String dosageForm = null;
      String dosageFormLong = null;
      String dispensing = null;
      Integer prescription = null;
      Boolean lifeStyle = null;
      Boolean patientChargeFree = null;
      Integer vatRate = null;
      String legalStatus = null;

      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "Medicine")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            String tagName = this.parser.getName();
            if (tagName != null) {
               switch (tagName) {
                  case "Manufacturer":
                     manufacturer = this.parser.nextText();
                     break;
                  case "DosageForm":
                     dosageForm = this.parser.nextText();
                     break;
                  case "PharmacyPrice":
                     pharmacyPrice = this.parser.nextText();
                     break;
                  case "PharmacyPurchasePrice":
                     pharmacyPurchasePrice = this.parser.nextText();
                     break;
                  case "PatientChargeFree": {
                     String text = this.parser.nextText();
                     // The flag is true only for the exact text "1", so "0", "true" or an empty
                     // element all give false.
                     patientChargeFree = text == null ? null : Intrinsics.areEqual(text, "1");
                     break;
                  }
                  case "Quantity":
                     quantity = this.parser.nextText();
                     break;
                  case "RecommendedRetailPrice":
                     recommendedRetailPrice = this.parser.nextText();
                     break;
                  case "PIC":
                     pic = this.parser.nextText();
                     break;
                  case "Name":
                     name = this.parser.nextText();
                     break;
                  case "Norm":
                     norm = this.parser.nextText();
                     break;
                  case "ManufacturerID":
                     manufacturerID = this.parser.nextText();
                     break;
                  case "Prescription": {
                     String text = this.parser.nextText();
                     // Non-numeric or out-of-range text becomes null instead of failing; for
                     // example, "7" gives 7 and "7.5" gives null.
                     prescription = text == null ? null : StringsKt.toIntOrNull(text);
                     break;
                  }
                  case "WholesalePrice":
                     wholesalePrice = this.parser.nextText();
                     break;
                  case "DosageFormLong":
                     dosageFormLong = this.parser.nextText();
                     break;
                  case "Dispensing":
                     dispensing = this.parser.nextText();
                     break;
                  case "UnitOfQuantity":
                     unitOfQuantity = this.parser.nextText();
                     break;
                  case "LifeStyle": {
                     String text = this.parser.nextText();
                     lifeStyle = text == null ? null : Intrinsics.areEqual(text, "1");
                     break;
                  }
                  case "VatRate": {
                     String text = this.parser.nextText();
                     // Same rule as Prescription: non-numeric text gives null.
                     vatRate = text == null ? null : StringsKt.toIntOrNull(text);
                     break;
                  }
                  case "LegalStatus":
                     legalStatus = this.parser.nextText();
                     break;
                  default:
                     break;
               }
            }
         }
      }

      // Returns null when none of the known child tags appeared, so a Medicine with only unknown
      // children counts as no medicine.
      List<Object> values = CollectionsKt.listOfNotNull(new Object[]{pic, name, manufacturer, manufacturerID, quantity, unitOfQuantity, pharmacyPrice, recommendedRetailPrice, wholesalePrice, pharmacyPurchasePrice, norm, dosageForm, dosageFormLong, dispensing, prescription, lifeStyle, patientChargeFree, vatRate, legalStatus});
      return values.isEmpty() ? null : new Medicine(pic, name, manufacturer, manufacturerID, quantity, unitOfQuantity, pharmacyPrice, recommendedRetailPrice, wholesalePrice, pharmacyPurchasePrice, norm, dosageForm, dosageFormLong, dispensing, prescription, lifeStyle, patientChargeFree, vatRate, legalStatus);
   }

   /**
    * Reads the attributes of an M start tag, then walks its children until </M>: each W adds a
    * Wirkstoff, a non-empty Medicine sets medicine (a later one replaces the earlier result), and
    * each Composition adds its Substance entries. Where two attribute spellings exist, the first
    * wins: f over fd, and du over dud.
    */
   private final Medikament readMedikament() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "M");
      String pic = XmlUtilsKt.getAttribute(this.parser, "p");
      String atc = XmlUtilsKt.getAttribute(this.parser, "a");
      String f = XmlUtilsKt.getAttribute(this.parser, "f");
      String fd = XmlUtilsKt.getAttribute(this.parser, "fd");
      String formFull = f != null ? f : fd;
      String m = XmlUtilsKt.getAttribute(this.parser, "m");
      // Missing m, d, v and h become the string "0", so these four are never null.
      m = m != null ? m : "0";
      String d = XmlUtilsKt.getAttribute(this.parser, "d");
      d = d != null ? d : "0";
      String v = XmlUtilsKt.getAttribute(this.parser, "v");
      v = v != null ? v : "0";
      String h = XmlUtilsKt.getAttribute(this.parser, "h");
      h = h != null ? h : "0";
      String freq = XmlUtilsKt.getAttribute(this.parser, "t");
      String du = XmlUtilsKt.getAttribute(this.parser, "du");
      String dud = XmlUtilsKt.getAttribute(this.parser, "dud");
      String dosageUnit = du != null ? du : dud;
      String instructions = XmlUtilsKt.getAttribute(this.parser, "i");
      String reason = XmlUtilsKt.getAttribute(this.parser, "r");
      String notes = XmlUtilsKt.getAttribute(this.parser, "x");
      List<Wirkstoff> wirkstoffe = new ArrayList<>();
      // The lists stay empty, not null, when no W or usable Substance appears.
      List<Substance> substances = new ArrayList<>();
      Medicine medicine = null;

      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "M")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            String tagName = this.parser.getName();
            if (tagName != null) {
               switch (tagName) {
                  case "Medicine":
                     // An empty <Medicine/> is skipped and leaves medicine as it was.
                     if (!this.parser.isEmptyElementTag()) {
                        medicine = this.readMedicine();
                     }
                     break;
                  case "W":
                     wirkstoffe.add(this.readWirkstoff());
                     break;
                  case "Composition":
                     // Scans to </Composition> and reads only start tags named Substance.
                     // readSubstance returns null for a Substance with none of its known children,
                     // and such entries are dropped.
                     while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "Composition")) {
                        this.parser.nextTag();
                        if (this.parser.getEventType() == 2 && Intrinsics.areEqual(this.parser.getName(), "Substance")) {
                           Substance substance = this.readSubstance();
                           if (substance != null) {
                              substances.add(substance);
                           }
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
         }
      }

      // true when none of the attributes above is present
      List<String> optionalAttrs = CollectionsKt.listOf(new String[]{pic, atc, formFull, m, d, v, h, freq, dosageUnit, instructions, reason, notes});
      boolean allAttrsNull = optionalAttrs instanceof Collection && optionalAttrs.isEmpty();
      if (!allAttrsNull) {
         Iterator<String> iterator = optionalAttrs.iterator();

         while(iterator.hasNext()) {
            String element = iterator.next();
            if (element != null) {
               allAttrsNull = false;
               break;
            }

            allAttrsNull = true;
         }
      }

      if (wirkstoffe.isEmpty() && allAttrsNull) {
         throw new XmlPullParserException("Medikament muss mindestens ein Attribut oder einen Wirkstoff enthalten");
      } else {
         return new Medikament(pic, atc, formFull, m, d, v, h, freq, dosageUnit, instructions, reason, notes, wirkstoffe, medicine, substances);
      }
   }

   /**
    * Reads the root MP element. U, v and l are required; a and z are parsed as int, so a="2" gives
    * 2 while a="two" throws NumberFormatException. Each S child adds a group in document order,
    * and for A, O and P a later element replaces an earlier one. The result always has exactly one
    * page, which holds a, every group and the input string unchanged.
    */
   private final MediPlan readMediPlan(String rawXml) throws IOException, XmlPullParserException {
      this.parser.require(2, null, "MP");
      String id = XmlUtilsKt.getRequiredAttribute(this.parser, "MP", "U");
      String version = XmlUtilsKt.getRequiredAttribute(this.parser, "MP", "v");
      String language = XmlUtilsKt.getRequiredAttribute(this.parser, "MP", "l");
      String ageValue = XmlUtilsKt.getAttribute(this.parser, "a");
      Integer aNumber;
      if (ageValue != null) {
         aNumber = Integer.valueOf(Integer.parseInt(ageValue));
      } else {
         aNumber = null;
      }

      String zValue = XmlUtilsKt.getAttribute(this.parser, "z");
      Integer zNumber;
      if (zValue != null) {
         zNumber = Integer.valueOf(Integer.parseInt(zValue));
      } else {
         zNumber = null;
      }

      List<MedikationsEintragsGruppe> medGruppen = new ArrayList<>();
      Patient patient = null;
      Ausdruckender ausdruckender = null;
      Parameter parameter = null;

      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "MP")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            String tagName = this.parser.getName();
            if (tagName != null) {
               switch (tagName) {
                  case "A":
                     ausdruckender = this.readAusdruckender();
                     break;
                  case "S":
                     medGruppen.add(this.readEintragsGruppe());
                     break;
                  case "O":
                     parameter = this.readParameter();
                     break;
                  case "P":
                     patient = this.readPatient();
                     break;
                  default:
                     break;
               }
            }
         }
      }

      // A missing P is reported before a missing A. O may be absent, which leaves parameter null.
      if (patient == null) {
         this.throwMissingTag("P");
         // Never reached, because throwMissingTag always throws; the line only closes the branch.
         throw new KotlinNothingValueException();
      } else if (ausdruckender == null) {
         this.throwMissingTag("A");
         throw new KotlinNothingValueException();
      } else {
         List<MediPlanSeite> pages = CollectionsKt.listOf(new MediPlanSeite(aNumber, medGruppen, rawXml));
         return new MediPlan(id, version, language, zNumber, patient, ausdruckender, parameter, pages);
      }
   }

   /**
    * b and p are true only for the exact value "1"; an absent or any other value gives false,
    * never null.
    */
   private final Parameter readParameter() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "O");
      String w = XmlUtilsKt.getAttribute(this.parser, "w");
      String h = XmlUtilsKt.getAttribute(this.parser, "h");
      String c = XmlUtilsKt.getAttribute(this.parser, "c");
      String ai = XmlUtilsKt.getAttribute(this.parser, "ai");
      String valB = XmlUtilsKt.getAttribute(this.parser, "b");
      boolean b = Intrinsics.areEqual(valB, "1");
      String valP = XmlUtilsKt.getAttribute(this.parser, "p");
      boolean p = Intrinsics.areEqual(valP, "1");
      String x = XmlUtilsKt.getAttribute(this.parser, "x");
      return new Parameter(w, h, c, ai, b, p, x);
   }

   /**
    * g, f and b are required; egk, s, t, v and z may be null.
    */
   private final Patient readPatient() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "P");
      String givenName = XmlUtilsKt.getRequiredAttribute(this.parser, "P", "g");
      String familyName = XmlUtilsKt.getRequiredAttribute(this.parser, "P", "f");
      String egk = XmlUtilsKt.getAttribute(this.parser, "egk");
      String birthdate = XmlUtilsKt.getRequiredAttribute(this.parser, "P", "b");
      String gender = XmlUtilsKt.getAttribute(this.parser, "s");
      String t = XmlUtilsKt.getAttribute(this.parser, "t");
      String v = XmlUtilsKt.getAttribute(this.parser, "v");
      String z = XmlUtilsKt.getAttribute(this.parser, "z");
      return new Patient(givenName, familyName, egk, birthdate, gender, t, v, z);
   }

   /**
    * t is required and x is optional. Like the other attribute readers, this leaves the parser on
    * the start tag.
    */
   private final Rezeptur readRezeptur() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "R");
      String text = XmlUtilsKt.getRequiredAttribute(this.parser, "R", "t");
      String notes = XmlUtilsKt.getAttribute(this.parser, "x");
      return new Rezeptur(text, notes);
   }

   /**
    * Called on a Substance start tag and reads child texts until </Substance>; a non-numeric
    * SubstanceID becomes null. Returns null when none of the seven known children appeared, which
    * readMedikament uses to drop the entry.
    */
   private final Substance readSubstance() throws IOException, XmlPullParserException {
      Integer substanceID = null;
      String substanceDescription = null;
      String quantity = null;
      String unitOfQuantity = null;
      String coSubstance = null;
      String entspricht = null;
      String suffix = null;

      while(this.parser.getEventType() != 3 || !Intrinsics.areEqual(this.parser.getName(), "Substance")) {
         this.parser.nextTag();
         if (this.parser.getEventType() == 2) {
            String tagName = this.parser.getName();
            if (tagName != null) {
               switch (tagName) {
                  case "Suffix":
                     suffix = this.parser.nextText();
                     break;
                  case "Quantity":
                     quantity = this.parser.nextText();
                     break;
                  case "SubstanceID": {
                     String idText = this.parser.nextText();
                     substanceID = StringsKt.toIntOrNull(idText);
                     break;
                  }
                  case "SubstanceDescription":
                     substanceDescription = this.parser.nextText();
                     break;
                  case "Entspricht":
                     entspricht = this.parser.nextText();
                     break;
                  case "UnitOfQuantity":
                     unitOfQuantity = this.parser.nextText();
                     break;
                  case "CoSubstance":
                     coSubstance = this.parser.nextText();
                     break;
                  default:
                     break;
               }
            }
         }
      }

      List<Object> values = CollectionsKt.listOfNotNull(new Object[]{substanceID, substanceDescription, quantity, unitOfQuantity, coSubstance, entspricht, suffix});
      return values.isEmpty() ? null : new Substance(substanceID, substanceDescription, quantity, unitOfQuantity, coSubstance, entspricht, suffix);
   }

   /**
    * w is required and s is optional.
    */
   private final Wirkstoff readWirkstoff() throws IOException, XmlPullParserException {
      this.parser.require(2, null, "W");
      String name = XmlUtilsKt.getRequiredAttribute(this.parser, "W", "w");
      String strength = XmlUtilsKt.getAttribute(this.parser, "s");
      return new Wirkstoff(name, strength);
   }

   /**
    * Turns the string into UTF-8 bytes, parses them, and closes the stream whether parsing
    * succeeds or fails; if closing also fails, that error is added as suppressed to the parse
    * error. IOException and XmlPullParserException reach the caller unwrapped through sneakyThrow,
    * as do NoSuchElementException and NumberFormatException.
    */
   public final MediPlan parse(String xml) {
      try {
         byte[] bytes = xml.getBytes(Charsets.UTF_8);
         ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
         Throwable cause = null;

         MediPlan plan;
         try {
            // With namespace processing off, tag names are matched as written, prefix included.
            this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            // The bytes are always UTF-8, so the encoding is given explicitly and any declared
            // encoding is not used for decoding.
            this.parser.setInput(stream, "UTF-8");
            // Moves from the document start to the root start tag, which readMediPlan requires to
            // be MP; non-whitespace text before it makes nextTag throw.
            this.parser.nextTag();
            // The page keeps the original string, not a re-serialised form of it.
            plan = this.readMediPlan(xml);
         } catch (Throwable e) {
            cause = e;
            throw e;
         } finally {
            CloseableKt.closeFinally(stream, cause);
         }

         return plan;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
