/*
 * Builds dummy medication data for filling views, with each list held in its own static Lazy
 * cache. A cache's supplier singleton calls a public static Source bridge, which calls the
 * matching private create method, so each list is built on first access and reused afterwards. The
 * data is layered: building the Medikamente reads the cached Wirkstoffe and Formen, and building
 * the Medikationen reads the cached Medikamente together with the text, Autor and date lists. As a
 * result, random values such as Wirkstoff doses and Medikament forms stay fixed once their cache
 * is filled, while each Medikationen build draws new Einnahmezeiten and text picks.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Autor;
import de.norlania.mediplan.models.dalretor.BesondererHinweis;
import de.norlania.mediplan.models.dalretor.Einheit;
import de.norlania.mediplan.models.dalretor.Einnahmezeit;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.Form;
import de.norlania.mediplan.models.dalretor.Medikament;
import de.norlania.mediplan.models.dalretor.Dalretor;
import de.norlania.mediplan.models.dalretor.Wirkstoff;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Object zum Sammeln aller Test-dummy Daten um die View zu füllen
 */
public final class SampleData {

  /**
   * Makes one Medikament for each of the nine names, each with a random nine-digit PZN, a random
   * Form and up to three distinct Wirkstoffe.
   */
  private final List<Medikament> createMedikamente() {
    List<Medikament> medikamente = new ArrayList<>();
    for (String name : CollectionsKt.listOf(
        "Absinth",
        "Bommerlunder",
        "Chäsfondue",
        "Daiquiri",
        "Eierlikör",
        "Focusin",
        "Fucking Hell",
        "Gras",
        "Horrortrip"
    )) {
      // nextInt(4) yields 0 to 3, so some Medikamente have no Wirkstoff at all.
      int anzahlWirkstoffe = new Random().nextInt(4);
      List<Wirkstoff> wirkstoffe = new ArrayList<>();
      for (int i = 0; i < anzahlWirkstoffe; i += 1) {
        SampleData sampleData = INSTANCE;
        // Picks with replacement from the cached Wirkstoffe, so the same Wirkstoff can be drawn
        // twice; the name filter below removes such repeats.
        wirkstoffe.add(sampleData.getWirkstoffe().get(
            new Random().nextInt(sampleData.getWirkstoffe().size())));
      }
      String pzn = randomString();
      // createFormen ends with null, so about one pick in seven gives a Medikament with no Form.
      Form form = CollectionsKt.random(getFormen(), kotlin.random.Random.Default);
      // Jeder Wirkstoff-Name nur einmal
      HashSet<String> namen = new HashSet<>();
      List<Wirkstoff> eindeutigeWirkstoffe = new ArrayList<>();
      for (Wirkstoff wirkstoff : wirkstoffe) {
        // HashSet.add returns false for a name already seen, so the first Wirkstoff with a name is
        // kept and later ones are dropped; three draws of the same Wirkstoff leave one.
        if (namen.add(wirkstoff.getName())) {
          eindeutigeWirkstoffe.add(wirkstoff);
        }
      }
      medikamente.add(
          new Medikament(
              pzn,
              name,
              form,
              null,
              eindeutigeWirkstoffe)
      );
    }

    // Shuffles the list so the order no longer follows the name list; createMedikationen assigns
    // ids in this shuffled order.
    Collections.shuffle(medikamente);

    return medikamente;
  }

  /**
   * Makes one Wirkstoff for each of the seven names, each with a random dose; through the cache
   * these doses are fixed for every Medikament that refers to them.
   */
  private final List<Wirkstoff> createWirkstoffe() {
    List<Wirkstoff> wirkstoffe = new ArrayList<>();
    for (String name : CollectionsKt.listOf(
        "LSD",
        "Kokain",
        "Heroin",
        "MDMA",
        "Crack",
        "Koffein",
        "THC"
    )) {
      // nextInt(49) yields 0 to 48, so after adding 1 the dose runs from 1mg to 49mg; a draw of 0
      // gives "1mg".
      wirkstoffe.add(
          new Wirkstoff(
              name,
              (new Random().nextInt(49) + 1) + "mg",
              false
          )
      );
    }
    return wirkstoffe;
  }

