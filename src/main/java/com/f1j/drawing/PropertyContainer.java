package com.f1j.drawing;

import com.f1j.nio.ByteBuffer;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedHintedObj;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

/**
 * A List of Properties.  This container stores front end information for Escher shapes written using
 *  a set of simple properties.
 *
 */
public class PropertyContainer extends SharedHintedObj implements PropertyConstants
{
   /**
    * Cached hash code for each 64-pid set, indexed by pid >>> 6; 32 entries cover pids 0 to 2047.
    */
   private int[] m_hashCodes = new int[32];
   /**
    * Bit n set means the cached code of set n is stale; -1 marks every set stale.
    */
   private int m_hashCodesInvalid = -1;
   /**
    * Open-addressed lookup from pid to array index, built lazily and dropped whenever indices
    * move; 0xff, which is -1 as a byte, marks an empty slot.
    */
   private byte[] m_hashTable;		// value is an index or -1

   /**
    * m_pids, m_pvals and m_complexVals share one index and are always resized and reordered
    * together; only the first m_nSize entries are live.
    */
   private short[] m_pids;  // grbit includes pid Number

   private int[] m_pvals;  // simple value, or byte length of a complex value

   private ByteBuffer[] m_complexVals;

   private int m_nSize;

   public PropertyContainer()
   {
   }

   protected PropertyContainer(PropertyContainer source, CopyInfo copyInfo)
   {
      super(source, copyInfo);
   }

   protected Mutable sharedNewInstance(CopyInfo copyInfo)
   {
      return new PropertyContainer(this, copyInfo);
   }

   /**
    * The arrays and the lookup table are kept for reuse; filling the table with 0xff keeps it
    * consistent with a size of zero without forcing a rebuild.
    */
   public void clear()
   {
      super.clear();
      invalidateAllHashCodes();
      m_nSize = 0;
      if (m_pids != null) Arrays.fill(m_pids, (short) 0);
      if (m_pvals != null) Arrays.fill(m_pvals, 0);
      if (m_complexVals != null) Arrays.fill(m_complexVals, null);
      if (m_hashTable != null) Arrays.fill(m_hashTable, (byte) 0xff);
   }

   protected void sharedCopy(Const source, CopyInfo copyInfo)
   {
      /** Copy all properties from another property container. */
      invalidateAllHashCodes();
      PropertyContainer properties = (PropertyContainer) source;
      setSize(properties.getNumProperties());
      ByteBuffer complexValue;
      for (int i = 0; i < m_nSize; i++)
      {
         m_pids[i] = properties.m_pids[i];
         m_pvals[i] = properties.m_pvals[i];
         complexValue = properties.m_complexVals[i];
         if (complexValue != null)
         {
            complexValue.rewind();
            // The buffer already at index i is reused when it is large enough; if it is the source
            // buffer itself it already holds the bytes and is not put into itself.
            ByteBuffer complexValue2 = initByteBufferByIndex(i, complexValue.limit());
            if (complexValue2 != complexValue)
            {
               complexValue2.put(complexValue);
            }
         }
         else
         {
            m_complexVals[i] = null;
         }
      }

      // Slots were written directly rather than through make, so the lookup table must be rebuilt
      // even when setSize kept the arrays.
      invalidateHashTable();
   }

   public void copy(PropertyContainer source)
   {
      copy(source, null);
   }

   public void copySet(PropertyContainer source, short firstId)
   {
      /**
       * Copy all properties from a property set in another container.
       *
       * @param   source   A property container from which to draw.
       * @param   firstId  The id of the first property in the set
       */
      clear();
      // Clearing first leaves only the properties of the chosen set.
      addSet(source, firstId);
   }

   public void add(PropertyContainer source)
   {
      /**
       * Add all properties from another property container.  Properties that already
       * exist are replaced.
       *
       * @param   source   A property container from which to draw.
       */
      invalidateAllHashCodes();
      PropertyContainer properties = source;
      int index, n = properties.m_nSize;
      ByteBuffer complexValue;
      for (int i = 0; i < n; i++)
      {
         // Flags from the source grbit are ORed onto any existing entry, never cleared.
         index = makeFromGrbit(properties.m_pids[i]);
         complexValue = properties.m_complexVals[i];
         if (complexValue == null)
         {
            m_pvals[index] = properties.m_pvals[i];
            m_complexVals[index] = null;
         }
         else
         {
            complexValue.rewind();
            initByteBufferByIndex(index, complexValue.limit()).put(complexValue);
         }
      }
   }

