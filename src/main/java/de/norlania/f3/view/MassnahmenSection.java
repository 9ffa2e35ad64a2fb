package de.norlania.f3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.norlania.chatlist.adapter.MassnahmeListAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Massnahme;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import app.android.ViewUtilsKt;
import app.log.Logger;

import java.util.List;

/**
 * An expandable section listing the Massnahmen of one category. It can create a copy of itself to
 * use as a sticky header.
 */
public final class MassnahmenSection
extends ExpandableSectionView
{
  private MassnahmenSection stickyHeader;
  private Function1<? super Massnahme, Unit> itemMovedListener;
  private String title;
  private Katalogeintrag kategorie;
  private final MassnahmeListAdapter adapter;
  private List<Massnahme> massnahmen;

  public MassnahmenSection(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    this.adapter = new MassnahmeListAdapter(context);
    this.massnahmen = CollectionsKt.emptyList();

    View.inflate(context, R.layout.massnahme_section, this);

    // Attribute indices 0, 1 and 2 are read as colour, expanded flag and title. They default to
    // blue_1, collapsed and no title.
    final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MassnahmenSection, 0, 0);
    setColor(styledAttributes.getColor(R.styleable.MassnahmenSection_sectionColor, ContextCompat.getColor(context, R.color.blue_1)));
    setExpanded(styledAttributes.getBoolean(R.styleable.MassnahmenSection_sectionExpanded, false));

    ViewUtilsKt.setVisible(getExpandedButton(), isExpanded());
    ViewUtilsKt.setVisible(getExpandedButtonArrow(), isExpanded());
    ViewUtilsKt.setVisible(getCollapsedButton(), ! isExpanded());
    setContentVisible(isExpanded());

    updateArrowVisibility();
    setTitle(styledAttributes.getString(R.styleable.MassnahmenSection_sectionTitle));
    styledAttributes.recycle();

    // An empty listener still makes the view clickable, so taps on the section are consumed here.
    setOnClickListener(view -> {});

    // moves the sticky header along when the top of this section shifts
    final MassnahmenSection section = this;
    addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
    {
      // For example, if top moves from 100 to 120, the sticky header is moved down by 20. This
      // only happens while the section is expanded.
      final int verticalTranslation = top - oldTop;

      if(verticalTranslation != 0 && section.isExpanded())
      {
        final MassnahmenSection header = section.stickyHeader;
        if(header != null)
        {
          header.setY(header.getY() + verticalTranslation);
        }
      }
    });

    this.adapter.setSectionEditEnabled(getEditierbar());
    this.adapter.setListener(it ->
    {
      // The listener is read on each event, so a later setItemMovedListener call takes effect
      // without rebinding the adapter.
      final Function1<Massnahme, Unit> listener = getItemMovedListener();
      if(listener != null)
      {
        listener.invoke(it);
      }
      return Unit.INSTANCE;
    });

    final int recyclerViewId = R.id.recyclerView;
    ((RecyclerView)findViewById(recyclerViewId)).setAdapter(this.adapter);
    ((RecyclerView)findViewById(recyclerViewId)).setItemAnimator(null);

    updateUngelesenBadges();
  }

  private final void setTitle(String title)
  {
    this.title = title;

    for(TextView button : CollectionsKt.listOf(new TextView[]{ getExpandedButton(), getCollapsedButton() }))
    {
      final String text = this.title;
      button.setText(text == null ? "" : text);
    }
  }

  @Override
  public boolean canExpand()
  {
    return ! this.massnahmen.isEmpty();
  }

  @Override
  protected void updateArrowVisibility()
  {
    super.updateArrowVisibility();

    this.adapter.setSectionEditEnabled(getEditierbar());

    this.updateUngelesenBadges();
  }

  @Override
  public TextView getCollapsedButton()
  {
    return (TextView)this.findViewById(R.id.collapsedButton);
  }

  @Override
  public ImageView getCollapsedButtonArrow()
  {
    return (ImageView)this.findViewById(R.id.collapsedButtonArrow);
  }

  @Override
  public int getContentHeight()
  {
    return ((RecyclerView)this.findViewById(R.id.recyclerView)).getHeight();
  }

  @Override
  public TextView getExpandedButton()
  {
    return (TextView)this.findViewById(R.id.expandedButton);
  }

  @Override
  public ImageView getExpandedButtonArrow()
  {
    return (ImageView)this.findViewById(R.id.expandedButtonArrow);
  }

  @SuppressWarnings("unchecked")
  public final Function1<Massnahme, Unit> getItemMovedListener()
  {
    return (Function1<Massnahme, Unit>)this.itemMovedListener;
  }

  public final Katalogeintrag getKategorie()
  {
    return this.kategorie;
  }

  public final List<Massnahme> getMassnahmen()
  {
    return this.massnahmen;
  }

  public final int getChildY(Massnahme massnahme)
  {
    final int index = this.massnahmen.indexOf(massnahme);
    int y = 0;

    if(index != -1)
    {
      // getChildAt counts only laid-out children. The result is 0 when the item is not in the list
      // or has no child view.
      final View child = ((RecyclerView)findViewById(R.id.recyclerView)).getChildAt(index);
      if(child != null)
      {
        y = (int)child.getY();
      }
    }

    return y;
  }

  @Override
  public MassnahmenSection getStickyHeader(boolean expand)
  {
    if(this.stickyHeader == null)
    {
      // The header is created once and reused. Because it gets null attributes, it starts with the
      // default colour, collapsed and untitled.
      this.stickyHeader = new MassnahmenSection(getContext(), null, 0);
    }

    if(expand)
    {
      final MassnahmenSection header = this.stickyHeader;
      header.setExpanded(true);

      header.setMassnahmen(getMassnahmen());

      // The header shows only its title bar. Tapping it collapses this section.
      ViewUtilsKt.setVisible(header.findViewById(R.id.recyclerView), false);
      final MassnahmenSection section = this;
      header.setOnClickListener(view -> section.setExpanded(false));

      header.setTitle(this.title);
      header.setColor(getColor());
    }

    return this.stickyHeader;
  }

  /**
   * Zeigt die Ungelesen-Badges an, wenn ungelesene Massnahmen vorhanden sind.
   */
  public final void updateUngelesenBadges()
  {
    // Only the badge for the current expanded state can be visible. Both stay hidden when the list
    // is empty or every item is read.
    final View collapsedButtonUngelesenBadge = findViewById(R.id.collapsedButtonUngelesenBadge);
    boolean collapsedBadgeVisible = false;
    if(! isExpanded())
    {
      for(Massnahme massnahme : this.massnahmen)
      {
        if(! massnahme.istGelesen())
        {
          collapsedBadgeVisible = true;
          break;
        }
      }
    }
    ViewUtilsKt.setVisible(collapsedButtonUngelesenBadge, collapsedBadgeVisible);

    final View expandedButtonUngelesenBadge = findViewById(R.id.expandedButtonUngelesenBadge);
    boolean expandedBadgeVisible = false;
    if(isExpanded())
    {
      for(Massnahme massnahme : this.massnahmen)
      {
        if(! massnahme.istGelesen())
        {
          expandedBadgeVisible = true;
          break;
        }
      }
    }
    ViewUtilsKt.setVisible(expandedButtonUngelesenBadge, expandedBadgeVisible);
  }

  @Override
  public void setContentVisible(boolean visible)
  {
    ViewUtilsKt.setVisible(this.findViewById(R.id.recyclerView), visible);
  }

  public final void setItemMovedListener(Function1<? super Massnahme, Unit> itemMovedListener)
  {
    this.itemMovedListener = itemMovedListener;
  }

  public final void setKategorie(Katalogeintrag kategorie)
  {
    this.kategorie = kategorie;

    setTitle(kategorie == null ? null : kategorie.kurzbezeichner);

    final Katalogeintrag current = this.kategorie;
    // The colour is parsed only when farbe is non-empty. An unparseable value is logged and the
    // previous colour is kept.
    if(current != null && current.farbe != null && current.farbe.length() > 0)
    {
      try
      {
        final Katalogeintrag colorSource = this.kategorie;
        setColor(Color.parseColor(colorSource == null ? null : colorSource.farbe));
      }
      catch(IllegalArgumentException error)
      {
        final Katalogeintrag colorSource = this.kategorie;
        Logger.getLogger().warn(4, "MassnahmenSection.setColor", "Unknown color: " + (colorSource != null ? colorSource.farbe : null));
      }
    }
  }

  public final void setMassnahmen(List<Massnahme> value)
  {
    this.massnahmen = value;

    updateArrowVisibility();

    // Sorting by id first and then by position makes equal positions fall back to id order,
    // because sortedWith is stable. For example, positions 1, 1, 0 with ids 7, 3, 5 come out as
    // ids 5, 3, 7.
    this.adapter.submitList(CollectionsKt.sortedWith(CollectionsKt.sortedWith(this.massnahmen, new MassnahmenIdComparator<Massnahme>()), new MassnahmenPositionComparator<Massnahme>()));

    updateUngelesenBadges();
  }

  public final void setOnItemLaidOutListener(MassnahmeListAdapter.ItemSelection onItemLaidOutListener)
  {
    this.adapter.setSelection(onItemLaidOutListener);
  }
}
