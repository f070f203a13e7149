/*
 * Serializes drawing groups, drawings, selections and property sets into nested Escher records
 * held in one reusable buffer. Each public write resets the buffer, emits records through start()
 * and write(), then rewinds to position 0 and returns that same buffer, so a later call overwrites
 * what an earlier one returned. start() pushes the offset of a record's length field, and write()
 * pops it and patches in the body length, so records nest like brackets. Anchor, client data and
 * textbox bodies are delegated to the EscherWriterClient, which receives the context set for the
 * current call.
 */
package com.f1j.drawing;

import com.f1j.nio.ByteBuffer;
import com.f1j.nio.DynamicByteBuffer;
import com.f1j.paint.Rect;
import com.f1j.util.Array;
import com.f1j.util.Obj;

/**
 * One instance is not reentrant: m_buf, m_context and the record stacks are shared by every call
 * on it.
 */
public class EscherWriter extends Obj implements EscherConstants, ShapeConstants {
    /**
     * The client is not checked for null here, so a null client fails only when an anchor, client
     * data or textbox record is written.
     */
    public EscherWriter(EscherWriterClient clientWriter) {
        m_client = clientWriter;
    }

    public ByteBuffer write(DrawingGroupImpl dg) throws Exception {
        // limit(0) discards output from any earlier call; a transient group skips the whole block,
        // so the caller gets the buffer with nothing written.
        m_buf.limit(0);

        if (!dg.isTransient()) {
            // Runs before any count or cluster below is read.
            dg.prepareForWrite();
            startContainer((short) 0xF000); // drawing group container
            start((short) 0xF006, 0, 0); // drawing group record

            m_buf.putInt(dg.m_spidMax);
            m_buf.putInt(dg.m_clusters.getSize());
            m_buf.putInt(countShapes(dg));
            m_buf.putInt(countDrawings(dg));
            // Starts at 1: entry 0 counts toward the size written above but gets no (handle
            // factory index, handle count) pair, so two clusters yield one pair.
            for (int i = 1; i < dg.m_clusters.getSize(); i++) {
                Cluster cluster = (Cluster) dg.m_clusters.getObject(i);
                m_buf.putInt(cluster.getHandleFactory().getHandleFactoryIndex());
                m_buf.putInt(cluster.getNumHandles());
            }
            write();

            if (dg.m_nMruColors > 0) {
                // The colour count goes in the instance field and each colour is a 4-byte int, so
                // n colours make a body of 4n bytes.
                start((short) 0xF11A, 0, dg.m_nMruColors); // MRU colors
                for (int i = 0; i < dg.m_nMruColors; i++)
                    m_buf.putInt(dg.m_mruColors[i]);
                write();
            }

            if (dg.m_imageTable.hasImages()) {
                ImageTable it = dg.m_imageTable;
                int nImages = it.getSize();

                // Version 15 with the image count as instance; for example 3 images give a first
                // header short of 0x3F.
                startContainer((short) 0xF001, 15, nImages); // blip store container

                for (int i = 0; i < nImages; i++) {
                    Image image = it.getImage(i);
                    String sName = image.getName();
                    int nFormat = image.getEscherFormat();

                    // Version 2 with the format as instance; the format is also the first body
                    // byte.
                    start((short) 0xF007, 2, nFormat); // blip store entry
                    m_buf.put((byte) nFormat); // bBlipType
                    m_buf.put((byte) 0); // btBlipType
                    m_buf.put(image.getPrimaryGUID().m_bytes); // rgbUid
                    m_buf.putShort((short) 0xff); // tag
                    // Remembers where the size placeholder lies so it can be back-patched once the
                    // image record length is known; unused images keep 0 there.
                    int nSizePos = m_buf.position();
                    m_buf.putInt(0); // size
                    m_buf.putInt(image.m_nRefs);
                    m_buf.putInt(0); // nFileOffset
                    m_buf.put((byte) image.m_eUsage);
                    // The byte count includes a 2-byte terminator: a 2-character name gives 6,
                    // matching the two chars and the null char written below.
                    m_buf.put((byte) (sName == null ? 0 : 2 + sName.length() * 2));
                    m_buf.put((byte) 0);
                    m_buf.put((byte) 0);

                    if (sName != null) {
                        sName = image.getName();
                        for (int j = 0; j < sName.length(); j++)
                            m_buf.putChar(sName.charAt(j));
                        m_buf.putChar((char) 0);
                    }

                    if (image.isUsed()) {
                        short nRecord = image.getEscherRec(nFormat);
                        short nInst = image.getEscherInst(nFormat);
                        // nStart is taken before start(), so the patched size covers the 8-byte
                        // header as well as the image data.
                        int nStart = m_buf.position();

                        start(nRecord, 0, nInst);
                        image.writeImageData(nFormat, m_buf);
                        write();

                        m_buf.putInt(nSizePos, m_buf.position() - nStart);
                    }

                    // Closes the blip store entry opened at the top of this iteration; the nested
                    // image record was already closed, so start and write stay paired.
                    write();
                }

                finishContainer();
            }

            finishContainer();

            // Rewinds so the caller reads from the first header.
            m_buf.position(0);
        }

        return m_buf;
    }

