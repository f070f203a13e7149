package com.f1j.drawing;

import com.f1j.paint.LSize;
import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SelectionException;

/** <p>A Shape has the following properties:</p>
  * <p><ul>
  * <li> All shapes have a Handle which identifies it within the drawing.
  * <li> All shapes have an API object which exposes the Shape methods.
  * <li> All shapes have a DrawingImpl which contains the shape.
  * <li> All shapes may have an anchor which places it in a spreadsheet.
  * <li> All shapes can have properties.
  * </ul>
  * 
  * <p>If a Shape does not belong to a group then it is a top-level shape.
  * To determine if a Shape is top-level call its isTopLevel() method.</p>
  */
public class ShapeImpl extends PropertyContainer implements ShapeConstants
{
	public	ClientData				m_cd;
	public	ClientTextbox			m_ct;
	public	short			m_eType;
	public	short			m_eShape = -1;
	public	boolean					m_bFlipH = false;
	public	boolean					m_bFlipV = false;

	// The coordinate space used by toGX() and toGY().
	Rect				m_gSpace = new Rect(0, 0, 21600, 21600);

	boolean			m_bHit = false;
	boolean			m_bDeleted = false;

	private Rect				m_childAnchor;
	private ClientAnchor		m_clientAnchor;
	private GroupShapeImpl			m_parentGroupShape;

 	public final DrawingImpl 		m_dg;
	private API m_API;

	// This contains a list of shape views.
	ShapeView 			m_svFirst = null;
	private int m_iClientAnchorCount;
	Handle			m_handle;
	int				m_nSpLen;

	final boolean m_bTransient;

	// Clones this Shape.
	//
	// @return the cloned shape.
	//
	protected Mutable sharedNewInstance(CopyInfo ci) {
		return new ShapeImpl(this, ci);
	}
	
	// Copy implementation for a ShapeImpl.
	protected ShapeImpl(ShapeImpl source,
		 CopyInfo ci) {
		super(source, ci);
		m_bTransient = source.m_bTransient;
		m_dg = (DrawingImpl) Helpers.getDstCopy(source.m_dg, ci);
		m_cd = (ClientData) Helpers.newInstance(source.m_cd, ci);
		m_ct = (ClientTextbox) Helpers.newInstance(source.m_ct, ci);
		m_handle = (Handle) Helpers.getDstCopy(source.m_handle, ci);
		m_parentGroupShape = (GroupShapeImpl) Helpers.getDstCopy(source.m_parentGroupShape, ci);
		// Records this copy on the source, so hitRollback() on the source marks this copy instead.
		if (ci != null && ci.isUndoSave())
			source.m_undoRef = this;
	}

	/** The copy an undo save made of this shape, or null. */
	private ShapeImpl m_undoRef;

	Object getUndoRef() {
		return m_undoRef;
	}

	protected void sharedCopy(Const src,
							  CopyInfo ci) {
		ShapeImpl source = (ShapeImpl) src;
		m_cd = (ClientData) Helpers.makeClone(source.m_cd, ci);
		m_ct = (ClientTextbox) Helpers.makeClone(source.m_ct, ci);
		m_eType = source.m_eType;
		m_eShape = source.m_eShape;
		m_bFlipH = source.m_bFlipH;;
		m_bFlipV = source.m_bFlipV;;
		// Values are copied into this shape's own Rect, so the source's Rect is not shared.
		m_gSpace.copy(source.m_gSpace);
		m_clientAnchor = Helpers.clone(source.m_clientAnchor, ci);
		m_childAnchor = Helpers.clone(source.m_childAnchor, ci);
		super.sharedCopy(src, ci);

		m_parentGroupShape = (GroupShapeImpl) Helpers.getDstCopy(source.m_parentGroupShape, ci);
	}

	/**
	 * Marks the undo copy when one exists, otherwise this shape. The flag is consumed by
	 * checkForRollbackBirth() or checkForRollbackDeath().
	 */
	void hitRollback() {
		if (getUndoRef() == null) {
			m_bHit = true;
		} else {
			((ShapeImpl)getUndoRef()).m_bHit = true;
		}
	}
	/**
	 * A hit shape is brought back with both flags cleared. Without a hit, nothing changes.
	 */
	void checkForRollbackBirth() {
		if (m_bHit) {
			m_bHit = false;
			m_bDeleted = false;
		}
	}
	/**
	 * A hit shape survives and only loses the flag. Otherwise the shape is invalidated while still
	 * live and then marked deleted.
	 */
	void checkForRollbackDeath() {
		if (m_bHit) {
			m_bHit = false;
		} else {
			invalidate();
			m_bDeleted = true;
		}
	}
	ShapeImpl(DrawingImpl dg,
						Handle handle,
						GroupShapeImpl parentGroup,
						short eType,
						boolean bTransient) {
		this.m_bTransient = bTransient;
		m_dg = dg;
		m_handle = handle;
		m_eType = eType;
		m_parentGroupShape = parentGroup;
	}
	ShapeImpl(DrawingImpl dg,
				short eType) {
		this(dg, eType, false);
	}
	ShapeImpl(DrawingImpl dg, 
				short eType,
				boolean bTransient) {
		// The enclosing group contains all the patriarch shapes.
		this(dg, dg.getPatriarchGroupShape(), eType, bTransient);
	}