   public void addSet(PropertyContainer source, short firstId)
   {
      /**
       * Copy a property set from another property container.  Properties already set in
       * this container are replaced
       *
       * @param   source   A property container from which to draw.
       * @param   firstId  The id of the first property in the set
       */
      invalidateHashCode(firstId);
      // Only the hash code of firstId's set is invalidated, which matches the entries copied
      // below.
      PropertyContainer properties = source;
      int index, n = properties.m_nSize;
      ByteBuffer complexValue;
      for (int i = 0; i < n; i++)
      {
         // An entry is taken when its pid with the low six bits cleared equals firstId, so firstId
         // must be a multiple of 64 to match anything; 384 selects pids 384 to 447.
         if ((short) (properties.getActualPid(i) & ~0x3f) == firstId)
         {
            index = makeFromGrbit(properties.m_pids[i]);
            complexValue = properties.m_complexVals[i];
            if (complexValue == null)
            {
               m_pvals[index] = properties.m_pvals[i];
               m_complexVals[index] = null;
            }
            else
            {
               complexValue.rewind();
               initByteBufferByIndex(index, complexValue.limit()).put(complexValue);
            }
         }
      }
   }

   public boolean equalsSet(PropertyContainer properties, short firstProperty)
   {
     /**
      * Compare a property set to another property set.
      *
      * @param   properties       The container which contains the properties to compare.
      * @param   firstProperty    The property id of the first property in the set to compare
      * @return                   true if the sets are the same, false otherwise
      * <p>
      * Custom equals, as properties may have a different order (in different Containers)
      */

      int index1, index2;

      // Walks the 64 pids from firstProperty whether or not it is aligned to a set boundary; flag
      // bits are not compared.
      for (short pid = firstProperty; pid < firstProperty + 64; pid++)
      {
         index1 = find(pid);
         if (index1 >= 0)
         {
            index2 = properties.find(pid);
            if (index2 < 0)
            {
               return false;
            }
            // For a complex value m_pvals holds its byte length, so equal values mean both buffers
            // hold the same number of bytes and can be read in step below.
            if (m_pvals[index1] != properties.m_pvals[index2])
            {
               return false;
            }
            if (m_complexVals[index1] != null)
            {
               if (properties.m_complexVals[index2] == null)
                  return false;
               m_complexVals[index1].rewind();
               properties.m_complexVals[index2].rewind();
               while (m_complexVals[index1].hasRemaining())
               {
                  if (m_complexVals[index1].get() != properties.m_complexVals[index2].get())
                     return false;
               }
            }
            else
            {
               if (properties.m_complexVals[index2] != null)
                   return false;
            }
         }
         else
         {
            index2 = properties.find(pid);
            // This pid is absent here, so the sets differ only if the other container has it.
            if (index1 != index2)
            {
               return false;
            }
         }
      }
      return true;
   }

   public void deleteProperty(short pid)
   /**
    * Deletes a property from the container. If the property doesn't exist, nothing happens.
    * @param   pid    The property to delete
    */
   {
      // The set's hash code is invalidated even when the pid is absent.
      invalidateHashCode(pid);
      int index = find(pid);
      if (index != -1)
      {
         delete(index);
      }
   }

   public final boolean getBool(short pid)
   /**
    * Get the value of a boolean property.
    *
    * @param pid    The property to get
    * @return   true if the property is set, false otherwise
    */
   {
      int data;
      // Booleans are packed into a word stored under the pid with its low five bits set; pid 187
      // lives in storage pid 191 at bit offset 4, with its used flag at bit 20.
      short storagePid = getBoolStoragePid(pid);
      int bitOffset = getBoolBitOffset(pid);

      int index = find(storagePid);
      if (index == -1)
      {
          data = getDefault(storagePid);
      }
      else
      {
         data = m_pvals[index];
         // A present storage word whose used bit for this pid is clear falls back to the whole
         // default word, not to zero.
         if ((data & (1 << (bitOffset + 16))) == 0)  // use 16-31 for used flags
         {
            // No valid value so use default
            data = getDefault(storagePid);
         }
      }
      return ((data & (1 << bitOffset)) != 0) ? true : false;
   }

   public final ByteBuffer getByteBufferDirect(short pid)
   /**
    * Get a pointer to the buffer associated with a complex property.  The returned buffer
    *  is the actual buffer associated with the property, which should not be altered unless
    *  the hash code of the corresponding property set is invalidated.
    *
    * @param pid    The property to get
    * @return   A pointer to the internal buffer associated with the property.
    *           null is returned if the property is not set.
    */
   {
      ByteBuffer ret = null;
      int index = find(pid);
      if (index != -1)
      {
         ret = m_complexVals[index];
      }
      if (ret != null)
      {
         // The caller gets the live buffer and may change it, so the set's cached hash code is
         // dropped; the rewind also discards any earlier reader's position.
         invalidateHashCode(pid);
         ret.rewind();
      }
      return ret;
   }

   public int getDefault(short pid)
   /**
    * Get the default value of a property.
    *
    * @param pid    The property to get
    * @return   The default value of the property.
    */
   {
      // Pids outside 0 to 1023 throw ArrayIndexOutOfBoundsException; pids with no listed default
      // return 0.
      return s_defaults[pid];
   }

   public final double getDouble(short pid)
   /**
    * Get the value of a property as a double.
    *
    * @param pid    The property to get
    * @return   The value of the property, or the default value if the property is not set.
    */
   {
      // 16.16 fixed point: a stored 65536 reads as 1.0.
      return int2FixedPoint(getInt(pid));
   }

