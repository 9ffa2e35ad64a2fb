package de.norlania.f3.io;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Nachrichtenempfaenger;

/**
 * Devkommunikator mit fest hinterlegten Daten, ohne dass man einen Server bedienen muss.
 *
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {


    /**
     * Returns a fixed catalog for the given catalog id; any id outside de-1 to de-4 and fr-1 to
     * fr-9 throws e.a.e.b.p. The match is exact and case-sensitive, so "DE-1" or " de-1" also
     * throws.
     */
    private KatalogContainer getEinzelkatalogLeitstungskatalog(String name, String id, String version,
            String einzelkatalogid) throws e.a.e.b.p {
        // Every branch below either assigns resp or throws, so the method never returns null.
        KatalogContainer resp = null;
        // The constant comes first in equals, so a null id falls through every branch to the throw
        // instead of failing here.
        if ("de-1".equals(id)) {
            // In the de catalogs only the label switches on franz(); the id stays the same in both
            // languages. franz() is evaluated once per entry while the array is built.
            Leistung [] ldl = {
                    new Leistung("1", franz() ? "hyg. part." : "kl. Toilette"),
                    new Leistung("2", franz() ? "hyg. comp." : "gr. Toilette"),
                    new Leistung("3", franz() ? "barbe/épil." : "Kämmen/Rasieren"),
                    new Leistung("4", franz() ? "transferts" : "Transfer"),
                    new Leistung("5", franz() ? "ass. toil." : "H.b. Ausscheidung"),
                    new Leistung("6", franz() ? "lever avec aide" : "Lagern/Betten"),
                    new Leistung("7", franz() ? "mobilité" : "Mobilisation"),
                    new Leistung("8", franz() ? "nutr. min." : "einf. H.b. Nahrung"),
                    new Leistung("9", franz() ? "nutr. compl." : "umf. H.b. Nahrung"),
                    new Leistung("10", franz() ? "nutr. entérale" : "Sondennahrung"),
                    new Leistung("11", franz() ? "repas simple" : "einf. Mahlzeit zub."),
                    new Leistung("12", franz() ? "repas compl." : "warme Mahlzeit zub."),
                    new Leistung("13", franz() ? "à 15min faire les courses" : "je 15min Einkaufen"),
                    new Leistung("14", franz() ? "aide sort. logem." : "H.b. Verl. Whg."),
                    new Leistung("15", franz() ? "assistance" : "Begl. Aktivitäten"),
                    new Leistung("16", franz() ? "à 15min lav/nett/repas" : "je 15min Wa/Bü/Pu"),
                    new Leistung("17", franz() ? "draps lit" : "Bett beziehen"),
                    new Leistung("18", franz() ? "chauffage" :"Beheizen"),
                    new Leistung("19", franz() ? "visite initiale" :"Erstbesuch")
            };
            // The fourth argument goes up by one per branch, 1 through 13 in branch order. Only
            // the de catalogs pass version and einzelkatalogid.
            Katalog lk = new Katalog("lk", id, name, 1, ldl, version, einzelkatalogid);
            // Each catalog gets an empty recipient array rather than null.
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-2".equals(id)) {
            // Entries stay in the written order, which is not id order here: 21 comes before 20.
            // Some entries come from helper calls instead of inline constructors.
            Leistung [] ldl = {
                    new Leistung("21", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("20", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    l22(),
                    new Leistung("23", franz() ? "prép. injection" : "Injektion richten"),
                    new Leistung("24", franz() ? "appl. médic." : "Medigabe"),
                    new Leistung("25", franz() ? "prép. médic." : "Medis richten"),
                    new Leistung("26", franz() ? "collyre" : "Augentropfen"),
                    new Leistung("28", franz() ? "lavage intestin" : "Einlauf"),
                    new Leistung("30", franz() ? "mettre bas de cont." : "anz. Kompress.str."),
                    new Leistung("31", franz() ? "lever bas de cont." : "ausz. Kompress.str."),
                    new Leistung("32", franz() ? "escarre" : "Dekubitus"),
                    new Leistung("33", franz() ? "chang. bandage" : "Verbandwechsel"),
                    new Leistung("35", franz() ? "cathét. vésical" : "suprapub. Katheter"),
                    new Leistung("36", franz() ? "tubage gastrique" : "Magensonde")
            };
            Katalog lk = new Katalog("lk", id, name, 2, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-3".equals(id)) {
            // The same label can appear in several catalogs under different ids. RR-Kontrolle is
            // 21 in de-2, 47 here and 55 in de-4, so a label does not identify a single entry.
            Leistung [] ldl = {
                    new Leistung("47", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("48", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    new Leistung("40", franz() ? "toiletter animal" : "Tier versorgen"),
                    new Leistung("41", franz() ? "prendre la poste" : "Post holen"),
                    new Leistung("42", franz() ? "ouvrir volet roulant" : "Rollläden öffnen"),
                    new Leistung("43", franz() ? "éliminer déchets" : "Müll entsorgen"),
                    new Leistung("44", franz() ? "à 5min entretien" : "je 5min Gespräch"),
                    new Leistung("45", franz() ? "à 5min attente médecin" : "je 5min Warten Arzt"),
                    new Leistung("46", franz() ? "à 10min compagn. caisse maladie " : "je 10min MDK begleiten")
            };
            Katalog lk = new Katalog("lk", id, name, 3, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-4".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("50", franz() ? "à 5min soins priv." : "je 5min private Pflege"),
                    new Leistung("51", franz() ? "hyg. part." : "kl. Toilette"),
                    new Leistung("52", franz() ? "hyg. comp." : "gr. Toilette"),
                    new Leistung("53", franz() ? "ass.toil." : "H.b. Ausscheidungen"),
                    new Leistung("54", franz() ? "appl. médic." : "Medigabe"),
                    new Leistung("55", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("56", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    new Leistung("57", franz() ? "bas de cont." : "Kompressionsstrümpfe"),
                    new Leistung("58", franz() ? "chang. bandage" : "Verbandwechsel")
            };
            Katalog lk = new Katalog("lk", id, name, 4, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-1".equals(id)) {
            // The fr-1xx ids follow array position, not the code in the label. fr-105 carries
            // AE314, and fr-117 carries AE305.
            Leistung [] ldl = {
                    new Leistung("fr-101", "AE301 hyg.corporelle: AM"),
                    ae302(),
                    ae303(),
                    new Leistung("fr-104", "AE304 hyg.corporelle: AC-bain"),
                    new Leistung("fr-105", "AE314 hyg.corporelle AC-2pers"),
                    ae306(),
                    new Leistung("fr-107", "AE308 lavage cheveux"),
                    ae307(),
                    new Leistung("fr-109", "AE309 soins ongles"),
                    new Leistung("fr-110", "AE310 urinal"),
                    new Leistung("fr-111", "AE311 bassin de lit"),
                    new Leistung("fr-112", "AE315 chgt/vidange sac stomie"),
                    ae316(),
                    ae317(),
                    ae318(),
                    new Leistung("fr-116", "AE319 assist.toilet. AC-2pers"),
                    new Leistung("fr-117", "AE305 toilette génitale (femme)"),
                    new Leistung("fr-118", "AE312 assist. à la toilette"),
                    new Leistung("fr-119", "AE313 soins d'incontinence")

            };
            // From here on the fr catalogs use the constructor without version and
            // einzelkatalogid.
            Katalog lk = new Katalog("lk", id, name, 5, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-2".equals(id)) {
            // This catalog uses two-digit suffixes (fr-21 to fr-26), unlike the three-digit fr-3xx
            // to fr-9xx ids. fr-21 holds AE102 and fr-22 holds AE101.
            Leistung [] ldl = {
                    new Leistung("fr-21", "AE102 nutrition AP"),
                    new Leistung("fr-22", "AE101 nutrition AM"),
                    new Leistung("fr-23", "AE103 nutrition AC"),
                    new Leistung("fr-24", "AE104 nutrition entérale"),
                    new Leistung("fr-25", "AE105 hydratation"),
                    new Leistung("fr-26", "AE106 collation")
            };
            Katalog lk = new Katalog("lk", id, name, 6, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-3".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-301", "N02 Glycémie/glucomètre"),
                    new Leistung("fr-302", "N03 Bandelette urine"),
                    new Leistung("fr-303", "N04 Bilan hydrique"),
                    new Leistung("fr-304", "N10 Perf. (disp. implanté)"),
                    new Leistung("fr-305", "N13 Perf. IV. cathéter en place"),
                    n18(),
                    new Leistung("fr-307", "N20 Ablation de fils"),
                    n21(),
                    new Leistung("fr-309", "N22 Pansement avec bain"),
                    new Leistung("fr-310", "N23 Pansement sonde/canule"),
                    new Leistung("fr-311", "N24 Pansement grand/drain"),
                    new Leistung("fr-312", "N25 Pansement gangrène/escarre"),
                    n26(),
                    new Leistung("fr-314", "N41 Sonde gastrique"),
                    new Leistung("fr-315", "N71 Séance ultrasols"),
                    new Leistung("fr-316", "N72 Aspiration tracheo-bronch."),
                    new Leistung("fr-317", "TP101 Application médic. à domi."),
                    new Leistung("fr-318", "TP103 Prép. pill-box semaine"),
                    new Leistung("fr-319", "TP104 Contrôle TA, pouls")

            };
            Katalog lk = new Katalog("lk", id, name, 7, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-4".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-401", "N01 analyse microbiologique"),
                    new Leistung("fr-402", "N05 rech. sang ds selles"),
                    new Leistung("fr-403", "N09 injection site existant"),
                    new Leistung("fr-404", "N11 injection IV"),
                    new Leistung("fr-405", "N14 perfusion IV/enlèvement"),
                    new Leistung("fr-406", "N15 prise de sang IV"),
                    new Leistung("fr-407", "N16 pr.sang capillaire"),
                    new Leistung("fr-408", "N17 chang/contr.perfusion"),
                    new Leistung("fr-409", "N19 injection IM / ID"),
                    new Leistung("fr-410", "N27 Bandage moignon/proth."),
                    new Leistung("fr-411", "N28 Irrigation goutte à goutte"),
                    new Leistung("fr-412", "N29 Bain entier médic."),
                    new Leistung("fr-413", "N31 Cathét vésical/mise"),
                    new Leistung("fr-414", "N32 Cathét vésical irrigation"),
                    new Leistung("fr-415", "N34 Lavage vessie/enlèvement"),
                    new Leistung("fr-416", "N35 mise étui pénien"),
                    new Leistung("fr-417", "N51 Lavement/examen"),
                    new Leistung("fr-418", "N52 Lavement/constipation"),
                    new Leistung("fr-419", "N53 Evacuation manuelle fécal"),
                    new Leistung("fr-420", "N61 Lavage vaginal"),
                    new Leistung("fr-421", "N73 Expectoration dirigée")
            };
            Katalog lk = new Katalog("lk", id, name, 8, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-5".equals(id)) {
            // As in fr-1, the ids count by position, and the label codes are not ordered. fr-504
            // is AE213, and fr-517 is AE206.
            Leistung [] ldl = {
                    ae201(),
                    ae202(),
                    ae203(),
                    new Leistung("fr-504", "AE213 hab.-déshab. AC/2pers"),
                    ae204(),
                    new Leistung("fr-506", "AE205 lever avec aide"),
                    ae215(),
                    new Leistung("fr-508", "AE216 transf. non liés aux aev"),
                    new Leistung("fr-509", "AE217 transf.-dépl. 2pers"),
                    ae218(),
                    ae209(),
                    new Leistung("fr-512", "AE210 dépl. non liés aux aev"),
                    ae211(),
                    new Leistung("fr-514", "AE212 monter/descendre avec aide "),
                    ae208(),
                    new Leistung("fr-516", "AE207 se déplacer avec aide"),
                    new Leistung("fr-517", "AE206 levier hydr./2pers ou+"),
                    new Leistung("fr-518", "AE219 transf. lever hydr.non aev")
            };
            Katalog lk = new Katalog("lk", id, name, 9, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-6".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-601", "SO117 courses/démarches adm."),
                    so115(),
                    new Leistung("fr-603", "SO101 Surveillance/garde dom."),
                    new Leistung("fr-604", "SO108 Course/Sortie avec pers."),
                    new Leistung("fr-605", "SO119 soutien ind./hygiène"),
                    new Leistung("fr-606", "SO120 soutien ind./nutrition"),
                    new Leistung("fr-607", "SO121 soutien ind./mobilité"),
                    new Leistung("fr-608", "SO122 soutien ind. psycho-social"),
                    new Leistung("fr-609", "SO104 Assistant social")
            };
            Katalog lk = new Katalog("lk", id, name, 10, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-7".equals(id)) {
            // fr-703 carries TD102 even though it follows the TD20x entries, so the id order does
            // not track the code.
            Leistung [] ldl = {
                    new Leistung("fr-701", "TD201 forfait normal 15min"),
                    new Leistung("fr-702", "TD202 supplément 15min"),
                    new Leistung("fr-703", "TD102 supplément 90min")
            };
            Katalog lk = new Katalog("lk", id, name, 11, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-8".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-801", "TP105 déplacement km"),
                    new Leistung("fr-802", "TP119 médicaments"),
                    new Leistung("fr-803", "TP120 pill-box")
            };
            Katalog lk = new Katalog("lk", id, name, 12, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-9".equals(id)) {
            Leistung [] ldl = {
                    tg119(),
                    new Leistung("fr-902", "TG101 gouttes oculaires"),
                    new Leistung("fr-903", "TG104 Contrôle T.A.")
            };
            Katalog lk = new Katalog("lk", id, name, 13, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else {
            // The message includes the id as passed; a null id reads "lkid=null".
            throw new e.a.e.b.p("LKID existiert nicht. lkid=" + id);
        }
        // resp is non-null here, because every branch that reaches this line has built a
        // container.
        return resp;
    }

}
