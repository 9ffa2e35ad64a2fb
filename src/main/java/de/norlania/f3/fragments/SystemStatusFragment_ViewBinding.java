/*
 * Connects SystemStatusFragment's fields to views in the inflated layout by id and requires each
 * view to exist with the expected type. Clicks on the forced-login button go to
 * firebaseForceNewLoginClicked through a debouncing listener. unbind reverses this: it drops the
 * target, nulls every bound field and removes the click listener. A second call to unbind throws
 * IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class SystemStatusFragment_ViewBinding implements Unbinder {
  private SystemStatusFragment target;

  private View sourceView;

  public SystemStatusFragment_ViewBinding(final SystemStatusFragment target, View source) {
    this.target = target;

    target.m_list = Utils.findRequiredViewAsType(source, R.id.systemstatus_list_view, "field 'm_list'", ListView.class);
    target.m_norlaniaVersion = Utils.findRequiredViewAsType(source, R.id.norlania_version, "field 'm_norlaniaVersion'", TextView.class);
    target.m_pflegedienst = Utils.findRequiredViewAsType(source, R.id.pflegedienst, "field 'm_pflegedienst'", TextView.class);
    target.m_uebertragenIcon = Utils.findRequiredViewAsType(source, R.id.systemstatus_uebertragen_icon, "field 'm_uebertragenIcon'", ImageView.class);
    target.m_jetztUebertragen = Utils.findRequiredViewAsType(source, R.id.jetzt_uebertragen, "field 'm_jetztUebertragen'", Button.class);
    target.m_firebaseForceNewLoginView = Utils.findRequiredViewAsType(source, R.id.firebase_login, "field 'm_firebaseForceNewLoginView'", LinearLayout.class);
    // Looked up once as a plain View so that the same instance serves both the field cast and the
    // click listener. The description string names both uses.
    View view = Utils.findRequiredView(source, R.id.firebase_force_new_login, "field 'm_firebaseForceNewLoginButton' and method 'firebaseForceNewLoginClicked'");
    target.m_firebaseForceNewLoginButton = Utils.castView(view, R.id.firebase_force_new_login, "field 'm_firebaseForceNewLoginButton'", Button.class);
    // Kept so that unbind can remove the listener after the target is released.
    sourceView = view;
    // The debouncing listener ignores clicks that follow one another too quickly, which limits
    // repeated login attempts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.firebaseForceNewLoginClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SystemStatusFragment target = this.target;
    // The target is cleared right after this check, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_list = null;
    target.m_norlaniaVersion = null;
    target.m_pflegedienst = null;
    target.m_uebertragenIcon = null;
    target.m_jetztUebertragen = null;
    target.m_firebaseForceNewLoginView = null;
    target.m_firebaseForceNewLoginButton = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
