/*
 * Keeps one float coordinate per model item and shifts them all together on a drag or an
 * animation. Item views are bound and unbound through the host as they enter or leave the window
 * around the center. setup or setModel builds the coordinates, so other calls need one of them
 * first. Drags go through scrollBy, while fling, snapToNearest and scrollToIndex animate the shift
 * that brings a chosen index to the center, with provider animators running alongside. Each layout
 * derives x from the path, plus translation, scale and alpha, from the item's distance to the
 * center.
 */
package de.norlania.f3.activities.strasse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Lays items out along a path around a center coordinate and scrolls them. positions[i] holds item
 * i's coordinate on that path. centerPosition holds the center coordinate. Only
 * items between firstIndex and lastIndex are bound to views.
 */
public class CarouselScroller<V extends CarouselItem> {
    private final CarouselViewHost<V> adapter;
    /**
     * Inclusive range of indices whose views are bound; relayout moves both ends as items enter or
     * leave the visible window.
     */
    private int firstIndex;
    private int lastIndex;
    private CarouselModel<V> model;
    /**
     * One coordinate per model item, all shifted together by scrolling; lower indices lie at
     * higher coordinates.
     */
    private float[] positions;
    private int centerPosition;
    /**
     * Passed to each view before layout; setup sets it to center minus the path x at the center
     * plus selection_base.
     */
    private int centerOffset;
    private int maxOffset;
    private int itemSpacing;
    private int offsetAdjust;
    private Point[] points = new Point[0];
    /**
     * Set by the first scrollBy of a drag so provider animators start once, and cleared when a
     * snap, fling or index scroll starts.
     */
    private boolean animating = false;
    /**
     * Set in setup to globalScale times 220 / referenceDensity and multiplied into each item's
     * scale.
     */
    private float scale;
    private final long duration;
    private final float referenceDensity;

    /**
     * Last view created per index, handed back to the model as the old view for reuse.
     */
    private Hashtable<Integer, V> views;

    AnimatorSet animatorSet = new AnimatorSet();

    private final List<ProgressListener> scrollListeners = new ArrayList<>();
    private final List<AnimationFactory> animatorProviders = new ArrayList<>();

    public CarouselScroller(CarouselViewHost<V> adapter, CarouselModel<V> model, long duration, float referenceDensity) {
        this.adapter = adapter;
        this.model = model;
        this.duration = duration;
        this.referenceDensity = referenceDensity;
    }

    /**
     * The loop pairs host items with indices from firstIndex upward, so the host must return its
     * items in index order. Front items that become visible are bound with animation, trailing
     * ones without.
     */
    private void relayout(int centralIndex) {
        // add new elements at the beginning
        while (firstIndex > 0 && isVisible((int) positions[firstIndex - 1])) {
            firstIndex--;
            bindViewAnimated(firstIndex, firstIndex == centralIndex);
        }
        // lay out the visible views and detach those that went off screen
        int i = firstIndex;
        // Removal waits until the loop ends because the host's items are being iterated.
        Vector<V> detachMe = new Vector<>();
        for (V view : adapter.getItems()) {
            if (isVisible((int) positions[i])) {
                layoutView(view, (int) positions[i], i == centralIndex);
            } else { // off screen!
                detachMe.addElement(view);
                // correct first-last if necessary
                if (firstIndex == i) {
                    firstIndex = i + 1;
                } else if (lastIndex >= i) {
                    lastIndex = i - 1;
                }
            }
            i++;
        }
        for (V view : detachMe) adapter.removeItem(view);
        /*
         * Add some elements to the end, that are visible
         */
        while (i < positions.length && isVisible((int) positions[i])) {
            lastIndex++;
            bindViewSilently(lastIndex, lastIndex == centralIndex);
            i++;
        }
    }