    /**
     * Each non-transient drawing adds its shape count plus one; a transient drawing adds 0.
     */
    private int countShapes(DrawingGroupImpl dg) throws Exception {
        int nShapes = 0;

        for (int i = 0; i < dg.getDrawingCount(); i++)
            nShapes += countShapes(dg.getDrawing(i));

        return nShapes;
    }

    /**
     * Counts only non-transient drawings, the ones write(DrawingImpl, Object) actually emits.
     */
    private int countDrawings(DrawingGroupImpl gd) throws Exception {
        int nDgs = 0;
        for (int i = 0; i < gd.getDrawingCount(); i++) {
            if (!gd.getDrawing(i).isTransient())
                nDgs++;
        }
        return nDgs;
    }

    /**
     * The context is held in m_context only for this call so client callbacks receive it; the
     * finally clears it even when writing throws.
     */
    public ByteBuffer write(DrawingImpl drawing, Object context) throws Exception {
        m_buf.limit(0);

        if (!drawing.isTransient()) {
            m_context = context;

            try {
                startContainer((short) 0xF002); // drawing container
                // The instance holds the drawing's handle factory index, the same value the group
                // record lists per cluster.
                start((short) 0xF008, 0, drawing.getHandleFactory().getHandleFactoryIndex()); // drawing record

                m_buf.putInt(countShapes(drawing)); // countShapes
                m_buf.putInt(drawing.getHandleFactory().getLastHandle().getSPID()); // drawingMax

                write();

                if (drawing.hasRegroupItems()) {
                    Array regroupItems = drawing.getRegroupItems();
                    int nRegroupItems = regroupItems.getSize();

                    // Each item is two shorts, new id then old id, so n items make 4n body bytes.
                    start((short) 0xF118, 0, nRegroupItems); // regroup items
                    for (int i = 0; i < nRegroupItems; i++) {
                        RegroupItem item = (RegroupItem) regroupItems.getObject(i);
                        m_buf.putShort(item.m_fridNew);
                        m_buf.putShort(item.m_fridOld);
                    }
                    write();
                }

                // Writes the patriarch group and, by recursion, every shape under it inside the
                // drawing container.
                write(drawing.getPatriarchGroupShape());

                finishContainer();
            } finally {
                m_context = null;
            }

            m_buf.position(0);
        }

        return m_buf;
    }

    public ByteBuffer write(Selection selection) throws Exception {
        m_context = null;

        try {
            m_buf.limit(0);

            // Counted in a first pass because the count precedes the ids; null and transient
            // entries are skipped in both passes so the count matches the ids written.
            int nShapes = 0;
            for (int i = 0; i < selection.m_selections.getSize(); i++) {
                ShapeImpl shape = (ShapeImpl) selection.m_selections.getObject(i);
                if (shape != null)
                    if (!shape.isTransient())
                        nShapes++;
            }

            // With no eligible shape or no focus shape nothing is written and the buffer comes
            // back empty.
            if (nShapes > 0 && selection.m_spFocus != null) {
                start((short) 0xF119, 0, 0); // selection record

                m_buf.putInt(nShapes);
                // Keeps only the low 16 bits, so -1 is written as 65535.
                m_buf.putInt(selection.m_eSelectionType & 0xFFFF);
                m_buf.putInt(selection.m_spFocus.getID());

                for (int i = 0; i < selection.m_selections.getSize(); i++) {
                    ShapeImpl shape = (ShapeImpl) selection.m_selections.getObject(i);
                    if (shape != null)
                        if (!shape.isTransient())
                            m_buf.putInt(shape.getID());
                }

                write();
            }

            m_buf.position(0);
        } finally {
            m_context = null;
        }

        return m_buf;
    }