   public final int getInt(short pid)
   /**
    * Get the value of an int property.
    *
    * @param pid    The property to get
    * @return   The value of the property, or the default value
    */
   {
      int i = find(pid);
      return (i == -1) ? getDefault(pid) : m_pvals[i];
   }

   public final int getNumProperties()
   {
      return m_nSize;
   }

   public final String getString(short pid)
   {
      /**
       * Get a string (complex) property value.
       *
       * @param pid    The property id of the property to get.
       * @return   The value of the property, or an empty string
       */
      return getString(pid, new CharBuffer()).toString();
   }

   public final CharBuffer getString(short pid, CharBuffer string)
   {
      /**
       * Get a string (complex) property value.
       *
       * @param pid    The property id of the property to get.
       * @param string  A string to fill out.
       * @return   The value of the property, or an empty string
       */
      CharBuffer ret;
      ByteBuffer complexValue = getByteBufferDirect(pid);

      if (complexValue != null)
      {
         // remaining/2 is the char count; 6 bytes give 3 chars.
         ret = (string == null) ? ret = new CharBuffer(complexValue.remaining()/2) : string;
         while (complexValue.hasRemaining())
         {
            // Exactly one NUL is dropped, and only when it is the final char.
            char c = complexValue.getChar();
            // skip the trailing null terminator
            if (c != 0 || complexValue.hasRemaining())
            {
               ret.append(c);
            }
         }
      }
      else
      {
         ret = (string == null) ? new CharBuffer() : string;
      }
      return ret;
   }

   public final boolean hasProperty(short pid)
   /**
    * Determine if a property exists in the container.
    * @param   pid   The id of the property to check for.
    * @return true if the property exists; false otherwise
    */
   {
      return (find(pid) != -1) ? true : false;
   }

   public final boolean isBlipIDValue(short pid)
   /**
    * Determine if a property is set with a blip ID.
    * @param   pid   The id of the property to check for.
    * @return true the property is set with a blip ID; false otherwise
    */
   {
      int index = find(pid);
      return (index == -1) ? false : isBlipIDValueAtIndex(index);
   }

   public final boolean isComplexValue(short pid)
   /**
    * Determine if a property is set with a complex value.
    * @param   pid   The id of the property to check for.
    * @return true the property is set with a complex value; false otherwise
    */
   {
      int index = find(pid);
      return (index == -1) ? false : isComplexValueAtIndex(index);
   }

   public void invalidate()
   {
   }

   /**
    * Adds one image reference per blip-id entry; stored blip ids are 1-based, so value 1 refers to
    * image 0.
    */
   public void setRefCounts(DrawingGroupImpl drawingGroup)
   {
      if (m_pids != null)
      {
         int i;
         for (i = 0; i < m_pids.length; i++)
         {
            if (isBlipIDValueAtIndex(i))
            {
               Image image = drawingGroup.m_imageTable.getImage(m_pvals[i] - 1);
               image.addRef();
            }
         }
      }
   }

   protected static final int setBoolPropertyBit(short pid, int data)
   /**
    * Set boolean property bit in PID
    * @param   pid    The ID of the boolean property
    * @param   data   The storage value holding the boolean bits
    */
   {
      data = setBoolPropertyUsed(pid, data);
      // Also sets the used flag, so getBool stops falling back to the default.
      return data | (1 << getBoolBitOffset(pid));
   }

   protected static final int clearBoolPropertyBit(short pid, int data)
   /**
    * Clear boolean property bit in PID
    * @param   pid   The ID of the boolean property
    * @param   data  The storage value holding the boolean bits
    */
   {

      int ret = data;
      ret &= ~(1 << getBoolBitOffset(pid));
      return setBoolPropertyUsed(pid, ret);
   }

   private static final int setBoolPropertyUsed(short pid, int data)
   /**
    * Set boolean property used bit in PID
    * @param   pid   The ptoperty id
    * @param   data  Data containing the property
    */
   {
      int ret = data;
      // Java masks shift counts to five bits, so only offsets 0 to 15 (pid low bits 16 to 31) put
      // the used flag in bits 16 to 31; lower pid bits would collide with value bits.
      ret |= (1 << (16 + getBoolBitOffset(pid)));
      return ret;
   }

   public final PropertyContainer putBlipID(short pid, int data)
   /**
    * Set a property with a blip id.
    * @param   pid   The id of the property to set
    * @param   data Data containing the blip id
    *
    * @return A pointer to the container, for chaining.
    */
   {
      invalidateHashCode(pid);
      // The blip flag is ORed onto an existing entry; if a complex flag is already present it
      // stays, and isBlipIDValueAtIndex then reports false.
      int index = makeBlipID(pid);
      m_pvals[index] = data;
      return this;
   }

