package com.f1j.ss.pivot;

import com.f1j.io.Storage;
import com.f1j.io.Stream;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BifRecords;
import com.f1j.ss.Cell;
import com.f1j.util.CharBuffer;

/**
 * Writes one pivot cache as BIF records, either into the book's own writer for F1 files or into a
 * separate stream named after the cache index.
 */
public class BifCacheWriter extends BifWriterBase implements BifConstants, BifRecords {
  /**
   * Creates and initializes a new BIF PivotCacheRecords instance object for writing
   * to a new BIF file. This constructor is package-private so that only classes in
   * this package can create the object.
   *
   *<p>Applications should not try to create a PivotCache object
   * directly.</p>
   *
   * @param passStorage The BIF file storage.
   * @param passBookWriter The BIF book containing the PivotCache.
   * @param passCacheImpl The PivotCache instance.
   */
  BifCacheWriter(Storage passStorage, BifBookWriter passBookWriter,
                 CacheImpl passCacheImpl) throws Exception {
    m_bookWriter = passBookWriter;
    m_pivotCache = passCacheImpl;

    if (passBookWriter.isF1File()) {
      setWriter(passBookWriter);
    }
    else {
      CharBuffer streamName = new CharBuffer();
      // The stream name is the cache's legacy index plus one as 4 hex digits; index 9 gives a name
      // for 10, i.e. "000A".
      streamName.appendHex(m_pivotCache.getLegacyNewIndex() + 1, 4);
      m_stream = passStorage.createStream(streamName.toString(), 18);
      // If building the writer fails, the stream just created is released and cleared so it is not
      // held open when the exception propagates.
      try {
        setWriter(new com.f1j.ss.BifWriter(passBookWriter, m_stream,
            passBookWriter.getWriteParams(), false));
      }
      catch (Exception e) {
        m_stream.release();
        m_stream = null;
        throw e;
      }
    }
  }


  /**
   * Releases the storage stream needed by this
   * <code>BifWriterBase</code> object.
   *
   * @exception <code>Exception</code> A error occurred closing output stream(s)
   */
  protected void releaseStream() throws Exception {
    // When the book writer is shared, its stream belongs to the book and must not be released
    // here.
    if (getWriter() != m_bookWriter) {
      getWriter().releaseStream();
    }

    if (m_stream != null) {
      m_stream.release();
    }
  }

  /**
   * Convert Excel data source to BIF.
   */
  protected static int getBifSourceType(short passExcelSourceType) {
    int biffSourceType = 0;

    switch (passExcelSourceType) {
      case 0: {
        biffSourceType = 1;
        break;
      }
      case 1 : {
        biffSourceType = 2;
        break;
      }
      case 2: {
        biffSourceType = 4;
        break;
      }
      case 3 : {
        biffSourceType = 32768;
        break;
      }
      default: {
        break;
      }
    }
    return biffSourceType;
  }