    private void dispatchScroll(float scrollDelta) {
        for (ProgressListener listener : scrollListeners) {
            // Listeners receive 0 as the first argument and the coordinate shift as the second.
            listener.onProgress(0f, scrollDelta);
        }
    }

    /**
     * Piecewise linear over one item spacing on each side of the center: 15 up to the start,
     * falling to -5 at the center, then to -10 at the end and beyond. With center 500 and spacing
     * 100, x = 450 gives progress 0.5 and 15 - 10 = 5.
     */
    private float computeTranslation(int x) {
        int center = centerPosition;
        int start = center - (itemSpacing);
        int end = center + (itemSpacing);
        if (x > end) return -10f;
        if (x > start) {
            if (x < center) {
                float progress = (float) (x - start) / (center - start);
                return progress * (-20f) + 15f;
            } else {
                float progress = (float) (end - x) / (end - center);
                return progress * (5f) - 10f;
            }
        } else return 15f;
    }

    /**
     * Same shape as the translation: 0.55 up to the start, rising to 0.9 at the center, then
     * falling to 0.7 at the end and beyond. With center 500 and spacing 100, x = 450 gives 0.5 *
     * 0.35 + 0.55 = 0.725.
     */
    private float computeScale(int x) {
        final int start = centerPosition - (itemSpacing);
        final int center = centerPosition;
        final int end = centerPosition + (itemSpacing);
        if (x > end) return .7f;
        if (x > start) {
            if (x < center) {
                float progress = (float) (x - start) / (center - start);
                return progress * 0.34999996f + .55f;
            } else {
                float progress = (float) (end - x) / (end - center);
                return progress * 0.19999999f + .7f;
            }
        } else return .55f;
    }

    /**
     * Translation and x use the offset coordinate, while scale, alpha and setYPos use the
     * unshifted one. The bump therefore moves items along the path without changing their size or
     * fade.
     */
    private void layoutView(V view, int position, boolean isSelected) {
        int offset = computeOffset(position);
        final int finalPosition = position + offset;
        float translation = computeTranslation(finalPosition);
        float scale = computeScale(position) * this.scale;
        int x = computeItemX(finalPosition);
        float alpha = computeAlpha(position);

        view.setYPos(position);
        view.setPosition(x, finalPosition);
        view.setTranslation(translation);
        view.setScale(scale);
        view.setAlpha(alpha);
        view.setSelected(isSelected);

        if (view.isOffsettable()) view.setOffset(x + offsetAdjust, finalPosition);
    }

    private void offsetPositions(float offset) {
        for (int i = 0; i < positions.length; i++) {
            positions[i] += offset;
        }
    }

    private int computeItemX(int i) {
        return PathGeometry.xForY(i, points);
    }

    /**
     * A triangle bump that is maxOffset at the center and falls linearly to 0 one item spacing
     * away. With center 500, spacing 100, maxOffset 40 and position 525, p = 0.25 and the offset
     * is 30. A spacing of 0 returns 0 before the division.
     */
    private int computeOffset(int position) {
        if(itemSpacing == 0) return 0;
        if (position < centerPosition - itemSpacing || position > centerPosition + itemSpacing)
            return 0;
        float p = (float) Math.abs(position - centerPosition) / (float) itemSpacing;
        return (int) ((1f - p) * maxOffset);
    }

    /**
     * isCurrent only reaches the model's createItem; the selected flag used for layout comes from
     * the model's current index. Layout is wrapped in a runnable handed to the host with the view,
     * and it uses the coordinate captured here.
     */
    private void bindView(int index, boolean isCurrent, boolean animated) {
        V view = model.createItem(index, isCurrent, views.get(index));
        views.put(index, view);
        int targetPosition = (int) positions[index];
        boolean isSelected = index == model.getCurrentIndex();
        Runnable action = new Runnable() {
            @Override
            public void run() {
                view.setCenterOffset(centerOffset);
                layoutView(view, targetPosition, isSelected);
            }
        };
        if (animated) adapter.addItemAnimated(view, action);
        else adapter.addItem(view, action);
    }

