package com.f1j.chart.threed.paint;

/**
 * A part of a 3-D chart drawn in the order of its distance from the eye: the plot draws the
 * farthest parts first. A part may be drawn in two passes (primary, then secondary) so that the
 * secondary parts of all elements lie on top of the primary ones.
 */
public interface DrawOrderElement
{
	/**
	 * @return the distance of the part from the eye
	 */
	public float getViewDistance();

	/**
	 * In Solid this does nothing when no 2-D device is set, as in a selection pass.
	 */
	public void drawPrimary(DC dc);

	/**
	 * Solid leaves this empty.
	 */
	public void drawSecondary(DC dc);

	/**
	 * @return whether the device point lies on the part
	 */
	public boolean contains(int x, int y);
}