    private int countShapes(DrawingImpl dg) throws Exception {
        // Adds one to the shape count, so 4 shapes give 5.
        return dg.isTransient() ? 0 : dg.getShapeCount() + 1;
    }

    /**
     * A transient shape is skipped entirely, along with all of its children when it is a group.
     */
    private void write(ShapeImpl shape) throws Exception {
        if (!shape.isTransient()) {
            shape.compactProperties();

            boolean bIsGroup = shape.isGroup();

            // A group is wrapped twice: an outer group container holds the group's own shape
            // container followed by one container per child.
            if (bIsGroup)
                startContainer((short) 0xF003); // group container

            startContainer((short) 0xF004); // shape container
            if (bIsGroup) {
                // In a group's shape container the coordinate space record comes before the shape
                // record.
                start((short) 0xF009, 1, 0); // group coordinate space

                Rect r = ((GroupShapeImpl) shape).getCoordinateSpaceReadOnly();
                m_buf.putInt(r.left);
                m_buf.putInt(r.top);
                m_buf.putInt(r.right);
                m_buf.putInt(r.bottom);
                write();
            }

            // getInst is evaluated before start() runs, so an unknown type throws before any byte
            // of this record is written.
            start((short) 0xF00A, 2, getInst(shape)); // shape record
            m_buf.putInt(shape.m_handle.getSPID());

            // Example: a top-level, non-group, horizontally flipped shape with an anchor gets 0x40
            // | 0x200 | 0x800 = 0xA40, and the patriarch gets 0x1 | 0x4 = 0x5.
            int flags = 0;

            if (bIsGroup) {
                flags |= 0x1; // group
                if (shape.isPatriarchGroup())
                    flags |= 0x4; // patriarch
            }

            if (!(shape.isPatriarchGroup() || shape.isTopLevel()))
                flags |= 0x2; // child

            if (shape.m_bFlipH)
                flags |= 0x40;
            if (shape.m_bFlipV)
                flags |= 0x80;
            if (shape.hasAnchor())
                flags |= 0x200;
            if (!bIsGroup)
                flags |= 0x800; // has shape type

            m_buf.putInt(flags);
            write();

            int nProps = shape.getNumProperties();
            if (nProps > 0) {
                // Version 3 with the property count as instance; writeProperties supplies the
                // body.
                start((short) 0xF00B, 3, nProps); // properties
                int nStrOffset = 8 + shape.getOptLen();
                shape.writeProperties(m_buf);
                write();
            }

            // The patriarch gets no anchor, client data or textbox; top-level shapes use the
            // client's anchor format and nested shapes a child anchor rectangle.
            if (!shape.isPatriarchGroup()) {
                if (shape.isTopLevel())
                    writeClientAnchor(shape);
                else
                    writeChildAnchor(shape);
                writeClientData(shape);
                writeClientTextbox(shape);
            }

            // Closed before the children are written, so their containers sit beside it inside the
            // group container.
            finishContainer(); // end of shape container

            if (bIsGroup) {
                GroupShapeImpl group = (GroupShapeImpl) shape;
                for (int i = 0; i < group.getShapeCount(); i++)
                    write(group.getShapeImpl(i));
                finishContainer(); // end of spgr container
            }
        }
    }

    /**
     * Emits only a properties record for gel, with obj as the context meanwhile; with no
     * properties the returned buffer is empty.
     */
    public ByteBuffer writeGelFrame(PropertyContainer gel, Object obj) throws Exception {
        m_context = obj;

        try {
            m_buf.limit(0);

            int nProps = gel.getNumProperties();
            if (nProps > 0) {
                start((short) 0xF00B, 3, nProps); // properties
                gel.writeProperties(m_buf);
                write();
            }

            m_buf.position(0);
        } finally {
            m_context = null;
        }

        return m_buf;
    }