   public final PropertyContainer putBool(short pid, boolean value)
   /**
    * Set a boolean property.
    * @param   pid   The id of the property to set
    * @param   value Value will be true or false
    *
    * @return A pointer to the container, for chaining.
    */
   {
      // Returning early on an unchanged value keeps the set's cached hash code valid.
      if(getBool(pid) == value)
         return this;// no change
      invalidateHashCode(pid);
      short storagePid = getBoolStoragePid(pid);
      int index = find(storagePid);
      // An absent storage word starts from zero, not the default: the other booleans' used bits
      // stay clear, so getBool keeps returning their defaults.
      int val = (index == -1) ? 0 : m_pvals[index];
      if (value == true)
      {
         putInt(storagePid, setBoolPropertyBit(pid, val));
      }
      else
      {
         putInt(storagePid, clearBoolPropertyBit(pid, val));
      }
      return this;
   }

   public final PropertyContainer putByteBufferDirect(short pid, ByteBuffer bb)
   /**
    * Set a property to a complex value.
    *
    * @param pid    The property to set
    * @param bb  The ByteBuffer which contains the buffer to set.   The ByteBuffer must not be in the middle
    *   of read or write.
    * @return   A pointer to the container, for chaining.
    */
   {
      invalidateHashCode(pid);
      // bb is kept by reference and its limit becomes the stored length, so the limit must already
      // mark the end of the data.
      int grbitIndex = makeComplex(pid);
      setByteBuffer(grbitIndex, bb);
      return this;
   }

   public final PropertyContainer putDouble(short pid, double val)
   /**
    * Set a property to a double value, stored as fixed point.
    *
    * @param pid    The property to set
    * @param val The value to set.
    * @return    A pointer to the container, for chaining.
    */
   {
      invalidateHashCode(pid);
      putInt(pid, fixedPoint2Int(val));
      return this;
   }

   public final PropertyContainer putInt(short pid, int val)
   /**
    * Set a property to an int value.
    *
    * @param pid    The property to set
    * @param val The value to set.
    * @return    A pointer to the container, for chaining.
    */
   {
      invalidateHashCode(pid);
      int grbitIndex = make(pid);
      m_pvals[grbitIndex] = val;
      return this;
   }

   public final PropertyContainer putString(short pid, String string)
   /**
    * Set a property to a string value.
    *
    * @param pid    The property to set
    * @param string The value to set.
    * @return    A pointer to the container, for chaining.
    */
   {
      return putString(pid, new CharBuffer(string));
   }

   public final PropertyContainer putString(short pid, CharBuffer string)
   /**
    * Set a property to a string value.
    *
    * @param pid    The property to set
    * @param string The string to set
    * @return   A pointer to the container, for chaining.
    */
   {
      invalidateHashCode(pid);
      int len = string.getLength();
      if (len > 0)
      {
         // This appends to the caller's buffer. A non-empty string is stored with a NUL
         // terminator, so "ab" becomes 3 chars or 6 bytes; an empty string is stored as a
         // zero-length complex value.
         string.append('\0');
         len++;
      }

      len *= 2;  // Change from char length to byte length
      ByteBuffer bb = initByteBuffer(pid, len);
      for (int i = 0; i < len; i += 2)
      {
         bb.putChar(string.charAt(i / 2));
      }

      return this;
   }

   void readProperties(ByteBuffer data, DrawingGroupImpl drawingGroup, int n)
      throws InvalidStateException
   {
      invalidateAllHashCodes();
      short grbit;
      int i, dataOffset, index, val;
      boolean blipID, isComplex;
      ByteBuffer dArray = data;

      // Layout: n records of 6 bytes (2-byte grbit, 4-byte value) followed by the complex payloads
      // in record order; dataOffset tracks the next payload.
      dataOffset = dArray.position() + n*6;  // data offset beyond property data.

      for (i = 0; i < n; i++)
      {
         grbit = dArray.getShort();
         val = dArray.getInt();
         blipID = (grbit & 0x4000) != 0;
         isComplex = (grbit & 0x8000) != 0;
         index = makeFromGrbit(grbit);
         if (isComplex)
         {
            // A negative length, or one running past the limit, is rejected before anything is
            // read.
            if (val < 0 || val > dArray.limit() - dataOffset)
            {
               throw new BufferUnderflowException();
            }
            // mark and reset return to the record stream after the payload is read from further
            // on.
            dArray.mark();
            dArray.position(dataOffset);
            ByteBuffer complexValue = initByteBufferByIndex(index, val);
            dArray.get(complexValue.array(), complexValue.arrayOffset(), val);
            dataOffset += val;
            dArray.reset();
         }
         else
         {
            m_complexVals[index] = null;
         }
         // For complex entries this repeats the length already set by initByteBufferByIndex.
         m_pvals[index] =val;
      }

      // Leaves data positioned after the last payload.
      dArray.position(dataOffset);

      // Make sure the blip is hooked up

      if (this.isBlipIDValue((short) 390))
      {
         // set the texture in case the image does not have one yet
         Image image = drawingGroup.m_imageTable.getImage(this.getInt((short) 390) - 1);
         if(!image.hasTexture())
         {
            String URL = null;
            if(this.isComplexValue((short) 391))
               URL = this.getString((short) 391);
            // URL stays null unless pid 391 holds a complex value.
            Texture texture = new Texture(URL, image.getImageArray(),
                                          image.getPrimaryGUID(), 0xFF);
            image.setTexture(texture);
            drawingGroup.m_cache.addTexture(texture);
         }
      }
   }

