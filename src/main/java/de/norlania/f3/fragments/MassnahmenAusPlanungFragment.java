/*
 * Base for a wizard step that lists MassnahmeZiel entries supplied by a subclass and lets the user
 * pick some of them. The current selection lives in massnahmenZiele. The adapter's change callback
 * updates it, and the confirm button is enabled only while the selection is non-empty. On confirm,
 * the subclass's result bundle is extended with the selected list and passed to applyDialogArgs.
 * Subclasses supply the title resource, the editability, the item list and the base bundle, and
 * they may hold a Bewilligung through the delegated property.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.norlania.chatlist.adapter.MassnahmeZielAdapter;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.lib.view.ExtendedFloatingActionButton;

import app.helpers.ExtensionsKt;
import app.android.FragmentArgument;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

/**
 * Basis zur Auswahl von Massnahmen.
 *
 */
public abstract class MassnahmenAusPlanungFragment
	extends WizardStepFragment
{

	public static final de.norlania.f3.fragments.MassnahmenAusPlanungFragment.Companion Companion = new de.norlania.f3.fragments.MassnahmenAusPlanungFragment.Companion(null);
	/**
	 * Backing delegate for getBewilligung and setBewilligung, which always pass
	 * bewilligungDelegate[0].
	 */
	private final FragmentArgument bewilligungProperty = new FragmentArgument<>();
	/**
	 * Filled by the static block below, before any instance can use the accessors.
	 */
	static final KProperty<?>[] bewilligungDelegate;

	protected final Bewilligung getBewilligung()
	{
		return (Bewilligung) this.bewilligungProperty.getValue(this, bewilligungDelegate[0]);
	}

	protected final void setBewilligung(Bewilligung bewilligung)
	{
		this.bewilligungProperty.setValue(this, bewilligungDelegate[0], bewilligung);
	}

	/**
	 * Passed to the adapter when the view is built and controls whether its entries can be
	 * changed.
	 */
	protected abstract boolean isEditable();

	public abstract List<MassnahmeZiel> getMassnahmen();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_massnahmen_aus_planung, container, false);
	}

	/**
	 * Subclasses return the bundle the confirm click extends; the selected targets are added to it
	 * under a fixed key.
	 */
	public abstract Bundle createResultBundle();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Context ctx = view.getContext();
		boolean editAllowed = this.isEditable();
		final MassnahmeZielAdapter adapter = new MassnahmeZielAdapter(ctx, editAllowed);
		adapter.setItems(this.getMassnahmen());
		// Selections made earlier survive view recreation because massnahmenZiele lives on the
		// fragment instance, not on the adapter.
		adapter.selectTargets(this.massnahmenZiele);
		// Uebernimmt die Auswahl und schaltet den Button nur bei mindestens einem gewaehlten Ziel frei.
		final class SelectionCallback extends Lambda
		implements Function0
		{
			/**
			 * Example: selecting two targets stores both and enables the button; clearing both
			 * stores an empty list and disables it again.
			 */
			public void onSelectionChanged()
			{
				setMassnahmenZiele(MassnahmenAusPlanungFragment.this, adapter.getSelectedTargets());
				View root = MassnahmenAusPlanungFragment.this.getView();
				ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) (root == null ? null : root.findViewById(ViewIds.confirmButton));
				button.setEnabled(!adapter.getSelectedTargets().isEmpty());
			}

			@Override
			public Object invoke()
			{
				this.onSelectionChanged();
				return Unit.INSTANCE;
			}

			SelectionCallback()
			{
				super(0);
			}
		}

		// The callback is installed before the adapter is attached to the RecyclerView, so every
		// later change reaches it.
		adapter.setOnChange(new SelectionCallback());
		View listRoot = this.getView();
		((RecyclerView) (listRoot == null ? null : listRoot.findViewById(ViewIds.recyclerView))).setAdapter(adapter);
		View buttonRoot = this.getView();
		((ExtendedFloatingActionButton) (buttonRoot == null ? null : buttonRoot.findViewById(ViewIds.confirmButton))).setEnabled(!this.massnahmenZiele.isEmpty());
		View clickRoot = this.getView();
		View confirmButton = clickRoot != null ? clickRoot.findViewById(ViewIds.confirmButton) : null;
		MassnahmenAusPlanungFragment fragment = this;
		((ExtendedFloatingActionButton) confirmButton).setOnClickListener(it -> onConfirmClick(fragment, it));
	}

	private static final void onConfirmClick(MassnahmenAusPlanungFragment fragment, View button)
	{
		Bundle result = fragment.createResultBundle();
		// The selection is added after the subclass fills the bundle, so this key replaces any
		// value a subclass put under the same name.
		ExtensionsKt.putParcelableList(result, "KEY_AUSGEWÄHLTE_MASSNAHMEN_ZIELE", fragment.massnahmenZiele);
		fragment.applyDialogArgs(result);
	}

	@Override
	public void resetState()
	{
		// Empties the selection; the next view creation then starts with no preselected targets
		// and a disabled button.
		this.massnahmenZiele = CollectionsKt.emptyList();
	}

	/**
	 * Starts as an empty list in the constructor and is replaced whenever the selection changes or
	 * the state is reset.
	 */
	private List<MassnahmeZiel> massnahmenZiele;

	public static final void setMassnahmenZiele(de.norlania.f3.fragments.MassnahmenAusPlanungFragment fragment, List massnahmenZiele)
	{
		fragment.massnahmenZiele = massnahmenZiele;
	}

	protected MassnahmenAusPlanungFragment(int titleRes)
	{
		// The title resource id is boxed before it goes to the wizard step base.
		super(Integer.valueOf(titleRes));
		this.massnahmenZiele = CollectionsKt.emptyList();
	}

	public static final class Companion
	{
		private Companion()
		{
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker)
		{
			this();
		}
	}

	static
	{
		MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MassnahmenAusPlanungFragment.class),
				"bewilligung", "getBewilligung()Lde/norlania/f3/models/cupboard/Bewilligung;");
		// Index 0 is the descriptor both Bewilligung accessors hand to the delegate.
		bewilligungDelegate = new KProperty<?>[]{Reflection.mutableProperty1(property)};
	}
}