  private final List<Form> createFormen() {
    // The null entry in this list is a real choice for random picks, not a placeholder.
    return CollectionsKt.listOf(
        Form.Companion.ohneCode("Tabletten"),
        Form.Companion.ohneCode("Bonbons"),
        Form.Companion.ohneCode("Flüssigkeit"),
        Form.Companion.ohneCode("Salbe"),
        Form.Companion.ohneCode("Pulver"),
        Form.Companion.ohneCode("Tee"),
        null
    );
  }

  /**
   * Called anew for each Dalretor, so Einnahmezeiten are never shared. Case 0 adds one free-text
   * entry, case 1 one clock time, and case 2 four fixed times from morning to night. All entries
   * of one call use the same random Einheit.
   */
  private final List<Einnahmezeit> createEinnahmezeiten() {
    List<Einnahmezeit> einnahmezeiten = new ArrayList<>();
    Einheit einheit = Einheit.Companion.ohneCode(
        CollectionsKt.listOf("Tassen",
            "Teelöffel",
            "Eimer",
            "cm",
            "ml",
            "kg"
        ).get(new Random().nextInt(6)));
    // nextInt(3) picks case 0, 1 or 2 with equal chance; case 2 is last, so ending without a break
    // leaves the switch.
    switch (new Random().nextInt(3)) {
      case 0: {
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausFreitext(
                CollectionsKt.listOf(
                    "jeden Morgen 4",
                    "zum Essen 2",
                    "täglich 3",
                    "alle 3 Tage 2",
                    "alle 2 Tage 1"
                ).get(new Random().nextInt(5))
            ),
            einheit,
            randomDosis()
        ));
        break;
      }
      case 1: {
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausStundeMinute(
                new Random().nextInt(23),
                new Random().nextInt(59)
            ),
            einheit,
            randomDosis()));
        break;
      }
      case 2: {
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausFixZeit(
                EinnahmezeitpunktInfo.FixZeit.MORGENS
            ),
            einheit,
            randomDosis()));
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausFixZeit(
                EinnahmezeitpunktInfo.FixZeit.MITTAGS
            ),
            einheit,
            randomDosis()));
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausFixZeit(
                EinnahmezeitpunktInfo.FixZeit.ABENDS
            ),
            einheit,
            randomDosis()));
        einnahmezeiten.add(new Einnahmezeit(
            EinnahmezeitpunktInfo.Companion.ausFixZeit(
                EinnahmezeitpunktInfo.FixZeit.ZUR_NACHT
            ),
            einheit,
            randomDosis()));
      }
    }
    return einnahmezeiten;
  }

  /**
   * Returns a dose from "1" to "10" as text, because nextInt(10) yields 0 to 9 before the 1 is
   * added.
   */
  private static String randomDosis() {
    return String.valueOf(new Random().nextInt(10) + 1);
  }

  /**
   * Joins three groups with consecutive ids: with nine Medikamente and three texts in each list,
   * the Medikamente get 0 to 8, the Einnahmehinweise 9 to 11 and the Hinweise 12 to 14.
   */
  private final List<Dalretor> createMedikationen() {
    List<Dalretor> medikationen = new ArrayList<>();
    int index = 0;
    for (Medikament medikament : getMedikamente()) {
      int nextIndex = index + 1;
      // The index only becomes negative if the int count wraps past its maximum, and then the
      // Kotlin helper throws instead of producing a wrong id.
      if (index < 0) {
        CollectionsKt.throwIndexOverflow();
      }
      kotlin.random.Random.Default random = kotlin.random.Random.Default;
      // PZN, name, Form and Wirkstoffe come from the Medikament, while Einnahmezeiten are built
      // anew for each entry and the text fields are drawn at random, so some picks may be null.
      medikationen.add(
          new Dalretor(
              (long) index,
              medikament.getPzn(),
              medikament.getHandelsname(),
              medikament.getDarreichungsform(),
              INSTANCE.createEinnahmezeiten(),
              CollectionsKt.random(INSTANCE.getDosierungsHinweise(), random),
              CollectionsKt.random(INSTANCE.getDiagnosen(), random),
              CollectionsKt.random(INSTANCE.getZusatzzeilen(), random),
              medikament.getWirkstoffe(),
              null,
              null,
              CollectionsKt.random(INSTANCE.getBesondereHinweise(), random),
              CollectionsKt.random(INSTANCE.getAutoren(), random),
              CollectionsKt.random(INSTANCE.getDaten(), random),
              null,
              null,
              false
          ));
      index = nextIndex;
    }
    index = 0;
    for (String einnahmeHinweis : getEinnahmeHinweise()) {
      int nextIndex = index + 1;
      if (index < 0) {
        CollectionsKt.throwIndexOverflow();
      }
      kotlin.random.Random.Default random = kotlin.random.Random.Default;
      // Einnahmehinweis entries have no Medikament data and empty lists, and their ids continue
      // after the Medikamente; they differ from the Hinweis entries below only in the id, the text
      // and the final flag.
      medikationen.add(
          new Dalretor(
              Long.valueOf(((long) INSTANCE.getMedikamente().size()) + index),
              null,
              null,
              null,
              CollectionsKt.emptyList(),
              null,
              null,
              CollectionsKt.random(INSTANCE.getZusatzzeilen(), random),
              CollectionsKt.emptyList(),
              null,
              null,
              CollectionsKt.random(INSTANCE.getBesondereHinweise(), random),
              CollectionsKt.random(INSTANCE.getAutoren(), random),
              CollectionsKt.random(INSTANCE.getDaten(), random),
              null,
              einnahmeHinweis,
              true
          ));
      index = nextIndex;
    }
    index = 0;
    for (String hinweis : getHinweise()) {
      int nextIndex = index + 1;
      if (index < 0) {
        CollectionsKt.throwIndexOverflow();
      }
      kotlin.random.Random.Default random = kotlin.random.Random.Default;
      // Ids start after the Medikamente and Einnahmehinweise; both sizes come from cached lists,
      // so they match the counts used by the earlier loops.
      medikationen.add(
          new Dalretor(
              Long.valueOf(INSTANCE.getMedikamente().size()
                  + INSTANCE.getEinnahmeHinweise().size() + index),
              null,
              null,
              null,
              CollectionsKt.emptyList(),
              null,
              null,
              CollectionsKt.random(INSTANCE.getZusatzzeilen(), random),
              CollectionsKt.emptyList(),
              null,
              null,
              CollectionsKt.random(INSTANCE.getBesondereHinweise(), random),
              CollectionsKt.random(INSTANCE.getAutoren(), random),
              CollectionsKt.random(INSTANCE.getDaten(), random),
              null,
              hinweis,
              false
          ));
      index = nextIndex;
    }
    return medikationen;
  }

  /**
   * The trailing null lets a random pick give a Dalretor without an Autor. Only the first Autor
   * carries address and contact data.
   */
  private final List<Autor> createAutoren() {
    return CollectionsKt.listOf(
        new Autor(
            "Dr. Donald Drug",
            Autor.Typ.ARZT,
            "Drugstreet 4 12345 Drugburg",
            "0123456789",
            "kontakt@beispiel.example"),
        new Autor(
            "Definitiv seriöse Apotheke",
            Autor.Typ.APOTHEKE,
            null,
            null,
            null),
        new Autor(
            "Schwarzwaldklinik",
            Autor.Typ.KRANKENHAUS,
            null,
            null,
            null),
        new Autor(
            "Drugs Bunny",
            Autor.Typ.ANDERE,
            null,
            null,
            null),
        null
    );
  }

  private final List<BesondererHinweis> createBesondereHinweise() {
    // The null entry lets a Dalretor be drawn without a BesondererHinweis.
    return CollectionsKt.listOf(new BesondererHinweis[] {
        BesondererHinweis.Companion.ohneCode("Bedarfsmedikation"),
        BesondererHinweis.Companion.ohneCode("Selbstmedikation"),
        BesondererHinweis.Companion.ohneCode("Wichtige Hinweise"),
        BesondererHinweis.Companion.ohneCode("Zusätzliche Maßnahmen"),
        null
    });
  }

  private final List<String> createZusatzzeilen() {
    // The null entry lets a random pick produce a Dalretor without a Zusatzzeile.
    return CollectionsKt.listOf(
        "Ganz wichtige Zusatzzeile",
        "Hier steht noch mehr bezüglich der Dalretor",
        "Außerdem ist das hier zu beachten",
        null
    );
  }

  private final List<String> createEinnahmeHinweise() {
    // Each entry creates one extra Dalretor in createMedikationen, so adding a text adds an entry
    // and shifts the Hinweis ids up by one.
    return CollectionsKt.listOf(
        "Zu den Mahlzeiten jeweils ein kleines Glas Kräuterschnaps",
        "Salbe 2x täglich auf die Handinnenflächen auftragen (Nach dem Händewaschen)",
        "Nach dem Aufstehen als erstes immer eine Kopfschmerztablette nehmen");
  }

  private final List<String> createHinweise() {
    // Each entry creates one Dalretor with the text; their ids follow the Einnahmehinweis ids.
    return CollectionsKt.listOf(
        "Bitte messen Sie Ihren Blutdruck täglich!",
        "Nächster Impftermin in 2 Wochen",
        "Tägliche Bewegungsübungen nicht vergessen!");
  }

  private final List<String> createDiagnosen() {
    // The trailing null lets a pick produce a Dalretor without a diagnosis.
    return CollectionsKt.listOf(
        "Akute facitis",
        "Blutdruck",
        "Schlaflosigkeit",
        "Magenbeschwerden",
        "Heuschnupfen",
        "Bronchitis",
        null
    );
  }

  private final List<String> createDosierungsHinweise() {
    // The trailing null lets a pick produce a Dalretor without a Dosierungshinweis.
    return CollectionsKt.listOf(
        "Dosierung exakt einzuhalten",
        "bei Bedarf",
        "nach den Mahlzeiten",
        "akut",
        "ggf. die doppelte Dosis",
        null);
  }

  /**
   * Returns a null date followed by the current time and the same time moved back one to seven
   * days, nine entries in all, so random picks can also give no date.
   */
  private final List<Date> createDaten() {
    List<Date> data = CollectionsKt.mutableListOf(new Date[] {null});
    // IntRange is inclusive at both ends, so 0 to 7 produces eight dates, with day 0 being the
    // current moment.
    Iterable<Integer> range = new IntRange(0, 7);
    // The size only sets the initial capacity of the list and has no effect on its content.
    Collection<Date> dates = new ArrayList<>(
        CollectionsKt.collectionSizeOrDefault(range, 10));
    for (int day : range) {
      Date date = new Date();
      // Subtracts whole days in milliseconds; for day 2 the date lies 172800000 ms before now.
      date.setTime(date.getTime() - TimeUnit.DAYS.toMillis(day));
      dates.add(date);
    }
    data.addAll(dates);
    return data;
  }

  /**
   * Appends one random digit from 0 to 9 for each step of the inclusive range from 0 to 8, so the
   * result always has nine digits and may begin with 0.
   */
  private final String randomString() {
    String s = "";

    for (int i : new IntRange(0, 8)) {
      s = s + new Random().nextInt(10);
    }

    return s;
  }

  /**
   * Each getter returns its Lazy cache's value, so the first call builds the list and later calls
   * return that same list.
   */
  public final List<Wirkstoff> getWirkstoffe() {
    return (List<Wirkstoff>) wirkstoffeCache.getValue();
  }

  public final List<Medikament> getMedikamente() {
    return (List<Medikament>) medikamentenCache.getValue();
  }

  private final List<Autor> getAutoren() {
    return (List<Autor>) autorenCache.getValue();
  }

  private final List<BesondererHinweis> getBesondereHinweise() {
    return (List<BesondererHinweis>) besondereHinweiseCache.getValue();
  }

  private final List<String> getEinnahmeHinweise() {
    return (List<String>) einnahmeHinweiseCache.getValue();
  }

  private final List<String> getHinweise() {
    return (List<String>) hinweiseCache.getValue();
  }

  private final List<String> getZusatzzeilen() {
    return (List<String>) zusatzzeilenCache.getValue();
  }

  private final List<Date> getDaten() {
    return (List<Date>) datenCache.getValue();
  }

  private final List<String> getDiagnosen() {
    return (List<String>) diagnosenCache.getValue();
  }

  private final List<String> getDosierungsHinweise() {
    return (List<String>) dosierungsHinweiseCache.getValue();
  }

  private final List<Form> getFormen() {
    return (List<Form>) formenCache.getValue();
  }

  /**
   * These static bridges let the supplier classes reach the private create methods; each call
   * builds a new list and bypasses the cache.
   */
  public static final List medikamenteSource(SampleData sampleData) {
    return sampleData.createMedikamente();
  }

  public static final List medikationenSource(SampleData sampleData) {
    return sampleData.createMedikationen();
  }

  public static final List autorenSource(SampleData sampleData) {
    return sampleData.createAutoren();
  }

  public static final List besondereHinweiseSource(SampleData sampleData) {
    return sampleData.createBesondereHinweise();
  }

  public static final List einnahmeHinweiseSource(SampleData sampleData) {
    return sampleData.createEinnahmeHinweise();
  }

  public static final List hinweiseSource(SampleData sampleData) {
    return sampleData.createHinweise();
  }

  public static final List zusatzzeilenSource(SampleData sampleData) {
    return sampleData.createZusatzzeilen();
  }

  public static final List datenSource(SampleData sampleData) {
    return sampleData.createDaten();
  }

  public static final List diagnosenSource(SampleData sampleData) {
    return sampleData.createDiagnosen();
  }

  public static final List dosierungsHinweiseSource(SampleData sampleData) {
    return sampleData.createDosierungsHinweise();
  }

  public static final List formenSource(SampleData sampleData) {
    return sampleData.createFormen();
  }

  public static final List wirkstoffeSource(SampleData sampleData) {
    return sampleData.createWirkstoffe();
  }

  /**
   * Created when the class initializes but filled only on first getValue; LazyKt.lazy uses
   * synchronized initialization, so concurrent first calls still build each list once.
   */
  private static final Lazy medikamentenCache =
      LazyKt.lazy(MedikamenteSupplier.INSTANCE);

  private static final Lazy medikationenCache =
      LazyKt.lazy(MedikationenSupplier.INSTANCE);

  private static final Lazy autorenCache =
      LazyKt.lazy(AutorenSupplier.INSTANCE);

  private static final Lazy besondereHinweiseCache =
      LazyKt.lazy(BesondereHinweiseSupplier.INSTANCE);

  private static final Lazy einnahmeHinweiseCache =
      LazyKt.lazy(EinnahmeHinweiseSupplier.INSTANCE);

  private static final Lazy hinweiseCache =
      LazyKt.lazy(HinweiseSupplier.INSTANCE);

  private static final Lazy zusatzzeilenCache =
      LazyKt.lazy(ZusatzzeilenSupplier.INSTANCE);

  private static final Lazy diagnosenCache =
      LazyKt.lazy(DiagnosenSupplier.INSTANCE);

  private static final Lazy dosierungsHinweiseCache =
      LazyKt.lazy(DosierungsHinweiseSupplier.INSTANCE);

  private static final Lazy datenCache =
      LazyKt.lazy(DatenSupplier.INSTANCE);

  private static final Lazy wirkstoffeCache =
      LazyKt.lazy(WirkstoffeSupplier.INSTANCE);

  private static final Lazy formenCache =
      LazyKt.lazy(FormenSupplier.INSTANCE);

  /**
   * The private constructor makes INSTANCE the only object, and every supplier and create method
   * uses it.
   */
  private SampleData() {}

  /**
   * Declared after the caches, which is safe because the suppliers read INSTANCE only when a cache
   * is first accessed, after class initialization has finished.
   */
  public static final SampleData INSTANCE =
      new SampleData();
}