   void compactProperties()
   {
      invalidateAllHashCodes();
      // Walks backwards so delete's downward shift never skips an entry. Complex entries compare
      // their byte length with the default, and a packed boolean word is compared including its
      // used bits.
      for (int i = m_nSize; i-- > 0;)
      {
         if(m_pvals[i] == getDefault(getActualPid(i)))
         {
            delete(i);
         }
      }
   }

   int getOptLen()
   {
      /** Get the num of bytes required to store the property list. */
      int size = 0;
      // Matches what writeProperties emits: 6 bytes per record plus each payload; two simple
      // entries and one 10-byte payload give 28.
      for (int index = 0; index < m_nSize; index++)
      {
         size+= 6;  // 6 metadata bytes
         if (m_complexVals[index] != null)
         {
            size += m_pvals[index];
         }
      }
      return size;
   }

    void writeProperties(ByteBuffer dst)
        throws InvalidStateException
    {
        // Records go out in pid order, and payloads follow all records in that same order, which
        // is the layout readProperties reads.
        sort();

        short pid;
        int index, val, dataOffset;
        dataOffset = dst.position() + m_nSize*6;  // data offset beyond property data.
        // The limit is raised only far enough to cover the records.
        if (dataOffset > dst.limit())
        {
            dst.limit(dataOffset);
        }

        ByteBuffer complexValue;
        for (index=0; index < m_nSize; index++)
        {
            pid = m_pids[index];
            val = m_pvals[index];

            dst.putShort(pid);    // pid
            dst.putInt(val);  // val or complex length
            if ((pid & 0x8000) != 0)
            {
                // mark and reset keep the record cursor while the payload is written at
                // dataOffset.
                dst.mark();
                dst.position(dataOffset);
                complexValue = m_complexVals[index];
                complexValue.rewind();
                dst.put(complexValue);
                dst.reset();
                dataOffset += complexValue.limit();
            }
        }

        dst.position(dataOffset);
    }

   private final void addHashValue(int index, short id)
   {
      int i = id2HashValue(id);
      // Terminates because the table has four slots per array slot and the arrays are always
      // longer than m_nSize, so empty slots remain.
      while (m_hashTable[i] != -1)
      {
         i++;
         i %= m_hashTable.length;
      }
      // Indices are stored as bytes.
      m_hashTable[i] = (byte) index;
   }

   private final void delete(int i)
   {
      // Later entries shift down by one; the vacated complex slot is nulled so its buffer is not
      // retained, and the table is rebuilt because indices moved.
      int last = m_nSize - 1;
      for (int j = i; j < last; j++)
      {
         m_pids[j] = m_pids[j + 1];
         m_pvals[j] = m_pvals[j + 1];
         m_complexVals[j] = m_complexVals[j + 1];
      }
      m_complexVals[last] = null;
      setSize(last);
      invalidateHashTable();
   }

   private final int find(short pid)
   /**
    * Return the index into the tables of the specified id
    * @param   pid    The grbit of the element to find. (May not match grbit, but must match pid)
    * @return  int index - or -1 if not found
    */
   {
      int ret = -1;
      if (m_nSize > 0)
      {
         // The table is rebuilt on demand; matching uses the pid with flag bits removed, so any
         // grbit of the same pid finds the entry.
         validateHashTable();
         int index = id2HashValue(pid);
         // Probe until the pid or an empty slot is found
         while ((ret = m_hashTable[index]) != -1 &&
            getActualPid(ret) != pid)
         {
            index++;
            index %= m_hashTable.length;
         }
      }
      return ret;
   }

   private final int id2HashValue(short pid)
   {
      // With 32 slots, pid 390 gives 390 ^ 6 = 384, and 384 % 32 = 0.
      return ((pid ^ (pid >>> 6)) % m_hashTable.length);
   }

   private final void invalidateHashTable()
   {
      m_hashTable = null;
   }

   private final void validateHashTable()
   {
      if (m_hashTable == null)
      {
         // Four slots per array slot; a capacity of 8 gives 32.
         m_hashTable = new byte[m_pids.length << 2];
         Arrays.fill(m_hashTable, (byte) 0xff);
         for (int i = 0; i < m_nSize; i++)
         {
            addHashValue(i, getActualPid(i));
         }
      }
   }

