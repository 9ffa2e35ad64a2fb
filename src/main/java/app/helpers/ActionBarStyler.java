/*
 * Formats the support action bar's title and subtitle with one TextAppearanceSpan that covers the
 * whole text. setTitle, setSubtitle and setTitles add that span from a style resource.
 * setTitleColor, setSubtitleColor and the animation recolor by copying the text and adding a new
 * span built from the first span found at offset 0, so recoloring does nothing when no such span
 * exists. animateColors pulses the bar background and, when title TextViews are found, the text
 * color; cancelling the text animator restores the default colors.
 */
package app.helpers;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import androidx.core.util.Pair;

import de.norlania.f3.de.full.R;

public final class ActionBarStyler {
	/**
	 * Keeps the family, style and size of the given span and uses newColor for both the text color
	 * and the link color, so links inside the text change color too.
	 */
	private static TextAppearanceSpan recolorSpan(final TextAppearanceSpan span, final int newColor) {
		final int size = span.getTextSize();
		final int style = span.getTextStyle();
		final String family = span.getFamily();
		final ColorStateList color = ColorStateList.valueOf(newColor);
		return new TextAppearanceSpan(family, style, size, color, color);
	}

	/**
	 * Returns a recolored copy of source, or null when source has no TextAppearanceSpan at offset
	 * 0. Callers read null as "leave the text unchanged". The source itself is not modified,
	 * because the new span goes onto the copy.
	 */
	private static SpannableString colorSpannable(final int newColor, final SpannableString source) {
		final TextAppearanceSpan span = findFirstSpan(source);
		if (span != null) {
			final TextAppearanceSpan newSpan = recolorSpan(span, newColor);
			final SpannableString result = new SpannableString(source);
			result.setSpan(newSpan, 0, source.length(), 0);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Takes the first two direct TextView children, in child order, as title and subtitle. It
	 * skips the news badge so that a badge placed before them isn't taken for a title. Either
	 * element is null when fewer TextViews exist, and nested views are not searched.
	 */
	private static Pair<TextView, TextView> findTitleViews(final ViewGroup background) {
		TextView titleView = null;
		TextView subTitleView = null;

		for (int i = 0; i < background.getChildCount(); i++) {
			View child = background.getChildAt(i);
			if (child instanceof TextView && child.getId() != R.id.actionbar_news_badge) {
				if (titleView == null) {
					titleView = (TextView) child;
				} else {
					subTitleView = (TextView) child;
					break;
				}
			}
		}
		return new Pair<>(titleView, subTitleView);
	}

	private static TextAppearanceSpan findFirstSpan(final SpannableString source) {
		// A query range of 0 to 0 still returns spans that start at offset 0, which includes the
		// whole-text span that setTitle, setSubtitle and setTitles add.
		final TextAppearanceSpan[] spans = source.getSpans(0, 0, TextAppearanceSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}

	/**
	 * Animates the background and the title colors of the action bar.
	 *
	 * @param background views to search for title
	 * @return animator pair (null if no title found)
	 */
	public static Pair<ValueAnimator, ValueAnimator> animateColors(final ViewGroup background,
			final ActionBar supportActionBar,
			final int fromBgColor, final int toBgColor,
			final int fromTextColor, final int toTextColor,
			final int animationDurationInMs) {
		final CharSequence title = supportActionBar.getTitle();
		final CharSequence subTitle = supportActionBar.getSubtitle();

		// Only SpannableString titles can be recolored; plain text makes the method return null
		// without starting anything.
		final SpannableString titleSpannable = title instanceof SpannableString
				? (SpannableString) title : null;
		final SpannableString subTitleSpannable = subTitle instanceof SpannableString
				? (SpannableString) subTitle : null;

		if (titleSpannable != null) {
			final Pair<TextView, TextView> views = findTitleViews(background);
			final TextView titleView = views.first;
			final TextView subTitleView = views.second;

			// With REVERSE and INFINITE the color runs from fromBgColor to toBgColor and back
			// without end, so for a duration of 500 ms one full round trip takes 1000 ms. The
			// caller must cancel the returned animator to stop it.
			final ValueAnimator bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromBgColor, toBgColor);
			bgAnimator.setDuration(animationDurationInMs);
			bgAnimator.setRepeatMode(ValueAnimator.REVERSE);
			bgAnimator.setRepeatCount(ValueAnimator.INFINITE);
			bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animation) {
					background.setBackgroundColor((Integer) animation.getAnimatedValue());
				}
			});
			bgAnimator.start();

			// Without a title TextView no text animator is made and the returned pair holds null
			// as its second element.
			if (titleView != null) {
				// Make sure the TextViews don't hide the animation
				titleView.setBackground(null);
				if (subTitleView != null) {
					subTitleView.setBackground(null);
				}

				final ValueAnimator fgAnimator = ValueAnimator.ofObject(
						new ArgbEvaluator(), fromTextColor, toTextColor);
				fgAnimator.setDuration(animationDurationInMs);
				fgAnimator.setRepeatMode(ValueAnimator.REVERSE);
				fgAnimator.setRepeatCount(ValueAnimator.INFINITE);
				fgAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(final Animator animation) {

					}

					@Override
					public void onAnimationEnd(final Animator animation) {

					}

					// This is the only reset path: the animation never ends by itself, and
					// cancelling only bgAnimator leaves the last blended background in place.
					@Override
					public void onAnimationCancel(final Animator animation) {
						resetColors(background, supportActionBar);
					}

					@Override
					public void onAnimationRepeat(final Animator animation) {

					}
				});

				fgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {
						final int newColor = (Integer) animation.getAnimatedValue();

						// Each frame recolors the spannables captured before the animation
						// started, not the text set by the previous frame, so spans don't pile up
						// over frames.
						final SpannableString spannedTitle = colorSpannable(newColor, titleSpannable);
						if (spannedTitle != null) {
							supportActionBar.setTitle(spannedTitle);
						}
						if (subTitleSpannable != null) {
							final SpannableString spannedSubTitle = colorSpannable(newColor, subTitleSpannable);
							if (spannedSubTitle != null) {
								supportActionBar.setSubtitle(spannedSubTitle);
							}
						}
					}
				});
				fgAnimator.start();
				return new Pair<>(bgAnimator, fgAnimator);
			}
			return new Pair<>(bgAnimator, null);
		}
		// null means no animator was started.
		return null;
	}

	/**
	 * Sets the white_1 background and the default text colors. The text colors change only if the
	 * current title and subtitle still carry a TextAppearanceSpan at offset 0.
	 */
	private static void resetColors(final ViewGroup background, final ActionBar supportActionBar) {
		final Context context = background.getContext();
		final int bgColor = ContextCompat.getColor(context, R.color.white_1);
		background.setBackgroundColor(bgColor);
		setTitleColor(supportActionBar, R.color.actionbar_title);
		setSubtitleColor(supportActionBar, R.color.actionbar_subtitle);
	}

	public static void setSubtitle(final ActionBar supportActionBar,
			final CharSequence subtitle) {
		if (subtitle != null) {
			final SpannableString spannableString = new SpannableString(subtitle);
			spannableString.setSpan(
					new TextAppearanceSpan(supportActionBar.getThemedContext(), R.style.ActionBarSubTitleText),
					0, subtitle.length(),
					0);
			supportActionBar.setSubtitle(spannableString);

		} else {
			supportActionBar.setSubtitle(null);
		}
	}

	public static void setSubtitleColor(final ActionBar supportActionBar,
			final int colorId) {
		// Non-SpannableString text, or text without a span at offset 0, is left unchanged.
		final CharSequence title = supportActionBar.getSubtitle();
		if (title instanceof SpannableString) {
			final SpannableString spannableString = (SpannableString) title;
			final Context context = supportActionBar.getThemedContext();
			final int color = ContextCompat.getColor(context, colorId);
			final SpannableString updatedValue = colorSpannable(color, spannableString);
			if (updatedValue != null) {
				supportActionBar.setSubtitle(updatedValue);
			}
		}
	}

	public static void setTitle(final ActionBar supportActionBar,
			final CharSequence title) {
		if (title != null) {
			final SpannableString spannableString = new SpannableString(title);
			spannableString.setSpan(new TextAppearanceSpan(supportActionBar.getThemedContext(),
					R.style.ActionBarTitleText),
					0, title.length(),
					0);
			supportActionBar.setTitle(spannableString);
		} else {
			supportActionBar.setTitle(null);
		}
	}

	public static void setTitleColor(final ActionBar supportActionBar,
			final int colorId) {
		final CharSequence title = supportActionBar.getTitle();
		if (title instanceof SpannableString) {
			final SpannableString spannableString = (SpannableString) title;
			final Context context = supportActionBar.getThemedContext();
			final int color = ContextCompat.getColor(context, colorId);
			final SpannableString updatedValue = colorSpannable(color, spannableString);
			if (updatedValue != null) {
				supportActionBar.setTitle(updatedValue);
			}
		}
	}

	/**
	 * When subtitleNotTitle is set, the title gets the subtext style and the subtitle the
	 * main-text style. Unlike setTitle and setSubtitle, a null argument sets an empty string
	 * rather than null.
	 */
	public static void setTitles(final ActionBar supportActionBar,
			final CharSequence title, final CharSequence subtitle, final boolean subtitleNotTitle) {

		if (title != null) {
			final SpannableString spannableString = new SpannableString(title);
			spannableString.setSpan(
					new TextAppearanceSpan(supportActionBar.getThemedContext(), subtitleNotTitle
							? R.style.ActionBarTitleAsSubText
							: R.style.ActionBarTitleText),
					0, title.length(),
					0);
			supportActionBar.setTitle(spannableString);
		} else {
			supportActionBar.setTitle("");
		}

		if (subtitle != null) {
			final SpannableString spannableString = new SpannableString(subtitle);
			spannableString.setSpan(
					new TextAppearanceSpan(supportActionBar.getThemedContext(), subtitleNotTitle
							? R.style.ActionBarSubTitleAsMainText
							: R.style.ActionBarSubTitleText),
					0, subtitle.length(),
					0);
			supportActionBar.setSubtitle(spannableString);
		} else {
			supportActionBar.setSubtitle("");
		}
	}

	/**
	 * Changes only direct children that are AppCompatImageButton; all other views keep their
	 * alpha.
	 */
	public static void setChildrenAlpha(final ViewGroup toolbar, final float alpha) {
		for (int i = 0; i < toolbar.getChildCount(); ++i) {
			final View child = toolbar.getChildAt(i);
			if (child instanceof androidx.appcompat.widget.AppCompatImageButton)
				child.setAlpha(alpha);
		}
	}
}
