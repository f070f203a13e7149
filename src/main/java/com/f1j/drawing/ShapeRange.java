package com.f1j.drawing;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;

/**
 * The public API of a set of shapes of one drawing: each call acts on every shape of the range.
 * Each call takes the document lock.
 */
public interface ShapeRange
{
	public void bringForward() throws AccessDeniedException, F1Exception;

	public void bringToFront() throws AccessDeniedException, F1Exception;

	public boolean canChangeType();

	public boolean canFlip();

	public boolean canRegroup();

	public boolean canUngroup();

	public void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception;

	public void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException;

	public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException;

	public EAutoShape getAutoShapeType() throws F1Exception;

	public Format getFormat();

	/**
	 * These calls belong to a single shape, so a range can throw UnsupportedFeatureException for
	 * them.
	 */
	public int getID() throws UnsupportedFeatureException;

	public String getName() throws UnsupportedFeatureException, F1Exception;

	/**
	 * An index outside the shapes of the range throws InvalidIndexException.
	 */
	public Shape getShape(int index) throws InvalidIndexException;

	public ShapeAnchor getShapeAnchor();

	public int getShapeCount();

	public String getText() throws UnsupportedFeatureException, F1Exception;

	public EShape getType() throws F1Exception;

	public int getZOrderPosition() throws F1Exception;

	public boolean hasText() throws UnsupportedFeatureException, F1Exception;

	public boolean isAllowChanges();

	public boolean isAllowSelection();

	public boolean isAllowText() throws UnsupportedFeatureException, F1Exception;

	public boolean isHorizontalFlip();

	public boolean isVerticalFlip();

	public void sendBackward() throws AccessDeniedException, F1Exception;

	public void sendToBack() throws AccessDeniedException, F1Exception;

	public void setAutoShapeType(EAutoShape autoshapetype);

	public void setFormat(Format fmt);

	public void setName(String id) throws UnsupportedFeatureException, F1Exception;

	/**
	 * Unlike Shape.setRotation, this never throws UnsupportedFeatureException.
	 */
	public void setRotation(double degrees) throws AccessDeniedException;

	/**
	 * Unlike Shape.setShapeAnchor, this can throw UnsupportedFeatureException.
	 */
	public void setShapeAnchor(ShapeAnchor shapeanchor) throws AccessDeniedException, com.f1j.util.SelectionException, UnsupportedFeatureException;

	public void setText(String text) throws UnsupportedFeatureException, F1Exception;

	public short setZOrder(EZOrder relativeOperation) throws AccessDeniedException, F1Exception;

	public boolean isTypeInRange(EShape type);

	public boolean isRangeAllType(EShape type);

	public boolean isRangeAllAutoShapeType(EAutoShape type);

	public String getDescription();
}