   private final int make(short pid, boolean isComplex, boolean blipID)
   /**
    * Find a property in the grbit list, create it if necessary
    * @param   pid    The ID of the element to create
    * @param   isComplex If set, adds complex property flag to the pid
    * @param   blipID  If set then the value is a blipID
    * @return  int index to the element
    */
   {
      // Flags are only ORed on here, never cleared.
      int ret = make(pid);
      short pidWithFlags = m_pids[ret];
      if (blipID) pidWithFlags |= 0x4000;
      if (isComplex) pidWithFlags |= 0x8000;
      m_pids[ret] = pidWithFlags;
      return ret;
   }

   private final int makeBlipID(short pid)
   /**
    * Find a property in the grbit list, create it if necessary, set blip ID
    * @param   pid    The ID of the element to create
    * @return  int index to the element
    */
   {
      return make(pid, false, true);
   }

   private final int makeComplex(short pid)
   /**
    * Find a property in the grbit list, create it if necessary, make complex
    * @param   pid    The ID of the element to create
    * @return  int index to the element
    */
   {
      // Complex entries also get the 0x4000 flag; isBlipIDValueAtIndex excludes complex entries.
      return make(pid, true, true);
   }
   private final int make(short pid)
   /**
    * Find a property in the grbit list, create it if necessary
    * @param   pid    The ID of the element to create or return
    * @return  int index to the element
    */
   {
      // create new entry - return index.
      int ret = find(pid);
      if (ret == -1)
      {
         // setSize may reallocate and drop the table; the check below then skips the insert and
         // the next find rebuilds it.
         ret = m_nSize;
         setSize(ret + 1);
         m_pids[ret] = pid;
         if (m_hashTable != null)
         {
            addHashValue(ret, pid);
         }
      }
      return ret;
   }

   private final int makeFromGrbit(short grbit)
   /**
    * Find a property in the grbit list, create it if necessary
    * @param   grbit  The ID of the element to create
    * @return  int index to the element
    */
   {
      return make(grbitToPid(grbit), (grbit & 0x8000) != 0,
         (grbit & 0x4000) != 0);
   }

   private final void setSize(int nSize)
   /**
    * Size the props table, adding or removing elements.  If size is increased,
    *   new property ids are filled with zeros.
    * @param   nSize Size of the props table to create
    */
   {
      int iOldSize = (m_pids == null) ? 0 : m_pids.length;
      // Capacity is the next multiple of 4 strictly above nSize: 3 gives 4, 4 gives 8, 5 gives 8.
      // Arrays are reallocated only when that capacity changes, so slots beyond nSize can keep old
      // values.
      int iNewSize = (nSize == 0) ? 0 : nSize + ((4 - (nSize % 4)));
      if (iNewSize != iOldSize)
      {
         if (iNewSize > 0)
         {
            short[] p = new short[iNewSize];
            int[] od = new int[iNewSize];
            ByteBuffer[] cd = new ByteBuffer[iNewSize];
            if (m_pids != null)
            {
               // Only entries live under both sizes are carried over; new slots start as 0 and
               // null.
               int n = Math.min(nSize, m_nSize);
               System.arraycopy(m_pids, 0, p, 0, n);
               System.arraycopy(m_pvals, 0, od, 0, n);
               System.arraycopy(m_complexVals, 0, cd, 0, n);
            }
            m_pids = p;
            m_pvals = od;
            m_complexVals = cd;
         }
         else
         {
            m_pids = null;
            m_pvals = null;
            m_complexVals = null;
         }
         invalidateHashTable();
      }
      m_nSize = nSize;
   }

   private void sort()
   {
      /**
       * Sort the property data tables by grbit.
       */
      if (m_nSize > 1)
      {
         // Shell sort
         int i, j, interval = m_nSize;
         short tPid, tPvid;
         int tData, pData;
         ByteBuffer tComplexData;

         // grbits are sorted by pid only, ignoring the flag bits
         do
         {
            // Shell sort with gaps halving from m_nSize/2 down to 1; keys are grbits with flags
            // masked off, and all three arrays move together.
            interval = interval/2;
            for (i = interval; i < m_nSize; i++)
            { // For every element from the interval onward.
               tPid=m_pids[i];
               tPvid=m_pids[i-interval];
               tData=m_pvals[i];
               pData=m_pvals[i-interval];
               tComplexData=m_complexVals[i];
               ByteBuffer pComplexData=m_complexVals[i-interval];
               j=i;

               while(grbitToPid(tPid)<grbitToPid(tPvid))
               {
                  m_pids[j]=tPvid;
                  m_pvals[j]=pData;
                  m_complexVals[j]=pComplexData;
                  j=j-interval;

                  if(j<interval)
                     break;

                  tPvid=m_pids[j-interval];
                  pData=m_pvals[j-interval];
                  pComplexData=m_complexVals[j-interval];
               }
               m_pids[j]=tPid;
               m_pvals[j]=tData;
               m_complexVals[j]=tComplexData;
            }
         }while(interval>1);
         // Indices changed, so the lookup table must be rebuilt.
         invalidateHashTable();
      }
   }

