package app.dalretor.detail;

import android.os.Bundle;
import android.view.View;

import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;

import de.norlania.mediplan.models.dalretor.Dalretor;

import java.util.Objects;

/**
 * Fragement zur Anzeige einer Dalretor im Detaillierten Modus.
 */
public final class DalretorDetailFragment
extends DalretorDetailBaseFragment {

  /**
   * Stays true when the fragment has no arguments. If arguments exist but lack the key, getBoolean
   * yields false.
   */
  private boolean showWarning = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (Objects.nonNull(args)) {
      this.showWarning = args.getBoolean("ARG_SHOW_WARNING");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    View root = getView();
    View archivWarnung;
    if (root == null) {
      archivWarnung = null;
    } else {
      archivWarnung = root.findViewById(R.id.archivWarnung);
    }
    // Runs after super.onViewCreated, so editing is disabled and field visibility updated only
    // once the base class has shown the Dalretor.
    ViewUtilsKt.setVisible(archivWarnung, showWarning);
    disableEditing();
    hideEmptyFields();
  }

  public static final class Factory {

    private Factory() {}

    /**
     * Builds the fragment with the Dalretor and stores the warning flag in its arguments.
     */
    public final DalretorDetailFragment create(
        Dalretor dalretor,
        boolean showHistorischenHinweis) {
      DalretorDetailFragment instance =
          MedikationsFormularFragment.create(dalretor, new DalretorDetailFragment());
      Bundle args = instance.getArguments();

      // Without an arguments Bundle the flag is not stored, and onCreate keeps the default true.
      if (Objects.nonNull(args)) {
        args.putBoolean("ARG_SHOW_WARNING", showHistorischenHinweis);
      }

      return instance;
    }
  }

  public static final Factory FACTORY = new Factory();
}
