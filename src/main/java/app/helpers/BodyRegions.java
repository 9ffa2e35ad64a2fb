/*
 * Builds a fixed catalogue of sixteen body regions in the static initializer and answers lookups
 * against it. Each region carries an ID, a string resource, an asset SVG file name, the SVG's
 * size, a set of wound locations and a margin modifier. The same block flattens every region's
 * locations into one list, in region order. Lookups scan these lists in order and take the first
 * match. An unknown region ID throws IllegalStateException, while an unknown location ID gives
 * null. SVG markup is read as text from the app's assets.
 */
package app.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.log.Logger;
import de.norlania.f3.de.full.R;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Has no public constructor; the static getLocationName and the instance methods reached through
 * instance all read the same two static lists, which are filled once when the class is
 * initialised.
 */
public final class BodyRegions {
    /**
     * Immutable value type; equals and hashCode both cover exactly the six fields, so two regions
     * built with the same arguments are interchangeable in sets and maps.
     */
    public static final class BodyRegion {
        private final String id;
        private final int stringId;
        private final String fileName;
        private final Point svgSize;
        /**
         * Created through SetsKt.setOf, whose iteration order follows the array given to it;
         * getRegionIdForLocation and the flattened locations list both see the locations in that
         * order.
         */
        private final Set<WoundLocation> wundOrte;
        /**
         * In the static block only the two upper-body regions pass 0.8; every other region gets
         * 1.0 through the masked constructor.
         */
        private final float marginModifier;

        public BodyRegion(@NonNull final String id, @StringRes final int stringId, @NonNull final String fileName, @NonNull final Point svgSize, @NonNull final Set<WoundLocation> wundOrte, final float marginModifier) {
            super();
            this.id = id;
            this.stringId = stringId;
            this.fileName = fileName;
            this.svgSize = svgSize;
            this.wundOrte = wundOrte;
            this.marginModifier = marginModifier;
        }

        /**
         * The marker argument is never read; only the mask decides the value. For example, the
         * static block passes 0.0F with mask 32, which is 0x20, so the test is true and those
         * regions store 1.0, not 0.0. With mask 0 the passed value would be kept.
         */
        public BodyRegion(@NonNull String id, @StringRes int stringId, @NonNull String fileName, @NonNull Point svgSize, @NonNull Set<WoundLocation> wundOrte, float marginModifier, int defaultMask, DefaultConstructorMarker marker) {
            // bit 0x20 set: marginModifier falls back to its default of 1.0
            this(id, stringId, fileName, svgSize, wundOrte, (defaultMask & 0x20) != 0 ? 1.0F : marginModifier);
        }

        @NonNull
        public String toString() {
            // Lists the six fields in declaration order under the label shown; nothing parses this
            // text back.
            return "KoerperRegion(id=" + this.id + ", stringId=" + this.stringId + ", fileName=" + this.fileName + ", svgSize=" + this.svgSize + ", wundOrte=" + this.wundOrte + ", marginModifier=" + this.marginModifier + ")";
        }