   public final ByteBuffer initByteBuffer(short pid, int capacity)
   /**
    * Initialize a ByteBuffer for a complex property.  The specific ByteBuffer returned
    * will have the specified capacity.
    * @param   pid    pid value and flags to encode into grbit
    * @param   capacity  sets ByteBuffer size
    * @return  a pointer to thje new ByteBuffer (may be reused from existing buffer)
    */
   {
      return initByteBufferByIndex(makeComplex(pid), capacity);
   }

   private final ByteBuffer initByteBufferByIndex(int index, int capacity)
   {
      ByteBuffer byteBuffer = m_complexVals[index];
      // A large enough buffer is reused with its limit cut to the new length; its old bytes remain
      // until overwritten.
      if (byteBuffer != null && byteBuffer.capacity() >= capacity)
      {
         byteBuffer.limit(capacity);
         byteBuffer.rewind();
      }
      else
      {
         byteBuffer = m_complexVals[index] = ByteBuffer.allocate(capacity);
      }
      // m_pvals holds the requested length, which equals the buffer's limit.
      m_pvals[index] = capacity;
      return byteBuffer;
   }

   private final void setByteBuffer(int grbitIndex, ByteBuffer value)
   {
      m_pvals[grbitIndex] = value.limit();
      m_complexVals[grbitIndex] = value;
   }

   private static final int fixedPoint2Int(double dVal)
   /**
    * Return an int from a double value
    * @param   dVal   Double value to convert to integer
    * @return  int fixed point number
    */
   {
      // 16.16 fixed point, truncated toward zero: 1.5 gives 98304.
      return (int) (dVal * 65536.0);
   }

   private static final double int2FixedPoint(int iVal)
   /**
    * Return a double from an int in fixed point
    * @param   iVal   Int value to convert to a double
    * @return  double conversion of integer
    */
   {
      return ((double) iVal) / 65536.0;
   }

   private static final int getBoolBitOffset(short pid)
   {
      // Low bits 31 map to bit 0 and 16 to bit 15.
      return 31 - (pid & 0x001F);      // Bits counted from the high end
   }

   private static final short getBoolStoragePid(short pid)
   /**
    * Get the G rouped bits Boolean storage pid from the master property
    * @param   pid    Property element identifier
    * @return short pid with set storage bits
    */
   {
      // Booleans of a 32-pid block share the block's last pid; 378, 379, 380 and 383 all store in
      // 383.
      return (short) (pid | 0x001F);
   }

   private static final boolean isBool(short pid)
   /**
    * Is the property a part of a Boolean set
    * @param   pid    Property identifier
    * @return  true if the Boolean values are stored in grouped form
    */
   {
      return (pid & 0x20) != 0;
   }

   // grbit Utilities

   private static final short grbitToPid(short grbit)
   /**
    * Convert a grbit to a pid
    * @param   grbit    The property id including flag bits
    * @return  short only the identifier portion of the grbit
    */
   {
      // remove flags
      return (short) (grbit & 0x3fff);
   }

   private final short getActualPid(int index)
   /**
    * Return the short property id of a property element
    *
    * @param  index - the index of the prop data
    * @return the short that identifies the pid of the property
    */
   {
      return grbitToPid(m_pids[index]);
   }

   private final boolean isBlipIDValueAtIndex(int index)
   /**
    * Is the value a blip id
    *
    * @param  index - the index of the prop data
    */
   {
      return ((m_pids[index] & 0x4000) != 0) &&
         !isComplexValueAtIndex(index);
   }

   private final boolean isComplexValueAtIndex(int index)
   /**
    * Is the value a complex property
    *
    * @param  index - the index of the prop data
    * @return true if the element contains a complex value
    */
   {
      return (m_pids[index] & 0x8000) != 0;
   }

   // Hash code
   private final void invalidateAllHashCodes()
   {
      m_hashCodesInvalid = -1;
   }

   private final void invalidateHashCode(short pid)
   {
      // Java masks the shift to five bits, so pids 2048 and up alias lower sets.
      m_hashCodesInvalid |= 1 << (pid >>> 6);
   }

   public final int getHashCode(short pid)
   {
      // A set is the 64 pids that share pid >>> 6; 390 is in set 6, pids 384 to 447.
      short firstId = (short) (pid & ~0x3f);
      int setId = firstId >>> 6;
      if ((m_hashCodesInvalid & (1 << setId)) != 0)
      {
         int code = 0;
         for (pid = firstId; pid < firstId + 64; pid++)
         {
            int index = find(pid);
            if (index >= 0)
            {
               // Include pid in hash code
               code = (code << 8 | code >>> 24) ^ (pid & 0x0000FFFF);
               // Pid and value are each folded in after an 8-bit left rotation, payload bytes
               // after a 4-bit one; reading leaves the payload buffer at its limit.
               code = (code << 8 | code >>> 24) ^ m_pvals[index];
               ByteBuffer complexValue = m_complexVals[index];
               if (complexValue != null)
               {
                  complexValue.rewind();
                  while (complexValue.hasRemaining())
                  {
                     code = (code << 4 | code >>> 28) ^ (complexValue.get() & 0x000000FF);
                  }
               }
            }
         }
         // Clears only this set's stale bit.
         m_hashCodesInvalid &= ~(1 << setId);
         m_hashCodes[setId] = code;
         return code;
      }
      else
      {
         return m_hashCodes[setId];
      }
   }