    private void bindViewAnimated(int index, boolean isCurrent) {
        bindView(index, isCurrent, true);
    }

    private void bindViewSilently(int index, boolean isCurrent) {
        bindView(index, isCurrent, false);
    }

    /**
     * Animates from 0 to the distance that brings the index to the center and applies only each
     * frame's difference, so the shifts add up to exactly that distance. With center 500 and
     * positions[index] 300 the offset is 200; frame values 80, 150, 200 apply 80, 70, 50.
     */
    private ArrayList<Animator> createScrollAnimators(int index, Interpolator interp) {
        if (positions.length < 1) return new ArrayList<Animator>();
        final float offset = centerPosition - positions[index];
        ArrayList<Animator> result = new ArrayList<>();
        final ValueAnimator scAnim = ValueAnimator.ofFloat(0, offset);
        scAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float last = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                final float delta = value - last;
                last = value;
                offsetPositions(delta);
                dispatchScroll(delta);
                // Passing index marks the target as selected while it travels.
                relayout(index);
            }
        });
        scAnim.setInterpolator(interp);
        result.add(scAnim);
        return result;
    }

    private void startAnimation(int index, Interpolator interp, long extraTime) {
        // Clearing the flag makes the next scrollBy start the provider animators again.
        animating = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        ArrayList<Animator> animators = createScrollAnimators(index, interp);
        animators.addAll(createProviderAnimators(index));
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration + extraTime);
        animatorSet.start();
    }

    private float computeAlpha(int position) {
        // Falls by 0.7 per item spacing from 1 at the center, giving 0.3 one spacing away.
        return 1f - 0.7f * ((float) Math.abs(position - centerPosition) / itemSpacing);
    }

    /**
     * Rebuilds every coordinate from the model's current index and binds each visible item without
     * animation. firstIndex and lastIndex start at the current index and widen to the outermost
     * visible indices. A null model leaves no positions and no views.
     */
    private void reset() {
        if (model == null) {
            firstIndex = -1;
            views = null;
            positions = null;
        } else {
            views = new Hashtable<>();
            positions = new float[model.getCount()];
            firstIndex = model.getCurrentIndex();
            lastIndex = firstIndex;
        }
        adapter.removeAllItems();
        for (int i = 0; model != null && i < model.getCount(); i++) {
            int pos = computePosition(i);
            positions[i] = pos;
            boolean visible = isVisible(pos);
            if (firstIndex > i && visible) firstIndex = i;
            if (lastIndex < i && visible) lastIndex = i;
            if (visible) bindViewSilently(i, i == model.getCurrentIndex());
        }
    }

    private int computePosition(int viewIndex) {
        // The current index sits at the center and each higher index one spacing lower: with
        // current 2, center 500 and spacing 100, index 0 lies at 700 and index 3 at 400.
        return centerPosition + ((model.getCurrentIndex() - viewIndex) * itemSpacing);
    }

    // visible while less than three item spacings away from the center
    private boolean isVisible(int pos) {
        float p = (float) Math.abs(centerPosition - pos) / itemSpacing;
        return p < 3;
    }

    private void relayoutAll() {
        // -1 matches no index, so during drags no item is laid out as selected.
        relayout(-1);
    }

    public void scrollBy(float offset) {
        // The first call of a drag cancels any running animation and starts the providers'
        // index-free animators once; later calls only shift, relayout and notify.
        if (!animating) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            ArrayList<Animator> anims = createAnimators();
            animatorSet.playTogether(anims);
            animatorSet.start();
            animating = true;
        }
        offsetPositions(offset);
        relayoutAll();
        dispatchScroll(offset);
    }

    public void setup(Point[] points, int centerPosition, int maxOffset, int itemSpacing, int zOffset, int selection_base, int center, float globalScale) {
        this.points = points;
        this.centerPosition = centerPosition;
        this.maxOffset = maxOffset;
        this.itemSpacing = itemSpacing;
        this.offsetAdjust = zOffset;
        // The path x at the center plus selection_base is published as the base x, and
        // centerOffset holds the distance from it to center.
        int baseX = computeItemX(centerPosition);
        baseX += selection_base;
        CommandChannel.setBaseX(baseX);
        this.centerOffset = center - baseX;
        reset();
        scale = globalScale * (220f / referenceDensity);
    }

    public void setModel(CarouselModel<V> model) {
        this.model = model;
        reset();
    }

    public void addAnimatorProvider(AnimationFactory provider) {
        this.animatorProviders.add(provider);
    }

    public void addScrollListener(ProgressListener listener) {
        this.scrollListeners.add(listener);
    }

    /**
     * One item is skipped for every 7 units of density-scaled speed. For example, velocityY -2100
     * with density 100 gives 3 jumps toward lower indices. Each item travelled adds 250 ms.
     */
    public boolean fling(float velocityY) {
        if (positions.length == 0)
            return false;
        float velocity = Math.abs(velocityY / referenceDensity);
        int jmps = ((int) velocity) / 7;
        if (jmps == 0)
            return false;
        // The sign of velocityY picks the direction, and getTargetIndex limits the target.
        int newIndex = getTargetIndex(jmps * (velocityY > 0 ? 1 : -1));
        // The extra time grows with the distance from the nearest index to the target and adds to
        // the base duration.
        long endTime = Math.abs(getNearestIndex() - newIndex) * 250L;
        Interpolator interp = new DecelerateInterpolator(2);
        startAnimation(newIndex, interp, endTime);
        return true;
    }

    public void snapToNearest() {
        if (positions.length == 0)
            return;
        startAnimation(getNearestIndex(), new AccelerateDecelerateInterpolator(), 0);
    }

    /**
     * Requires a non-empty positions array; on ties the lower index wins because only strictly
     * smaller distances replace it.
     */
    public int getNearestIndex() {
        float nearestDistance = Math.abs(positions[0] - centerPosition);
        int nearestIndex = 0;
        for (int i = 1; i < positions.length; i++) {
            float d = Math.abs(positions[i] - centerPosition);
            if (d < nearestDistance) {
                nearestDistance = d;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * One animator per provider, in registration order, aimed at the given index; createAnimators
     * asks the providers for the index-free variant.
     */
    public ArrayList<Animator> createProviderAnimators(int index) {
        ArrayList<Animator> anims = new ArrayList<>();
        for (AnimationFactory fac : animatorProviders) {
            anims.add(fac.createAnimatorAt(index));
        }
        return anims;
    }

    public ArrayList<Animator> createAnimators() {
        ArrayList<Animator> anims = new ArrayList<>();
        for (AnimationFactory fac : animatorProviders) {
            anims.add(fac.createAnimator());
        }
        return anims;
    }

    /**
     * A move that would pass the model's current index stops on it: nearest 1, current 3 and delta
     * 4 give newIndex 5, so 3 is returned. Otherwise the target is clamped to the valid index
     * range.
     */
    public int getTargetIndex(int delta) {
        int nearest = getNearestIndex();
        int newIndex = nearest + delta;
        int index = model.getCurrentIndex();
        if (nearest < index && index < newIndex || nearest > index && index > newIndex)
            return index;
        if (newIndex < 0)
            return 0;
        else if (newIndex >= positions.length)
            return positions.length - 1;
        else
            return newIndex;
    }

    public CarouselViewHost<V> getAdapter() {
        return adapter;
    }

    /**
     * True from the first scrollBy of a drag until the next animated scroll starts.
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * index must lie within the model's range because it indexes positions.
     */
    public void scrollToIndex(int index) {
        startAnimation(index, new AccelerateDecelerateInterpolator(), 0);
    }
}