	/** Creates a Shape with a client anchor.
	  *
	  * @param dg the containing DrawingImpl.
	  * @param ca the shape's client anchor.
	  * @param eType the type of shape.
	  */
	ShapeImpl(DrawingImpl dg,
				ClientAnchor ca,
				short eType) {
		this(dg, ca, eType, false);
	}
	ShapeImpl(DrawingImpl dg,
				ClientAnchor ca,
				short eType,
				boolean bTransient) {
		this(dg, eType, bTransient); 
		// The anchor is cloned, so the caller's object stays separate from the shape's.
		initClientAnchor((ClientAnchor) ca.clone(null));
	}
	/** Creates a Shape with a new Handle from the drawing's handle factory
	  * and no ClientAnchor.
	  *
	  * @param dg the containing DrawingImpl.
	  * @param parentGroupShape the parent group.
	  * @param eType the type of shape.
	  */
	ShapeImpl(DrawingImpl dg,
				GroupShapeImpl parentGroupShape,
				short eType) {
		this(dg, parentGroupShape, eType, false);
	}
	ShapeImpl(DrawingImpl dg,
				GroupShapeImpl parentGroupShape,
				short eType,
				boolean bTransient) {
		this(dg, dg.getHandleFactory().newHandle(), parentGroupShape, eType, bTransient);
	}
	/** Creates a Shape with a Handle and no ClientAnchor.
	  *
	  * @param dg the containing DrawingImpl.
	  * @param handle a Handle which identifies this shape in a drawing.
	  * @param parentGroupShape the parent group.
	  * @param eType the type.
	  */
	ShapeImpl(DrawingImpl dg,
				 Handle handle,
				 GroupShapeImpl parentGroupShape,
				 short eType) {
		this(dg, handle, parentGroupShape, eType, false);
	}
	ShapeImpl(DrawingImpl dg, 
				int nShapeId,
				GroupShapeImpl parentGroupShape, 
				short eType, 
				FileReadingPermit permit) {
		this(dg, dg.newHandle(nShapeId, permit), parentGroupShape, eType, false);
	}

	/** Brings this shape one step toward the top
	  *
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  * @throws F1Exception SafeDrawing exception.
	  */
	public void bringForward() throws AccessDeniedException, F1Exception {
		// Z-order is kept by the parent group, so this needs a non-null parent and is not for the
		// patriarch.
		m_parentGroupShape.bringForward(this);
	}


	/** Brings the shape to the top.
	  *
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  * @throws F1Exception SafeDrawing exception.
	  */
	public void bringToFront() throws AccessDeniedException, F1Exception {
		m_parentGroupShape.bringToFront(this);
	}
	
	protected API createAPI() {
		return new API();
	}  
	  /** Deletes the shape.
	  *
	  * @throws AccessDeniedException if Container or its parents disallows this.
	  * @throws F1Exception SfF1Exception exception.
	  */
	public void delete() throws AccessDeniedException, F1Exception {
		// The permission check comes first. deleteNoCheck() skips it.
		m_dg.getClient().checkAllowChanges(this);
		m_dg.deleteShape(this);
	}
	
	
	/** Deletes the shape.
	  *
	  * @throws F1Exception SafeDrawing exception.
	  *
	  */
	public void deleteNoCheck() throws F1Exception {
		m_dg.deleteShape(this);
	}
	
	
	/** Flips the shape horizontally.
	  *
	  * @throws AccessDeniedException if Container or its parents disallows this.
	  */
	public void flipHorizontal() throws AccessDeniedException {
		m_dg.getClient().checkAllowChanges(this);
		// Permission is checked before anything changes. The shape is invalidated before the flag
		// flips, and the layout is invalidated afterwards.
		invalidate();
		m_bFlipH = !m_bFlipH;
		invalidateObjLayout();
	}
	
	
	/** Flips the shape vertically.
	  *
	  * @throws AccessDeniedException if Container or its parents disallows this.
	  */
	public void flipVertical() throws AccessDeniedException {
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_bFlipV = !m_bFlipV;
		invalidateObjLayout();
	}
	
	
	  /** Returns the ShapeImpl behind a Shape API object.
	    */
	public static ShapeImpl fromShape(Shape shape) {
		// Throws ClassCastException for a Shape that is not an API of some ShapeImpl.
		return ((API) shape).getShapeImpl();
	}
	
	
	/** Gets the API object of this shape, creating it on first use.
	  *
	  * @return the API object.
	  */
	public Shape getAPI() {
		// Created once on first use, and later calls return the same object, so fromShape() on it
		// gives this shape back.
		if (m_API == null) {
			m_API = createAPI();
		}
		return m_API;
	}
	
	
	  /** Gets the auto-shape type, i.e. a subtype of a given ShapeType (eAutoShape eType).
	    *
	    * @return the auto-shape type.
	    */
	public short getAutoShapeType() {
		return m_eShape;
	}
	
	
	public Rect getChildAnchorReadOnly()  {
		return m_childAnchor;
	}
	
