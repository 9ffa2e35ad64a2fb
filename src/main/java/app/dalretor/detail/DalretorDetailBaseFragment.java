package app.dalretor.detail;

import android.os.Bundle;
import android.view.View;

import app.android.ViewUtilsKt;
import de.norlania.f3.de.full.R;

import de.norlania.mediplan.models.dalretor.Dalretor;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Base for the detail view. When the view is created it hides the Mediplan headline and copies the
 * shown Dalretor's identifying fields.
 */
public abstract class DalretorDetailBaseFragment
extends MedikationsFormularFragment {

  private Long dalretorId;

  private String pzn;

  private String zusatzzeile;

  private String mediplanRefId;

  private Integer mediplanRefSeite;

  private boolean istRezeptur;

  private boolean editable;

  private void bindDalretor(Dalretor dalretor) {
    this.dalretorId = dalretor.getId();
    this.pzn = dalretor.getPzn();
    this.zusatzzeile = dalretor.getZusatzzeile();

    this.mediplanRefId = dalretor.getMediplanRefId();
    this.mediplanRefSeite = dalretor.getMediplanRefSeite();

    this.istRezeptur = dalretor.getIstRezeptur();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getView() may still return null here; in that case null is passed to setVisible.
    View root = getView();
    View mediplanHeadline;
    if (root == null) {
      mediplanHeadline = null;
    } else {
      mediplanHeadline = root.findViewById(R.id.headline);
    }
    ViewUtilsKt.setVisible(mediplanHeadline, false);
    // The fields are bound before the Dalretor is shown, and both calls read getDalretor().
    bindDalretor(getDalretor());
    showDalretor(getDalretor());
  }

  @Override
  public boolean isUnstrukturiert() {
    return istRezeptur;
  }

  @Override
  public String getTitleText() {
    return title.getValue();
  }

  /**
   * Lazy, so getString runs on the first getTitleText call and not at construction, before the
   * fragment is attached.
   */
  private final Lazy<String> title =
      LazyKt.lazy(() -> getString(R.string.dalretor_detail_titel));

}