    private EscherWriterClient m_client;
    private Object m_context;
    private ByteBuffer m_buf = DynamicByteBuffer.allocate(4096);

    /**
     * Parallel stacks indexed by m_nRecordLevel, holding the offset of each open record's length
     * field and of its body; at most 64 records can be open at once.
     */
    private int[] m_lengthStack = new int[64];
    private int[] m_startStack = new int[64];
    private int m_nRecordLevel = 0;

    private void startContainer(short recType) throws Exception {
        // Containers default to version 15 and instance 0.
        startContainer(recType, 15, 0);
    }

    private void startContainer(short recType, int ver, int inst) throws Exception {
        start(recType, ver, inst);
    }

    /**
     * Same as write(): it closes whichever record was opened last, so calls must nest in order.
     */
    private void finishContainer() throws Exception {
        write();
    }

    private void writeChildAnchor(ShapeImpl shape) throws Exception {
        start((short) 0xF00F, 0, 0); // child anchor

        Rect r = shape.getChildAnchorReadOnly();
        m_buf.putInt(r.left);
        m_buf.putInt(r.top);
        m_buf.putInt(r.right);
        m_buf.putInt(r.bottom);

        write();
    }

    private void writeClientAnchor(ShapeImpl shape) throws Exception {
        start((short) 0xF010, 0, 0); // client anchor
        // The client writes the anchor body in its own format from the shape's client anchor and
        // its drawing's client.
        m_client.writeClientAnchor(m_buf, m_context, shape.getClientAnchorReadOnly(), shape.m_dg.getClient());
        write();
    }

    private void writeClientData(ShapeImpl shape) throws Exception {
        if (shape.m_cd != null) {
            start((short) 0xF011, 0, 0); // client data
            m_client.writeClientData(m_buf, m_context, shape);
            write();
        }
    }

    private void writeClientTextbox(ShapeImpl shape) throws Exception {
        if (shape.hasClientTextbox()) {
            start((short) 0xF00D, 0, 0); // client textbox
            m_client.writeClientTextbox(m_buf, m_context, shape);
            write();

        }
    }

    // Writes the record header and reserves room for the length, filled in by write().
    private void start(short nRecType, int nVer, int nInst) throws Exception {
        // Instance fills the upper 12 bits and version the low 4; for example version 3 with 5
        // properties gives 0x53.
        m_buf.putShort((short) ((nInst << 4) | (nVer & 0xF))); // vi
        m_buf.putShort(nRecType);

        // Example: a header started at offset 0 fills bytes 0 to 3 and its length field bytes 4 to
        // 7, so the stacks get 4 and 8.
        m_lengthStack[m_nRecordLevel] = m_buf.position();
        m_startStack[m_nRecordLevel] = m_lengthStack[m_nRecordLevel] + 4;
        m_nRecordLevel++;

        m_buf.skip(4);
    }

    /**
     * Must follow a matching start(); for example position 24 with a body start of 8 stores a
     * length of 16.
     */
    private void write() throws Exception {
        int nPos = m_buf.position();
        m_nRecordLevel--;
        m_buf.putInt(m_lengthStack[m_nRecordLevel], nPos - m_startStack[m_nRecordLevel]);
    }

    /**
     * Type 1 also depends on m_eShape, so type 1 with shape 2 gives 20; any other combination
     * leaves -1 and throws.
     */
    private int getInst(ShapeImpl shape) throws Exception {
        int nInst = -1;

        switch (shape.m_eType) {
        case 4:
            nInst = 0;
            break;

        case 2:
            nInst = 201;
            break;

        case 3:
            nInst = 75;
            break;

        case 1:
            switch (shape.m_eShape) {
            case 0:
                nInst = 1;
                break;
            case 1:
                nInst = 3;
                break;
            case 2:
                nInst = 20;
                break;
            case 3:
                nInst = 202;
                break;
            }
            break;
        }

        if (nInst == -1)
            throw new Exception(); // unknown shape type

        return nInst;
    }

}