	/** Retrieves the client anchor for the shape. You MUST call setClientAnchor() to 
	  * alter the anchor. The anchor must be released using releaseClientAnchor().
	  *
	  * @return <code>null</code> if there is no anchor.
	  */
	public ClientAnchor getClientAnchor() {
		return getClientAnchor(true);
	}
	
	
	/**
	 * With place true, the client is told a placement is starting. This must be paired with
	 * releaseClientAnchor(true), which sends onPlacedShape.
	 */
	public ClientAnchor getClientAnchor( boolean place )
	{
        if(place)
		{
		    m_dg.getClient().onPlacingShape(this);
		}
		return m_clientAnchor;
	}
	
	public ClientAnchor getClientAnchorReadOnly()  {
		return m_clientAnchor;
	}
  

	/** Gets the client data.
	  *
	  * @return the client data.
	  */
	public ClientData getClientData() {
		return m_cd;
	}
	
	
	/** Gets the ID of the shape, equivalent to Handle.getSPID() but here for convenience.
	  *
	  * @return the shape ID.
	  */
	public int getID() {
		return m_handle.getSPID();
	}
	

	public DrawingImpl getInnerDrawing() {
		return null;
	}
	
	  	// Retrieves the name of the shape (string property 896), or the default name if it is empty.
	public CharBuffer getName(CharBuffer name) {
		// Property 896 holds the name. When it is empty, the subclass default is appended to the
		// same buffer.
		name = getString((short) 896, name);
		if (name.getLength() == 0) {
			name.append(getDefaultName());
		}
		return name;
	}
	
	// Gets a default name if no name was given.
	//
	// @return a default name for this shape
	protected String getDefaultName() {
		return "";
	}
	
	
	// Gets the number of the shape in relation to the drawing group.
	//
	// @return the shape number
	protected int getShapeNbr() {
		return m_dg.m_dgg.getShapeNbr(this);
	}
	protected Group getGroup() {
		return getDrawingGroup().getGroup();
	}
	protected DrawingGroupImpl getDrawingGroup() {
		return m_dg.m_dgg;
	}
	
	/** Sets the name of the shape.
	  *
	  * @param name the name.
	  */
	public void setName(CharBuffer name) {
		putString((short) 896, name);
	}
	
	
	/** Sets the name of the shape.
	  *
	  * @param name the name.
	  */
	public void setName(String name) {
		putString((short) 896, name);
	}
	

	public void getOriginalSize( LSize l_size ) {
		m_dg.getClient().getSize( m_clientAnchor, l_size );
    }
	

	public GroupShapeImpl getParentGroupShape() {
		return m_parentGroupShape;
	}
	
	/** Gets the type of the shape.
	  *
	  * @return the type.
	  */
	public short getType() {
		return m_eType;
	}

	/** Returns the z order position of this shape in the DrawingImpl.
     *
	 * @return the z order position
     * @throws F1Exception SafeDrawing exception.
     *
	 * @see DrawingImpl
	 */
	public int getZOrderPosition() throws F1Exception {
		return m_dg.getZOrderPosition(this);
	}

	/** Returns whether the shape has an inner DrawingImpl.
	  */
	public boolean hasInnerDrawing() {
		return false;
	}

	/**
	 * Stores the anchor as given, with no permission check, no notifications, and without clearing
	 * the child anchor.
	 */
	public void initClientAnchor(ClientAnchor l_clientAnchor) {
		m_clientAnchor = l_clientAnchor;
	}
	public void initChildAnchor(Rect l_childAnchor) {
		m_childAnchor = l_childAnchor;
	}

	public void invalidate() {
 		super.invalidate();
		// Each view of the shape is invalidated after the shape itself.
		for (ShapeView sv = m_svFirst; sv!=null; sv = sv.getNextShape()) {
			sv.invalidate();
		}
	}
	

	public void invalidateObjLayout() {
		for (ShapeView sv = m_svFirst; sv!=null; sv = sv.getNextShape()) {
			sv.invalidateView();
		}
		m_dg.invalidateObjLayout();
	}
	

