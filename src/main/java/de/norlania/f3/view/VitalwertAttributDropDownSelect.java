package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.lib.view.AbstractDropDownSelect;

/**
 * A drop-down select for {@link VitalwertAttribut} values.
 * <br><br>
 * See {@link AbstractDropDownSelect} for usage.
 */
public final class VitalwertAttributDropDownSelect extends
		AbstractDropDownSelect<VitalwertAttribut>
{

	//CONSTRUCTOR

	/**
	 * A drop-down select for {@link VitalwertAttribut} values.
	 * @param context context to create the view in
	 * @param attrs   attributes to use within the view
	 */
	public VitalwertAttributDropDownSelect(final Context context,
	                                       final AttributeSet attrs)
	{
		// Passes defStyleAttr 0, so no theme attribute supplies defaults; LayoutInflater calls
		// this two-argument constructor when inflating from XML.
		this(context, attrs, 0);
	}

	/**
	 * A drop-down select for {@link VitalwertAttribut} values.
	 * @param context      context to create the view in
	 * @param attrs        attributes to use within the view
	 * @param defStyleAttr attributes from theme that may be used
	 */
	public VitalwertAttributDropDownSelect(final Context context, final AttributeSet attrs,
	                                       final int defStyleAttr)
	{
		// All drop-down behaviour comes from AbstractDropDownSelect.
		super(context, attrs, defStyleAttr);
	}
}
