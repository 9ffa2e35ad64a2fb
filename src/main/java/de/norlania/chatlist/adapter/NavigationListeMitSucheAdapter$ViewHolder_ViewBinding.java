/*
 * Connects the eight view fields of the navigation row holder to their child views in an inflated
 * row, and later disconnects them. The holder's constructor calls ButterKnife.bind, which finds
 * this class by the holder's binary name followed by _ViewBinding. unbind may run only once.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NavigationListeMitSucheAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NavigationListeMitSucheAdapter.ViewHolder holder;

  /**
   * Every lookup throws with the field name when the id is missing. The typed lookups also throw
   * when the view's class does not match the field.
   */
  public NavigationListeMitSucheAdapter$ViewHolder_ViewBinding(
      NavigationListeMitSucheAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    // This container is the view that bindItem attaches its layout listener to.
    holder.m_listItemContainer = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.list_item_container, "field 'm_listItemContainer'", LinearLayout.class);
    holder.m_detailsContainer = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.details_container, "field 'm_detailsContainer'", FrameLayout.class);
    holder.m_detailsContent = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.details_content, "field 'm_detailsContent'", LinearLayout.class);
    holder.m_detailsAdresse = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.navigation_adresse, "field 'm_detailsAdresse'", TextView.class);
    holder.m_detailsHinweis = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.navigation_hinweis, "field 'm_detailsHinweis'", TextView.class);
    holder.m_toggleDetailsIcon = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.toggle_details_icon, "field 'm_toggleDetailsIcon'", ImageView.class);
    holder.m_fehlendeInfosWarning = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.navigation_fehlende_infos_warning, "field 'm_fehlendeInfosWarning'", TextView.class);
    holder.m_separator = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.separator, "field 'm_separator'");
  }

  @Override
  public void unbind() {
    NavigationListeMitSucheAdapter.ViewHolder holder = this.holder;
    // Clearing the stored holder first makes a second unbind throw here.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    // Only the fields declared in this holder are nulled.
    holder.m_listItemContainer = null;
    holder.m_detailsContainer = null;
    holder.m_detailsContent = null;
    holder.m_detailsAdresse = null;
    holder.m_detailsHinweis = null;
    holder.m_toggleDetailsIcon = null;
    holder.m_fehlendeInfosWarning = null;
    holder.m_separator = null;
  }
}
