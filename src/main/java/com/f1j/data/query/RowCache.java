/*
 * Sits between a row source and its readers and can keep every delivered row in a Storage, so the
 * rows can be replayed, re-sorted, shared with other caches and written to or read from a stream.
 * Two pointers route the calls: next() goes to m_rowSourceForNext, while getRow, getFieldValue and
 * getMetaData go to m_rowSourceForData. Without caching both point at the row handler. With
 * caching, data comes from the storage, and next() goes to the handler until onEnd marks the
 * storage filled and switches next() to it. Setting a sorting model installs a SortingRowSource as
 * the next() target, which on the first read fills the storage, sorts it and hands over to the
 * storage.
 */
package com.f1j.data.query;

import com.f1j.util.Array;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Reader;
import com.f1j.util.SharedObj;
import com.f1j.util.Writer;

import java.util.Calendar;
import java.util.Date;

/**
 * Caches the rows delivered by a row source and serves them again,
 * optionally in the order given by a sorting model.
 */
public class RowCache extends SharedObj
        implements ResultCache, RowSource, RowListener, Cloneable {
  /**
   * Holds the cached rows plus a cursor over them. Several RowCache objects can share it, counted
   * by m_shareCount, and m_storageSortingModel records the order its rows are currently in, so a
   * later sort can start from that order.
   */
  private static class Storage extends SharedObj implements RowSource {
    private final RowArray m_rows;
    private final RowCache rowCache;
    /**
     * Cursor used by getRow and getFieldValue; add() also sets it, so while rows are arriving the
     * newest row is the current one.
     */
    private Row m_currentRow;
    private java.util.Iterator m_rowIter;
    private int m_shareCount;
    /**
     * True once all rows are stored; every clear method of RowArray resets it.
     */
    private boolean m_cacheIsFilled;
    private SortingModel m_storageSortingModel;
    private QueryMetaData m_metaData;

    /**
     * Marker byte in the layout read by readOld meaning that a value follows; any other marker
     * means the cell is null.
     */
    private static final byte kGoodValue = 1;
    /**
     * Copy constructor used by sharedNewInstance; the remaining fields are filled afterwards by
     * sharedCopy.
     */
    protected Storage(RowCache rowCache, Storage src, CopyInfo cp) {
      super(src, cp);
      this.rowCache = rowCache;
      m_rows = new RowArray(this);
    }

    public Storage(RowCache rowCache) {
      this.rowCache = rowCache;
      m_rows = new RowArray(this);
      rewind();
    }
    public Storage(RowCache rowCache, QueryMetaData metaData) {
      this.rowCache = rowCache;
      m_rows = new RowArray(this);
      setMetaData(metaData);
      rewind();
    }
    /**
     * Makes a copy of this
     *
     */
    public Mutable sharedNewInstance(CopyInfo cp) {
      // The copy is bound to the destination copy of the owning RowCache, not to the original.
      return new Storage((RowCache)rowCache.getDstCopy(cp), this, cp);
    }
    /**
     * Copies arrays only, shallow copy
     *
     * @param src reference to source copy
     * @param cp  copy info
     */
    public void sharedCopy(Const src, CopyInfo cp) {
      Storage s = (Storage) src;

      m_shareCount = s.m_shareCount;
      m_cacheIsFilled = s.m_cacheIsFilled;
      // Rows are copied shallowly; the sorting model and metadata are mapped to their counterparts
      // in cp.
      m_rows.shallowCopy(s.m_rows, cp);
      super.sharedCopy(src, cp);
      m_storageSortingModel = (SortingModel) Helpers.getDstCopy((SortingModelImpl) s.m_storageSortingModel, cp);
      m_metaData = (QueryMetaData) Helpers.getDstCopy(s.m_metaData, cp);
    }
    public void add(Row row) {
      // A Row object identical to the one just added is skipped, so consecutive delivery of the
      // same object stores it once; the added row becomes the current row.
      if (m_currentRow != row) {
        m_rows.add(m_currentRow = row);
      }
    }
    public SortingModel getSortingModel() {
      return m_storageSortingModel;
    }
    public boolean isCacheIsFilled() {
      return m_cacheIsFilled;
    }
    public void setCacheIsFilled(boolean cacheIsFilled) {
      m_cacheIsFilled = cacheIsFilled;
    }
    public Storage share() {
      // Each share() needs one matching unShare(); the count never drops below zero.
      ++m_shareCount;
      return this;
    }
    public void unShare() {
      if (isShared()) {
        --m_shareCount;
      }
    }
    public boolean isShared() {
      return m_shareCount > 0;
    }
    public void rewind() {
      // A fresh iterator restarts reading at the first row, and clearing the current row makes
      // getFieldValue throw until next() is called.
      m_rowIter = iterator();
      m_currentRow = null;
    }
    private void checkRow() throws F1Exception {
      // Guards field access before the first next() and after next() has returned false.
      if (m_currentRow == null) {
        throw new F1Exception((short) 39);
      }
    }
    public void close() throws F1Exception {
      // Clearing through RowArray also marks the cache as not filled, and the storage forgets
      // which order its rows were in.
      m_rows.clear();
      m_storageSortingModel = null;
    }
    public int getRowCount() {
      return m_rows.getSize();
    }
    public boolean next() throws F1Exception {
      boolean hasNext = m_rowIter.hasNext();
      // At the end the current row becomes null, so later field access throws instead of returning
      // the last row.
      m_currentRow = hasNext ? (Row) m_rowIter.next() : null;
      return hasNext;
    }
    public FieldValue getFieldValue(int index) throws F1Exception {
      checkRow();
      return m_currentRow.getFieldValue(index);
    }
    public QueryMetaData getMetaData() {
      return m_metaData;
    }
    public void setMetaData(QueryMetaData metaData) {
      m_metaData = metaData;
    }
    public Row getRow() {
      return m_currentRow;
    }
    private void sort(SortAlgorithm alg) {
      // The algorithm reorders the rows and the storage adopts its sorting model as the current
      // order; with a null algorithm the rows are only rewound.
      if (alg != null) {
        m_rows.sort(alg);
        m_storageSortingModel = alg.getSortingModel();
      }
      rewind();
    }
    /**
     * Parses a column count, a row count, then for each cell a marker byte followed, when it
     * equals kGoodValue, by a value whose encoding is picked from the metadata's field type for
     * that column. With read false the bytes are still consumed, so the reader ends past this
     * block, but nothing is stored. Column types not listed in the switch consume nothing after
     * the marker.
     */
    private void readOld(Reader reader, boolean read) throws Exception {
      int col = reader.getInt();
      int row = reader.getInt();
      CachedRow.Factory factory = null;
      DateTime date = null;
      Calendar calendar = null;
      int i;
      int columns = col;
      if (read) {
        // Existing rows are dropped first; one factory builds each row and is asked for it once
        // all columns are set.
        m_rows.setSize(0, true);
        factory = CachedRow.createFactory(getMetaData());
        date = new DateTime();
        calendar = Calendar.getInstance();
      }
      for (i = 0; i < row; i++) {
        for (int j = 0; j < columns; j++) {
          if (reader.getByte() == kGoodValue) {
            switch (getMetaData().getFieldType(j)) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 32:
            case 255:
              double num;
              if (read) {
                num = reader.getDouble();
                factory.setDouble(j, num);
              } else {
                reader.getDouble();
              }
              break;
            case 1024:
            case 2048:
              String str;
              if (read) {
                str = reader.getString();
                factory.setString(j, str);
              } else {
                reader.getString();
              }
              break;
            case 256:
              boolean log;
              if (read) {
                log = reader.getByte() != 0;
                factory.setBoolean(j, log);
              } else {
                reader.getByte();
              }
              break;
            case 16384:
            case 32768:
            case 49152:
              if (read) {
                // The stored number is split into date parts and rebuilt as a Date through a
                // Calendar in the default time zone.
                date.numberToDate(reader.getDouble(), 3);
                calendar.set(date.m_nYear, date.m_nMonth, date.m_nDay, date.m_nHour,
                             date.m_nMinute, date.m_nSecond);
                calendar.set(Calendar.MILLISECOND, date.m_nMilliSecond);
                factory.setDate(j, calendar.getTime());
              } else {
                reader.getDouble();
              }
              break;
            }
          } else {
            if (read) {
              factory.setNull(j);
            }
          }
        }
        if (read) {
          m_rows.add(factory.getRow());
        }
      }

    }
    /**
     * These helpers read a number stored in fewer bytes than its type and widen it, each falling
     * back to the next narrower reader: size 1 reads a byte, 0 or 2 a short, 3 an int, 4 a long, 5
     * a float from int bits, 6 or more a double, as far as the requested type reaches. Example:
     * getDouble with size 3 passes through getFloat, getLong and getInt, reads an int and widens
     * it.
     */
    private short getShort(Reader reader, int size) throws Exception {
      return size == 1 ? (short) reader.getByte() : reader.getShort();
    }
    private int getInt(Reader reader, int size) throws Exception {
      return size < 3 ? getShort(reader, size) : reader.getInt();
    }
    private long getLong(Reader reader, int size) throws Exception {
      return size < 4 ? getInt(reader, size) : reader.getLong();
    }
    private float getFloat(Reader reader, int size) throws Exception {
      return size < 5 ? getLong(reader, size) : Float.intBitsToFloat(reader.getInt());
    }
    private double getDouble(Reader reader, int size) throws Exception {
      return size < 6 ? getFloat(reader, size) : reader.getDouble();
    }
    /**
     * Parses the layout produced by write: a row count, then, only if it is positive, a column
     * count and one tagged cell per column for each row. A zero or negative row count empties the
     * storage when reading; a non-positive column count returns without touching the rows. With
     * read false all cells are still consumed so the reader moves past the block.
     */
    private void readNew(Reader reader, boolean read) throws Exception {
      final int rowCount = reader.getInt();
      if (rowCount <= 0) {
        if (read) {
          m_rows.setSize(0, true);
        }
        return;
      }
      int columnCount = reader.getInt();
      if (columnCount <= 0) {
        return;
      }
      CachedRow.Factory factory = null;
      Date date = null;
      if (read) {
        m_rows.setSize(0, true);
        factory = CachedRow.createFactory(getMetaData());
        date = new Date();
      }
      for (int r = 0; r < rowCount; r++) {
        for (int j = 0; j < columnCount; j++) {
          // low nibble: value type, high nibble: stored size of the number
          int type = reader.getByte() & 0xff;
          // Example: tag byte 0x23 gives size 2 and type 3; the mask keeps the shifted size from
          // turning negative for tag bytes above 0x7f.
          int size = type >> 4;
          type = type & 0x0f;
          switch (type) {
          case CacheValue.eNull:
            if (read) {
              factory.setNull(j);
            }
            break;
          case CacheValue.eByte:
            byte b = reader.getByte();
            if (read) {
              factory.setByte(j, b);
            }
            break;
          case CacheValue.eShort:
            short s = getShort(reader, size);
            if (read) {
              factory.setShort(j, s);
            }
            break;
          case CacheValue.eInt:
            int i = getInt(reader, size);
            if (read) {
              factory.setInt(j, i);
            }
            break;
          case CacheValue.eLong:
            long l = getLong(reader, size);
            if (read) {
              factory.setLong(j, l);
            }
            break;
          case CacheValue.eFloat:
            float f = getFloat(reader, size);
            if (read) {
              factory.setFloat(j, f);
            }
            break;
          case CacheValue.eDouble:
            double d = getDouble(reader, size);
            if (read) {
              factory.setDouble(j, d);
            }
            break;
          case CacheValue.eBoolean:
            // The boolean's byte is read into the spent type variable; any non-zero value means
            // true.
            type = reader.getByte();
            if (read) {
              factory.setBoolean(j, type != 0);
            }
            break;
          case CacheValue.eString:
            String str = reader.getString();
            if (read) {
              factory.setString(j, str);
            }
            break;
          case CacheValue.eDate:
            // The date is stored as a millisecond time; one Date object is reset for each such
            // cell.
            long time = reader.getLong();
            if (read) {
              date.setTime(time);
              factory.setDate(j, date);
            }
            break;
          }
        }
        if (read) {
          m_rows.add(factory.getRow());
        }
      }
    }
    /**
     * Writes the layout that readNew parses. The column count is taken from the first row, so
     * every row is expected to be a CachedRow with at least that many columns, and each CacheValue
     * writes itself.
     */
    public void write(Writer writer) throws Exception {
      int rowCount = m_rows.getSize();
      writer.putInt(rowCount);
      if (rowCount > 0) {
        int columnCount = ((CachedRow) m_rows.getObjectFast(0)).getNumColumns();
        writer.putInt(columnCount);
        for (int r = 0; r < rowCount; r++) {
          CachedRow row = (CachedRow) m_rows.getObjectFast(r);
          for (int j = 0; j < columnCount; j++) {
            row.getCacheValue(j).write(writer);
          }
        }
      }
    }
    public java.util.Iterator iterator() {
      return m_rows.iterator();
    }

    /**
     * Row array whose clear methods also mark the owning storage as not filled, so any removal of
     * rows forces a refill.
     */
    private static class RowArray extends Array {
      private static Class rowClass;
      private final Storage storage;
      private RowArray(Storage storage) {
        // The Row class is looked up once and kept in a static field for later instances.
        super(rowClass == null ? rowClass = loadClass("com.f1j.data.query.Row") : rowClass);
        this.storage = storage;
      }

      /**
       * After sorting, equal values in neighbouring rows are made to share one instance.
       */
      public void sort(SortAlgorithm alg) {
        alg.sort(this);
        compact(1);
      }
      public void clear() {
        super.clear();
        storage.setCacheIsFilled(false);
      }
      public void clear(int i) {
        super.clear(i, 1);
        storage.setCacheIsFilled(false);
      }
      public void clear(int i, int n) {
        super.clear(i, n);
        storage.setCacheIsFilled(false);
      }
      public void clearContents() {
        super.clearContents();
        storage.setCacheIsFilled(false);
      }
      // lets equal values of neighbouring rows share one CacheValue instance
      private void compact(int size) {
        // size is how many earlier rows are searched, and 0 or less searches all of them. Example
        // with size 1 and a column holding equal but distinct values A, A, B: row 1 takes row 0's
        // instance, while row 2 compares unequal and keeps its own. The search stops early at an
        // already identical instance.
        int sz = getSize();
        for (int i = 1; i < sz; ++i) {
          int s = (size <= 0) ? 0 : (i - size);
          if (s < 0) {
            s = 0;
          }
          CachedRow row0 = (CachedRow) getObjectFast(i);
          int n = row0.getNumColumns();
          for (int col = 0; col < n; ++col) {
            CacheValue value0 = row0.getCacheValue(col);
            for (int j = i - 1; j >= s; --j) {
              CacheValue value1 = ((CachedRow) getObjectFast(j)).getCacheValue(col);
              if (value1 == value0) {
                break;
              }
              if (value1.compare(value0) == 0) {
                row0.setCacheValue(col, value1);
                break;
              }
            }
          }
        }
      }
      /**
       * Comparison is delegated to the collate info, which must be a
       * SortAlgorithm.CollateInfoImpl.
       */
      protected int compare(Const elem1, Const elem2, CollateInfo collateInfo) {
        SortAlgorithm.CollateInfoImpl info = ((SortAlgorithm.CollateInfoImpl) collateInfo);
        return info.compare(elem1, elem2);
      }
    }

  }


  private final Group m_group;
  /**
   * Handler around the current source; a null source is replaced by a NilRowSource.
   */
  private RowHandler m_rowSource;
  private Storage m_storage;
  private SortingModel m_sortingModel;
  /**
   * Target of next(): the handler, the storage once filled, or a SortingRowSource while a sort is
   * pending.
   */
  private RowSource m_rowSourceForNext;
  /**
   * Target of getRow, getFieldValue and getMetaData: the handler without caching, the storage with
   * caching.
   */
  private RowSource m_rowSourceForData;
  /**
   * Rows counted by next(); getRowCount reports it only when not caching.
   */
  private int m_rowCount;
  /**
   * Cache whose filled rows and order a SortingRowSource may copy instead of reading the source.
   */
  private RowCache m_primaryRowCache;

  public RowCache(Group group) {
    this(group, null);
  }

  public RowCache(Group group, RowSource rowSource) {
    this(group, rowSource, false);
  }

  /**
   * The source is installed before caching is switched on, so at first both pointers go to the
   * handler; setIsCaching(true) then creates the storage and redirects data reads to it.
   */
  public RowCache(Group group, RowSource source, boolean caching) {
    m_group = group;
    _setRowSource(source);
    setIsCaching(caching);
  }

  /**
   * Constructs a copy of the given RowCache.
   *
   * @param src the source object to copy
   * @param cp  copy info
   */
  protected RowCache(RowCache src, CopyInfo cp) {
    super(src, cp);
    m_group = (Group) Helpers.getDstCopy(src.m_group, cp);
  }

  private Group getGroup() {
    return m_group;
  }

  private void _setRowSource(RowSource source) {
    if (source == null) {
      // The NilRowSource keeps the current metadata, so metadata lookups still answer.
      source = new NilRowSource(getMetaData());
    }
    // Plain sources are wrapped so that listeners can be attached.
    m_rowSource = (source instanceof RowHandler) ? (RowHandler) source : new RowHandlerImpl(source);
    // With caching, the storage takes the new source's metadata and this cache listens for its
    // rows.
    if (isCaching()) {
      m_storage.setMetaData(m_rowSource.getMetaData());
      m_rowSource.addListener(this);
      // Until the storage is filled, next() reads the new source.
      if (m_rowSourceForNext != m_storage)
        m_rowSourceForNext = m_rowSource;
    } else {
      m_rowSourceForNext = m_rowSource;
      m_rowSourceForData = m_rowSource;
    }
  }

  public void setRowSource(RowSource source) {
    _setRowSource(source);
    // Rewinding restarts the row count and reinstalls a pending sort for the new source.
    rewind();
  }

  public void directCopyRowsIntoArray(Array array) {
    // Fills the given array from the storage's rows; requires caching.
    array.directCopy(m_storage.m_rows, null);
  }

  public RowHandler getRowHandler() {
    // The handler reads through this cache's iterator, so it sees cached and sorted rows.
    return new CacheRowHandler(this);
  }

  /**
   * Iterates though the stored rows, in their currently sorted order.
   *
   * @see com.f1j.data.query.RowCache#setSortingModel(com.f1j.data.query.SortingModel, com.f1j.data.query.RowCache)
   * @see java.util.Iterator
   */
  public java.util.Iterator iterator() {
    // Only a filled cache is iterated directly; if the wanted sorting model differs from the order
    // the rows are in, the rows are sorted first.
    if (isCaching() && m_storage.isCacheIsFilled()) {
      if (m_sortingModel != null && m_sortingModel != m_storage.getSortingModel()) {
        m_storage.sort(getSortAlgorithm(getGroup(), m_storage.getSortingModel(), m_sortingModel, m_primaryRowCache));
      }
      return m_storage.iterator();
    } else {
      // Otherwise each hasNext() advances this cache by one row and next() returns the current
      // row, so the calls must alternate; an F1Exception ends the iteration.
      return new java.util.Iterator() {
        public boolean hasNext() {
          try {
            return RowCache.this.next();
          } catch (F1Exception e) {
            return false;
          }
        }
        public Object next() {
          return getRow();
        }
        public void remove() {
        }
      };
    }
  }

  void unShareStorage() {
    // Gives this cache a private storage again.
    useSharedStorage(null);
  }

  void useSharedStorage(RowCache master) {
    // Nothing changes when master already shares this storage. Otherwise the old storage loses one
    // share, and this cache takes either a fresh storage with its metadata or master's storage
    // with the share count raised.
    if (master == null || m_storage != master.m_storage) {
      if ((m_storage != null) && (m_storage.isShared())) {
        m_storage.unShare();
      }
      m_storage = (master == null)
              ? new Storage(this, getMetaData())
              : master.m_storage.share();
    }
  }

  /**
   * Picks the algorithm by how many keys of the wanted model dst the current order src already
   * supports: all of them gives a NullSortAlgorithm, some a PartialSortAlgorithm that may use the
   * primary cache, none a FullSortAlgorithm. Example: dst with 3 keys of which 2 are supported
   * gives the partial sort.
   */
  protected static SortAlgorithm getSortAlgorithm(Group group, SortingModel src, SortingModel dst, RowCache primaryCache) {
    SortingModelComparison comparison = new SortingModelComparison(group, dst, src);
    int supportedKeyCount = comparison.getSupportedKeyCount();
    return supportedKeyCount == dst.getKeyCount() ?
            new NullSortAlgorithm(comparison) :
            supportedKeyCount > 0 ?
                    new PartialSortAlgorithm(comparison, primaryCache) :
                    new FullSortAlgorithm(comparison);
  }

  public void onRow(Row row) {
    m_storage.add(row.getRow());
  }

  public void onEnd() {
    // After the last row, next() moves from the source to the storage.
    m_rowSourceForNext = m_storage;
    m_storage.setCacheIsFilled(true);
  }

  public void releaseContents(boolean b) {
    try {
      // Failures while closing are swallowed.
      close(b);
    } catch (F1Exception ignored) {
    }
  }

  /**
   * Turns caching of the rows delivered by the row source on or off.
   *
   * @param isCaching flag
   */
  public void setIsCaching(boolean isCaching) {
    if (isCaching) {
      if (!isCaching()) {
        QueryMetaData queryMetaData = getQueryMetaData();
        m_storage = new Storage(this, queryMetaData);
        // next() keeps reading the source until onEnd, while data reads come from the storage.
        m_rowSourceForNext = m_rowSource;
        m_rowSourceForData = m_storage;
      }
    } else {
      if (isCaching()) {
        // Turning caching off discards the stored rows and stops listening, and both pointers go
        // back to the source.
        try {
          m_storage.close();
        } catch (F1Exception ignored) {
        }
        m_storage = null;
        if (m_rowSource != null)
          m_rowSource.removeListener(this);
      }
      m_rowSourceForNext = m_rowSource;
      m_rowSourceForData = m_rowSource;
    }
  }

  // also registers this cache as listener of the row source
  private QueryMetaData getQueryMetaData() {
    QueryMetaData queryMetaData;
    if (m_rowSource == null) {
      queryMetaData = null;
    } else {
      queryMetaData = m_rowSource.getMetaData();
      m_rowSource.addListener(this);
    }
    return queryMetaData;
  }

  public void rewind() {
    m_rowCount = 0;
    // A set model reinstalls a SortingRowSource, so the next read sorts again; without one, a
    // filled cache replays from the start of its storage.
    setSortingModel(m_sortingModel, m_primaryRowCache);
    if (isCaching())
      m_storage.rewind();
  }

  /**
   * Returns true if this object is caching input RowSource
   *
   * @return <code>true</code> if this object is caching input RowSource
   */
  public boolean isCaching() {
    return m_storage != null;
  }

  public boolean isCacheFilled() {
    return isCaching() && m_storage.isCacheIsFilled();
  }

  /**
   * Close RowCache occupied resources.
   *
   * @throws F1Exception
   */
  public void close() throws F1Exception {
    close(true);
  }

  private void close(boolean rowSourceClose) throws F1Exception {
    m_rowCount = 0;
    // With rowSourceClose false, as releaseContents may ask, this cache stays registered as
    // listener.
    if (rowSourceClose)
      m_rowSource.removeListener(this);
    m_rowSource.close();
    if (isCaching()) {
      m_storage.close();
      // If reads were already served from storage, the row source, or a fresh SortingRowSource when
      // a sorting model is set, is put back so the emptied cache is refilled on the next read.
      if (m_rowSourceForNext == m_storage) {
        m_rowSourceForNext = m_rowSource;
        setSortingModel(m_sortingModel, m_primaryRowCache);
      }
    }
  }

  /**
   * Returns number of rows parsed
   *
   * @return number of rows parsed
   */
  public int getRowCount() {
    // Example: with caching and 10 stored rows the result is 10, whatever next() has counted.
    return isCaching() ? m_storage.getRowCount() : m_rowCount;
  }

  public boolean next() throws F1Exception {
    boolean hasNext = m_rowSourceForNext.next();
    if (hasNext) {
      ++m_rowCount;
    }
    return hasNext;
  }

  public QueryMetaData getMetaData() {
    // Null while no data target exists, as happens while the constructor installs the first
    // source.
    return (m_rowSourceForData == null) ? null : m_rowSourceForData.getMetaData();
  }

  public Row getRow() {
    return m_rowSourceForData.getRow();
  }

  public FieldValue getFieldValue(int n) throws F1Exception {
    return m_rowSourceForData.getFieldValue(n);
  }

  public void setSortingModel(SortingModel sortingModel, RowCache primaryRowCache) {
    m_sortingModel = sortingModel;
    m_primaryRowCache = primaryRowCache;
    // Only a non-null model installs a new SortingRowSource; clearing the model leaves the current
    // next() target in place.
    if (m_sortingModel != null)
      m_rowSourceForNext = new SortingRowSource();
  }

  public void setSortingModelInfo(SortingModelInfo sortingModelInfo) {
    // Changed key info on an existing model schedules a new sort on the next read.
    if (m_sortingModel != null) {
      m_sortingModel.setSortingModelInfo(sortingModelInfo);
      setSortingModel(m_sortingModel, m_primaryRowCache);
    }
  }

  /**
   * @return a reference to the {@link com.f1j.data.query.SortingModel SortingModel}
   */
  public SortingModel getSortingModel() {
    return m_sortingModel;
  }

  public void write(Writer writer) throws Exception {
    // Requires caching; the stored rows are written in their current order.
    m_storage.write(writer);
  }

  /**
   * Caching is switched on to receive the rows. With read true, onEnd marks the storage filled so
   * next() replays it; with read false the block is only skipped and caching is switched off, even
   * if it was on before the call.
   */
  private void read(Reader reader, QueryMetaData metaData, boolean read, boolean old) throws Exception {
    if (!isCaching()) {
      setIsCaching(true);
    }
    m_storage.setMetaData(metaData);
    if (old) {
      m_storage.readOld(reader, read);
    } else {
      m_storage.readNew(reader, read);
    }
    if (!read) {
      setIsCaching(false);
    } else {
      onEnd();
    }
  }

  public void read(Reader reader, QueryMetaData metaData, boolean read) throws Exception {
    read(reader, metaData, read, false);
  }

  public void readPreVersion10(Reader reader, QueryMetaData metaData, boolean read) throws Exception {
    read(reader, metaData, read, true);
  }

  public Mutable sharedNewInstance(CopyInfo cp) {
    return new RowCache(this, cp);
  }

  public void sharedCopy(Const src, CopyInfo cp) {
    RowCache s = (RowCache) src;

    // Storage and sorting model get their own clones, while the sources and the primary cache are
    // mapped to their counterparts in the same copy operation.
    m_storage = Helpers.clone(s.m_storage, cp);
    m_sortingModel = (SortingModel) Helpers.clone((SortingModelImpl) s.m_sortingModel, cp);
    m_rowCount = s.m_rowCount;
    super.sharedCopy(src, cp);
    m_rowSource = (RowHandler) Helpers.getDstCopy(s.m_rowSource, cp);
    m_rowSourceForNext = (RowSource) Helpers.getDstCopy(s.m_rowSourceForNext, cp);
    m_rowSourceForData = (RowSource) Helpers.getDstCopy(s.m_rowSourceForData, cp);
    m_primaryRowCache = (RowCache) Helpers.getDstCopy(s.m_primaryRowCache, cp);
  }

  public ResultTypeInfo getResultTypeInfo() {
    return ResultTypeInfo.getRowSourceTypeInfo();
  }

  private static Class loadClass(String rowClassName) {
    try {
      // The checked exception becomes an error so the lookup can run inside a constructor's super
      // call.
      return Class.forName(rowClassName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * next() target while a sort is pending. Its first next() fills and sorts the storage and then
   * hands next() to the storage, so it serves one call only. It works on m_storage and so needs
   * caching on.
   */
  private class SortingRowSource extends NilRowSource {
    SortingRowSource() {
      super(RowCache.this.getMetaData());
    }

    public boolean next() throws F1Exception {
      fillCache();
      // The sort starts from the order the storage is in, which after a copy from the primary
      // cache is that cache's model.
      m_storage.sort(getSortAlgorithm(getGroup(), m_storage.getSortingModel(), m_sortingModel, m_primaryRowCache));
      // This call now reaches the storage and reads its first row.
      return RowCache.this.next();
    }

    private void fillCache() throws F1Exception {
      if (!m_storage.isCacheIsFilled()) {
        // A filled primary cache supplies its rows and their order directly, saving a pass over
        // the source; otherwise iterating the handler delivers rows to its listeners, this cache
        // among them.
        if (m_primaryRowCache.isCacheFilled()) {
          m_primaryRowCache.directCopyRowsIntoArray(m_storage.m_rows);
          m_storage.setCacheIsFilled(true);
          m_storage.m_storageSortingModel = m_primaryRowCache.getSortingModel();
        } else {
          m_rowSource.iterate();
        }
      }
      m_rowSourceForNext = m_storage;
    }

    public Mutable sharedNewInstance(CopyInfo cp) {
      throw new UnsupportedOperationException();
    }

    public void sharedCopy(Const src, CopyInfo cp) {
      throw new UnsupportedOperationException();
    }
  }

  static class CacheRowHandler extends RowHandlerImpl {
    /**
     * The real iterator is only taken at the first _next(), so the cache's state at that moment
     * decides whether stored or live rows are read.
     */
    java.util.Iterator m_iter;
    private boolean m_hasNext;
    final RowCache rowCache;

    public CacheRowHandler(RowCache rowCache) {
      super(rowCache);
      this.rowCache = rowCache;
      // on the first call replaces itself with the iterator of the cache
      m_iter = new java.util.Iterator() {
        public boolean hasNext() {
          m_iter = rowCache.iterator();
          return m_iter.hasNext();
        }
        public Object next() {
          return null;
        }
        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    protected boolean _next() {
      return m_hasNext = m_iter.hasNext();
    }

    public Row getRow() {
      // Each call takes the iterator's next element, so getRow must be called once for each _next
      // that returned true.
      return m_hasNext ? (Row) m_iter.next() : null;
    }

    public Mutable sharedNewInstance(CopyInfo cp) {
      throw new UnsupportedOperationException();
    }

    public void sharedCopy(Const src, CopyInfo cp) {
      throw new UnsupportedOperationException();
    }
  }
}
