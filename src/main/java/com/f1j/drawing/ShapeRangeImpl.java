package com.f1j.drawing;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.Array;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Mutable;

/**
 * ShapeRangeImpl class implements functionality of an object that represents a collection of Shape objects in a Drawing object.
 * A ShapeRangeImpl object is always associated with a Drawing object.
 */
public class ShapeRangeImpl extends Array {
    ShapeImpl[] m_shapes;
    DrawingImpl m_dg;

    private API m_API;

    /**
     * Creates a ShapeRangeImpl object that does not contain any Shape objects yet.
     */
    public ShapeRangeImpl(DrawingImpl dg) {
        // The Class object for ShapeImpl is looked up once and cached in a static field, so later
        // instances skip the reflective lookup; the Array superclass uses it to type its backing
        // storage.
        super(shapeImplClass != null ? shapeImplClass : (shapeImplClass = classForName("com.f1j.drawing.ShapeImpl")));
        m_dg = dg;
        createAPI();
    }

    /**
     * Creates a ShapeRangeImpl object that includes selected Shapes from a Selection object.
     * @param sel Selection object whose selected Shape objects are included.
     */
    public ShapeRangeImpl(Selection sel)
    {
        super(shapeImplClass != null ? shapeImplClass : (shapeImplClass = classForName("com.f1j.drawing.ShapeImpl")));
        m_dg = sel.m_dg;
        createAPI();
        // init runs after createAPI, so the range already has its API wrapper when it is filled
        // from the selection.
        init(sel);
    }

    /**
     * Creates an exact copy of this Mutable object using a CopyInfo object.
     * @param c CopyInfo object describing the copy.
     */
    public Mutable newInstance(CopyInfo c) {
        // The copy starts empty and is bound to the destination drawing that the CopyInfo maps
        // this drawing to; no shapes are carried over here.
        return new ShapeRangeImpl((DrawingImpl)m_dg.getDstCopy(c));
    }

    void init(Selection sel) {
        // Any previous contents are dropped, so calling init again fully replaces the range rather
        // than merging into it.
        clear();
        ShapeImpl focus = sel.getFocus();
        for (int i = 0; i < sel.getSelectionCount(); i++) {
            ShapeImpl s = sel.getSelection(i);
            // The focus shape is skipped here so that it is added only once, even when it also
            // appears in the selection list.
            if (s != focus) add(s);
        }
        // The focus is kept as the last element because the "end of range" queries (type,
        // autoshape type, z-order, flip state) read the last shape, so they report on the focused
        // shape.
        if (focus != null) add(focus);    // focus shape last
    }

    public void createAPI() {
        m_API = new API();
    }

    /**
     * Returns the ShapeRangeImpl object underlying the specified ShapeRange object
     *
     * @param sr input ShapeRange object.
     * @return ShapeRangeImpl object.
     */
    public static ShapeRangeImpl fromShapeRange(ShapeRange sr) {
        // Only works for ShapeRange objects produced by getAPI; any other implementation fails the
        // cast with ClassCastException.
        return ((API)sr).getShapeRangeImpl();
    }

    /**
     * Returns the public ShapeRange interface of this ShapeRangeImpl object.
     * @return ShapeRange object for this ShapeRangeImpl.
     */
    public ShapeRange getAPI() {
        return m_API;
    }

    /**
     * Returns the ClientAnchor object containing the location of a ShapeRangeImpl.
     * @return Location of the ShapeRangeImpl.
     */
    public ClientAnchor getClientAnchor() {
        // Requires at least one shape; an empty range fails on m_shapes[0]. The first anchor is
        // cloned so that the union below grows the copy and leaves the shape's own anchor
        // untouched.
        ClientAnchor anchor = (ClientAnchor)m_shapes[0].getClientAnchorReadOnly().clone(m_dg.m_dgg.getNullCopyInfo());
        for (int i = 1; i < getSize(); i++) {
            // The result is the union of all anchors, so it encloses every shape in the range.
            anchor.union(m_shapes[i].getClientAnchorReadOnly());
        }
        return anchor;
    }