  /**
   * Record order is fixed: header, refresh date and formula count, item formula rules, every field
   * with its items, then one group of index records per data record, then EOF.
   */
  protected void writeCache() throws Exception {
    // Write the pivot cache BIF heading
    int fieldCount = m_pivotCache.getNumBaseFields();
    int recCount = m_pivotCache.getNumRecords();

    int revCount = m_pivotCache.getFieldCount();

    // These arrays are sized for all base fields, but only the first baseTextFieldIndex or
    // fields2Index entries are filled.
    int[] baseTextFields = new int[fieldCount];
    int baseTextFieldIndex = 0;
    int[] fields2 = new int[fieldCount];
    int fields2Index = 0;
    boolean[] useIndices16 = new boolean[fieldCount];

    if (getWriter() == m_bookWriter) {
      // Writing into the book stream itself, so a BOF is needed.
      m_bookWriter.writeBOF((short)32767, m_bookWriter.isCompressed());
    }

    getWriter().start(198);
    getWriter().putInt(recCount);
    // The cache number written here must match the number used in the stream name in the
    // constructor.
    getWriter().putShort((short)(m_pivotCache.getLegacyNewIndex() + 1));
    int writeBits = 0;

    if (m_pivotCache.isDataSavedWithLayout())
      writeBits |= 0x0001;

    if (m_pivotCache.needsRefreshed()) {
      writeBits |= 0x0002;
    }

    if (m_pivotCache.refreshOnLoad())
       writeBits |= 0x0004;

    if (m_pivotCache.needToOptimize())
      writeBits |= 0x0008;

    if (m_pivotCache.queryInBackground())
      writeBits |= 0x0010;

    if (m_pivotCache.refreshEnabled())
      writeBits |= 0x0020;

    getWriter().writeExcelShortOrF1Int(writeBits);
    // Data record height, based on a threshold of 8192.
    getWriter().putShort((short)(int)(com.f1j.math.Math.ceil(8192/fieldCount)-1.0)); // DSHEIGHT
    getWriter().putShort((short)fieldCount);
    getWriter().putShort((short)revCount);
    getWriter().putShort((short)0);

    int biffSourceType = getBifSourceType(m_pivotCache.getDataSourceType());
    // Writers older than F1 version 0x0B02 cannot carry type 32768, so it falls back to 1.
    if ((getWriter().getF1Version() < 0x0B02) &&
        (biffSourceType == 32768)) {
      biffSourceType = 1;
    }
    getWriter().putShort((short)biffSourceType);

     getWriter().putShort((short)
                         getWriter().prepareString(m_pivotCache.getNameOfLastUser(), 255));
    getWriter().writeString();

    getWriter().write();

    getWriter().start(290);
    getWriter().putDouble(m_pivotCache.getLastRefreshDate());
    int calcFields = m_pivotCache.getItemFormulaCount();
    getWriter().putInt(calcFields);
    getWriter().write();
    // Write out the item formula rules
    for (int j = 0; j < m_pivotCache.getItemFormulaCount(); j++) {
      write(m_pivotCache.getItemRule(j));
    }

    // First record all the fields.  For the base fields, remember which ones
    // have their data following the field and which ones are written with
    // the index records.
    for (int f = 0; f < revCount; f++) {
      CacheField cf = m_pivotCache.getField(f);
      // Indexes are reset before write(CacheField), which sets the data-follows and long-index
      // flags that the loop below reads back.
      cf.resetIndexes();
      write(cf);
      // Track fields for writing index records and index field arrays
      if (f < fieldCount) {
        if (cf.hasDataFollowingField()) {
          baseTextFields[baseTextFieldIndex] = f;
          // useIndices16 is filled in step with baseTextFields, so entry k describes the field in
          // baseTextFields[k].
          useIndices16[baseTextFieldIndex++] = cf.useLongIndex();
        }
        else {
          fields2[fields2Index++] = f;
        }
      }
    }

    // Output index records
    for (int r = 0; r < recCount; r++) {
      // First write the dataFollowsField stuff, if necessary.
      if (baseTextFieldIndex > 0) {
        // One record per data row holds an item index for each data-follows field, in field order,
        // two bytes wide when the field has more than 256 items and one byte otherwise.
        getWriter().start(200);
        for (int f = 0; f < baseTextFieldIndex; f++) {
          CacheField cf = m_pivotCache.getField(baseTextFields[f]);
          // Get the index based on base field index
          if (useIndices16[f]) {
            getWriter().putShort((short)cf.getBaseRecord(r).getLegacyNewIndex());
          }
          else {
            // With at most 256 items the index fits in a byte; the cast keeps the low 8 bits.
            getWriter().put((byte)cf.getBaseRecord(r).getLegacyNewIndex());
          }
        }
        getWriter().write();
      }


      // Now write the 2 stuff which is dataFollowsField=false
      for (int f = 0; f < fields2Index; f++) {
        CacheField cf = m_pivotCache.getField(fields2[f]);
        write(cf.getBaseRecord(r));
      }
    }

    // Write the EOF
    getWriter().start(10);
    getWriter().write();
  }