	public boolean isAllowChanges() {
		try	{
			m_dg.getClient().checkAllowChanges( this );
		}
		catch(Throwable t) {
			return false;
		}		
		return true;
	}
	
	
	/** Checks whether you can change the Shape type.
	  *
	  * @return <code>boolean</code> is true if allowed.
	  */
	public boolean isAllowChangeType() {
		// Only type 1 with auto-shape 0, 1 or 3 qualifies. The initial m_eShape of -1 never does.
		if (m_eType == 1) {
			switch (m_eShape) {
			case 0:		// These are the only types that can be changed.
			case 1:
			case 3:
				return true;
			default:	// Cannot change anything else.
				break;
			}
		}
		return false;
	}
	
	
	/** Checks whether you can select the Shape.
	  *
	  * @return <code>boolean</code> is true if allowed.
	  */
	public boolean isAllowSelection() {
	    try  {
	    	m_dg.getClient().checkAllowSelection(this, (short)0);
		}
	    catch(Throwable t)  {
	    	return false;
		}
		return true;
	}

	
	public boolean isAllowTransform() {
		return !getBool((short) 119);
	}
	

	public boolean isAllowText() {
		return false;
	}
	

	public boolean isGroup() {
		return m_eType == 4;
	}
	
	 
	/** Returns true if this shape has no parent group shape.
	  */
	public boolean isPatriarchGroup() {
		return getParentGroupShape() == null;
	}
	

	/** Returns whether this Shape is the patriarch group or directly under it.
	  */
	public boolean isTopLevel() {
		// The short-circuit keeps m_parentGroupShape from being dereferenced when it is null,
		// which is the case for the patriarch itself.
		return isPatriarchGroup() || m_parentGroupShape.isPatriarchGroup();
	}


	public boolean hasAnchor() {
		return m_clientAnchor != null || m_childAnchor != null;
	}

	public boolean hasClientTextbox() {
		return m_ct != null;
	}

	
	public String getText() {
		return hasClientTextbox() ? m_ct.getText() : null;
	}

	/** Sets the parent group shape. WARNING if you do this then it is your responsibility
	  * to add the shape to the group and to remove it from the old parent group.
	  */
	public void setParentGroupShape(GroupShapeImpl parentGroupShape) {
		m_parentGroupShape = parentGroupShape;
	}
	

	public void setText(String textBox) {
		// Text is dropped silently when isAllowText() is false, which in this class it always is.
		if (isAllowText()) {
			createClientTextbox();
			m_ct.setText(textBox);
 			invalidateObjLayout();
		}
	}
  
	void createClientTextbox() {
		// The textbox and property 139 are set only on first creation. Later calls keep the
		// existing textbox.
		if (!hasClientTextbox()) {
			m_ct = m_dg.getClient().createClientTextbox();
			putInt((short) 139, 2);
		}
	}

	
	public boolean isDeleted() {
		return m_bDeleted;
	}

	
	// Gets the flipH.
	//
	// @return the flipH
	//
	public boolean isHorizontalFlip() {
		return m_bFlipH;
	}

	
	// Gets the flipV.
	//
	// @return the flipV
	//
	public boolean isVerticalFlip() {
		return m_bFlipV;
	}
	
	
	// Is this instance a transient shape.
	//
	// @return <code>boolean</code> is true when this instance is a
	// temporary instance.
	//
	public boolean isTransient() {
		return m_bTransient;
	}
	
	
	/** Returns true if this shape should be hit-tested as filled: when it has a
	  * client textbox or when property 443 or 447 is set.
	  */
	public boolean isHitTestAsFilled() {
		return hasClientTextbox() || getBool((short) 443) || getBool((short) 447);
	}
	
	
	  /** Picks the selection type. If no selection type was given and the
	    * part is 1, the part is used as the selection type.
	    */
	public short pickSelectionType(short part, 
									 short selectionType,
									 boolean moveOK) {
		if (selectionType == 0 && part == 1) {
			selectionType = part;
		}
		return selectionType;
	}
	 
	/** Releases the client anchor for the shape. You MUST call this after 
	  * getClientAnchor().
	  */
	public void releaseClientAnchor() {
		releaseClientAnchor(true);
	}
	
	
	/** Releases the client anchor.
	  * @see #getClientAnchor(boolean)
	  *
	  * @param place <code>boolean</code> is TRUE if the client is notified
	  * that the shape was placed.
	  */
	public void releaseClientAnchor(boolean place) {
		if (place) {
			m_dg.getClient().onPlacedShape(this);
		}
	}