    /**
     * Combines all the Shape objects associated with this ShapeRangeImpl into a single compound Groupshape object.
     * The GroupShape is added to the shape collection associated with a Drawing object.
     * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in
     * this method due to protection restrictions. Allows a client to atomically modify a drawing.
     * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
     * @return The compound Groupshape object.
     */
    public ShapeImpl groupShapes(GroupHelper helper) throws AccessDeniedException, F1Exception {

        // The permission check happens before any shape is moved, so a denied request leaves the
        // drawing unchanged.
        m_dg.getClient().checkAllowNewShapes();

        try {
            // If no drawing shape is in this range, the group is appended at the end and stays
            // empty.
            int insertpoint = m_dg.getShapeCount();
            GroupShapeImpl newgroup = new GroupShapeImpl(m_dg);
            // loop through the shapes in the drawing and add them to the group
            for (int i = 0; i < m_dg.getShapeCount(); i++) {
                ShapeImpl shape = m_dg.getShapeImpl(i);
                if (shape != null && contains(shape)){
                    // After the loop, insertpoint holds the index of the last member that was
                    // removed; the group takes that position in the z-order.
                    insertpoint = i;
                    m_dg.getPatriarchGroupShape().m_shapes.delete(i--,1);
                    // Members are added in drawing order, not range order, so the group keeps the
                    // original stacking of its children.
                    newgroup.addShape(shape, helper);
                }
            }
            // Each removal shifts later indices down by one, so insertpoint is where the last
            // member was at the moment it was removed. For example, with members at indices 2 and
            // 5, removing index 2 moves the second member to 4, so the group is inserted at 4.
            m_dg.addShape(newgroup, insertpoint);
            return newgroup;
        }
        finally {
            // Layout is invalidated even when grouping throws partway through, because shapes may
            // already have been removed from the drawing.
            m_dg.invalidateObjLayout();
        }
    }

    /**
     * Regroups the shapes using the shape with the lowest positive regroup ID.
     * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows client to atomically modify a drawing.
     * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
     * @return the indicated regrouped shape.
     */
    public ShapeImpl regroupShapes(GroupHelper helper) throws AccessDeniedException, F1Exception {
        ShapeImpl shape = null;
        // The array is scanned from the end and null slots are skipped. The first non-null shape
        // found is the starting candidate, whatever its regroup ID.
        for (int i = m_shapes.length; i-- > 0; ) {
            ShapeImpl s = m_shapes[i];
            if (s != null){
                if (shape == null){
                    shape = s;
                }
                else {
                    int numA = s.getRegroupID();
                    if (numA > 0) {
                        // A later shape replaces the candidate only if its ID is positive and
                        // smaller than the candidate's ID. If the candidate's own ID is zero or
                        // negative, any shape with a positive ID replaces it.
                        if (shape.getRegroupID() <= 0 || numA < shape.getRegroupID()) shape = s;
                    }
                }
            }
        }

        // Throws NullPointerException when the range holds no shapes.
        return shape.regroupShapes(helper);
    }

    /**
     * Ungroups each of the shapes in this range.
     * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
     * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
     */
    public void ungroupShapes(GroupHelper helper) throws AccessDeniedException, F1Exception {
        // Walks the full backing array, which may be longer than getSize(), and skips the null
        // slots.
        for (int i = m_shapes.length; i-- > 0; ) {
            ShapeImpl s = m_shapes[i];
            if (s != null) {
                s.ungroupShapes(helper);
            }
        }
    }

    protected void setObjects(Object[] objects) {
        super.setObjects(objects);
        // Keeps a typed view of the superclass storage so that elements can be read directly
        // without casting; it must be reassigned every time the superclass swaps its array.
        m_shapes = (ShapeImpl[])objects;
    }