  private void write(CacheField field) throws Exception {
    getWriter().start(199);

    // setup and check flags
    if (field.getLegacyNewIndex() < field.getCache().getNumBaseFields()){
      if (field.isGrouped() || !field.useAlternateBifStorage()) {
        // Items follow the field; indices are 16 bit when there are more than 256 items
        field.setDataFollowsField(true);
        field.setDataIsWithIndices(false);
        // Item indices 0 to 255 fit in a byte, so 16-bit indices are needed only past 256 items.
        field.setUseLongIndex(field.getNumItems() > 256);
      }
      else {
        // These are objects that need to be placed outside the data follows field section
        field.setDataFollowsField(false);
        field.setDataIsWithIndices(true);
      }
    }

    int flags = 0;

    // Bits 0 and 1 exclude each other: exactly one is set for each field.
    if (field.hasDataFollowingField())
      flags |= 0x0001;
    else
      flags |= 0x0002;

    if (field.hasAreaRestrictions())
      flags |= 0x0004;

    // Does it have any relations
    if (field.hasRelatedGroupField())
      flags |= 0x0008;

    if (field.isLabelFieldGroup()) {
      flags |= 0x0010;
    }

    // The type-summary bits 0x0020 to 0x0800 are written only for ungrouped fields or fields whose
    // group is the base.
    if (!field.isGrouped() ||field.getFieldGroup().isBase()) {
      if (field.hasDoubleButNoDate())
        flags |= 0x0020;

      if (field.allDoublesAreIntegers())
        flags |= 0x0040;

      // Did we find a string?
      if (field.hasString())
        flags |= 0x0080;

      // Did we find "other" than string (i.e., number, date, or error)
      if (!field.allItemsAreStrings())
        flags |= 0x0100;

      if (field.useLongIndex())
        flags |= 0x0200;

      if (!field.allItemsAreDates())
        flags |= 0x0400;

      // Did we find a date
      if (field.hasDate())
        flags |= 0x0800;
    }
    if (field.isInnerTextGroup()) {
      flags |= 0x1000;
    }

    if (field.isCalculatedField()) {
      flags |= 0x8000;
    }

    getWriter().writeExcelShortOrF1Int(flags);

    // A calculated field has no group, so fixed placeholders are written: zero, its own index, the
    // record count, and three zero counts.
    if (field.isCalculatedField()) {
      getWriter().putShort((short)0);
      getWriter().putShort((short)field.getLegacyNewIndex());
      getWriter().writeExcelShortOrF1Int(field.getCache().getNumRecords());
      getWriter().writeExcelShortOrF1Int(0);
      getWriter().writeExcelShortOrF1Int(0);
      getWriter().writeExcelShortOrF1Int(0);
    }
    else {
      write(field.getFieldGroup(), field.hasDataFollowingField(), field);
    }

    // Write the field name
    getWriter().putShort((short)
                        getWriter().prepareString(field.getName(), 255));
    getWriter().writeString();
    getWriter().write();

    // A fixed record 443 with a zero short follows every field header.
    getWriter().start(443);
    getWriter().putShort((short)0);
    getWriter().write();

    // Write any group specific data
    writeSpecificData(field);

    // Now print all the items
    // Only Base items follow the heading
    if (field.hasDataFollowingField()) {
      int n = field.getNumItems();
      for (int i = 0; i < n; i++) {
        write(field.getItem(i));
      }
    }

    // Now print all the 2 stuff (i.e. formulas etc) Only base field can have dependents.
    writeSpecificData2(field);
  }

  private void write(FieldGroup group, boolean isBase, CacheField cf) throws Exception {

    short relatedField = 0;
    short baseField = 0;
    // Defaults when the field has no group: item counts only when items follow the field.
    int count3 = isBase ? cf.getNumItems() : 0;

    int count2 = 0;

    int count1 = 0;

    int count0 = isBase ? cf.getNumItems() : 0;

    if (group != null) {
      CacheField f = group.getField();
      if (group instanceof BaseTextFieldGroup) {
        // Parent field
        BaseTextFieldGroup tg = (BaseTextFieldGroup)group;
        relatedField = (short)tg.getRelated().getLegacyNewIndex();
        baseField = 0;
        count0 = f.hasDataFollowingField() ? f.getNumItems() : 0;
        count1 = 0;
        count2 = 0;
        count3 = f.hasDataFollowingField() ? f.getNumItems() : 0;
      }
      else if (group instanceof DateFieldGroup) {
        DateFieldGroup grp = (DateFieldGroup)group;
        // Date groups over a date field point at a related field and count base items; otherwise
        // they point at their base field and count none.
        relatedField = (short)(f.hasDate() ? (grp.getRelated() == null ? 0 : grp.getRelated().getLegacyNewIndex()) : 0);
        baseField = (short)(f.hasDate() ? 0 : grp.getBase().getLegacyNewIndex());
        count0 = grp.getNumDerivedItems();
        count1 = grp.getNumDerivedItems();
        count2 = 0;
        count3 = f.hasDate() ? grp.getNumBaseItems() : 0;
      }
      else if (group instanceof NumberFieldGroup) {
        NumberFieldGroup grp = (NumberFieldGroup)group;
        relatedField = 0;
        baseField = 0;
        count0 = grp.getNumDerivedItems();
        count1 = grp.getNumDerivedItems();
        count2 = 0;
        count3 = grp.getNumBaseItems();
      }
      else if (group instanceof TextFieldGroup) {
        TextFieldGroup tg = (TextFieldGroup)group;
        relatedField = (short)(tg.getRelated() == null ? 0 : tg.getRelated().getLegacyNewIndex());
        baseField = (short)tg.getBase().getLegacyNewIndex();
        count0 = tg.getNumDerivedItems();
        count1 = tg.getNumDerivedItems();
        // Text groups record the base item count in the third slot and leave the last slot at
        // zero.
        count2 = tg.getNumBaseItems();
        count3 = 0;
      }
    }

    // Write the data relationships (i.e. base fields)
    getWriter().putShort(relatedField);
    getWriter().putShort(baseField);
    getWriter().writeExcelShortOrF1Int(count0);
    getWriter().writeExcelShortOrF1Int(count1);
    getWriter().writeExcelShortOrF1Int(count2);
    getWriter().writeExcelShortOrF1Int(count3);
  }

