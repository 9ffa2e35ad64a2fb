package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import butterknife.BindView;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;

/**
 * Base for the screens that ask for a reason (Begründung). The text field is filled by the subclass
 * in setupEditText; the text modules (Textbausteine) of the subclass are offered as buttons that
 * append their text. Save runs onSaveClicked; the optional abort button goes back.
 */
public abstract class BegruendungsFragment extends BaseUnbindingScreen {

  @BindView(R.id.actionbar_okdonebar)
  Toolbar m_okDoneBar;
  @BindView(R.id.edit_text)
  EditText m_editText;
  @BindView(R.id.löschen_button)
  Button m_löschenButton;
  @BindView(R.id.client_away)
  CheckBox m_clientAway;
  @BindView(R.id.reschedule_client)
  CheckBox m_rescheduleClient;

  protected OkDoneBarHolder okDoneBar;

  /** Whether the bar offers an abort button next to save. */
  protected boolean optionEnabled;

  protected BegruendungsFragment() {
    super(AppTask.KEIN_TASK);
  }

  public abstract void onSaveClicked();

  /** The text modules to offer, or null for none. */
  protected abstract List<String> getTextbausteine();

  /** Fills the text field; called once the views are bound. */
  protected abstract void setupEditText();

  /** Save is possible as soon as there is a reason. */
  protected synchronized void updateSaveButton() {
    if (okDoneBar != null && m_editText != null) {
      okDoneBar.getPosBtn().setEnabled(m_editText.getText().toString().trim().length() > 0);
    }
  }

  public String getFragmentTag() {
    return getScreenName();
  }

  @Override
  public boolean isActionable() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_begruendung, container, false);
    bindViews(view);

    okDoneBar = new OkDoneBarHolder(m_okDoneBar, optionEnabled ? R.string.allgemein_abbrechen : 0, R.string.allgemein_speichern);
    okDoneBar.getNegBtn().setOnClickListener(v -> getFragmentManager().popBackStack());
    okDoneBar.getPosBtn().setOnClickListener(v -> onSaveClicked());
    m_löschenButton.setOnClickListener(v -> {
      m_editText.setText("");
      updateSaveButton();
    });
    // Until the subclass has filled the field, nothing can be typed or saved.
    m_editText.setEnabled(false);
    okDoneBar.getPosBtn().setEnabled(false);

    final LinearLayout bausteine = view.findViewById(R.id.textbausteine);
    final List<String> texte = getTextbausteine();
    if (texte != null) {
      for (final String text : texte) {
        final Button button = (Button) inflater.inflate(R.layout.list_item_textbaustein, bausteine, false);
        button.setText(text);
        button.setOnClickListener(v -> appendText(text));
        bausteine.addView(button);
      }
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupEditText();
    updateSaveButton();
  }

  private void appendText(String text) {
    final String current = m_editText.getText().toString();
    final String next = current.isEmpty() || current.endsWith("\n") ? current + text : current + "\n" + text;
    m_editText.setText(next);
    m_editText.setSelection(next.length());
    updateSaveButton();
  }
}
