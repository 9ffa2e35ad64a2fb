/*
 * Listens to global layout changes to report when the soft keyboard appears or disappears. On each
 * layout it compares the visibility read from ViewUtils with the value held in the shared
 * BooleanRef. Only when they differ does it pass the visibility and keyboard height to the
 * callback, and only after that does it store the new value.
 */
package app.helpers;

import android.view.View;
import android.view.ViewTreeObserver;

final class ImeVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final kotlin.jvm.internal.Ref.BooleanRef state;
    final kotlin.jvm.functions.Function2<Boolean, Integer, kotlin.Unit> callback;
    final View view;

    ImeVisibilityListener(final kotlin.jvm.internal.Ref.BooleanRef state, final kotlin.jvm.functions.Function2<? super Boolean, ? super Integer, kotlin.Unit> callback, final View view) {
        this.state = state;
        this.callback = (kotlin.jvm.functions.Function2<Boolean, Integer, kotlin.Unit>) callback;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        final Boolean iv = ViewUtils.isKeyboardVisible(view);
        if (iv != state.element) {
            final Integer ih = ViewUtils.getKeyboardHeight(view);
            callback.invoke(iv, ih);
            state.element = iv;
        }
    }

}