	/** Regroups the shapes recorded by this shape's regroup item.
	  * The matching shapes are removed from the patriarch group and added to a new group.
	  *
	  * @return the new group.
	  */
	public GroupShapeImpl regroupShapes(GroupHelper groupHelper) throws
			AccessDeniedException, InvalidStateException,
			F1Exception {
		// The regroup item for this shape's ID must exist, since regroupItem is used below without
		// a null check.
		int regroupID = getRegroupID();
		RegroupItem regroupItem = m_dg.getRegroupItem(regroupID);

		GroupShapeImpl groupShape = new GroupShapeImpl(m_dg);

		// Save the index of the last matching sub-shape.
		int index = m_dg.getShapeCount();

		// The bound is re-read on each pass and i is stepped back after a delete, so the shape
		// that moves into slot i is tested next instead of being skipped.
		for (int i = 0; i < m_dg.getShapeCount(); i++) {
			ShapeImpl shape = m_dg.getShapeImpl(i);
			if (regroupItem.m_fridNew == shape.getRegroupID()) {
				// index ends as the slot of the last matching shape in the shrunken list, and the
				// new group is inserted there. The starting shape count is kept only when nothing
				// matched, and that case throws below.
				index = i;
				m_dg.getPatriarchGroupShape().m_shapes.delete(i--, 1);
				groupShape.addShape(shape, groupHelper);
			}
		}
		// When no shape matched, nothing was removed from the patriarch, so throwing here leaves
		// the drawing unchanged.
		if (groupShape.getShapeCount() == 0) {
			throw new InvalidStateException(
					InvalidStateException.eRegroupUnavailable);
		}
		// If the new group wasn't empty then add it and remove the rule.
		m_dg.addShape(groupShape, index);
		m_dg.removeRegroupItem(regroupItem);

		// A positive old ID gives the new group its own regroup ID, so the group can itself be
		// regrouped later.
		if(regroupItem.m_fridOld > 0) {
			groupShape.setRegroupID(regroupItem.m_fridOld);
		}
		// When this shape's ID differs from the item's new ID, another regroup step remains. The
		// recursion builds that level, and its group is the one returned.
		if(regroupID > 0 && (regroupID != regroupItem.m_fridNew)) {
			groupShape = regroupShapes(groupHelper);
		}
		return groupShape;
	}

	/** Sends the shape one step toward the back.
	  *
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  * @throws F1Exception SafeDrawing exception.
	  */
	public void sendBackward() throws AccessDeniedException, F1Exception {
		m_parentGroupShape.sendBackward(this);
	}

	/** Sends the shape to the back.
	  *
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  * @throws F1Exception SafeDrawing exception.
	  */
	public void sendToBack() throws AccessDeniedException, F1Exception {
		m_parentGroupShape.sendToBack(this);
	}

	
	/** Sets the auto-shape type.
	  *
	  */
	public void setAutoShapeType(short autoShape) {
		m_eShape = autoShape;
		invalidateObjLayout();
	}

	/** Sets child anchor.
	  *
	  * @param childAnchor the child anchor of the shape.
	  */
	public void setChildAnchor(Rect childAnchor) {
		m_childAnchor = childAnchor;
		// Setting a child anchor drops the client anchor.
		m_clientAnchor = null;
	}
	
	
	/** Sets child anchor.
	  *
	  * @param left the left coordinate.
	  * @param top the top coordinate.
	  * @param right the right coordinate.
	  * @param bottom the bottom coordinate.
	  */
	public void setChildAnchor(int left, int top, int right, int bottom) {
		// The existing Rect is reused when there is one, so a Rect passed to setChildAnchor(Rect)
		// is changed in place by later calls.
		if(m_childAnchor == null) {
			m_childAnchor = new Rect();
		}
		m_childAnchor.set(left, top, right, bottom);
		m_clientAnchor = null;
	}

	
	/** Sets the client anchor for the shape to a copy of the given anchor.
	  *
	  * @param ca the shape's client anchor.
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  */
	public void setClientAnchor(ClientAnchor ca) throws AccessDeniedException {
		// The permission check runs first, so a refusal leaves the shape and its anchors
		// unchanged.
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_dg.getClient().onPlacingShape(this);
		// An existing anchor object is overwritten in place, so anyone holding it from
		// getClientAnchor() sees the new values. Otherwise a clone is stored, and the caller keeps
		// ca as its own.
		if (m_clientAnchor == null) {
			m_clientAnchor = (ClientAnchor)
			   ca.clone(m_dg.m_dgg.getNullCopyInfo());
		} else {
			m_clientAnchor.copy(ca, m_dg.m_dgg.getNullCopyInfo());
		}
		m_dg.getClient().onPlacedShape(this);
		// After any of the anchor setters, a shape holds either a client anchor or a child anchor,
		// never both.
		m_childAnchor = null;
		invalidateObjLayout();
	}

	
	/** Sets the client anchor for the shape to the given anchor without copying it.
	  *
	  * @param ca the shape's client anchor.
	  * @throws AccessDeniedException if the Container or its parents disallows this.
	  */
	public void setClientAnchorDirect(ClientAnchor ca) throws 
											  AccessDeniedException {
		m_dg.getClient().checkAllowChanges(this);
		invalidate();
		m_dg.getClient().onPlacingShape(this);
		// Stores ca itself, so later changes the caller makes to ca move the shape without any
		// placing notifications.
		m_clientAnchor = ca;
		m_dg.getClient().onPlacedShape(this);
		m_childAnchor = null;
		invalidateObjLayout();
	}

	
	
