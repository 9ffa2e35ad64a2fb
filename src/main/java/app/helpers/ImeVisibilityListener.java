package app.helpers;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls back only when visibility flips. A height change while the keyboard stays visible is not
 * reported.
 */
final class ImeVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final g.z.d.t state;
    final g.z.c.p<Boolean, Integer, g.t> callback;
    final View view;

    ImeVisibilityListener(final g.z.d.t state, final g.z.c.p<? super Boolean, ? super Integer, g.t> callback, final View view) {
        this.state = state;
        this.callback = (g.z.c.p<Boolean, Integer, g.t>) callback;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        final Boolean iv = ViewUtils.isKeyboardVisible(view);
        if (iv != state.i) {
            final Integer ih = ViewUtils.getKeyboardHeight(view);
            callback.invoke(iv, ih);
            // Updated after the callback, so the next layout reports only a further flip.
            state.i = iv;
        }
    }

}
