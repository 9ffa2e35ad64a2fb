/*
 * Shows one care report entry: ButterKnife binds the three text views, then bindNote writes the
 * given customer text, the note's creation info built with the date label's context, and the
 * note's remark.
 */
package de.norlania.f3.holders;

import de.norlania.f3.de.full.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.models.cupboard.Notiz;

public class MeinDienstPflegeberichtHolder {
    @BindView(R.id.title_label) protected TextView kundenname;
    @BindView(R.id.subtitle_label) protected TextView datum;
    @BindView(R.id.pflegebericht) protected TextView pflegebericht;

    public MeinDienstPflegeberichtHolder(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    public void bindNote(Notiz note, String kundenText) {
        kundenname.setText(kundenText);
        datum.setText(note.erstelltInfo(datum.getContext()));
        pflegebericht.setText(note.getBemerkung());
    }
}
