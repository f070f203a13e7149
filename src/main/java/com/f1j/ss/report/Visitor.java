package com.f1j.ss.report;

/**
 * Visits the levels of a grouping, one after another, while onVisit returns true.
 */
interface Visitor
{
	/**
	 * Returning false stops the visit before the next level.
	 */
	boolean onVisit(LevelNode node);
}
