package com.f1j.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.util.CharBuffer;

import org.junit.Test;

/**
 * Edge-form rectangles as the painters clip with them, and the image map scaled from layout units
 * to the device, as the chart canvas does before writing it, and the reading order of a text.
 */
public class GeometryTest
{
	@Test
	public void rectIntersectsAndClips()
	{
		Rect r = new Rect(0, 0, 10, 10);
		assertTrue(r.intersect(new Rect(5, -5, 20, 5)));
		assertEquals(5, r.getWidth());
		assertEquals(5, r.getHeight());
		assertTrue(r.contains(5, 0) && !r.contains(10, 0));
		assertFalse(r.intersect(new Rect(20, 20, 30, 30)));
		assertTrue(r.isEmpty());

		LRect l = new LRect(-5000000000L, 0, 5, 5);
		r.truncate(l);
		assertEquals(Integer.MIN_VALUE, r.left);
	}

	@Test
	public void imageMapScalesPositionsAndSizes()
	{
		ImageMapElement map = new ImageMapElement();
		map.setOffset(10, 20);
		ImageMapElement pie = map.addChild(new ImageMapElement.EElementType("pie"));
		pie.addCoordinates(100, 50, "center", true);
		pie.addCoordinates(40, 30, "radius", false);
		pie.setCoordinates(new Rectangle(0, 0, 10, 10));
		map.toDevice(0.5, 0.5);
		assertEquals(55, pie.getNamedCoordinates(0).m_x);
		assertEquals(35, pie.getNamedCoordinates(0).m_y);
		assertEquals(20, pie.getNamedCoordinates(1).m_x);
		assertEquals(15, pie.getNamedCoordinates(1).m_y);
		assertEquals(10, pie.getX(1));
		assertEquals(map, pie.getParent());
	}

	@Test
	public void arabicDigitsReadRightToLeftAfterLongerText()
	{
		TextLayoutInfo tli = TextLayoutInfo.getTextLayoutInfo(1033);
		int[] info = tli.getTextLayoutInfo(null, new CharBuffer("Hello"));
		info = tli.getTextLayoutInfo(info, new CharBuffer("\u0661\u0662"));
		assertEquals(TextLayoutInfo.eReadingOrderRTL, tli.resolveContextReadingOrder(info));
	}
}
