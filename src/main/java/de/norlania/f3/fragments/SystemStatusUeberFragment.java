/*
 * Shows a list of privacy and license texts. onViewCreated fills the adapter with LicenseItem
 * entries, and each entry reads its whole raw resource into a string when it is constructed.
 * Tapping a row opens a scrollable info dialog with that entry's title and text and an OK button
 * that dismisses it. The adapter lives from onCreate on and is cleared before each refill.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.LizenzAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;

import app.core.AppSettings;
import app.helpers.ActionBarStyler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemStatusUeberFragment extends BaseUnbindingScreen implements AdapterView.OnItemClickListener {

    public static final String TAG = SystemStatusUeberFragment.class.getSimpleName();

    @BindView(R.id.systemstatus_ueber_lizenzen_liste)
    protected ListView mList;

    /**
     * Created in onCreate so it outlives the view; holds the LicenseItem entries shown in mList.
     */
    private LizenzAdapter adapter;

    public SystemStatusUeberFragment() {
        super(AppTask.KEIN_TASK);
    }

    public static SystemStatusUeberFragment newInstance() {
        return new SystemStatusUeberFragment();
    }

    /**
     * Title plus the full text of one raw resource; the text is read once in the constructor, so
     * building the list reads every file on the calling thread.
     */
    public static final class LicenseItem {
        private String title;
        private String text;

        public LicenseItem(Context ctx, String title, int resId) {
            this.title = title;
            this.text = readRawResource(ctx, resId);
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Reads line by line and appends '\n' after each line, so line endings become '\n' and the
         * result ends with one. The nested finally blocks close the buffered reader, the stream
         * reader and the stream in that order, each even when an earlier close throws. An
         * IOException returns an empty string, so the dialog shows no text.
         */
        private String readRawResource(Context ctx, int resId) {
            try {
                InputStream inputStream = ctx.getResources().openRawResource(resId);
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                StringBuilder buf = new StringBuilder();
                try {
                    BufferedReader bufferedinputreader = new BufferedReader(inputreader);
                    String line;
                    try {
                        while ((line = bufferedinputreader.readLine()) != null) {
                            buf.append(line).append('\n');
                        }
                    } finally {
                        bufferedinputreader.close();
                    }
                } finally {
                    try {
                        inputreader.close();
                    } finally {
                        inputStream.close();
                    }
                }
                return buf.toString();
            } catch (IOException exc) {
                return "";
            }
        }
    }


    @Override
    public String getScreenName() {
        return "SystemStatusÜberFragment";
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new LizenzAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_systemstatus_ueber, container, false);
        bindViews(result);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created in onCreate, not with the view, so clearing it here keeps entries from
        // doubling when the view is created again.
        this.adapter.clear();
        // Entries appear in the order they are added; the birthday song entry is added only when
        // the birthdaySongsCredits setting is true.
        adapter.add(new LicenseItem(this.getActivity(), "Datenschutzerklärung", R.raw.datenschutzerklaerung));
        adapter.add(new LicenseItem(this.getActivity(), "Apache 2.0 License", R.raw.apache_2_0));
        adapter.add(new LicenseItem(this.getActivity(), "Apache Commons", R.raw.apache_commons));
        adapter.add(new LicenseItem(this.getActivity(), "Android Compatibility Library", R.raw.appcompat));
        adapter.add(new LicenseItem(this.getActivity(), "Butterknife", R.raw.butterknife));
        adapter.add(new LicenseItem(this.getActivity(), "Cupboard", R.raw.cupboard));
        adapter.add(new LicenseItem(this.getActivity(), "EnhancedListView", R.raw.enhancedlistview));
        adapter.add(new LicenseItem(this.getActivity(), "Google Gson", R.raw.google_gson));
        adapter.add(new LicenseItem(this.getActivity(), "ListViewAnimations", R.raw.listviewanimations));
        if (Config.getBooleanWithDefault(AppSettings.birthdaySongsCredits)) {
            adapter.add(new LicenseItem(this.getActivity(), "Geburtstagslieder: Happy Birthday", R.raw.happy_birthday));
        }
        adapter.add(new LicenseItem(this.getActivity(), "Musik von bensound.com (Creative Commons)", R.raw.creative_commons_noderivs_3_0));
        adapter.add(new LicenseItem(this.getActivity(), "NineOldAndroids", R.raw.nineoldandroids));
        adapter.add(new LicenseItem(this.getActivity(), "StickyListHeaders", R.raw.stickylistheaders));
        adapter.add(new LicenseItem(this.getActivity(), "VerticalSeekbar", R.raw.vertical_seekbar));
        adapter.add(new LicenseItem(this.getActivity(), "Glide", R.raw.glide));

        this.mList.setOnItemClickListener(this);
        mList.setAdapter(adapter);
        onAction();

    }

    @Override
    public void onAction() {
        BaseActivity act = getNorlaniaActivity();
        if (act == null) {
            return;
        }
        ActionBar ab = act.getDefaultActionBar(true);
        ActionBarStyler.setTitle(ab, getString(R.string.systemstatus_über_titel));
        ActionBarStyler.setSubtitle(ab, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to an adapter entry because every row is a LicenseItem. Its
        // private title and text are reachable here because the class is nested in this fragment.
        LicenseItem licenseItem = adapter.getItem(position);
        InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
        // scrollable(true) lets long license texts scroll inside the dialog, which is shown
        // through the fragment manager under the tag "dialog".
        builder.title(licenseItem.title)
                .description(licenseItem.text)
                .positiveButton(getString(R.string.allgemein_ok), new InfoDialogFragment.ButtonCallback() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .scrollable(true)
                .build()
                .show(getFragmentManager(), "dialog");
    }

}