	/** Gets the rotation. 
	  *
	  * @return the shape rotation, in radians.
	  */
	public double getRotation() {
		// Property 4 holds degrees. For example, 90 converts to 90 * 2π / 360 = π/2 radians.
		return getDouble((short) 4) * 2 * Math.PI / 360;
	}
		
	
	/** Sets the rotation.
	  * 
	  * @param rot the shape rotation, in radians.
	  */
	public void setRotation(double rot) {
		// As with the flips, the shape is invalidated before the value changes and the layout
		// after it.
		invalidate();
		// Stored back as degrees, so π/2 becomes 90. No permission or transform check happens
		// here; the API wrapper does both.
		putDouble((short) 4, rot * 360 / (2 * Math.PI));
		invalidateObjLayout();
	}
	
	public int getRegroupID() {
		return getInt((short) 904);
	}

	public void setRegroupID(int id) {
		putInt((short) 904, id);
	}
	
	
	/** Sets the place of the Shape in the Z order. 
	  */
	public short setZOrder(short shapePos) throws AccessDeniedException, F1Exception {
		// Values other than 0 to 3 leave the order unchanged but still report the current
		// position.
		switch (shapePos) {
		case 0:
			bringForward();
			break;
		case 1:
			bringToFront();
			break;
		case 2:
			sendBackward();
			break;
		case 3:
			sendToBack();
			break;
		}
		return (short)getZOrderPosition();
	}
	

	public void ungroupShapes(GroupHelper h) throws
			AccessDeniedException, F1Exception {
	}



	/**
	 * Maps x from r into the width of m_gSpace, with r.left as the origin. With r.left 100, a
	 * width of 200 and the default 21600-wide space, x 150 gives 50 * 21600 / 200 = 5400.
	 * Multiplying before dividing keeps precision, but the integer division truncates. A
	 * zero-width r throws ArithmeticException, and against a width of 21600, offsets above about
	 * 99,421 overflow int.
	 */
	int toGX(Rect r, int x) {
		return (x - r.left) * m_gSpace.getWidth() / r.getWidth();
	}
	/**
	 * The same mapping on the vertical axis, with the same truncation, zero-height and overflow
	 * limits.
	 */
	int toGY(Rect r, int y) {
		return (y - r.top) * m_gSpace.getHeight() / r.getHeight();
	}

	/** Sets the properties a new shape of this kind starts with; the property defaults by default. */
	public void initProperties() {
	}

	public boolean usesArrowFormat() {
		return getBool((short) 507);
	}
	public boolean usesFillFormat() {
		return getBool((short) 383);
	}

	public boolean usesLineFormat() {
		return getBool((short) 380);
	}
	boolean usesPictureFormat() {
		return false;
	}
	boolean usesPlacementFormat() {
		return true;
	}

	/** Adds a view to the shape.
	  */
	public void add(ShapeView sv) {
		// The list head may change, so the returned head is stored.
		m_svFirst = sv.addToShapeList(m_svFirst,  null);
	}

	/** Removes a view from the shape.
	  */
	public void remove(ShapeView sv) {
		// Removing the first view changes the head, so the returned head is stored.
		m_svFirst = sv.removeFromShapeList(m_svFirst);
	}
	
	public class API implements Shape 
	{
		  /** Brings this shape one step toward the top
		  *
		  * @throws AccessDeniedException if the Container or its parents disallows this.
		  * @throws F1Exception if this operation cannot be performed.
		  */
		public void bringForward() throws AccessDeniedException, F1Exception
		{
			// Every API method takes the drawing lock and releases it in finally, so an exception
			// never leaves the lock held.
			getLock();
			try {
				ShapeImpl.this.bringForward();
			} finally {
				releaseLock();
			}
		}
		
		
		  /** Brings the shape to the top
		  *
		  * @throws AccessDeniedException if Container or its parents disallows this.
		  * @throws F1Exception if this operation cannot be performed.
		  */
		public void bringToFront() throws AccessDeniedException, F1Exception
		{
			getLock();
			try {
				ShapeImpl.this.bringToFront();
			} finally {
				releaseLock();
			}
		}
		

		public boolean canChangeType() 
		{
			getLock();
			try { 
				return getShapeImpl().isAllowChangeType(); 
			} finally {
				releaseLock();
			}
		}
		
		public boolean canFlip() 
		{
			getLock();
			try { 
				return getShapeImpl().isAllowTransform(); 
			} finally {
				releaseLock();
			}
		}
		
		public boolean canRegroup() {
			getLock();
			try {
				return (ShapeImpl.this).m_dg.hasRegroupItems();
			} finally {
				releaseLock();
			}
		}
		
