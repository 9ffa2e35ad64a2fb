/*
 * Shows device and data status. onViewCreated starts a loading indicator and, if login is allowed,
 * loadStatus gathers identifiers, settings, storage figures and catalog summaries into a
 * StatusInfo, then hands over to showStatus. showStatus fades out the loading header and fills the
 * adapter with RowItem rows of three kinds: headlines, label/value pairs and expandable catalog
 * items. The adapter reports arrow taps to onArrowClick, which maps a list position back to a
 * catalog through katalogOffset, so it depends on status and katalogOffset as showStatus left
 * them. StatusInfo is an inner class so its helpers can call the fragment's getString and
 * getResources.
 */
package de.norlania.f3.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.SystemStatusInfoAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.ui.ItemGroup.Item;
import de.norlania.f3.view.EnhancedListView;
import de.norlania.lib.view.CircularProgressIndicator;

import app.core.AppSettings;
import app.helpers.ActionBarStyler;
import app.helpers.ListScroller;
import net.dorraro.Services;

import java.text.DecimalFormat;
import java.util.NoSuchElementException;

public class SystemStatusMehrInformationenFragment extends BaseUnbindingScreen implements SystemStatusInfoAdapter.ArrowClickListener {

    public static final String TAG = SystemStatusMehrInformationenFragment.class.getSimpleName();

    @BindView(R.id.systemstatus_mehr_informationen_header)
    protected TextView mLoadingHeader;

    @BindView(R.id.systemstatus_mehr_informationen_header_container)
    protected RelativeLayout mHeaderContainer;

    @BindView(R.id.progress_indicator)
    protected CircularProgressIndicator mProgressIndicator;

    @BindView(R.id.systemstatus_mehr_informationen)
    protected EnhancedListView mStatusList;
    /**
     * Adapter index of the first catalog row, set in showStatus to the row count right after the
     * catalog headline. With an IMEI row the rows before it are one headline, nine pairs and the
     * catalog headline, so it is 11; without the IMEI row it is 10.
     */
    public int katalogOffset;

    public static SystemStatusMehrInformationenFragment newInstance() {
        return new SystemStatusMehrInformationenFragment();
    }

    /**
     * Stays null until loadStatus runs; showStatus only fills the list when it is set.
     */
    private StatusInfo status;
    private SystemStatusInfoAdapter adapter;

    public SystemStatusMehrInformationenFragment() {
        super(AppTask.KEIN_TASK);
    }

    @Override
    public String getScreenName() {
        return "SystemStatusMehrInformationenFragment";
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, with this fragment as arrow
        // listener; showStatus clears it before refilling.
        this.adapter = new SystemStatusInfoAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_systemstatus_mehr_informationen, container, false);
        bindViews(result);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onAction();