        public int hashCode() {
            // Folds the fields with the multiplier 31, starting from id*31 + stringId, then
            // fileName, svgSize, wundOrte and marginModifier. It uses the same fields as equals,
            // so equal regions always hash alike.
            return ((((((Integer.hashCode(this.stringId) + this.id.hashCode() * 31) * 31 + this.fileName.hashCode()) * 31 + this.svgSize.hashCode()) * 31 + this.wundOrte.hashCode()) * 31) + Float.hashCode(this.marginModifier));
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof BodyRegion) {
                    BodyRegion region = (BodyRegion)other;
                    // The float is boxed before comparing, so Float.equals compares bit patterns:
                    // NaN equals NaN, and 0.0 differs from -0.0. This agrees with the
                    // Float.hashCode used in hashCode.
                    if (Intrinsics.areEqual(this.id, region.id) && this.stringId == region.stringId && Intrinsics.areEqual(this.fileName, region.fileName) && Intrinsics.areEqual(this.svgSize, region.svgSize) && Intrinsics.areEqual(this.wundOrte, region.wundOrte) && Intrinsics.areEqual((Object) this.marginModifier, (Object) region.marginModifier)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @NonNull
        public final String getFileName() {
            return this.fileName;
        }

        @NonNull
        public final String getId() {
            return this.id;
        }

        public final float getMarginModifier() {
            return this.marginModifier;
        }

        public final int getStringId() {
            return this.stringId;
        }

        @NonNull
        public final Point getSvgSize() {
            return this.svgSize;
        }

        @NonNull
        public final Set<WoundLocation> getWundOrte() {
            return this.wundOrte;
        }
    }

    /**
     * Pairs a location ID with the string resource for its display name; a location is reachable
     * through the regions whose wundOrte set holds it.
     */
    public static final class WoundLocation {
        private final String locationId;
        private final int stringId;

        public WoundLocation(@NonNull String id, @StringRes int stringId) {
            this.locationId = id;
            this.stringId = stringId;
        }

        @NonNull
        public String toString() {
            return "WundOrt(id=" + this.locationId + ", stringId=" + this.stringId + ")";
        }

        public int hashCode() {
            // Combines the ID hash times 31 with the stringId hash, which matches the two fields
            // compared in equals.
            return Integer.hashCode(this.stringId) + this.locationId.hashCode() * 31;
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof WoundLocation) {
                    WoundLocation location = (WoundLocation)other;
                    if (Intrinsics.areEqual(this.locationId, location.locationId) && this.stringId == location.stringId) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @NonNull
        public final String getLocationId() {
            return this.locationId;
        }

        public final int getStringId() {
            return this.stringId;
        }
    }

    /**
     * Shared handle for calling the instance methods; it has no state of its own beyond the static
     * lists.
     */
    public static final BodyRegions instance = new BodyRegions();
    /**
     * List order is the order of the static array, and it decides which region a linear search
     * returns first.
     */
    private static final List<BodyRegion> regions;
    /**
     * Built by concatenating each region's set in region order; getLocations returns this list
     * object itself.
     */
    private static final List<WoundLocation> locations;

    private BodyRegions() {}

    /**
     * Scans locations linearly and takes the first entry whose ID equals locationId. If none
     * matches, it logs a warning and returns null instead of throwing.
     */
    @Nullable
    public static final String getLocationName(@NonNull Context context,
                                               @NonNull String locationId) {
        Iterator<WoundLocation> iterator = locations.iterator();

        WoundLocation wundOrt;
        while(true) {
            if (iterator.hasNext()) {
                WoundLocation element = iterator.next();
                if (Intrinsics.areEqual(element.getLocationId(), locationId)) {
                    wundOrt = element;
                    break;
                }
                continue;
            }

            // Reached only when the iterator is exhausted without a match.
            wundOrt = null;
            break;
        }

        Integer stringId;
        if (wundOrt != null) {
            stringId = wundOrt.getStringId();
        } else {
            stringId = null;
        }

        // A miss is logged at level 7 under the tag shown, and the caller then receives null.
        if (stringId == null) {
            Logger.getLogger().warn(7, "WundenLokalisierenHelper.getLocationName", Intrinsics.stringPlus("Invalid location ID: ", locationId));
        }

        // Auto-unboxes the Integer and resolves the resource through the given Context, so the
        // text follows that Context's configuration.
        return stringId != null ? context.getString(stringId) : null;
    }

    /**
     * Linear search of regions by ID. It is used by every region accessor, so each of them shares
     * its failure rule: an unknown ID throws IllegalStateException rather than returning null.
     */
    private final BodyRegion getRegion(String regionId) {
        Iterator<BodyRegion> iterator = regions.iterator();

        BodyRegion it;
        while(true) {
            if (iterator.hasNext()) {
                BodyRegion candidate = iterator.next();
                if (!Intrinsics.areEqual(candidate.getId(), regionId)) {
                    continue;
                }

                it = candidate;
                break;
            }

            it = null;
            break;
        }


        // The message carries the requested ID, for example "Invalid region ID: xyz".
        if (it == null) {
            throw new IllegalStateException(Intrinsics.stringPlus("Invalid region ID: ", regionId));
        } else {
            return it;
        }
    }

    /**
     * Opens the named asset and rebuilds its text line by line. It returns null if the asset
     * cannot be opened or read, and also when getAssets yields null.
     */
    @Nullable
    private final String loadSvg(@NonNull Context context, @NonNull String fileName) {
        String svg = null;

        try {
            AssetManager assetManager = context.getAssets();
            // AssetManager.open throws FileNotFoundException, an IOException, for a missing asset,
            // so that case ends in the catch block below.
            InputStream stream = assetManager != null ? assetManager.open(fileName) : null;
            if (stream != null) {
                InputStream inputStream = stream;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer content = new StringBuffer();

                String line;
                // readLine strips each line terminator, and the loop appends "\n" after every
                // line. For example, "a\r\nb" becomes "a\nb\n", so non-empty output always ends
                // with a newline.
                while((line = reader.readLine()) != null) {
                    StringBuilder sb = new StringBuilder();
                    content.append(sb.append(line).append("\n").toString());
                }

                // Closing the reader also closes the wrapped asset stream.
                reader.close();
                svg = content.toString();
            }
        } catch (IOException exception) {
            // Only the exception message is logged; svg stays null, and null is what the caller
            // gets.
            Logger.getLogger().warn(7, "WundenLokalisierenHelper.loadSVG", Intrinsics.stringPlus("IOException: ", exception.getMessage()));
        }

        return svg;
    }

    @NonNull
    public final List<BodyRegion> getRegions() {
        return regions;
    }

    /**
     * Throws IllegalStateException for an unknown ID, through getRegion.
     */
    public final float getRegionMarginModifier(@NonNull String regionId) {
        return getRegion(regionId).getMarginModifier();
    }

    @Nullable
    public final String loadRegionSelectorSvg(@NonNull Context context) {
        // Uses a fixed asset name that belongs to no region in the list, so it works without a
        // region ID.
        return loadSvg(context, "koerperregion_auswaehlen.svg");
    }

    /**
     * Returns the ID of the first region, in list order, whose wundOrte set holds a location with
     * this ID. It returns null when no region does; it never throws.
     */
    @Nullable
    public final String getRegionIdForLocation(@NonNull String locationId) {
        Iterator<BodyRegion> iterator = regions.iterator();

        BodyRegion bodyRegion;
        WoundLocation match;
        // The outer loop takes each region in turn and ends either on a match or with bodyRegion
        // set to null once the regions run out.
        do {
            if (!iterator.hasNext()) {
                bodyRegion = null;
                break;
            }
            bodyRegion = iterator.next();
            Iterator<WoundLocation> locationIterator = bodyRegion.getWundOrte().iterator();

            // The inner loop leaves match non-null only when the IDs agree; exhausting a set sets
            // match to null, which makes the outer loop move on. For example, "hals" matches in
            // the first region, so "oberkoerper_vorne" is returned.
            do {
                if (!locationIterator.hasNext()) {
                    match = null;
                    break;
                }
                match = locationIterator.next();
            } while (!Intrinsics.areEqual(match.getLocationId(), locationId));
        } while (match == null);

        return bodyRegion != null ? bodyRegion.getId() : null;
    }

    @NonNull
    public final String getRegionName(@NonNull Context context, @NonNull String regionId) {
        // Throws for an unknown ID before any resource lookup; otherwise it resolves the region's
        // string resource through the Context.
        return context.getString(getRegion(regionId).getStringId());
    }

    @Nullable
    public final String loadRegionSvg(@NonNull Context context, @NonNull String regionId) {
        // The two failures differ: an unknown region ID throws, but a region whose asset cannot be
        // read yields null.
        return this.loadSvg(context, this.getRegion(regionId).getFileName());
    }

    @NonNull
    public final Point getRegionSvgSize(@NonNull String regionId) {
        // Returns the stored Point instance itself, the size given in the static block, for
        // example 173 by 348 for the first region.
        return this.getRegion(regionId).getSvgSize();
    }

    @NonNull
    public final List<WoundLocation> getLocations() {
        return locations;
    }

    static {
        // Passes 0.8 straight to the main constructor, so no default mask applies to this region.
        BodyRegion upperBodyFront = new BodyRegion("oberkoerper_vorne", R.string.koerperregion_oberkoerper_vorne, "koerperregion_oberkoerper_vorne.svg", new Point(173, 348), SetsKt.setOf(new WoundLocation[]{new WoundLocation("schulter_rechts", R.string.wundort_schulter_rechts), new WoundLocation("schulter_links", R.string.wundort_schulter_links), new WoundLocation("gesicht", R.string.wundort_gesicht), new WoundLocation("hals", R.string.wundort_hals), new WoundLocation("oberkoerper_front", R.string.wundort_oberkoerper_vorne), new WoundLocation("bauch", R.string.wundort_bauch)}), 0.8F);
        // The 0.0F, 32, null form picks the default margin modifier of 1.0 through mask bit 0x20,
        // and the regions below that use it get the same value.
        BodyRegion leftArmFront = new BodyRegion("arm_links_vorne", R.string.koerperregion_arm_links_vorne, "koerperregion_arm_links_vorne.svg", new Point(78, 235), SetsKt.setOf(new WoundLocation[]{new WoundLocation("oberarm_links", R.string.wundort_oberarm_links), new WoundLocation("unterarm_links", R.string.wundort_unterarm_links), new WoundLocation("handinnenflaeche_links", R.string.wundort_handinnenflaeche_links), new WoundLocation("ellenbogen_links_innen", R.string.wundort_ellenbogen_links_innen)}), 0.0F, 32, null);
        BodyRegion rightArmFront = new BodyRegion("arm_rechts_vorne", R.string.koerperregion_arm_rechts_vorne, "koerperregion_arm_rechts_vorne.svg", new Point(78, 235), SetsKt.setOf(new WoundLocation[]{new WoundLocation("oberarm_rechts", R.string.wundort_oberarm_rechts), new WoundLocation("unterarm_rechts", R.string.wundort_unterarm_rechts), new WoundLocation("handinnenflaeche_rechts", R.string.wundort_handinnenflaeche_rechts), new WoundLocation("ellenbogen_rechts_innen", R.string.wundort_ellenbogen_rechts_innen)}), 0.0F, 32, null);
        BodyRegion leftLegFront = new BodyRegion("bein_links_vorne", R.string.koerperregion_bein_links_vorne, "koerperregion_bein_links_vorne.svg", new Point(63, 335), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_links_vorne", R.string.wundort_knie_links_vorne), new WoundLocation("oberschenkel_links_vorne", R.string.wundort_oberschenkel_links_vorne), new WoundLocation("unterschenkel_links", R.string.wundort_unterschenkel_links), new WoundLocation("fuss_links_vorne", R.string.wundort_fuss_links_vorne)}), 0.0F, 32, null);
        BodyRegion rightLegFront = new BodyRegion("bein_rechts_vorne", R.string.koerperregion_bein_rechts_vorne, "koerperregion_bein_rechts_vorne.svg", new Point(63, 335), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_rechts_vorne", R.string.wundort_knie_rechts_vorne), new WoundLocation("oberschenkel_rechts_vorne", R.string.wundort_oberschenkel_rechts_vorne), new WoundLocation("unterschenkel_rechts", R.string.wundort_unterschenkel_rechts), new WoundLocation("fuss_rechts_vorne", R.string.wundort_fuss_rechts_vorne)}), 0.0F, 32, null);
        BodyRegion upperBodyBack = new BodyRegion("oberkoerper_hinten", R.string.koerperregion_oberkoerper_hinten, "koerperregion_oberkoerper_hinten.svg", new Point(171, 332), SetsKt.setOf(new WoundLocation[]{new WoundLocation("schulter_links_hinten", R.string.wundort_schulter_links_hinten), new WoundLocation("schulter_rechts_hinten", R.string.wundort_schulter_rechts_hinten), new WoundLocation("hinterkopf", R.string.wundort_hinterkopf), new WoundLocation("wirbelsaeule", R.string.wundort_wirbelsaeule), new WoundLocation("ruecken", R.string.wundort_ruecken), new WoundLocation("nacken", R.string.wundort_nacken), new WoundLocation("gesaess", R.string.wundort_gesaess), new WoundLocation("kreuz_und_steissbein", R.string.wundort_kreuz_und_steissbein)}), 0.8F);
        BodyRegion leftArmBack = new BodyRegion("arm_links_hinten", R.string.koerperregion_arm_links_hinten, "koerperregion_arm_links_hinten.svg", new Point(79, 240), SetsKt.setOf(new WoundLocation[]{new WoundLocation("oberarm_links_hinten", R.string.wundort_oberarm_links_hinten), new WoundLocation("unterarm_links_hinten", R.string.wundort_unterarm_links_hinten), new WoundLocation("handruecken_links", R.string.wundort_handruecken_links), new WoundLocation("ellenbogen_links", R.string.wundort_ellenbogen_links)}), 0.0F, 32, null);
        BodyRegion rightArmBack = new BodyRegion("arm_rechts_hinten", R.string.koerperregion_arm_rechts_hinten, "koerperregion_arm_rechts_hinten.svg", new Point(79, 240), SetsKt.setOf(new WoundLocation[]{new WoundLocation("oberarm_rechts_hinten", R.string.wundort_oberarm_rechts_hinten), new WoundLocation("unterarm_rechts_hinten", R.string.wundort_unterarm_rechts_hinten), new WoundLocation("handruecken_rechts", R.string.wundort_handruecken_rechts), new WoundLocation("ellenbogen_rechts", R.string.wundort_ellenbogen_rechts)}), 0.0F, 32, null);
        BodyRegion leftLegBack = new BodyRegion("bein_links_hinten", R.string.koerperregion_bein_links_hinten, "koerperregion_bein_links_hinten.svg", new Point(62, 310), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_links_hinten", R.string.wundort_knie_links_hinten), new WoundLocation("oberschenkel_links_hinten", R.string.wundort_oberschenkel_links_hinten), new WoundLocation("wade_links", R.string.wundort_wade_links), new WoundLocation("fuss_links_hinten", R.string.wundort_fuss_links_hinten)}), 0.0F, 32, null);
        BodyRegion rightLegBack = new BodyRegion("bein_rechts_hinten", R.string.koerperregion_bein_rechts_hinten, "koerperregion_bein_rechts_hinten.svg", new Point(62, 309), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_rechts_hinten", R.string.wundort_knie_rechts_hinten), new WoundLocation("oberschenkel_rechts_hinten", R.string.wundort_oberschenkel_rechts_hinten), new WoundLocation("wade_rechts", R.string.wundort_wade_rechts), new WoundLocation("fuss_rechts_hinten", R.string.wundort_fuss_rechts_hinten)}), 0.0F, 32, null);
        BodyRegion leftLegSide = new BodyRegion("bein_links", R.string.koerperregion_bein_links, "koerperregion_bein_links.svg", new Point(99, 297), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_links", R.string.wundort_knie_links), new WoundLocation("oberschenkel_links_aussen", R.string.wundort_oberschenkel_links_aussen), new WoundLocation("unterschenkel_links_aussen", R.string.wundort_unterschenkel_links_aussen), new WoundLocation("fuss_links_aussen", R.string.wundort_fuss_links_aussen)}), 0.0F, 32, null);
        BodyRegion rightLegSide = new BodyRegion("bein_rechts", R.string.koerperregion_bein_rechts, "koerperregion_bein_rechts.svg", new Point(88, 300), SetsKt.setOf(new WoundLocation[]{new WoundLocation("knie_rechts", R.string.wundort_knie_rechts), new WoundLocation("oberschenkel_rechts_aussen", R.string.wundort_oberschenkel_rechts_aussen), new WoundLocation("unterschenkel_rechts_aussen", R.string.wundort_unterschenkel_rechts_aussen), new WoundLocation("fuss_rechts_aussen", R.string.wundort_fuss_rechts_aussen)}), 0.0F, 32, null);
        BodyRegion leftFootBottom = new BodyRegion("fuss_unten_links", R.string.koerperregion_fuss_unten_links, "koerperregion_fuss_unten_links.svg", new Point(50, 136), SetsKt.setOf(new WoundLocation[]{new WoundLocation("zeh_1_links_unten", R.string.wundort_zeh_1_links_unten), new WoundLocation("zeh_2_links_unten", R.string.wundort_zeh_2_links_unten), new WoundLocation("zeh_3_links_unten", R.string.wundort_zeh_3_links_unten), new WoundLocation("zeh_4_links_unten", R.string.wundort_zeh_4_links_unten), new WoundLocation("zeh_5_links_unten", R.string.wundort_zeh_5_links_unten), new WoundLocation("fuss_links_unten_vorne", R.string.wundort_fuss_links_unten_vorne), new WoundLocation("fuss_links_unten_mitte", R.string.wundort_fuss_links_unten_mitte), new WoundLocation("fuss_links_unten_hinten", R.string.wundort_fuss_links_unten_hinten)}), 0.0F, 32, null);
        BodyRegion rightFootBottom = new BodyRegion("fuss_unten_rechts", R.string.koerperregion_fuss_unten_rechts, "koerperregion_fuss_unten_rechts.svg", new Point(50, 136), SetsKt.setOf(new WoundLocation[]{new WoundLocation("zeh_1_rechts_unten", R.string.wundort_zeh_1_rechts_unten), new WoundLocation("zeh_2_rechts_unten", R.string.wundort_zeh_2_rechts_unten), new WoundLocation("zeh_3_rechts_unten", R.string.wundort_zeh_3_rechts_unten), new WoundLocation("zeh_4_rechts_unten", R.string.wundort_zeh_4_rechts_unten), new WoundLocation("zeh_5_rechts_unten", R.string.wundort_zeh_5_rechts_unten), new WoundLocation("fuss_rechts_unten_vorne", R.string.wundort_fuss_rechts_unten_vorne), new WoundLocation("fuss_rechts_unten_mitte", R.string.wundort_fuss_rechts_unten_mitte), new WoundLocation("fuss_rechts_unten_hinten", R.string.wundort_fuss_rechts_unten_hinten)}), 0.0F, 32, null);
        BodyRegion leftFootTop = new BodyRegion("fuss_oben_links", R.string.koerperregion_fuss_oben_links, "koerperregion_fuss_oben_links.svg", new Point(50, 136), SetsKt.setOf(new WoundLocation[]{new WoundLocation("zeh_1_links_oben", R.string.wundort_zeh_1_links_oben), new WoundLocation("zeh_2_links_oben", R.string.wundort_zeh_2_links_oben), new WoundLocation("zeh_3_links_oben", R.string.wundort_zeh_3_links_oben), new WoundLocation("zeh_4_links_oben", R.string.wundort_zeh_4_links_oben), new WoundLocation("zeh_5_links_oben", R.string.wundort_zeh_5_links_oben), new WoundLocation("fuss_links_oben_vorne", R.string.wundort_fuss_links_oben_vorne), new WoundLocation("fuss_links_oben_mitte", R.string.wundort_fuss_links_oben_mitte), new WoundLocation("fuss_links_oben_hinten", R.string.wundort_fuss_links_oben_hinten)}), 0.0F, 32, null);
        BodyRegion rightFootTop = new BodyRegion("fuss_oben_rechts", R.string.koerperregion_fuss_oben_rechts, "koerperregion_fuss_oben_rechts.svg", new Point(50, 136), SetsKt.setOf(new WoundLocation[]{new WoundLocation("zeh_1_rechts_oben", R.string.wundort_zeh_1_rechts_oben), new WoundLocation("zeh_2_rechts_oben", R.string.wundort_zeh_2_rechts_oben), new WoundLocation("zeh_3_rechts_oben", R.string.wundort_zeh_3_rechts_oben), new WoundLocation("zeh_4_rechts_oben", R.string.wundort_zeh_4_rechts_oben), new WoundLocation("zeh_5_rechts_oben", R.string.wundort_zeh_5_rechts_oben), new WoundLocation("fuss_rechts_oben_vorne", R.string.wundort_fuss_rechts_oben_vorne), new WoundLocation("fuss_rechts_oben_mitte", R.string.wundort_fuss_rechts_oben_mitte), new WoundLocation("fuss_rechts_oben_hinten", R.string.wundort_fuss_rechts_oben_hinten)}), 0.0F, 32, null);
        // This order becomes the order of regions and, through the loop below, of locations;
        // reordering it changes which entry a search finds first.
        BodyRegion[] allRegions = new BodyRegion[]{upperBodyFront, leftArmFront, rightArmFront, leftLegFront, rightLegFront, upperBodyBack, leftArmBack, rightArmBack, leftLegBack, rightLegBack, leftLegSide, rightLegSide, leftFootBottom, rightFootBottom, leftFootTop, rightFootTop};
        regions = CollectionsKt.listOf(allRegions);

        // Each region's set is appended in turn, so locations lists the first region's locations
        // first and the last region's locations last.
        List<WoundLocation> allLocations = new ArrayList<>();
        Iterator<BodyRegion> iterator = regions.iterator();
        while(iterator.hasNext()){
            BodyRegion bodyReg = iterator.next();
            Set<WoundLocation> location = bodyReg.getWundOrte();
            CollectionsKt.addAll(allLocations, location);
        }
        // Assigned only after regions is filled, because the loop above reads regions.
        locations = allLocations;
    }

}