		public boolean canUngroup() {
			getLock();
			try {
				return getType() == ShapeTypes.eGroup;
			} catch (F1Exception e) {
				// A failure to map the type is reported as not ungroupable.
				return false;
			} finally {
				releaseLock();
			}
		}
		
	
		  /** Deletes the shape.
		  *
		  * @throws AccessDeniedException if Container or its parents disallows this.
		  * @throws F1Exception if this operation cannot be performed.
		  */
		public void delete() throws AccessDeniedException,
				UnsupportedFeatureException, F1Exception
		{
		 	getLock();
			try {
				// Grouped shapes are refused before anything is deleted. Only the patriarch and
				// its direct children pass.
				if (!ShapeImpl.this.isTopLevel()) {
					throw new UnsupportedFeatureException(
							UnsupportedFeatureException.
							eNotSupportedByGroupedShape);
				}
		 		ShapeImpl.this.delete(); 
		 	} finally	{ 
		 		releaseLock();
		 	}
		}
		
		  /** Flips the shape horizontally.
		  *
		  * @throws AccessDeniedException if Container or its parents disallows this.
		  */
		public void flipHorizontal() throws AccessDeniedException, 
					UnsupportedFeatureException
		{
			getLock();
			try { 
				// Checked before ShapeImpl.flipHorizontal() is called, which then also checks the
				// change permission.
				if (!ShapeImpl.this.isAllowTransform()) {
					throw new UnsupportedFeatureException(
						UnsupportedFeatureException.eNotSupportedByObject);
				}
				ShapeImpl.this.flipHorizontal(); 
			} finally {
				releaseLock();
			}
		}
		
		public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException {
			getLock();
			try {
				if (!ShapeImpl.this.isAllowTransform()) {
					throw new UnsupportedFeatureException(
						UnsupportedFeatureException.
						eNotSupportedByObject);
				}
				ShapeImpl.this.flipVertical(); 
			} finally {
				releaseLock();
			}
		}
		
	
		  /** Gets the auto-shape type, i.e. a subtype of a given ShapeType (eAutoShape eType).
		    *
		    * @return the auto-shape type.
		    */
	   public EAutoShape getAutoShapeType() throws F1Exception
		{
			getLock();
			try { 
				return Helpers.getEAutoShape(ShapeImpl.this.getAutoShapeType()); 
			} finally {
				releaseLock();
			}
		}
		
		
		  /** Gets the format.
		  *
		  */
		public Format getFormat()  
		{ 
			getLock();
			try {
				FormatImpl fmt = (
							(ShapeImpl.this).m_dg.getClient().createShapeFormat(
								   ShapeImpl.this.m_dg.m_dgg)); 
				fmt.put(ShapeImpl.this);
				return fmt;
			} catch(F1Exception e) {
				// A failure to create or fill the format is reported as null, not as an exception.
				return null;
			} finally {
				releaseLock();
			}
		}
		
	
		public int getID()
		{
			getLock();
			try { 
				return ShapeImpl.this.getID(); 
			} finally {
				releaseLock();
			}
		}
	

		/** Acquires the lock of the containing drawing.
		  * It must be released with releaseLock().
		  *
		  * @see #releaseLock
		  */
		public void getLock()
		{
			(ShapeImpl.this).m_dg.getLock();
		}
		
		
		/** Retrieves the name of the shape.
		  *
		  * @return the name of the Shape.
		  */
		public String getName() 
		{ 
			getLock();
			try {
				return (ShapeImpl.this).getName(null).toString(); 
			} finally {
				releaseLock();
			}
		}
		
		
		/** Retrieves the anchor of the shape as a ShapeAnchor.
		  *
		  * @return the shape anchor.
		  */
		public ShapeAnchor getShapeAnchor()
		{
			getLock();
			try { 
				return (
						(ShapeImpl.this).m_dg.getClient().getShapeAnchor( ShapeImpl.this.m_clientAnchor ) ); 
			} finally {
				releaseLock();
			}
		}


		public ShapeImpl getShapeImpl() {
			return
			ShapeImpl.this;
		}


		public String getText()
		{
			getLock();
			try { 
				return (ShapeImpl.this).getText();
			} finally {
				releaseLock();
			}
		}
		

		/** Gets the type of the shape.
		  *
		  * @return the type.
		  */
		public EShape getType() throws F1Exception
		{
			getLock();
			try { 
				return Helpers.getEShape((ShapeImpl.this).getType());
			} finally { 
				releaseLock();
			}
		}
		