        mProgressIndicator.showLoading();
        // When login is not allowed nothing is loaded, so the indicator keeps showing loading and
        // the list stays empty.
        boolean allowLogin = NorlaniaApp.getInstance().isLoginAllowed();
        if (allowLogin) {
            loadStatus();
        }
    }

    @Override
    public void onAction() {
        BaseActivity act = getNorlaniaActivity();
        if (act == null) {
            return;
        }
        ActionBar ab = act.getDefaultActionBar(true);
        ActionBarStyler.setTitle(ab, getString(R.string.systemstatus_mehr_informationen_titel));
        ActionBarStyler.setSubtitle(ab, null);
    }

    private void loadStatus() {
        status = new StatusInfo();
        // IMEI
        String imei = NorlaniaApp.getInstance().getImei();
        // Only the last seven characters are kept, behind a "..." prefix; for a 15-character value
        // the substring starts at index 8. Shorter values leave imei null, and showStatus then
        // leaves out the IMEI row.
        if (imei.length() >= 7) {
            status.imei = "..." + imei.substring(imei.length() - 7);
        }
        // GNU
        try {
            // A NoSuchElementException here leaves gnu null, which showStatus shows as the
            // not-registered text instead of failing the whole load.
            GeraeteRegistrierung reg = NorlaniaApp.getInstance().getCore().getDeviceRegistration();
            status.gnu = reg.getGnu();
        } catch (NoSuchElementException e) {
            //ignore
        }
        // Model
        status.model = Services.getNetworkStatus().getModel();
        status.variant = Config.getStringWithDefault(AppSettings.variant);
        // Settings
        AppSettings s = NorlaniaApp.getInstance().getConfig();
        status.setNightService(s.getMaxInactivity());
        // Integer division by 60000 drops any remainder, so an interval of 150000 is shown as "2
        // Min.".
        status.transferPause = (Config.getIntValue(AppSettings.bookingTransferInterval) / 60000) + " Min.";
        status.lists = s.getListsUpdatedDate();
        // Storage
        status.loadStorage();
        // Kataloge
        status.loadCatalogs(NorlaniaApp.getInstance().getCore().getCatalogs());


        showStatus();
    }

    private void showStatus() {
        // change header
        mProgressIndicator.showSuccess();
        // The indicator switches to its success state and then fades to transparent over the short
        // animation duration; it only leaves the layout when the header container is hidden below.
        mProgressIndicator.animate().alpha(0).setDuration(getResources().getInteger(R.integer.animation_short_duration));
        mProgressIndicator.animate().alpha(0).setDuration(getResources().getInteger(R.integer.animation_short_duration));

        // The container is hidden on both end and cancel so the header goes away even if the fade
        // is interrupted; the null checks cover a callback arriving after unbind has set the view
        // fields to null.
        mLoadingHeader.animate().alpha(0).setDuration(getResources().getInteger(R.integer.animation_short_duration)).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                // not used
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // hide progress indicator and header
                if (mHeaderContainer != null) {
                    mHeaderContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // hide progress indicator and header
                if (mHeaderContainer != null) {
                    mHeaderContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // not used
            }
        });

        // Rows go in a fixed order: general headline, the pairs, catalog headline, catalog items,
        // customer headline, then one row per letter.
        if (status != null) {
            adapter.clear();
            adapter.add(new RowItem(getString(R.string.mehr_informationen_allgemeine_infos_label)));
            if (status.gnu != null) {
                adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_gnu_label), status.gnu)));
            } else {
                adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_gnu_label), getString(R.string.registrierung_nicht_vorhanden))));
            }
            if (status.imei != null) {
                adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_imei_label), status.imei)));
            }
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_modell_label), status.model)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_variante_label), status.variant)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_nachtdienste_label), status.nightService)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_transferpause_label), status.transferPause)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_listen_label), status.lists)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_freier_speicher_label), status.freeStorage)));
            adapter.add(new RowItem(new Pair<>(getString(R.string.mehr_informationen_belegter_speicher_label), status.usedStorage)));
            adapter.add(new RowItem(getString(R.string.allgemein_kataloge)));
            // Recorded after the catalog headline and before the catalog items, which are added in
            // children order, so onArrowClick can turn a list position into an index into
            // status.katalogs.children.
            katalogOffset = adapter.getCount();
            for (Item item : status.katalogs.children) {
                adapter.add(new RowItem(item));
            }
            adapter.add(new RowItem(getString(R.string.mehr_informationen_pflegekunden_label)));
            // One row per letter a to z, 26 in all: 'b' with 3 matching customers gives the pair
            // "B:" and "3", while a count of 0 is replaced by the no-customers text.
            for (Character c : status.alphabet) {
                char cc = c;
                // number of Pflegekunden for this letter
                String name = String.valueOf(NorlaniaApp.getInstance().getCore().getMessageFactory().listKundeMitInfoByInitial(cc).size());
                if (name.equals("0")) {
                    // No Kunden
                    name = getString(R.string.mehr_informationen_pflegekunden_keine_kunden);
                }
                adapter.add(new RowItem(new Pair<>(Character.toUpperCase(cc) + ":", name)));
            }
            mStatusList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Holds the display strings of one status snapshot; being non-static it uses the enclosing
     * fragment's getString and getResources, so it has to be used while the fragment is attached.
     */
    private class StatusInfo {

        public String gnu;
        public String imei;
        public String model;
        public String variant;
        public String nightService;
        public String transferPause;
        public String lists;
        public String freeStorage;
        public String usedStorage;
        /**
         * Lowercase letters a to z; showStatus makes one customer row for each and upper-cases the
         * letter in the label.
         */
        public final char[] alphabet = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        /**
         * Root item whose children become the catalog rows; filled by loadCatalogs.
         */
        public Item katalogs;

        /**
         * Load Storage Informationen.
         */
        public void loadStorage() {
            // Storage
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Figures are for the data directory's file system; used space is total minus the
            // bytes available to apps, so reserved blocks that apps cannot use count as used.
            long total = statFs.getTotalBytes();
            long free = statFs.getAvailableBytes();
            freeStorage = formatSize(free);
            usedStorage = formatSize(total - free);

        }

        /**
         * Zero shows the "no" text; any other value is divided by 60000 with integer division and
         * put into the format string, so 5400000 becomes 90.
         */
        public void setNightService(long sum) {
            if (sum == 0) {
                nightService = getString(R.string.allgemein_nein);
            } else {
                nightService = String.format(getString(R.string.mehr_informationen_nachtdienste), sum / 60000);
            }
        }

        /**
         * Format Size into Bytes, KB, MB, GB, TB, PB, EB
         *
         * @param size - Size as long to format
         * @return Size as formated String
         */
        private String formatSize(long size) {
            // All seven scaled values are computed up front, and the unit is chosen by comparing
            // the raw size with powers of 1024, from 1024 up to 1024^6. Example: 1536 is at least
            // 1024 and below 1048576, so k = 1.5 gives "1.5 Kb", while 1023 stays "1023 byte".
            String hrSize;

            double b = size;
            double k = size / 1024.0;
            double m = ((size / 1024.0) / 1024.0);
            double g = (((size / 1024.0) / 1024.0) / 1024.0);
            double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);
            double p = (((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0) / 1024.0);
            double e = ((((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0) / 1024.0) / 1024.0);

            if (size < 1024L) {
                hrSize = formatNumber(b) + " byte";
            } else if (size < 1048576L) {
                hrSize = formatNumber(k) + " Kb";
            } else if (size < 1073741824L) {
                hrSize = formatNumber(m) + " Mb";
            } else if (size < 1099511627776L) {
                hrSize = formatNumber(g) + " Gb";
            } else if (size < 1125899906842624L) {
                hrSize = formatNumber(t) + " Tb";
            } else if (size < 1152921504606846976L) {
                hrSize = formatNumber(p) + " Pb";
            } else {
                hrSize = formatNumber(e) + " Eb";
            }

            return hrSize;
        }

        /**
         * Format a number with at most two digits after the decimal point.
         *
         * @param number - number to format
         * @return - formatted number as String
         */
        private String formatNumber(double number) {
            // The pattern keeps at most two fraction digits and drops trailing zeros, so 2.0
            // becomes "2" and 1.256 becomes "1.26"; the decimal separator follows the default
            // locale.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            return decimalFormat.format(number);
        }

        /**
         * Builds the catalog tree from one child per Leistungskatalog, titled by its
         * kurzbezeichner, followed by the fixed catalogs in the order below; the two textbausteine
         * catalogs guarded by isBetaBuild are left out in beta builds.
         */
        private void loadCatalogs(Kataloge kataloge) {
            this.katalogs = new Item(getString(R.string.allgemein_kataloge));
            for (Katalog katalog : kataloge.leistungskataloge().katalogs) {
                addCatalog(katalog.kurzbezeichner, katalog.eintraege());
            }

            addCatalog(getString(R.string.mehr_informationen_subtypen_buero_label), kataloge.subtypenBüro());
            addCatalog(getString(R.string.mehr_informationen_subtypen_sonstige_label), kataloge.subtypenSonstigeZeit());

            if (!NorlaniaApp.isBetaBuild()) {
                addCatalog(getString(R.string.mehr_informationen_textbausteine_mehr_als_geplant_label), kataloge.textbausteineMehrAlsGeplant());
            }
            addCatalog(getString(R.string.mehr_informationen_textbausteine_meldung_allgemein_label), kataloge.textbausteineMeldungAllgemein());
            addCatalog(getString(R.string.mehr_informationen_textbausteine_meldung_kunde_label), kataloge.textbausteineMeldungKunde());
            addCatalog(getString(R.string.mehr_informationen_textbausteine_pflegebericht_label), kataloge.textbausteinePflegebericht());
            addCatalog(getString(R.string.mehr_informationen_textbausteine_planungsaenderung_label), kataloge.textbausteinePlanungsänderung());
            addCatalog(getString(R.string.mehr_informationen_textbausteine_uebergabebuch_label), kataloge.textbausteineUebergabebuch());
            if (!NorlaniaApp.isBetaBuild()) {
                addCatalog(getString(R.string.mehr_informationen_textbausteine_weniger_als_geplant_label), kataloge.textbausteineWenigerAlsGeplant());
            }
        }

        /**
         * An empty array gets the no-entries text formatted with the title alone. Otherwise the
         * plural string is chosen by count and formatted with title and count, so three entries
         * use the quantity form for 3 with (title, 3). Each entry's kurzbezeichner is added to the
         * item's labels in array order.
         */
        private void addCatalog(String title, Katalogeintrag[] eintraege) {
            String label;
            if (eintraege.length == 0) {
                label = String.format(getString(R.string.mehr_informationen_kataloge_keine_eintraege), title);
            } else {
                label = String.format(
                        getResources().getQuantityString(R.plurals.kataloge_eintrag, eintraege.length),
                        title, eintraege.length
                );
            }
            Item eintrag = new Item(label);
            for (Katalogeintrag art : eintraege) {
                eintrag.labels.add(art.kurzbezeichner);
            }
            this.katalogs.children.add(eintrag);
        }
    }

    /**
     * One list row; each constructor sets exactly one of pair, katalog and headline, leaves the
     * other two null, and records in kind which one is set.
     */
    public static class RowItem {
        public enum RowKind {
            PAIR, KATALOG, HEADLINE
        }

        public final Pair<String, String> pair;
        public final String headline;
        public final RowKind kind;
        public final Item katalog;

        public RowItem(Pair<String, String> pair) {
            this.pair = pair;
            this.katalog = null;
            this.headline = null;
            this.kind = RowKind.PAIR;
        }

        public RowItem(Item katalog) {
            this.pair = null;
            this.katalog = katalog;
            this.headline = null;
            this.kind = RowKind.KATALOG;
        }

        public RowItem(String headline) {
            this.pair = null;
            this.katalog = null;
            this.headline = headline;
            this.kind = RowKind.HEADLINE;
        }
    }

    @Override
    public void onArrowClick(View view, int position) {
        // position is the list position of a catalog row, and subtracting katalogOffset gives the
        // child index, so row 12 with offset 11 is child 1. The expanded flag is toggled, the list
        // scrolls to the row only when it opens, and the adapter is notified so the rows are
        // redrawn.
        Item item = this.status.katalogs.children.get(position - this.katalogOffset);
        item.setExpanded(!item.isExpanded());
        if (item.isExpanded()) {
            // Expanding -> scroll to position.
            ListScroller.scrollToPosition(this.mStatusList, position);
        }
        this.adapter.notifyDataSetChanged();
    }
}