    static Class shapeImplClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing ShapeImpl class is reported as a linkage error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The interface to the ShapeRangeImpl
     */
    public class API implements ShapeRange {
        /**
         * Moves all of the shapes in this ShapeRange forward one level in z-order.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
         */
        public void bringForward() throws AccessDeniedException, F1Exception {
            // Every API method takes the drawing lock and releases it in a finally block, so a
            // nested call on the same thread (such as getShape) must be allowed to take the lock
            // again.
            getLock();
            try {
                // Shapes are moved in range order, from front to back of the list.
                for (int i = 0; i < getSize(); i++) {
                    getShape(i).bringForward();
                }
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Moves all of the shapes in this ShapeRange to the front layer of the Drawing.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
         */
        public void bringToFront() throws AccessDeniedException, F1Exception {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    getShape(i).bringToFront();
                }
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if at least some shapes in the range can have their AutoShapeType changed to a different AutoShapeType. Returns false if the objects in this range cannot have their AutoShapeType modified.
         * @return see above.
         */
        public boolean canChangeType() {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    if (getShape(i).canChangeType()) return true;
                }
                return false;
            }
            catch (InvalidIndexException e) {
                // Should never happen...
                return false;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if at least some shapes in the range can be flipped horizontally or vertically. Returns false if the shapes in this range cannot be flipped by using flipHorizontal or flipVertical.
         * @return see above.
         */
        public boolean canFlip() {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    if (getShape(i).canFlip()) return true;
                }
                return false;
            }
            catch (InvalidIndexException e) {
                // Should never happen...
                return false;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if the shapes in this range can be regrouped by using the regroup method. Otherwise, returns false.
         * @return see above.
         */
        public boolean canRegroup() {
            getLock();
            try {
                // The answer depends only on the drawing as a whole, not on which shapes are in
                // this range.
                return m_dg.hasRegroupItems();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if at least some shapes in the range can be ungrouped by using the ungroup method. Otherwise, returns false.
         * @return see above.
         */
        public boolean canUngroup() {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    if (getShape(i).canUngroup()) return true;
                }
                return false;
            }
            catch (InvalidIndexException e) {
                // Should never happen...
                return false;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Deletes all of the shapes in this ShapeRange from the worksheet. Will not delete shapes that are members of a group (that is, members of a Groupshapes object).
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws UnsupportedFeatureException Thrown when a shape in this range is a member of a group.
         * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
         */
        public void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                // Every shape is checked before any is deleted, so a grouped member stops the call
                // with nothing removed.
                for (int i = 0; i < getSize(); i++) {
                    if (!m_shapes[i].isTopLevel()) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByGroupedShape);
                }
                for (int i = 0; i < getSize(); i++) {
                    m_shapes[i].delete();
                }
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Flips all of the shapes in this ShapeRange horizontally.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws UnsupportedFeatureException Thrown when the type of shape does not support an operation.
         */
        public void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    m_shapes[i].flipHorizontal();
                }
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Flips all of the shapes in this ShapeRange vertically.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws UnsupportedFeatureException  Thrown when the type of shape does not support an operation.
         */
        public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    m_shapes[i].flipVertical();
                }
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the autoshape type of the shape at the end of this ShapeRange. An AutoShapeTypes value.
         * @return see {@link AutoShapeTypes}.
         * @throws F1Exception Thrown when F1 encounters an unexpected error.
         */
        public EAutoShape getAutoShapeType() throws F1Exception {
            getLock();
            try {
                return getLastShape().getAPI().getAutoShapeType();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns an object that represents the special shape format of this ShapeRange.
         * @return Format object specifying the fill format and other effects of all shapes in this object, or null on error.
         */
        public Format getFormat() {
            getLock();
            try {
                FormatImpl fmt = m_dg.getClient().createShapeFormat(m_dg.m_dgg);
                fmt.put(ShapeRangeImpl.this);
                return fmt;
            }
            catch (F1Exception e) {
                // Any failure to build the format is reported as null, not thrown.
                return null;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the ID of the current shape.
         * @return The id of the shape.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         */
        public int getID() throws UnsupportedFeatureException {
            getLock();
            try {
                // Calls that act on a single shape require exactly one shape; an empty range is
                // rejected too.
                if (getSize() != 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                return m_shapes[0].getID();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * The owning thread has allowed exclusive access to members of this class - useful when performing a sequence of operations.
         */
        public void getLock() {
            m_dg.getLock();
        }

        /**
         * Returns the name of the current shape. A String value representing the name of the shape.
         * @return see above.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public String getName() throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() != 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                return m_shapes[0].getAPI().getName();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the shape at the specified index into this ShapeRange.
         * @param index 0-based index into this ShapeRange.
         * @return see above.
         * @throws InvalidIndexException is thrown when the index is invalid.
         */
        public Shape getShape(int index) throws InvalidIndexException {
            getLock();
            try {
                if (index < 0 || index >= getSize()) throw new InvalidIndexException();
                return m_shapes[index].getAPI();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns a ShapeAnchor object containing location and size information for this ShapeRange.
         * @return ShapeAnchor object representing the location and size of this ShapeRange.
         */
        public ShapeAnchor getShapeAnchor() {
            getLock();
            try {
                ClientAnchor ca = getClientAnchor();
                return m_dg.getClient().getShapeAnchor(ca);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the number of shapes in this range of Shape objects.
         * @return Number of shapes in this ShapeRange.
         */
        public int getShapeCount() {
            getLock();
            try {
                return getSize();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the text for the current shape. A String value specifying the text associated with this Shape.
         * @return see above.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public String getText() throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() != 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                return m_shapes[0].getAPI().getText();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the type of shape present at the end of this ShapeRange. A ShapeTypes value.
         * @return see {@link ShapeTypes}
         * @throws F1Exception is thrown when F1 encounters an unexpected error.
         */
        public EShape getType() throws F1Exception {
            getLock();
            try {
                return getLastShape().getAPI().getType();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the z-order (front to back ordering) of the shape at the end of the range.
         * @return The relative ordering of the shape within the stack. The lower the value, the higher up in the stack the shape appears.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public int getZOrderPosition() throws F1Exception {
            getLock();
            try {
                return getLastShape().getZOrderPosition();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if the current shape has text associated with it.
         * @return True if current shape has text associated with it otherwise false.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public boolean hasText() throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() != 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                return m_shapes[0].getAPI().hasText();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * True if client allows changes to all shapes in this ShapeRange.
         *
         * @return true if has change permission.
         */
        public boolean isAllowChanges() {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    m_dg.getClient().checkAllowChanges(m_shapes[i]);
                }
                return true;
            }
            catch (Throwable e) {
                // A denial on any shape, or any other Throwable, makes the result false.
                return false;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * True if client allows selection of all shapes in this ShapeRange.
         *
         * @return true if has selection permission.
         */
        public boolean isAllowSelection() {
            getLock();
            try {
                for (int i = 0; i < getSize(); i++) {
                    // Zero is passed as the short argument to the selection check for every shape.
                    m_dg.getClient().checkAllowSelection(m_shapes[i], (short) 0);
                }
                return true;
            }
            catch (Throwable e) {
                return false;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * True if client allows text for the current shape.
         *
         * @return true if has text permissions.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public boolean isAllowText() throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() != 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                return m_shapes[0].getAPI().isAllowText();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns true if the shape at the end of this ShapeRange is flipped horizontally.
         * @return flip status.
         */
        public boolean isHorizontalFlip() {
            getLock();
            try {
                return getLastShape().isHorizontalFlip();
            } finally{
                releaseLock();
            }
        }

        /**
         * Returns true if the shape at the end of this ShapeRange is flipped vertically.
         * @return flip status.
         */
        public boolean isVerticalFlip() {
            getLock();
            try {
                return getLastShape().isVerticalFlip();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Releases the lock aquired by getLock().
         */
        public void releaseLock() {
            m_dg.releaseLock();
        }

        /**
         * Moves the shapes in this ShapeRange backward one layer in the z-order.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
         */
        public void sendBackward() throws AccessDeniedException, F1Exception {
            getLock();
            try {
                // Runs from the last shape to the first, the reverse of bringForward, so the
                // shapes' relative order is applied the other way round when they move backward.
                for (int i = getSize(); i-- > 0; ) getShape(i).sendBackward();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Moves the shapes in this ShapeRange to the back layer in the z-order.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws F1Exception Thrown when F1 encounters an unexpected error condition.
         */
        public void sendToBack() throws AccessDeniedException, F1Exception {
            getLock();
            try {
                for (int i = getSize(); i-- > 0; ) getShape(i).sendToBack();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Changes the shapes in this ShapeRange to be the specific AutoShapeType.
         * @param autoshapetype one of the AutoShapeTypes values.
         */
        public void setAutoShapeType(EAutoShape autoshapetype) {
            getLock();
            try {
                for (int i = 0; i < getSize(); ++i) m_shapes[i].getAPI().setAutoShapeType(autoshapetype);
            }
            finally {
                releaseLock();
            }

        }

        /**
         *  Sets the special shape format for this ShapeRange based on the property values in a Format object.
         * @param fmt Format object containing the fill format and other property values to use when setting the properties of the shapes in this ShapeRange.
         */
        public void setFormat(Format fmt) {
            getLock();
            try {
                ((FormatImpl)fmt).get(ShapeRangeImpl.this);
                m_dg.setModified();
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Sets the name for the current shape.
         * @param id String specifying a name for the current shape.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public void setName(String id) throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() == 1) m_shapes[0].getAPI().setName(id);
                else throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Rotates the shapes in this range around their center point.
         * The shapes will rotate degrees counterclockwise around their center point.
         * Note that this call sets the rotation to a fixed value, it is not cumulative.
         * @param degrees The number of degrees to rotate the shapes.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         */
        public void setRotation(double degrees) throws AccessDeniedException {
            getLock();
            try {
                for (int i = 0; i < getSize(); ++i) m_shapes[i].setRotation(degrees);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Sets the location and size information for the current shape.
         * The location and size of the shape is is determined by a ShapeAnchor object. Position is in document coordinates.
         * @param shapeanchor ShapeAnchor object representing the location and size of the current shape.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws com.f1j.util.SelectionException Thrown when there is an invalid selection.
         * @throws UnsupportedFeatureException is thrown when this range contains more than one shape.
         */
        public void setShapeAnchor(ShapeAnchor shapeanchor) throws AccessDeniedException, com.f1j.util.SelectionException, UnsupportedFeatureException {
            getLock();
            try {
                // More than one shape is rejected, but an empty range is silently ignored.
                if (getSize() > 1) throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
                // The new anchor is computed against the shape's current anchor and then written
                // directly into the shape.
                if (getSize() == 1) m_shapes[0].setClientAnchorDirect(
                        m_dg.getClient().getClientAnchor(
                        m_shapes[0].getClientAnchorReadOnly(),
                shapeanchor));
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Sets the text for the current shape. String specifying text associated with the current shape.
         * @param text text to associate with the current shape.
         * @throws UnsupportedFeatureException is thrown when this range does not contain exactly one shape.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public void setText(String text) throws UnsupportedFeatureException, F1Exception {
            getLock();
            try {
                if (getSize() == 1) m_shapes[0].getAPI().setText(text);
                else throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByShapeRange);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Changes the z-oder position of the shape at the end of the range.
         * @param relativeOperation z-order relative position change.
         * @return The new absolute ordering of the shape within the stack. The lower the value, the higher up in the stack the shape appears.
         * @throws AccessDeniedException Thrown when client is not allowed to perform individual operations in this method due to protection restrictions. Allows the client to atomically modify a drawing.
         * @throws F1Exception is thrown when unexpected circumstances are encountered.
         */
        public short setZOrder(EZOrder relativeOperation) throws AccessDeniedException, F1Exception {
            getLock();
            try {
                return getLastShape().getAPI().setZOrder(relativeOperation);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * True if at least one shape is of the given type.
         * @param type shapes type to check for.
         *
         * @return true if any shape in the collection is of the given type.
         */
        public boolean isTypeInRange(EShape type){
            // Unlike the other API methods, this one takes no lock of its own; getShape takes and
            // releases the lock for each index. An F1Exception counts as "not found".
            try {
                for (int i = getSize(); i-- > 0; ){
                    if (getShape(i).getType() == type) return true;
                }
            } catch (F1Exception e){
                return false;
            }
            return false;
        }

        /**
         * True if all shapes are of the given type.
         * @param type shapes type to check for.
         *
         * @return true if all shapes in the collection are of the given type.
         */
        public boolean isRangeAllType(EShape type){
            try {
                for (int i = getSize(); i-- > 0; ){
                    if (getShape(i).getType() != type) return false;
                }
            } catch (F1Exception e){
               return false;
            }
            // An empty range is never reported as "all of a type".
            return getSize()>0;
        }

        /**
         * True if all shapes are of the given autoshape type.
         * @param type autoshape type to check for.
         *
         * @return true if all shapes in the collection are of the given autoshape type.
         */
        public boolean isRangeAllAutoShapeType(EAutoShape type){
            try {
                for (int i = getSize(); i-- > 0; ){
                    if (getShape(i).getAutoShapeType() != type) return false;
                }
            } catch (F1Exception e){
               return false;
            }
            return getSize()>0;
        }

        /**
         * Return the description of the indicated shape, or range of shapes.
         * @return see above.
         *
         */
        public String getDescription(){
            getLock();
            try {
                // The description is a resource ID chosen from the shape mix: pictures, text
                // boxes, other autoshapes, or this default for mixed or empty ranges.
                int descID = Resources.rscShapeRangeDescription;
                if (isRangeAllType(ShapeTypes.ePicture)) descID = Resources.rscPictureRangeDescription;
                else if (isRangeAllType(ShapeTypes.eAutoShape)) {
                    if (isRangeAllAutoShapeType(AutoShapeTypes.eShapeTextBox)) descID = Resources.rscTextBoxRangeDescription;
                    else descID = Resources.rscAutoShapeRangeDescription;

                }
                return Resources.getResources(m_dg.m_dgg.getGroup()).getString(descID);
            }
            catch (Throwable e) {
                // Any failure, including a missing resource, returns null.
                return null;
            }
            finally {
                releaseLock();
            }
        }

        /**
         * Returns the ShapeRangeImpl object underlying this ShapeRange object
         * @return ShapeRangeImpl object.
         */
        public ShapeRangeImpl getShapeRangeImpl() {
            return ShapeRangeImpl.this;
        }

        private ShapeImpl getLastShape(){
            // Throws ArrayIndexOutOfBoundsException on an empty range.
            return m_shapes[getSize() - 1];
        }
    }

}
