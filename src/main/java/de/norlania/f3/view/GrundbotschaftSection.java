/*
 * Expandable section that shows one text and derives its state from it. It can expand only while
 * the text is not blank, and setContent refreshes the text view, the edit and add icons and the
 * collapsed button background together. getStickyHeader lazily builds a second instance of the
 * same class, shown expanded with the same text, and a click on it collapses this section. A
 * layout listener keeps that header in step with the section.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.android.ViewUtilsKt;

import de.norlania.f3.de.full.R;

import kotlin.text.StringsKt;

public final class GrundbotschaftSection extends ExpandableSectionView {
    private GrundbotschaftSection stickyHeader;
    private String content = "";

    public GrundbotschaftSection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrundbotschaftSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, since the overridden getters and setters below look up child
        // views by id in the inflated layout.
        inflate(context, R.layout.grundbotschaft_section, this);

        // Content is still the empty string here, so canExpand is false while the initial state is
        // applied.
        setExpanded(false);
        setContentVisible(false);
        updateArrowVisibility();
        // an empty listener still makes the section clickable
        setOnClickListener(view -> {
        });
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> syncStickyHeaderY(GrundbotschaftSection.this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    // Moves the sticky header by the vertical shift of this section while it is expanded
    private static final void syncStickyHeaderY(GrundbotschaftSection section, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example: the section's top moves from 100 to 80 while it is expanded, so diffY is -20
        // and a header at y 300 moves to 280. Collapsed sections and unchanged tops leave the
        // header alone.
        int diffY = top - oldTop;
        if (diffY != 0) {
            if (section.isExpanded()) {
                FrameLayout header = section.stickyHeader;
                if (header != null) {
                    header.setY(header.getY() + diffY);
                }
            }
        }

    }

    /**
     * Used as the sticky header's click action; it collapses the section that owns the header, not
     * the header itself.
     */
    private static final void collapseOnClick(GrundbotschaftSection section, View view) {
        section.setExpanded(false);
    }

    private final void updateCollapsedButtonBackground() {
        Drawable collapsedHasContent = ContextCompat.getDrawable(this.getContext(), R.drawable.button_massnahme_section_selector_collapsed);
        Drawable collapsedNoContent = ContextCompat.getDrawable(this.getContext(), R.drawable.button_massnahme_section_selector_collapsed_empty);
        // The has-content background is set only when the section can expand. Otherwise the
        // collapsed button keeps whatever background it already had.
        if (this.canExpand()) {
            this.getCollapsedButton().setBackground(!this.canExpand() ? collapsedNoContent : collapsedHasContent);
        }

    }

    @Override
    public boolean canExpand() {
        return !StringsKt.isBlank(this.content);
    }

    @Override
    protected void updateArrowVisibility() {
        super.updateArrowVisibility();
        // The edit icon shows only when the section is expanded and editable. The add icon shows
        // only when the text is blank, the section is collapsed and it is editable.
        ImageView editIcon = this.findViewById(R.id.sectionEditIcon);
        ViewUtilsKt.setVisible(editIcon, this.isExpanded() && this.getEditierbar());
        ImageView addIcon = this.findViewById(R.id.addSectionIcon);
        ViewUtilsKt.setVisible(addIcon, StringsKt.isBlank(this.content) && !this.isExpanded() && this.getEditierbar());
    }

    @Override
    public TextView getCollapsedButton() {
        return (TextView) this.findViewById(R.id.collapsedButton);
    }

    @Override
    public ImageView getCollapsedButtonArrow() {
        return (ImageView) this.findViewById(R.id.collapsedButtonArrow);
    }

    public final String getContent() {
        return this.content;
    }

    @Override
    public int getContentHeight() {
        View view = this.findViewById(R.id.contentText);
        // Reads the laid-out height of the text view, so it is 0 before the first layout pass.
        return ((TextView) view).getHeight();
    }

    @Override
    public TextView getExpandedButton() {
        return (TextView) this.findViewById(R.id.expandedButton);
    }

    @Override
    public ImageView getExpandedButtonArrow() {
        return (ImageView) this.findViewById(R.id.expandedButtonArrow);
    }

    @Override
    public GrundbotschaftSection getStickyHeader(boolean initialize) {
        if (this.stickyHeader == null) {
            Context context = this.getContext();
            this.stickyHeader = new GrundbotschaftSection(context, null, 0);
        }

        // Each call with initialize true reapplies the setup: it replaces the click listener and
        // copies the current text and color again. With false, the header is returned as it was
        // last configured, or unconfigured if it was just created.
        if (initialize) {
            GrundbotschaftSection header = this.stickyHeader;
            header.setExpanded(true);
            header.setContent(this.getContent());
            header.setContentVisible(false);
            View editIcon = header.findViewById(R.id.sectionEditIcon);
            ViewUtilsKt.setVisible(editIcon, false);
            header.setOnClickListener((view) -> {
                collapseOnClick(GrundbotschaftSection.this, view);
            });
            header.setColor(this.getColor());
        }

        return this.stickyHeader;
    }

    public final void setContent(String value) {
        this.content = value;
        View contentText = this.findViewById(R.id.contentText);
        ((TextView) contentText).setText(value);
        this.updateArrowVisibility();
        this.updateCollapsedButtonBackground();
    }

    @Override
    public void setContentVisible(boolean visible) {
        View contentText = this.findViewById(R.id.contentText);
        ViewUtilsKt.setVisible(contentText, visible);
    }

}
