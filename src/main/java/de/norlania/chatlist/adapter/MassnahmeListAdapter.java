/*
 * Binds a list of Massnahme items into rows. Each row shows either a daily marker or single
 * weekday labels, a service name, an interval and end-date line, a description, an edit icon and
 * an unread badge. DiffUtil matches items by id and compares their content by full equality, so
 * submitList only redraws rows that changed. When section editing is on, tapping a row opens a
 * two-step edit dialog in the hosting BildseiteActivity. Its result either refreshes the row or,
 * if the Kategorie changed, drops the row and hands the edited item to the listener. An optional
 * ItemSelection runs its callback whenever its item is bound.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.MassnahmeZeitpunktFragment;
import de.norlania.f3.fragments.SingleTextFragment;
import de.norlania.f3.fragments.WizardStepFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.view.MultiStepDialogFragment;

import app.resources.ViewIds;
import app.core.SessionService;
import app.android.ViewUtilsKt;
import app.util.DateFormatter;
import app.util.DateHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MassnahmeListAdapter extends ListAdapter<Massnahme, MassnahmeListAdapter.MassnahmeViewHolder> {

  public static final Companion Companion = new Companion(null);
  /**
   * Identity is the id, so an edited item with the same id is treated as an update of the same
   * row. Content uses equals, so any changed field triggers a rebind.
   */
  private static final DiffUtil.ItemCallback<Massnahme> diffCallback = new DiffUtil.ItemCallback<Massnahme>() {
    @Override
    public boolean areContentsTheSame(Massnahme oldItem, Massnahme newItem) {
      return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(Massnahme oldItem, Massnahme newItem) {
      return Intrinsics.areEqual(oldItem.id(), newItem.id());
    }
  };
  private final Context context;
  private final LayoutInflater inflater;
  /**
   * Receives the edited Massnahme only when its Kategorie differs from the one it had when the row
   * was bound. By then the item has already been removed from this list.
   */
  private Function1<? super Massnahme, Unit> listener;
  /**
   * Set to true in the constructor and read on every bind, so a change only shows on rows that are
   * bound again.
   */
  private boolean sectionEditEnabled;
  /**
   * Checked at the end of each bind and kept after its callback runs, so it can fire again.
   */
  private ItemSelection selection;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  public final void setSectionEditEnabled(boolean enabled) {
    sectionEditEnabled = enabled;
  }

  public final void setListener(Function1<? super Massnahme, Unit> function) {
    listener = function;
  }

  @SuppressWarnings("unchecked")
  public final Function1<Massnahme, Unit> getListener() {
    return (Function1<Massnahme, Unit>) listener;
  }

  public final void setSelection(ItemSelection itemSelection) {
    selection = itemSelection;
  }

  /**
   * Matching in onBindViewHolder uses equals on the Massnahme, not identity. An equal item rebound
   * after scrolling or after notifyItemChanged runs the callback again.
   */
  public static final class ItemSelection {
    private final Function0<Unit> callback;
    private final Massnahme massnahme;

    public ItemSelection(Massnahme massnahme, Function0<Unit> callback) {
      this.massnahme = massnahme;
      this.callback = callback;
    }

    public final Massnahme getMassnahme() {
      return massnahme;
    }

    public final Function0<Unit> getCallback() {
      return callback;
    }
  }

  public MassnahmeListAdapter(Context context) {
    super(diffCallback);
    this.context = context;
    inflater = LayoutInflater.from(context);
    sectionEditEnabled = true;
  }

  /**
   * Looks up every child view once per holder. The casts need the layout to provide these ids with
   * matching view types. A missing id leaves a field null, which fails only when bound.
   */
  public static final class MassnahmeViewHolder extends RecyclerView.ViewHolder {
    private final TextView description;
    private final TextView fridayLabel;
    private final TextView intervallEnddatumInfo;
    private final TextView leistungsName;
    private final TextView mondayLabel;
    private final ConstraintLayout root;
    private final TextView saturdayLabel;
    private final ImageView sectionEditIcon;
    private final TextView sundayLabel;
    private final TextView täglichLabel;
    private final TextView thursdayLabel;
    private final View ungelesenBadge;
    private final TextView tuesdayLabel;
    private final TextView wednesdayLabel;

    public MassnahmeViewHolder(View view) {
      super(view);
      this.root = (ConstraintLayout) view.findViewById(ViewIds.root);
      this.täglichLabel = (TextView) view.findViewById(ViewIds.taeglichLabel);
      this.mondayLabel = (TextView) view.findViewById(ViewIds.mondayLabel);
      this.tuesdayLabel = (TextView) view.findViewById(ViewIds.tuesdayLabel);
      this.wednesdayLabel = (TextView) view.findViewById(ViewIds.wednesdayLabel);
      this.thursdayLabel = (TextView) view.findViewById(ViewIds.thursdayLabel);
      this.fridayLabel = (TextView) view.findViewById(ViewIds.fridayLabel);
      this.saturdayLabel = (TextView) view.findViewById(ViewIds.saturdayLabel);
      this.sundayLabel = (TextView) view.findViewById(ViewIds.sundayLabel);
      this.leistungsName = (TextView) view.findViewById(ViewIds.leistungsName);
      this.intervallEnddatumInfo = (TextView) view.findViewById(ViewIds.intervallEnddatumInfo);
      this.description = (TextView) view.findViewById(ViewIds.description);
      this.sectionEditIcon = (ImageView) view.findViewById(ViewIds.sectionEditIcon);
      ungelesenBadge = view.findViewById(ViewIds.ungelesenBadge);
    }

    public final ConstraintLayout getRoot() {
      return root;
    }

    public final TextView getTäglichLabel() {
      return täglichLabel;
    }

    public final TextView getMondayLabel() {
      return mondayLabel;
    }

    public final TextView getTuesdayLabel() {
      return tuesdayLabel;
    }

    public final TextView getWednesdayLabel() {
      return wednesdayLabel;
    }

    public final TextView getThursdayLabel() {
      return thursdayLabel;
    }

    public final TextView getFridayLabel() {
      return fridayLabel;
    }

    public final TextView getSaturdayLabel() {
      return saturdayLabel;
    }

    public final TextView getSundayLabel() {
      return sundayLabel;
    }

    public final TextView getLeistungsName() {
      return leistungsName;
    }

    public final TextView getIntervallEnddatumInfo() {
      return intervallEnddatumInfo;
    }

    public final TextView getDescription() {
      return description;
    }

    public final ImageView getSectionEditIcon() {
      return sectionEditIcon;
    }

    public final View getUngelesenBadge() {
      return ungelesenBadge;
    }
  }

  /**
   * Static reader of the current list, used by the dialog result listener to copy the items before
   * removing one.
   */
  public static final Massnahme itemAt(MassnahmeListAdapter adapter, int position) {
    return adapter.getItem(position);
  }

  /**
   * Returns null for a null date, which lets the caller hide the info view. Otherwise it appends a
   * fixed time suffix to the date string, parses the result to a timestamp, formats it relative to
   * today and puts it into the "bis" resource string.
   */
  private final String formatEndDate(String enddatum) {
    if (enddatum == null) {
      return null;
    }
    String bis = Intrinsics.stringPlus(enddatum, "T00:00:00+00:00L");
    String daysFromToday = DateFormatter.formatDaysFromToday(context, 0, 0, DateHelper.parseTimestamp(bis), false);
    return context.getResources().getString(R.string.massnahmenplanung_bis_enddatum, daysFromToday);
  }

  /**
   * A null unit, or a one-day interval, gives the end-date text alone, which can be null. For
   * example, TAG and 3 with no end date gives the "every x days" string, while WOCHE and 2 with an
   * end date gives the week plural joined to the end-date text.
   */
  private final String formatIntervall(Massnahme.Intervalleinheit einheit, int intervall, String enddatum) {
    String string;
    if (einheit == null) {
      return formatEndDate(enddatum);
    }
    if (einheit == Massnahme.Intervalleinheit.TAG && intervall == 1) {
      return formatEndDate(enddatum);
    }
    switch (einheit) {
      case TAG:
        string = context.getResources().getString(R.string.massnahmenplanung_intervall_alle_x_tage, Integer.valueOf(intervall));
        break;
      case WOCHE:
        // getQuantityString picks the plural form from intervall and also passes it as the format
        // argument.
        string = context.getResources().getQuantityString(R.plurals.intervall_woche, intervall, Integer.valueOf(intervall));
        break;
      case MONAT:
        string = context.getResources().getQuantityString(R.plurals.intervall_monat, intervall, Integer.valueOf(intervall));
        break;
      default:
        // Only reached if the enum gains a constant that none of the cases handle.
        throw new NoWhenBranchMatchedException();
    }
    // Both parts are joined through the comma resource string only when an end date exists.
    return enddatum != null ? context.getResources().getString(R.string.allgemein_parameter_komma_parameter, string, formatEndDate(enddatum)) : string;
  }

  /**
   * Walks the Leistungskataloge in order, and the first catalog that contains the id wins. The
   * label is the catalog's short name, a comma and the entry's short name. It returns null when
   * the core is not ready, no catalogs are loaded or nothing matches.
   */
  private final String findKatalogLabel(String eintragId) {
    SessionService core = NorlaniaApp.getCoreIfReady();
    Kataloge kataloge = core == null ? null : core.getCatalogs();
    if (kataloge != null) {
      KatalogAntwort leistungskataloge = kataloge.leistungskataloge();
      if (leistungskataloge != null) {
        Iterable<Katalog> iterable = leistungskataloge.katalogs;
        for (Katalog katalog : iterable) {
          if (katalog.enthält(eintragId)) {
            return katalog.kurzbezeichner + ", " + katalog.eintrag(eintragId).kurzbezeichner;
          }
        }
      }
    }
    return null;
  }

  @Override
  public void onBindViewHolder(final MassnahmeViewHolder holder, final int position) {
    boolean taeglich;
    final Massnahme massnahme = getItem(position);
    // Captured at bind time and compared later in the dialog result to detect a change of
    // Kategorie.
    final BackendId kategoriId = massnahme.getKategorieId();
    // Daily: every weekday selected, or an interval of one day
    if (massnahme.getWochentage().length == 7) {
      taeglich = true;
    } else {
      // A one-day interval is also daily, matching the case where formatIntervall shows only the
      // end date.
      taeglich = massnahme.getIntervallEinheit() == Massnahme.Intervalleinheit.TAG && massnahme.getIntervall() == 1;
    }
    TextView taeglichLabel = holder.getTäglichLabel();
    ViewUtilsKt.setVisible(taeglichLabel, taeglich);
    TextView mondayLabel = holder.getMondayLabel();
    // Weekday numbers run 1 for Sunday, 2 for Monday up to 7 for Saturday. On daily rows all of
    // these labels are hidden.
    ViewUtilsKt.setVisible(mondayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 2));
    TextView tuesdayLabel = holder.getTuesdayLabel();
    ViewUtilsKt.setVisible(tuesdayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 3));
    TextView wednesdayLabel = holder.getWednesdayLabel();
    ViewUtilsKt.setVisible(wednesdayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 4));
    TextView thursdayLabel = holder.getThursdayLabel();
    ViewUtilsKt.setVisible(thursdayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 5));
    TextView fridayLabel = holder.getFridayLabel();
    ViewUtilsKt.setVisible(fridayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 6));
    TextView saturdayLabel = holder.getSaturdayLabel();
    ViewUtilsKt.setVisible(saturdayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 7));
    TextView sundayLabel = holder.getSundayLabel();
    ViewUtilsKt.setVisible(sundayLabel, !taeglich && ArraysKt.contains(massnahme.getWochentage(), 1));
    // The name comes from the item first, then from the catalog lookup, and otherwise is empty. A
    // null lookup result also leaves the TextView with empty text.
    if (massnahme.getLeistungName() != null) {
      holder.getLeistungsName().setText(massnahme.getLeistungName());
    } else {
      BackendId leistungId = massnahme.getLeistungId();
      if (leistungId != null) {
        holder.getLeistungsName().setText(findKatalogLabel(leistungId.get()));
      } else {
        holder.getLeistungsName().setText("");
      }
    }
    TextView leistungsName = holder.getLeistungsName();
    CharSequence leistungsNameText = holder.getLeistungsName().getText();
    // Hides the name view whenever none of the fallbacks produced text.
    ViewUtilsKt.setVisible(leistungsName, leistungsNameText.length() > 0);
    String formatIntervall = formatIntervall(massnahme.getIntervallEinheit(), massnahme.getIntervall(), massnahme.getEnde());
    holder.getIntervallEnddatumInfo().setText(formatIntervall);
    TextView intervallEnddatumInfo = holder.getIntervallEnddatumInfo();
    // Hidden when there is neither an end date nor an interval other than one day.
    ViewUtilsKt.setVisible(intervallEnddatumInfo, formatIntervall != null);
    holder.getDescription().setText(massnahme.getBeschreibung());
    ImageView sectionEditIcon = holder.getSectionEditIcon();
    ViewUtilsKt.setVisible(sectionEditIcon, sectionEditEnabled);
    View ungelesenBadge = holder.getUngelesenBadge();
    ViewUtilsKt.setVisible(ungelesenBadge, !massnahme.istGelesen());
    // The click listener is set or cleared on every bind, because recycled holders would otherwise
    // keep a listener from an earlier item.
    if (sectionEditEnabled) {
      final MassnahmeListAdapter adapter = this;
      // position is the bound adapter position and is later used to refresh or remove this row.
      holder.getRoot().setOnClickListener(view -> showEditDialog(adapter, massnahme, kategoriId, position, view));
    } else {
      holder.getRoot().setOnClickListener(null);
    }
    ItemSelection itemSelection = selection;
    // Each time the selected item is bound, its callback runs during the bind pass.
    if (itemSelection != null && Intrinsics.areEqual(itemSelection == null ? null : itemSelection.getMassnahme(), massnahme)) {
      ItemSelection itemSelection2 = selection;
      Function0<Unit> callback = itemSelection2 != null ? itemSelection2.getCallback() : null;
      if (callback != null) {
        callback.invoke();
      }
    }
  }

  /**
   * Looks up the color of the item's Kategorie and the Massnahmenplanung that holds the item. Only
   * when both are found does it build the description step and the time step and show them. A
   * color string that Color.parseColor cannot read throws.
   */
  private static final void showEditDialog(final MassnahmeListAdapter adapter, final Massnahme massnahme, final BackendId kategorieId, final int position, View it) {
    Massnahmenplanung massnahmenplanung;
    SessionService core = NorlaniaApp.getCoreIfReady();
    String titel = adapter.context.getString(R.string.massnahme_bearbeiten);
    Kataloge kataloge = core == null ? null : core.getCatalogs();
    Katalogeintrag katalogeintrag = null;
    Katalogeintrag[] kategorien = kataloge == null ? null : kataloge.massnahmenKategorien();
    if (kategorien != null) {
      int length = kategorien.length;
      int i = 0;
      while (true) {
        if (i >= length) {
          break;
        }
        Katalogeintrag eintrag = kategorien[i];
        String eintragId = eintrag.id;
        BackendId massnahmeKategorieId = massnahme.getKategorieId();
        // The first category entry whose id equals the item's Kategorie id is used. A null
        // Kategorie id matches only an entry whose id is null.
        if (Intrinsics.areEqual(eintragId, massnahmeKategorieId == null ? null : massnahmeKategorieId.get())) {
          katalogeintrag = eintrag;
          break;
        }
        i++;
      }
    }
    Integer farbe = katalogeintrag == null ? null : Integer.valueOf(Color.parseColor(katalogeintrag.farbe));
    CupboardDao messageFactory;
    if (core != null && (messageFactory = core.getMessageFactory()) != null) {
      massnahmenplanung = messageFactory.findMassnahmenplanungByMassnahme(massnahme);
    } else {
      massnahmenplanung = null;
    }
    // Without a color or a planning entry the tap does nothing: no dialog opens and the read flag
    // is left unchanged.
    if (!(farbe == null || massnahmenplanung == null)) {
      List<WizardStepFragment> steps = CollectionsKt.listOf(new WizardStepFragment[] {
          SingleTextFragment.factory.createWithDescription(massnahme.getBeschreibung() == null ? "" : massnahme.getBeschreibung(), titel, farbe),
          MassnahmeZeitpunktFragment.factory.newInstanceForEdit(massnahme, titel, farbe, massnahmenplanung)});
      Object context = adapter.context;
      // The dialog can only be shown by a BildseiteActivity. Any other context skips the dialog
      // but still goes on to the read-flag call below.
      if (!(context instanceof BildseiteActivity)) {
        context = null;
      }
      BildseiteActivity bildseiteActivity = (BildseiteActivity) context;
      if (bildseiteActivity != null) {
        bildseiteActivity.showTabsDialog(steps, "MaßnahmeBearbeitenDialog", true, false, true, new MultiStepDialogFragment.ResultListener() {
          @Override
          public void onResult(boolean cancelled, Bundle data) {
            Massnahme kop;
            if (cancelled) {
              adapter.notifyItemChanged(position);
              return;
            }
            if (data == null) {
              kop = null;
            } else {
              kop = (Massnahme) data.getParcelable("KEY_RESULT_MASSNAHME");
            }
            final Massnahme kop2 = kop;
            if (kop2 == null) {
              return;
            }
            // Compares against the Kategorie captured when the row was bound, not the current one.
            if (!Intrinsics.areEqual(kategorieId, kop2.getKategorieId())) {
              // Kategorie changed: remove the item from this list and hand the result to the listener
              Iterable<Integer> indices = RangesKt.until(0, adapter.getItemCount());
              Collection<Massnahme> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
              Iterator<Integer> iterator = indices.iterator();
              while (iterator.hasNext()) {
                items.add(MassnahmeListAdapter.itemAt(adapter, ((IntIterator) iterator).nextInt()));
              }
              List<Massnahme> remaining = CollectionsKt.toMutableList(items);
              remaining.remove(position);
              adapter.submitList(remaining);
              // The listener runs after submitList, so the caller receives the item after it has
              // left this list.
              Function1<Massnahme, Unit> listener = adapter.getListener();
              if (listener != null) {
                listener.invoke(kop2);
              }
            } else {
              // Same Kategorie: the row is rebound in place.
              adapter.notifyItemChanged(position);
            }
          }
        });
      }
      // Runs right after the dialog is shown, not after its result. core is non-null here because
      // massnahmenplanung could only be found through it.
      BackendId manid = massnahme.getManid();
      if (manid != null) {
        CupboardDao dao = core.getMessageFactory();
        String mid = core.getEmployee().getMid();
        dao.setMassnahmeGelesen(manid, new BackendId(mid), false);
      }
    }
  }

  @Override
  public MassnahmeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself. The parent only supplies
    // the layout parameters.
    View view = inflater.inflate(R.layout.list_item_massahme, parent, false);
    return new MassnahmeViewHolder(view);
  }
}