  private void writeSpecificData(CacheField cf) throws Exception {
    FieldGroup group = cf.getFieldGroup();

    if (group != null) {
      writeSpecificData(group);
    }
    else if (cf.isCalculatedField()){
      write(((CalcField)cf).getFormula());
    }
  }

  private void writeSpecificData2(CacheField cf) throws Exception {
    FieldGroup group = cf.getFieldGroup();
    if (group != null) {
      writeSpecificData2(group);
    }
  }

  /**
   * Only label groups carry range data; the Date and Number branches each leave a record open,
   * which the shared write() at the end closes.
   */
  private void writeSpecificData(FieldGroup group) throws Exception {
    if (group instanceof LabelFieldGroup) {
      LabelFieldGroup g = (LabelFieldGroup)group;
      for (int i = 0; i < g.getNumDerivedItems(); i++) {
        write(g.getDerivedItem(i));
      }

      getWriter().start(216);

      // Bit 0 tells if the initial value is the default,
      // bit 1 tells if the final value is the default.
      int flags = (g.useDefaultInitialValue() ? 1 : 0) |
          (g.useDefaultFinalValue() ? 2 : 0);

      if (group instanceof DateFieldGroup) {
          DateFieldGroup g3 = (DateFieldGroup)g;
          long initial = g3.getInitialValueAsLong();
          long last = g3.getFinalValueAsLong();

          // The date type selects extra flag bits from conversionBits, ORed with the default-value
          // bits 0 and 1.
          flags |= conversionBits[g3.getDateType()];
          getWriter().writeExcelShortOrF1Int(flags);
          getWriter().write();

          // The range bounds are written as separate date records after the flags record has been
          // closed.
          write(initial);
          write(last);

          getWriter().start(204);
          // The increment is truncated to an int and then to a short.
          getWriter().putShort((short)(int)g3.getIncrement());

      }
      else if (group instanceof NumberFieldGroup) {
        NumberFieldGroup g2 = (NumberFieldGroup)g;

        getWriter().writeExcelShortOrF1Int(flags);
        getWriter().write();
        getWriter().start(201);
        getWriter().putDouble(g2.getInitialValue());
        getWriter().write();
        getWriter().start(201);
        getWriter().putDouble(g2.getFinalValue());
        getWriter().write();
        getWriter().start(201);
        getWriter().putDouble(g2.getIncrement());
      }
      getWriter().write();
    }//end if (group instanceof LabelFieldGroup)
  }

  private void writeSpecificData2(FieldGroup group) throws Exception {
    if (group instanceof TextFieldGroup) {
      TextFieldGroup g = (TextFieldGroup)group;
      getWriter().start(217);

      // Write the index map
      int n = g.getBase().getNumBaseItems();
      int[] map = g.getIndexes();
      for (int i = 0; i < n; i++) {
        getWriter().writeExcelShortOrF1Int(map[i]);
      }

      getWriter().write();
    }//END IF (group instanceof TextFieldGroup){}
  }