		  /** Returns the z order position of this shape in the DrawingImpl.
		    *
		    * @return the z order position
		    * @throws F1Exception if this operation cannot be performed.
		    */
		public int getZOrderPosition() throws F1Exception
		{
			getLock();
			try { 
				return (ShapeImpl.this).getZOrderPosition();
			} finally {
				releaseLock();
			}
		}
		
		
		/** Returns true if the shape has text.
		  */
		public boolean hasText()
		{
			getLock();
			try { 
				return (ShapeImpl.this).hasClientTextbox();
			} finally {
				releaseLock();
			}
		}
		
		
		/** Checks whether you can change the Shape.
		  *
		  */
		public boolean isAllowChanges() 
		{
			getLock();
			try	{
				return (ShapeImpl.this).isAllowChanges();
			} finally {
				releaseLock();
			}
		}
		
		
		/** Checks whether you can select the Shape.
		  *
		  * @return <code>boolean</code> is true if allowed.
		  */
		public boolean isAllowSelection()  
		{
			getLock();
			try  {
				return ShapeImpl.this.isAllowSelection();
			} finally {
				releaseLock();
			}
		}


		public boolean isAllowText() {
			getLock();
			try {
				return ShapeImpl.this.isAllowText();
			} finally {
				releaseLock();
			}
		}
	
		
		/** Gets the flipH.
		  *
		  * @return the flipH
		  */
		public boolean isHorizontalFlip()
		{ 
			getLock();
			try { 
				return ShapeImpl.this.isHorizontalFlip();
			} finally {
				releaseLock();
			}
		}
		
	
		/** Gets the flipV.
		  *
		  * @return the flipV
		  */
		 public boolean isVerticalFlip()
		{ 
			getLock();
			try { 
				return (ShapeImpl.this).isVerticalFlip();
			} finally {
				releaseLock();
			}
		}


		/** Releases the lock of the containing drawing acquired by getLock().
		  *
		  * @see #getLock
		  */
		public void releaseLock() {
			(ShapeImpl.this).m_dg.releaseLock();
		}
		
		
		/** Sends the shape one step toward the back.
		  *
		  * @throws AccessDeniedException if the Container or its parents disallows this.
		  * @throws F1Exception if this operation cannot be performed.
		  */
		public void sendBackward() throws AccessDeniedException, F1Exception {
			getLock();
			try {
				ShapeImpl.this.sendBackward();
			} finally {
				releaseLock();
			}
		}

		
		/** Sends the shape to the back.
		  *
		  * @throws AccessDeniedException if the Container or its parents disallows this.
		  * @throws F1Exception if this operation cannot be performed.
		  */
		public void sendToBack() throws AccessDeniedException, F1Exception {
			getLock();
			try {
				ShapeImpl.this.sendToBack();
			} finally {
				releaseLock();
			}
		}

		
		/** Sets the auto-shape type.
		  *
		  */
		public void setAutoShapeType(EAutoShape eAutoShape) { 
			getLock();
			try { 
				ShapeImpl.this.setAutoShapeType(eAutoShape.getValue());
			} finally {
				releaseLock();
			}
		}
		
		
		/** Sets the format.
		  *
		  */
		public void setFormat(Format fmt) { 
			getLock();
			try { 
				((FormatImpl) fmt).get(ShapeImpl.this);
				ShapeImpl.this.m_dg.setModified();
			} finally {
				releaseLock();
			}
		}
		
	
		/** Sets the name of the shape.
		  *
		  * @param name the name.
		  */
		public void setName(String name) { 
			getLock();
			try { 
				(ShapeImpl.this).setName(name);
			} finally {
				releaseLock();
			}
		}
		
		
		/** Sets the rotation.
		  * 
		  * @param rot the shape rotation, in radians.
		  * @throws AccessDeniedException if Container or its parents disallows this.
		  * @throws UnsupportedFeatureException if the shape cannot be transformed.
		  */
		public void setRotation(double rot) throws AccessDeniedException,
				UnsupportedFeatureException {
			getLock();
			try {
				(ShapeImpl.this).m_dg.getClient().checkAllowChanges(ShapeImpl.this);
				if (!ShapeImpl.this.isAllowTransform()) {
					throw new UnsupportedFeatureException(
						UnsupportedFeatureException.
						eNotSupportedByObject);
				}
				(ShapeImpl.this).setRotation(rot);
			} finally {
				releaseLock();
			}
		}
		

		public void setShapeAnchor(ShapeAnchor psa) throws AccessDeniedException, SelectionException
		{
			getLock();
			try {
				 ShapeImpl s = ShapeImpl.this;
				 // The client builds the anchor from the current one and psa, and it is stored
				 // without copying.
				 s.setClientAnchorDirect(s.m_dg.getClient().getClientAnchor(s.m_clientAnchor, psa ) );
			} finally {
				releaseLock();
			}
		}


		public void setText(String textBox)  
		{ 
			getLock();
			try { 
				 (ShapeImpl.this).setText(textBox);
			} finally {
				releaseLock();
			}
		}
	
		
		/** Sets the place of the Shape in the Z order.
		  *
		  */
		public short setZOrder(EZOrder eShapePos)
					throws AccessDeniedException, F1Exception {
			getLock();
			try {
				return ShapeImpl.this.setZOrder(eShapePos.getValue());
			} finally {
				releaseLock();
			}
		}
	}
}
