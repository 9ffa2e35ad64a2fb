/*
 * Hosts a detail view for one Dalretor inside the Bildseite frame by embedding a
 * DalretorDetailFragment in its own fragment container. Callers create it through
 * Companion.newInstance, which stores the Dalretor in a property delegate that onViewCreated later
 * reads back to build the child. onViewCreated also takes the host activity's tab strip holder as
 * the header, which getHeaderHeight requires. It then schedules a global-layout callback that
 * finds the child's ScrollView and turns on nested scrolling for it.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewGroupKt;

import app.resources.ViewIds;
import app.android.FragmentArgument;
import app.android.ViewUtilsKt;
import app.dalretor.detail.DalretorDetailFragment;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.AppTask;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.mediplan.models.dalretor.Dalretor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Iterator;

/**
 * Leaf-Fragment projiziert in den Rahmen der Bildseite.
 *
 */
public final class BildseiteDalretorDetailsFragment
	extends de.norlania.f3.fragments.BildseiteKundeBaseFragment
{

	/**
	 * Index 0 describes the property named dalretor. Both accessors pass it to the delegate, so
	 * the static block must fill this array before any instance reads or writes the value.
	 */
	static final KProperty<?>[] delegatedProperties;

	public static final de.norlania.f3.fragments.BildseiteDalretorDetailsFragment.Companion Companion = new de.norlania.f3.fragments.BildseiteDalretorDetailsFragment.Companion(null);

	/**
	 * Holds the Dalretor for this fragment; it is reached only through getDalretor and
	 * setDalretor, which pass delegatedProperties[0] as the property description.
	 */
	private final FragmentArgument dalretorDelegate = new FragmentArgument<>();

	private final Dalretor getDalretor()
	{
		return (Dalretor) this.dalretorDelegate.getValue(this, delegatedProperties[0]);
	}

	private final void setDalretor(Dalretor dalretor)
	{
		this.dalretorDelegate.setValue(this, delegatedProperties[0], dalretor);
	}

	/**
	 * Set only in onViewCreated and only when a BildseiteActivity host is found; until then
	 * getHeaderHeight throws an uninitialized-property exception naming header.
	 */
	private LinearLayout header;

	/**
	 * Returns true unconditionally, so this page asks the base class to hide the Bildseite space
	 * in every state.
	 */
	@Override
	protected boolean shouldHideBildSpace()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_bildseite_dalretor_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BildseiteActivity bildseiteActivity = this.getHostAs(de.norlania.f3.activities.BildseiteActivity.class);
		// Without a BildseiteActivity host the method stops here: no header, no embedded fragment
		// and no nested-scrolling callback are set up.
		if (bildseiteActivity == null)
		{
			return;
		}
		else
			{
				View tabstrip = bildseiteActivity.findViewById(de.norlania.f3.de.full.R.id.tab_strip_holder);
				this.header = (LinearLayout) tabstrip;
				View root = this.getView();
				// If the fragment has no view yet, root is null and a null scroll view is handed
				// on to wrapChildrenInLayout.
				ObservableScrollView scrollView = (ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.observableScrollView));
				wrapChildrenInLayout(scrollView, true);
				// Schaltet verschachteltes Scrollen fuer die ScrollView im eingebetteten Fragment ein.
				final class GlobalLayoutCallback extends Lambda
				implements Function0
				{
					public void enableNestedScrolling()
					{
						de.norlania.f3.fragments.BildseiteDalretorDetailsFragment fragment = BildseiteDalretorDetailsFragment.this;
						View fragmentRoot = fragment.getView();
						View fragmentContainer = fragmentRoot == null ? null : fragmentRoot.findViewById(ViewIds.fragmentContainer);
						// The search starts at the container of the embedded fragment; if the
						// child has not added its layout yet, null comes back and nested scrolling
						// stays unchanged.
						ScrollView nestedScrollView = findScrollViewStatic(fragment, (ViewGroup) fragmentContainer);
						if (nestedScrollView != null)
						{
							nestedScrollView.setNestedScrollingEnabled(true);
						}

					}

					@Override
					public Object invoke()
					{
						this.enableNestedScrolling();
						return Unit.INSTANCE;
					}

					GlobalLayoutCallback()
					{
						super(0);
					}
				}

				View containerRoot = this.getView();
				// The callback is registered before the transaction below because commit() is
				// asynchronous: the child's views exist only after a later layout pass, which is
				// when the ScrollView search can succeed.
				ViewUtilsKt.runOnGlobalLayout(containerRoot == null ? null : containerRoot.findViewById(ViewIds.fragmentContainer), new GlobalLayoutCallback());
				// Replaces whatever occupies the container with a fresh detail fragment for the
				// stored Dalretor, registered under a fixed tag; a null delegate value would be
				// passed straight to the factory.
				this.getChildFragmentManager().beginTransaction().replace(de.norlania.f3.de.full.R.id.fragmentContainer,
						DalretorDetailFragment.FACTORY.create(this.getDalretor(), false),
						"MedikationsFormularFragment").commit();

		}
	}

	@Override
	protected float getHeaderHeight()
	{
		View root = this.getView();
		ObservableScrollView scrollView = (ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.observableScrollView));
		LinearLayout headerLayout = this.header;
		if (headerLayout == null)
		{
			Intrinsics.throwUninitializedPropertyAccessException("header");
		}

		// The offset is measured between the outer scroll view and the activity's tab strip holder
		// captured in onViewCreated.
		return this.computeLayoutOffset(scrollView, headerLayout);
	}

	@Override
	public String getTabTitle(Context ctx)
	{
		return ctx.getString(de.norlania.f3.de.full.R.string.bildseite_kachel_mediplan_titel);
	}

	@Override
	public String getScreenName()
	{
		// Fixed screen name, which differs from the class name.
		return "BildseiteInhaltDalretorDetailsFragment";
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

		/**
		 * The Dalretor is stored through the delegate before the fragment is returned.
		 * onViewCreated reads it back to build the embedded fragment.
		 */
		public final de.norlania.f3.fragments.BildseiteDalretorDetailsFragment newInstance(Dalretor dalretor)
		{
			BildseiteDalretorDetailsFragment fragment = new de.norlania.f3.fragments.BildseiteDalretorDetailsFragment();
			de.norlania.f3.fragments.BildseiteDalretorDetailsFragment.applyDalretor(fragment, dalretor);
			return fragment;
		}
	}

	/**
	 * Static entry point that forwards to the private findScrollView; the nested-scrolling
	 * callback calls through it.
	 */
	public static final ScrollView findScrollViewStatic(de.norlania.f3.fragments.BildseiteDalretorDetailsFragment fragment, ViewGroup viewGroup)
	{
		return fragment.findScrollView(viewGroup);
	}

	/**
	 * Static entry point that newInstance uses to reach the private setter.
	 */
	public static final void applyDalretor(de.norlania.f3.fragments.BildseiteDalretorDetailsFragment receiver, Dalretor dalretor)
	{
		receiver.setDalretor(dalretor);
	}

	/**
	 * Builds the property reference used by getDalretor and setDalretor. The name
	 * "dalretor" and its getter signature are what the delegate is given.
	 */
	static
	{
		MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(de.norlania.f3.fragments.BildseiteDalretorDetailsFragment.class), "dalretor", "getDalretor()Lde/norlania/mediplan/models/dalretor/Dalretor;");
		delegatedProperties = new KProperty<?>[]{Reflection.mutableProperty1(property)};
	}

	public BildseiteDalretorDetailsFragment()
	{
		// Ties this page to the BILDSEITE app task.
		super(AppTask.BILDSEITE);
	}

	/**
	 * Sucht unter den Kindern nach der View mit der ID scrollView; steigt dabei in die erste
	 * gefundene ViewGroup ab.
	 */
	private final ScrollView findScrollView(ViewGroup viewGroup){
		Iterator<View> iterator = ViewGroupKt.getChildren(viewGroup).iterator();
		View child;

		// Children are scanned in order, and the first ViewGroup found ends the scan. Example: for
		// children TextView, LinearLayout A, FrameLayout B, only A is searched further, so a
		// scrollView inside B is never reached. A child with the scrollView id that is not a
		// ScrollView yields null at once.
		do{
			if (!iterator.hasNext()){
				return null;
			}
			child = iterator.next();
			if (child.getId() == de.norlania.f3.de.full.R.id.scrollView){
				return child instanceof ScrollView ? (ScrollView) child : null;
			}
		}
		while (!(child instanceof ViewGroup));

		// Recursion continues one level down inside that first ViewGroup, so the search follows a
		// single branch of the tree.
		return this.findScrollView((ViewGroup) child);
	}
}
