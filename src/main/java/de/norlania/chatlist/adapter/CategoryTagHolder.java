/*
 * Keeps the tag view found once in the row layout, so the adapter can set text and colours on each
 * bind without searching again.
 */
package de.norlania.chatlist.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.norlania.f3.view.KategorieTag;

import app.resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryTagHolder extends RecyclerView.ViewHolder {
    private final KategorieTag tag;

    public CategoryTagHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");

        // If the layout has no view with this id, the check below throws a NullPointerException at
        // construction time.
        KategorieTag textView = view.findViewById(ViewIds.kategorieTag);
        Intrinsics.checkNotNullExpressionValue(textView, "view.kategorieTag");
        this.tag = textView;
    }

    public final KategorieTag getTag() {
        return this.tag;
    }
}
