/*
 * Shows one history entry for a customer. bind writes each text from the log entry into its label,
 * hides labels whose text is empty, and hides each section container when its labels are hidden.
 * The title and customer name are joined through a localized format string, and beta builds drop
 * the two plan headlines.
 */
package de.norlania.f3.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.models.ui.LogEntries;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;

public class VerlaufBeiKundeHolder {
    @BindView(R.id.zeitstempel_und_kundenname)
    public TextView zeitstempel_und_kundenname;
    @BindView(R.id.visueller_hinweis)
    public View visuellerHinweis;
    @BindView(R.id.dauer_container)
    public ViewGroup dauerContainer;
    @BindView(R.id.dauer_ist_angabe)
    public TextView dauerIstAngabe;
    @BindView(R.id.dauer_soll_angabe)
    public TextView dauerSollAngabe;
    @BindView(R.id.wie_geplant_container)
    public ViewGroup wieGeplantContainer;
    @BindView(R.id.wie_geplant_text)
    public TextView wieGeplant;
    @BindView(R.id.anders_als_geplant_container)
    public ViewGroup andersAlsGeplantContainer;
    @BindView(R.id.anders_als_geplant_text)
    public TextView andersAlsGeplant;
    @BindView(R.id.begründung_text)
    public TextView begründung;
    @BindView(R.id.begründung_container)
    public ViewGroup begründungContainer;
    @BindView(R.id.wie_geplant_headline)
    public TextView wieGeplantHeadline;
    @BindView(R.id.anders_als_geplant_headline)
    public TextView andersAlsGeplantHeadline;

    public VerlaufBeiKundeHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * Empty content gives GONE rather than INVISIBLE, and the container checks below rely on that.
     * Non-empty content is made visible again, since a reused holder may have hidden the label.
     */
    private void setTextOrHide(TextView textView, String content) {
        if (content.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void bind(Context context, String kundenname, LogEntries.LogEntry viewModel) {
        String formatString = context.getString(R.string.allgemein_parameter_leerzeichen_parameter);
        String zeitstempel_und_kundenname = String.format(formatString, viewModel.title, kundenname);
        setTextOrHide(this.zeitstempel_und_kundenname, zeitstempel_und_kundenname);

        visuellerHinweis.setVisibility(viewModel.flagged ? View.VISIBLE : View.GONE);

        // The duration box hides only when both values are empty; for example, an empty note with
        // a non-empty subtitle leaves dauerIstAngabe GONE but the container VISIBLE.
        setTextOrHide(dauerIstAngabe, viewModel.note);
        setTextOrHide(dauerSollAngabe, viewModel.subtitle);
        dauerContainer.setVisibility(dauerIstAngabe.getVisibility() == View.GONE && dauerSollAngabe.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

        // code feeds the as-planned text and source feeds the different-from-plan text.
        setTextOrHide(wieGeplant, viewModel.code);
        wieGeplantContainer.setVisibility(wieGeplant.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

        setTextOrHide(andersAlsGeplant, viewModel.source);
        andersAlsGeplantContainer.setVisibility(andersAlsGeplant.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

        // Headlines are only ever hidden here, never shown, so outside beta builds they keep their
        // layout visibility.
        if (NorlaniaApp.isBetaBuild()) {
            wieGeplantHeadline.setVisibility(View.GONE);
            andersAlsGeplantHeadline.setVisibility(View.GONE);
        }

        setTextOrHide(begründung, viewModel.detail);
        begründungContainer.setVisibility(begründung.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
    }
}