  /**
   * Items of a type not listed here write nothing.
   */
  private void write(CacheItem item) throws Exception {
    if (item instanceof CacheBlank) {
      getWriter().start(207);
      getWriter().write();
    }
    else {
    if (item instanceof CacheBool) {
      CacheBool b = (CacheBool)item;
      getWriter().start(202);
      getWriter().putShort((short)(b.getValueAsBoolean() ? 1 : 0));
      getWriter().write();
    }
    else {
    if (item instanceof CacheDateTime) {
        CacheDateTime dd = (CacheDateTime)item;
        write(dd.getValueAsDateLong());
      }
    else {
    if (item instanceof CacheDouble) {
        CacheDouble d = (CacheDouble)item;
        getWriter().start(201);
        getWriter().putDouble(d.getValueAsDouble());
        getWriter().write();
      }
    else {
    if (item instanceof CacheError) {
          CacheError err = (CacheError)item;
          getWriter().start(203);
          getWriter().putShort(Cell.cvtToExcelError((short)err.getValue()));
          getWriter().write();
        }
    else {
    if (item instanceof CacheString) {
            CacheString s = (CacheString)item;
            getWriter().start(205);
            getWriter().putShort((short)
              getWriter().prepareString(s.getValue(), 255));
            getWriter().writeString();
            getWriter().write();
          }
      }//END if (CacheString)

      }//END if (CacheError)

      }//END if (CacheDouble)

      }//END if (CacheDateTime)

      }//END if (CacheBool)

      }//END if (CacheBlank)

  /**
   * Writes a packed date as record 206: two 16-bit parts from the high 32 bits, then four single
   * bytes from the low 32 bits, most significant first.
   */
  private void write(long v) throws Exception {
    getWriter().start(206);
    getWriter().putShort((short)((v >> 48) & 0xffff));
    getWriter().putShort((short)((v >> 32) & 0xffff));
    getWriter().put((byte)((v >> 24) & 0xff));
    getWriter().put((byte)((v >> 16) & 0xff));
    getWriter().put((byte)((v >> 8) & 0xff));
    getWriter().put((byte)((v) & 0xff));
    getWriter().write();
  }

  /**
  * Write the rule
  *
  * @param r the Rule
  * @exception Exception Thrown when an error occurs in the BIF stream
  */
  protected void write (Rule r) throws Exception {
    // The rule's formula data is written before the rule record itself.
    write((Formula.Item)r.getData());

    super.write(r);
  }

  /**
  * Write the formula
  *
  * @param f the Formula
  * @exception Exception Thrown when an error occurs in the BIF stream
  */
  protected void write(Formula f) throws Exception {
    getWriter().start(249);
    // F1 files store a reference to the parsed formula, or -1 when it is missing; other files
    // store the formula tokens inline.
    if (getWriter().isF1File()) {
      int parsedFormula;
      if (f.getFormula() == null)
        parsedFormula = -1;
      else
        parsedFormula = f.getFormula().getLegacyNewIndex();
      getWriter().putInt(parsedFormula);
      getWriter().putShort((short) f.getNameCount());
    }
    else {
      getWriter().putShort((short)
        getWriter().prepareFormula(f.getFormula(), 0, 0, 0));
      getWriter().putShort((short) f.getNameCount());
      getWriter().writeFormula();
    }
    getWriter().write();

    for (int i = 0;i < f.getNameCount();i++) {
      getWriter().start(246);

      PTName n = f.getName(i);
      // Each name gets a record 246. An error name writes flag 2 with a -1 reference, a field
      // formula names the field directly, and any other name writes a count of 1 followed by one
      // record 248 for the item.
      if (n.isNameError()) {
        getWriter().writeExcelShortOrF1Int(0x0002);
        getWriter().putInt(-1);
        getWriter().putShort((short) 0);
        getWriter().write();
      }
      else if (f instanceof Formula.Field) {
        getWriter().writeExcelShortOrF1Int(0x0000);
        getWriter().putShort((short)(n.getField().getLegacyNewIndex()));
        getWriter().putShort((short) -1);
        getWriter().putShort((short) 0);
        getWriter().write();
      }
      else {
        getWriter().writeExcelShortOrF1Int(0x0000);
        getWriter().putInt(-1);
        getWriter().putShort((short) 1); // one extra record follows
        getWriter().write();

        getWriter().start(248);
        getWriter().putShort((short) (n.getField().getLegacyNewIndex()));
        // The item is identified either by its stored index or by the item's own index, and flag
        // 0x0008 records which one was used.
        getWriter().writeExcelShortOrF1Int(n.isItemIndex() ? n.getItemIndex() : n.getItem().getLegacyNewIndex());
        getWriter().putShort((short) 0);
        int flags = 0;
        if (n.isItemIndex())
            flags |= 0x0008;
        if (n.isIndexRelative())
            flags |= 0x0010;
        getWriter().writeExcelShortOrF1Int(flags);
        getWriter().write();
      }
    }
  }

  private BifBookWriter m_bookWriter;// The i/o
  private Stream m_stream;// The BIF stream if f8 file
  private final CacheImpl m_pivotCache;
} // end class BifCacheWriter
