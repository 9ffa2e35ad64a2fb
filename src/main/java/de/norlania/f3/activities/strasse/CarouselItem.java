package de.norlania.f3.activities.strasse;

/**
 * Receives from the carousel scroller its placement and look: path position and x, vertical
 * position, translation, scale, alpha, selection, center offset, and an extra offset when
 * isOffsettable.
 */
public interface CarouselItem {

	public abstract void setYPos(int y);

	public abstract void setSelected(boolean b);

	public abstract void setPosition(int x, int position);

	public abstract void setTranslation(float translation);

	public abstract void setScale(float scale);

	public abstract void resetState();

	public abstract boolean isOffsettable();

	public abstract void setOffset(int offset, int position);

	public abstract boolean isCurrent();

	public abstract void setCenterOffset(int centerOffset);

	public abstract void setAlpha(float alpha);
	
	
}
