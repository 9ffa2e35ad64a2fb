/*
 * Provides a base for screens that reserve header space at the top of their content and report
 * their header height to the surrounding Bildseite frame. createHeaderView inflates one of two
 * header layouts, depending on whether the host activity shows a besuchszeit_kopf view, and
 * optionally keeps the inner header space view so getHeaderTop can read its position. Each
 * onViewCreated registers a HeaderScrollListener on the new view's tree observer. On every scroll
 * change it passes getHeaderHeight to the activity's frame fragment, and onDestroyView removes
 * that listener again. onAction titles the action bar for saving when the stored action-bar flag
 * is set.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;

import app.helpers.ActionBarStyler;

import java.lang.ref.WeakReference;

public abstract class HeaderSpaceFragment<T> extends BaseUnbindingScreen {

  private View headerSpace;
  private HeaderScrollListener<T> scrollListener;

  protected HeaderSpaceFragment(final AppTask task) {
    super(task);
  }

  @Override
  public boolean isActionable() {
    return false;
  }

  @Override
  public void onAction() {
    final Context ctx = getContext();
    // getContext is null while the fragment is detached, so nothing is styled then, and the
    // storage flag is only read when a context exists.
    if (ctx != null && new NorlaniaSimpleStorage(ctx).isActionBarSaved()) {
      final BildseiteActivity activity = getBildseiteActivity();
      if (activity != null) {
        final ActionBar actionBar = activity.getDefaultActionBar(true);
        ActionBarStyler.setTitles(actionBar, getString(R.string.allgemein_speichern), null, false);
        activity.setupTitleView(actionBar, true);
      }
    }
  }

  public abstract String getTabTitle(final Context ctx);

  private boolean hasBesuchszeitHeader() {
    final AppCompatActivity activity = getBildseiteActivity();
    return activity != null && activity.findViewById(R.id.besuchszeit_kopf) != null;
  }

  /**
   * The inflated root must be a ViewGroup, because the false branch casts it to ViewManager to
   * remove the header space child. With true, the child stays and is remembered for getHeaderTop.
   * With false, headerSpace keeps whatever it held before, which is null unless an earlier call
   * passed true.
   */
  protected final View createHeaderView(boolean addBildHeaderSpace) {
    final View result = LayoutInflater.from(getContext()).inflate(hasBesuchszeitHeader()
            ? R.layout.bildseite_header_spaces_header_holder
            : R.layout.bildseite_header_spaces, null, false);
    if (addBildHeaderSpace) {
      headerSpace = result.findViewById(R.id.bildseite_fragment_header_space);
    } else {
      ((ViewManager) result).removeView(result.findViewById(R.id.bildseite_fragment_header_space));
    }
    if (shouldHideBildSpace()) {
      result.findViewById(R.id.bildseite_bild_header_space).setVisibility(View.GONE);
    }

    return result;
  }

  /**
   * Subclasses override this to hide the picture header space; the default keeps it visible.
   */
  protected boolean shouldHideBildSpace()
  {
    return false;
  }

  protected final BildseiteActivity getBildseiteActivity() {
    return getHostAs(BildseiteActivity.class);
  }

  /**
   * Precondition: createHeaderView(true) must have run for the current view, since headerSpace is
   * null before that and after onDestroyView, and this would then throw.
   */
  protected final int getHeaderTop() {
    return headerSpace.getTop();
  }

  protected abstract float getHeaderHeight();

  protected void onHeaderCreated() {

  }

  @Override
  public void onDestroyView() {
    // The listener is removed while its observed view is still referenced, so the tree observer of
    // the dying view stops calling back into this fragment.
    if (scrollListener != null) {
      scrollListener.detach();
      scrollListener = null;
    }
    super.onDestroyView();
    headerSpace = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A fragment can get a new view after an earlier one, and detaching the old listener keeps a
    // single listener reporting.
    if (scrollListener != null) {
      scrollListener.detach();
    }
    scrollListener = new HeaderScrollListener<>(this, view);
  }

  // Holds the fragment weakly and passes scroll changes on to the surrounding Bildseite frame.
  private static final class HeaderScrollListener<T> implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * A weak reference keeps the registration on the view tree from holding the fragment in
     * memory. Once the fragment is collected, the next scroll callback detaches the listener.
     */
    private final WeakReference<HeaderSpaceFragment<T>> ownerRef;
    private View observedView;

    private HeaderScrollListener(final HeaderSpaceFragment<T> owner, final View view) {
      ownerRef = new WeakReference<>(owner);
      view.getViewTreeObserver().addOnScrollChangedListener(this);
      observedView = view;
    }

    /**
     * detach can run more than once: after the first call observedView is null and later calls do
     * nothing.
     */
    private void detach() {
      if (observedView != null) {
        observedView.getViewTreeObserver().removeOnScrollChangedListener(this);
      }
      observedView = null;
    }

    @Override
    public final void onScrollChanged() {
      final HeaderSpaceFragment<T> owner = ownerRef.get();
      if (owner == null) {
        detach();
      } else {
        final BildseiteActivity activity = owner.getBildseiteActivity();
        // The header offset is pushed only while the fragment is in the foreground, attached to a
        // BildseiteActivity with a frame fragment, and isAdded() returns true.
        if (owner.isInForeground() && activity != null) {
          // Without a frame fragment, or once the fragment is no longer added, the scroll change
          // is ignored.
          final BildseiteRahmenFragment bildseiteFragment = activity.getBildseiteFragment();
          if (bildseiteFragment != null && owner.isAdded()) {
            bildseiteFragment.updateHeaderOffset(owner.isInForeground() ? owner.getHeaderHeight() : 0, owner);
          }
        }
      }
    }
  }
}