    public void traceProperties()
    {
    }

    /**
     * Indexed by pid; unlisted pids default to 0.
     */
    static private final int[] s_defaults = new int[1024];
    static {
    s_defaults[129] = 91440;
    s_defaults[130] = 45720;
    s_defaults[131] = 91440;
    s_defaults[132] = 45720;
    s_defaults[133] = 0;
    s_defaults[135] = 0;
    s_defaults[136] = 0;
    s_defaults[137] = 0;
    s_defaults[139] = 0;

    // Each call ORs one true boolean and its used flag into its block's storage word, so calls for
    // the same block accumulate.
    setDefaultBool((short) 187);

    s_defaults[194] = 1;
    s_defaults[195] = 2359296;
    s_defaults[196] = 65536;
    s_defaults[262] = 0;
    s_defaults[264] = 65536;
    s_defaults[268] = 268435700;
    s_defaults[273] = 0;

    s_defaults[322] = 21600;
    s_defaults[323] = 21600;
    s_defaults[324] = 1;

    setDefaultBool((short) 378);
    setDefaultBool((short) 379);
    setDefaultBool((short) 380);
    setDefaultBool((short) 383);

    s_defaults[384] = 0;
    s_defaults[385] = 16777215;
    s_defaults[386] = 65536;
    s_defaults[387] = 16777215;
    s_defaults[388] = 65536;
    s_defaults[392] = 0;
    s_defaults[405] = 0;
    s_defaults[412] = 1073741827;

    setDefaultBool((short) 443);
    setDefaultBool((short) 444);
    setDefaultBool((short) 445);

    s_defaults[448] = 0;
    s_defaults[449] = 65536;
    s_defaults[450] = 16777215;
    s_defaults[455] = 0;
    s_defaults[458] = 0;
    s_defaults[459] = 9525;
    s_defaults[460] = 524288;
    s_defaults[461] = 0;
    s_defaults[462] = 0;
    s_defaults[464] = 0;
    s_defaults[465] = 0;
    s_defaults[466] = 1;
    s_defaults[467] = 1;
    s_defaults[468] = 1;
    s_defaults[469] = 1;
    s_defaults[470] = 1;
    s_defaults[471] = 2;

    setDefaultBool((short) 508);
    setDefaultBool((short) 509);
    setDefaultBool((short) 510);

    s_defaults[512] = 0;
    s_defaults[513] = 8421504;
    s_defaults[514] = 13355979;
    s_defaults[516] = 65536;
    s_defaults[517] = 25400;
    s_defaults[518] = 25400;
    s_defaults[521] = 65536;
    s_defaults[524] = 65536;
    s_defaults[527] = 256;

    s_defaults[576] = 1;
    s_defaults[579] = 65536;
    s_defaults[582] = 65536;
    s_defaults[585] = 256;
    s_defaults[586] = 32768;
    s_defaults[587] = 32768;

    s_defaults[641] = 65536;
    s_defaults[642] = 5;
    s_defaults[643] = 12700;
    s_defaults[645] = 457200;
    s_defaults[647] = 268435703;

    setDefaultBool((short) 703);

    s_defaults[706] = 100;
    s_defaults[713] = 0;
    s_defaults[714] = 30000;
    s_defaults[715] = 1250000;
    s_defaults[716] = -1250000;
    s_defaults[717] = 9000000;
    s_defaults[718] = 32768;
    s_defaults[719] = -32768;
    s_defaults[720] = -8847360;
    s_defaults[721] = 50;
    s_defaults[722] = 20000;
    s_defaults[723] = 50000;
    s_defaults[725] = 10000;
    s_defaults[726] = 38000;
    s_defaults[727] = -50000;
    s_defaults[729] = 10000;
    s_defaults[730] = 38000;

    setDefaultBool((short) 763);
    setDefaultBool((short) 765);
    setDefaultBool((short) 766);

    s_defaults[771] = 3;
    s_defaults[772] = 1;
    s_defaults[773] = 1;
    s_defaults[774] = 1;

    s_defaults[832] = 3;
    s_defaults[833] = 76200;
    s_defaults[834] = 0;
    s_defaults[835] = 3;
    s_defaults[836] = 114300;

    setDefaultBool((short) 891);

    s_defaults[900] = 114300;
    s_defaults[902] = 114300;

    setDefaultBool((short) 959);
    }

    private static final void setDefaultBool(short pid)
    {
        short boolPid = getBoolStoragePid(pid);
        s_defaults[boolPid] = setBoolPropertyBit(pid, s_defaults[boolPid]);
    }
}
