/*
 * Sets up a toolbar with a negative and a positive button. After ButterKnife binds both buttons
 * and the separator, configureButtons labels each button from a string resource or hides it, and
 * shows the separator only between two visible buttons. The getters hand the buttons out so
 * callers can attach their own actions.
 */
package de.norlania.f3.holders;

import de.norlania.f3.de.full.R;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class OkDoneBarHolder {
    @BindView(R.id.negativeAction)
    protected Button negBtn;
    @BindView(R.id.separator)
    protected View separator;
    @BindView(R.id.positiveAction)
    protected Button posBtn;

    public OkDoneBarHolder(Toolbar rootView, final int negTextRes, final int posTextRes) {
        ButterKnife.bind(this, rootView);
        configureButtons(rootView, negTextRes, posTextRes);
    }

    private void configureButtons(final Toolbar rootView, final int negTextRes, final int posTextRes) {
        // A resource id of 0 means no button; for example negTextRes 0 with posTextRes set leaves
        // only the positive button, and the check below then hides the separator.
        if (negTextRes != 0) {
            negBtn.setText(rootView.getContext().getString(negTextRes));
        } else {
            negBtn.setVisibility(View.GONE);
        }

        if (posTextRes != 0) {
            posBtn.setText(rootView.getContext().getString(posTextRes));
        } else {
            posBtn.setVisibility(View.GONE);
        }

        if (posBtn.getVisibility() == View.VISIBLE && negBtn.getVisibility() == View.VISIBLE) {
            separator.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
        }
    }

    public Button getNegBtn() {
        return negBtn;
    }

    public Button getPosBtn() {
        return posBtn;
    }

    public View getSeparator() {
        return separator;
    }
}
