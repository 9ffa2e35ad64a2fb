/*
 * A collapsible category panel for one section type: a header button, shown in an expanded or a
 * collapsed form, and a content text below it. Each setter for type, content, expansion,
 * editability, counter and tagespflege flag stores its value and then refreshes only the views
 * that depend on it, so icons, backgrounds and labels follow the fields. A second instance of the
 * same class can be made a sticky header that copies this section's type, content and counter and
 * forwards its clicks back to this section. That header is also moved along whenever this
 * section's top shifts while it is expanded.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.android.ViewUtilsKt;

import de.norlania.f3.de.full.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.List;

public final class SisKategorieSection extends FrameLayout {

  /**
   * Drives which header form, the content text and the edit icon are visible; change it through
   * setExpanded so those views stay in step.
   */
  private boolean expanded;
  private boolean tagespflege;
  /**
   * FREIE_NOTIZEN is only the starting value; the constructor replaces it from the sisType
   * attribute right after inflation.
   */
  private SectionType type = SectionType.FREIE_NOTIZEN;
  /**
   * Blank versus non-blank content decides the collapsed background variant, which icon shows
   * while collapsed, and whether a header tap may toggle expansion.
   */
  private String content = "";
  private boolean editierbar = true;
  /**
   * Zero selects the unchecked risk-matrix icon and any other value the checked one; it is only
   * read for the five types that have a risk matrix.
   */
  private int risikoMatrixCounter;
  /**
   * Invoked with this section after every setExpanded call, including calls that keep the same
   * value.
   */
  private Function1<? super SisKategorieSection, Unit> onExpansionChangeListener;
  /**
   * Created lazily by ensureStickyHeader and reused after that; kept here so counter changes and
   * layout shifts can be passed on to it.
   */
  private SisKategorieSection stickyHeader;

  public SisKategorieSection(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SisKategorieSection(Context context, AttributeSet attrs, int
      defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflation must come before any setter below, since each setter looks up child views by id.
    inflate(context, R.layout.sis_kategorie_section, this);

    final TypedArray attributes = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.SisKategorieSection, 0, 0);

    // The integer attribute is read as an ordinal of SectionType: a missing attribute gives 0,
    // which is FREIE_NOTIZEN, and a value of 8 or more throws ArrayIndexOutOfBoundsException.
    setType(SectionType.factory.fromIndex(attributes
                                              .getInt(R.styleable.SisKategorieSection_sisType, 0)));
    setExpanded(attributes.getBoolean(R.styleable.SisKategorieSection_sisExpanded, false));
    // Runs after setType, so the collapsed background is recomputed for blank content and the
    // empty variant of the type is chosen.
    setContent("");
    // Recycled only after all three reads, because a recycled TypedArray must not be read again.
    attributes.recycle();

    // Goes through the overridden setOnClickListener, which wires both header buttons to
    // onHeaderClick; the no-op listener means a header tap still toggles expansion when no outside
    // listener has been set.
    setOnClickListener(view -> onSectionClickNoop(view));

    final SisKategorieSection section = this;
    // Whenever this view's top edge moves, the sticky header is shifted by the same amount so that
    // it keeps its place relative to the section.
    addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft,
                               oldTop, oldRight, oldBottom) -> adjustStickyHeaderOnLayout(section, view, left, top,
                                                                                          right, bottom,
                                                                                          oldLeft, oldTop,
                                                                                          oldRight, oldBottom));
  }

  /* synthetic: constructor with default arguments, selected by the bits of mask */
  public SisKategorieSection(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                             DefaultConstructorMarker marker) {
    // Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0;
    // ensureStickyHeader passes 6, so both apply and the header starts from the attribute
    // defaults, type index 0 and collapsed.
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  private static void adjustStickyHeaderOnLayout(
      SisKategorieSection section, final View view,
      final int left, final int top, final int right, final int bottom,
      final int oldLeft, final int oldTop, final int oldRight,
      final int oldBottom) {
    // Example: if the section's top moves from 120 to 80, deltaY is -40 and the sticky header's y
    // drops by 40; a collapsed section or an unchanged top leaves the header where it is.
    final int deltaY = top - oldTop;
    if (deltaY != 0 && section.isExpanded()) {
      if (section.stickyHeader != null) {
        section.stickyHeader.setY(section.stickyHeader.getY() + deltaY);
      }
    }
  }

  public static /* synthetic */ SisKategorieSection ensureStickyHeader(
      SisKategorieSection section, boolean shouldShow, int mask, Object marker) {
    // Bit 1 of mask selects the default of true for shouldShow.
    return section.ensureStickyHeader((mask & 1) != 0 ? true : shouldShow);
  }

  private static void onSectionClickNoop(View view) {
  }

  /**
   * Returns this section's single sticky header and creates it on the first call; with shouldShow
   * false the header is only created or returned, without copying state or attaching listeners.
   */
  public SisKategorieSection ensureStickyHeader(boolean shouldShow) {
    if (stickyHeader == null) {
      stickyHeader = new SisKategorieSection(getContext(), null, 0, 6, null);
    }
    if (shouldShow) {
      // Type comes first so the copy gets its labels, backgrounds and risk icons, then expansion
      // and content; the content text and the edit icon are hidden afterwards because
      // setExpanded(true) would otherwise show them.
      stickyHeader.setType(getType());
      stickyHeader.setExpanded(true);
      stickyHeader.setContent(getContent());

      final SisKategorieSection it = stickyHeader;
      final TextView contentText = it.findViewById(R.id
                                                       .contentText);
      ViewUtilsKt.setVisible(contentText, false);

      final ImageView sectionEditIcon = it.findViewById(R.id
                                                            .sectionEditIcon);
      ViewUtilsKt.setVisible(sectionEditIcon, false);

      final SisKategorieSection section = this;
      // A tap on the header passes through the header's own onHeaderClick, which also toggles the
      // header when its copied content is non-blank, and then collapses this section.
      it.setOnClickListener((View view) -> {
        collapseOnStickyClick(section,
                              view);
      });
      final ImageView expandedRisikoMatrixIcon = it.findViewById(R.id
                                                                     .expandedRisikoMatrixIcon);
      // The header's risk icon replays a click on this section's icon, so the handler installed
      // here by setOnRisikoMatrixClickListener runs without being set on the header.
      expandedRisikoMatrixIcon.setOnClickListener((View v) -> {
        expandOnStickyIconClick(section,
                                v);
      });
      // Copying the counter also refreshes the header's check icons, since setRisikoMatrixCounter
      // calls updateRisikoMatrixIconState on the header.
      it.setRisikoMatrixCounter(getRisikoMatrixCounter());
      it.setTagespflege(isTagespflege());
    }
    return stickyHeader;
  }

  private static void collapseOnStickyClick(
      SisKategorieSection section, View view) {
    section.setExpanded(false);
  }

  private static void expandOnStickyIconClick(
      SisKategorieSection section, View view) {
    final ImageView expandedRisikoMatrixIcon = section.findViewById(R.id
                                                                        .expandedRisikoMatrixIcon);
    expandedRisikoMatrixIcon.callOnClick();
  }

  /**
   * True for five of the eight types; FREIE_NOTIZEN, EIGENWAHRNEHMUNG and HAUSHALTSFUEHRUNG never
   * show risk-matrix icons.
   */
  private final boolean hasRisikoMatrix() {
    return CollectionsKt
        .listOf(new SectionType[]{
            SectionType.KOGNITIV_KOMMUNIKATIV, SectionType.MOBILITAET,
            SectionType.KRANKHEITSBEZOGENES, SectionType.SELBSTVERSORUNG,
            SectionType.SOZIALLEBEN}).contains(type);
  }

  /**
   * The collapsed arrow and the add icon never show together: non-blank content shows the arrow,
   * blank content shows the add icon if editable, and both are hidden while expanded.
   */
  private final void updateIconVisibility() {
    final ImageView collapsedButtonArrow = findViewById(R.id.collapsedButtonArrow);
    ViewUtilsKt.setVisible(collapsedButtonArrow,
                           !StringsKt.isBlank(content) && !expanded);
    final ImageView addSectionIcon = findViewById(R.id.addSectionIcon);
    ViewUtilsKt.setVisible(addSectionIcon,
                           StringsKt.isBlank(content) && !expanded && editierbar);
  }

  /**
   * The expanded background depends on type alone, the collapsed one on type plus blank content;
   * for example MOBILITAET with blank content gets the mobilitaet collapsed_empty selector.
   */
  private final void updateButtonBackground() {
    final TextView expandedButton = findViewById(R.id.expandedButton);
    int expandedDrawable;
    switch (this.type) {
      case FREIE_NOTIZEN:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_freie_notizen_expanded;
        break;
      case EIGENWAHRNEHMUNG:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_eigenwahrnehmung_expanded;
        break;
      case KOGNITIV_KOMMUNIKATIV:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_kognitiv_kommunikativ_expanded;
        break;
      case MOBILITAET:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_mobilitaet_expanded;
        break;
      case KRANKHEITSBEZOGENES:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_krankheitsbezogenes_expanded;
        break;
      case SELBSTVERSORUNG:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_selbstversorgung_expanded;
        break;
      case SOZIALLEBEN:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_sozialleben_expanded;
        break;
      case HAUSHALTSFUEHRUNG:
        expandedDrawable = R.drawable
            .button_sis_kategorie_selector_haushaltsfuehrung_expanded;
        break;
      default:
        // Reached only if SectionType holds a constant without a case in this switch.
        throw new NoWhenBranchMatchedException();
    }
    expandedButton.setBackground(loadDrawable(this,
                                              expandedDrawable));
    int collapsedDrawable;
    final View collapsedButton;
    if (StringsKt.isBlank(content)) {
      collapsedButton = findViewById(R.id.collapsedButton);
      switch (this.type) {
        case FREIE_NOTIZEN:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_freie_notizen_collapsed_empty;
          break;
        case EIGENWAHRNEHMUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_eigenwahrnehmung_collapsed_empty;
          break;
        case KOGNITIV_KOMMUNIKATIV:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_kognitiv_kommunikativ_collapsed_empty;
          break;
        case MOBILITAET:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_mobilitaet_collapsed_empty;
          break;
        case KRANKHEITSBEZOGENES:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_krankheitsbezogenes_collapsed_empty;
          break;
        case SELBSTVERSORUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_selbstversorgung_collapsed_empty;
          break;
        case SOZIALLEBEN:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_sozialleben_collapsed_empty;
          break;
        case HAUSHALTSFUEHRUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_haushaltsfuehrung_collapsed_empty;
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
    } else {
      collapsedButton = findViewById(R.id.collapsedButton);
      switch (this.type) {
        case FREIE_NOTIZEN:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_freie_notizen_collapsed;
          break;
        case EIGENWAHRNEHMUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_eigenwahrnehmung_collapsed;
          break;
        case KOGNITIV_KOMMUNIKATIV:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_kognitiv_kommunikativ_collapsed;
          break;
        case MOBILITAET:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_mobilitaet_collapsed;
          break;
        case KRANKHEITSBEZOGENES:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_krankheitsbezogenes_collapsed;
          break;
        case SELBSTVERSORUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_selbstversorgung_collapsed;
          break;
        case SOZIALLEBEN:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_sozialleben_collapsed;
          break;
        case HAUSHALTSFUEHRUNG:
          collapsedDrawable = R.drawable
              .button_sis_kategorie_selector_haushaltsfuehrung_collapsed;
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
    }
    collapsedButton.setBackground(loadDrawable(this,
                                               collapsedDrawable));
  }

  private static Drawable loadDrawable(
      SisKategorieSection section, int resId) {
    return androidx.appcompat.content.res.AppCompatResources
        .getDrawable(section.getContext(), resId);
  }

  public final String getContent() {
    return this.content;
  }

  public final boolean getEditierbar() {
    return this.editierbar;
  }

  public final Function1<SisKategorieSection, Unit> getOnExpansionChangeListener
      () {
    return (Function1<SisKategorieSection, Unit>) this.onExpansionChangeListener;
  }

  public final int getRisikoMatrixCounter() {
    return this.risikoMatrixCounter;
  }

  /**
   * Height of the content text as last laid out, so 0 before the first layout pass.
   */
  public final int getTextHeight() {
    final TextView contentText = findViewById(R.id
                                                  .contentText);
    return contentText.getHeight();
  }

  public final SectionType getType() {
    return this.type;
  }

  public final boolean isExpanded() {
    return this.expanded;
  }

  public final boolean isTagespflege() {
    return this.tagespflege;
  }

  /**
   * Expansion toggles only for non-blank content, so an empty section stays collapsed when tapped;
   * the outer listener is called in both cases, after the toggle.
   */
  private static void onHeaderClick(
      SisKategorieSection section,
      View.OnClickListener onClickListener, View view) {
    if (!StringsKt.isBlank(section.getContent())) {
      section.setExpanded(!section.isExpanded());
    }
    if (onClickListener != null) {
      onClickListener.onClick(view);
    }
  }

  /**
   * The collapsed risk icon and its separator show only with the collapsed header, the expanded
   * pair only with the expanded header, and none of them show for types without a risk matrix.
   */
  private final void updateRisikoMatrixIcons() {
    final boolean risikoMatrixApplicable = hasRisikoMatrix();
    final ImageView collapsedRisikoMatrixIcon = findViewById(R.id.collapsedRisikoMatrixIcon);
    ViewUtilsKt.setVisible(collapsedRisikoMatrixIcon,
                           risikoMatrixApplicable && !expanded);
    final View collapsedRisikoMatrixIconButtonSeparator = findViewById
        (R.id.collapsedRisikoMatrixIconButtonSeparator);
    ViewUtilsKt.setVisible(collapsedRisikoMatrixIconButtonSeparator,
                           risikoMatrixApplicable && !expanded);
    final ImageView expandedRisikoMatrixIcon = findViewById(R.id.expandedRisikoMatrixIcon);
    ViewUtilsKt.setVisible(expandedRisikoMatrixIcon,
                           risikoMatrixApplicable && expanded);
    final View expandedRisikoMatrixIconButtonSeparator = findViewById
        (R.id.expandedRisikoMatrixIconButtonSeparator);
    ViewUtilsKt.setVisible(expandedRisikoMatrixIconButtonSeparator,
                           risikoMatrixApplicable && expanded);
  }

  /**
   * Private, so the type comes only from the styled attribute or from a sticky header copying it;
   * each call below refreshes one group of type-dependent views.
   */
  private final void setType(SectionType value) {
    this.type = value;

    this.updateLabels();
    this.updateButtonBackground();
    this.updateRisikoMatrixIcons();
    this.updateRisikoMatrixIconState();
  }

  /**
   * Sets the check state on this section and, if it exists, on its sticky header, so both show the
   * same icon; does nothing for types without a risk matrix.
   */
  private final void updateRisikoMatrixIconState() {
    if (hasRisikoMatrix()) {
      // Example: counter 0 puts icon_risikomatrix_uncheck on the collapsed and expanded icons of
      // each view in the list, counter 3 puts icon_risikomatrix_check there.
      final boolean showUnchecked = this.risikoMatrixCounter == 0;
      final List sections = CollectionsKt
          .mutableListOf(new SisKategorieSection[]{this});

      if (this.stickyHeader != null) {
        sections.add(this.stickyHeader);
      }

      for (Object o : sections) {
        final SisKategorieSection section = (SisKategorieSection) o;
        final ImageView collapsedIcon =
            section.findViewById(R.id.collapsedRisikoMatrixIcon);
        collapsedIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(),
                                           showUnchecked ? R.drawable.icon_risikomatrix_uncheck : R.drawable
                                               .icon_risikomatrix_check));
        final ImageView expandedIcon = section
            .findViewById(R.id.expandedRisikoMatrixIcon);
        expandedIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(),
                                          showUnchecked ? R.drawable.icon_risikomatrix_uncheck : R.drawable
                                              .icon_risikomatrix_check));
      }

    }
  }

  /**
   * Both header texts get the same title, built from type and the tagespflege flag, so the label
   * stays the same when the section expands or collapses.
   */
  private final void updateLabels() {
    for (final TextView label : CollectionsKt
        .listOf(new TextView[]{
            findViewById(R.id.expandedButtonText),
            findViewById(R.id
                             .collapsedButtonText)})) {
      final SisCategoryResources res = SisCategoryResources
          .INSTANCE;
      final Context context = this.getContext();
      label.setText(res.getCategoryTitle(context, this.getType(), this.isTagespflege()));
    }

  }

  /**
   * Leaves expansion unchanged, so emptying an expanded section keeps it expanded until
   * setExpanded is called.
   */
  public final void setContent(String value) {
    this.content = value;
    final TextView contentText = findViewById(R.id.contentText);
    contentText.setText(value);

    this.updateIconVisibility();
    this.updateButtonBackground();
  }

  /**
   * Only the edit icon, shown while expanded, and the add icon, shown while collapsed and empty,
   * depend on this flag.
   */
  public final void setEditierbar(boolean editierbar) {
    this.editierbar = editierbar;
    final ImageView sectionEditIcon = findViewById(R.id.sectionEditIcon);
    ViewUtilsKt.setVisible(sectionEditIcon, this.expanded && editierbar);
    this.updateIconVisibility();
  }

  /**
   * The expanded and collapsed header views are switched as opposite sets; the listener is
   * notified last, once every icon shows the new state.
   */
  public final void setExpanded(boolean value) {
    this.expanded = value;
    final TextView expandedButton = findViewById(R.id.expandedButton);
    final SisKategorieSection it = this;
    ViewUtilsKt.setVisible(expandedButton, value);
    final TextView expandedButtonText = findViewById(R.id.expandedButtonText);
    ViewUtilsKt.setVisible(expandedButtonText, value);
    final ImageView expandedButtonArrow = findViewById(R.id.expandedButtonArrow);
    ViewUtilsKt.setVisible(expandedButtonArrow, value);
    final View collapsedButton = findViewById(R.id.collapsedButton);
    ViewUtilsKt.setVisible(collapsedButton, !value);
    final TextView collapsedButtonText = findViewById(R.id.collapsedButtonText);
    ViewUtilsKt.setVisible(collapsedButtonText, !value);
    final TextView contentText = findViewById(R.id.contentText);
    ViewUtilsKt.setVisible(contentText, value);
    final ImageView sectionEditIcon = findViewById(R.id.sectionEditIcon);
    ViewUtilsKt.setVisible(sectionEditIcon, it.expanded && editierbar);

    this.updateIconVisibility();
    this.updateRisikoMatrixIcons();
    final Function1<SisKategorieSection, Unit> onExpansionChangeListener = this.getOnExpansionChangeListener();
    if (onExpansionChangeListener != null) {
      onExpansionChangeListener.invoke(it);
    }
  }

  /**
   * The listener is not attached to the frame itself: it is wrapped so that only taps on the two
   * header buttons reach it, after onHeaderClick has handled expansion.
   */
  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    SisKategorieSection section = this;
    this.findViewById(R.id.expandedButton).setOnClickListener((View view) -> {
      onHeaderClick(section, onClickListener, view);
    });
    this.findViewById(R.id.collapsedButton).setOnClickListener((View view) -> {
      onHeaderClick(section, onClickListener, view);
    });
  }

  public final void setOnExpansionChangeListener(Function1<? super
                                                     SisKategorieSection, Unit> listener) {
    this.onExpansionChangeListener = listener;
  }

  /**
   * Both risk icons share the handler; the sticky header's expanded icon reaches it through
   * expandOnStickyIconClick.
   */
  public final void setOnRisikoMatrixClickListener(View.OnClickListener
                                                       handler) {
    final ImageView collapsedRisikoMatrixIcon = findViewById(R.id.collapsedRisikoMatrixIcon);
    collapsedRisikoMatrixIcon.setOnClickListener(handler);
    final ImageView expandedRisikoMatrixIcon = findViewById(R.id.expandedRisikoMatrixIcon);
    expandedRisikoMatrixIcon.setOnClickListener(handler);
  }

  public final void setRisikoMatrixCounter(int value) {
    this.risikoMatrixCounter = value;
    this.updateRisikoMatrixIconState();
  }

  /**
   * Only the labels depend on this flag.
   */
  public final void setTagespflege(boolean value) {
    this.tagespflege = value;
    this.updateLabels();
  }

  /**
   * The order of the constants matters, because fromIndex and the sisType attribute pick types by
   * ordinal.
   */
  public enum SectionType {
    FREIE_NOTIZEN, EIGENWAHRNEHMUNG, KOGNITIV_KOMMUNIKATIV, MOBILITAET, KRANKHEITSBEZOGENES, SELBSTVERSORUNG, SOZIALLEBEN, HAUSHALTSFUEHRUNG;

    public static final SectionTypeFactory factory = new SectionTypeFactory(
        null);

    public static final class SectionTypeFactory {
      private SectionTypeFactory() {
      }

      public /* synthetic */ SectionTypeFactory(DefaultConstructorMarker marker) {
        this();
      }

      /**
       * Returns the constant at this ordinal; a negative or too large index throws
       * ArrayIndexOutOfBoundsException.
       */
      public final SectionType fromIndex(int index) {
        return SectionType.values()[index];
      }
    }
  }

}
