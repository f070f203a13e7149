package com.f1j.drawing;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.SelectionException;

/**
 * The public API of a shape. Each call takes the document lock.
 */
public interface Shape
{
	public void bringForward() throws AccessDeniedException, F1Exception;

	public void bringToFront() throws AccessDeniedException, F1Exception;

	public boolean canChangeType();

	public boolean canFlip();

	public boolean canRegroup();

	public boolean canUngroup();

	/**
	 * Besides being denied, these can throw UnsupportedFeatureException for a shape whose kind or
	 * grouping does not support the change.
	 */
	public void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception;

	public void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException;

	public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException;

	public EAutoShape getAutoShapeType() throws F1Exception;

	public Format getFormat();

	public int getID();

	public String getName();

	public ShapeAnchor getShapeAnchor();

	public String getText();

	public EShape getType() throws F1Exception;

	public int getZOrderPosition() throws F1Exception;

	public boolean hasText();

	public boolean isAllowChanges();

	public boolean isAllowSelection();

	public boolean isAllowText();

	public boolean isHorizontalFlip();

	public boolean isVerticalFlip();

	public void sendBackward() throws AccessDeniedException, F1Exception;

	public void sendToBack() throws AccessDeniedException, F1Exception;

	public void setAutoShapeType(EAutoShape eAutoShape);

	public void setFormat(Format fmt);

	public void setName(String name);

	/**
	 * Unlike the range's setRotation, this can throw UnsupportedFeatureException.
	 */
	public void setRotation(double rot) throws AccessDeniedException, UnsupportedFeatureException;

	/**
	 * Unlike the range's setShapeAnchor, this never throws UnsupportedFeatureException.
	 */
	public void setShapeAnchor(ShapeAnchor psa) throws AccessDeniedException, SelectionException;

	public void setText(String textBox);

	public short setZOrder(EZOrder eShapePos) throws AccessDeniedException, F1Exception;
}
