/*
 * Keeps the sector allocation tables of a compound document read and written through a pair of
 * streams: a 512-byte header, then fixed-size sectors addressed by index. The constructor either
 * writes a new header and first FAT sector or parses an existing header, DIF, FAT and mini-FAT
 * into int arrays, then builds the directory chain and, when the root entry has data, the
 * mini-sector stream. Chains are linked lists threaded through m_fat or m_miniFat and ended by
 * kEndOfChain; allocating, resizing and freeing change only these arrays until flush writes them
 * back. All methods share m_buf and m_nBuf as a scratch cursor, so calls must not interleave.
 */
package com.f1j.io.ole;

import com.f1j.io.Constants;
import com.f1j.io.InputStream;
import com.f1j.io.OutputStream;
import com.f1j.util.Arrays;
import com.f1j.util.GUID;
import com.f1j.util.Obj;

import java.io.IOException;

/*
    Note that this class is not re-entrant.  All calls to FAT methods should
    be synchronized.
*/
final class Fat extends Obj implements Constants
{
    /**
     * Sixteen bytes kept in the header right after the signature; read by readHeader and written
     * back by writeHeader.
     */
    GUID            m_clsid;

    /**
     * Sectors are read from m_is; seekInputSector may still pad the file through m_os when it is
     * writable.
     */
    InputStream     m_is;
    OutputStream    m_os;

    /**
     * Mode flags that decide read and write access and whether a new document is created.
     */
    int             m_eMode;
    boolean         m_bRead, m_bWrite;

    /**
     * Base-2 logarithm of the sector size; shift 9 gives m_nSectorSize 512.
     */
    short           m_nSectorShift;
    int             m_nSectorSize;

    /**
     * One entry per sector: the next sector of its chain, kEndOfChain, kFreeSect, kFatSect for
     * sectors holding the FAT, or kDifSect for sectors holding the DIF. Its length is always a
     * whole number of FAT sectors.
     */
    int[]           m_fat;
    /**
     * Each FAT entry is a 4-byte int, so m_nFatEntriesPerSector is the sector size divided by 4.
     */
    int             m_nFatSects;
    int             m_nFatEntriesPerSector;

    /**
     * Sector index of each FAT sector in order; entries 0 to 108 live in the header, the rest in
     * DIF sectors.
     */
    int[]           m_dif;
    int             m_nSectDifStart;
    int             m_nDifSects;
    /**
     * Sectors that hold DIF entries beyond the header; in the file each one ends with an int
     * linking to the next.
     */
    int[]           m_difChain;
    /**
     * One less than m_nFatEntriesPerSector because the last int of a DIF sector is the link.
     */
    int             m_nDifEntriesPerSector;

    short           m_nMiniSectorShift;
    int             m_nMiniSectorSize;
    int             m_nMiniSectorCutoff;
    /**
     * Mini sector chains, encoded like m_fat; null while the document has no mini sectors.
     */
    int[]           m_miniFat;
    /**
     * Regular sectors that store the mini-FAT, themselves linked in m_fat; the first one is
     * written to the header.
     */
    int[]           m_miniFatChain;
    int             m_nMiniFatSects;

    /**
     * Regular-sector stream holding the mini sectors end to end, mini sector n at byte n *
     * m_nMiniSectorSize; null until the root entry has data or allocateMiniSector creates it.
     */
    FatChain        m_miniChain;

    /**
     * Entry 0 of this chain is the root, whose start sector and size locate the mini stream.
     */
    DirChain        m_dirChain;
    int             m_nSectDirStart;
    /**
     * One-sector scratch buffer (never smaller than the 512-byte header) with m_nBuf as the cursor
     * for readInt, writeInt and the other helpers.
     */
    byte[]          m_buf;
    int             m_nBuf;

    /**
     * All-zero sector written when the file must be padded out to a sector.
     */
    byte[]          m_nullSector;

    /**
     * Reserved FAT entry values; any value from 0 up is a sector index.
     */
    static final int
                    kDifSect            = -4,
                    kFatSect            = -3,
                    kEndOfChain         = -2,
                    kFreeSect           = -1;

    int             m_nFreeSectorHunter; // where the search for a free FAT sector starts
    int             m_nFreeMiniSectorHunter; // where the search for a free mini FAT sector starts

    Fat(InputStream is, OutputStream os, int eMode) throws IOException
    {
        try
            {
            m_is = is;
            m_os = os;
            m_eMode = eMode;

            // m_bRead is true only when the STGM_WRITE bit is clear; m_bWrite is true when either
            // of the two lowest mode bits is set.
            m_bRead = (m_eMode & STGM_WRITE) == 0 ? true : false;
            m_bWrite = (m_eMode & 3) != 0 ? true : false;

            // Only exclusive sharing is accepted; anything else raises an IOException before the
            // streams are used.
            if ((m_eMode & STGM_SHARE_EXCLUSIVE) == 0)
                throwUnsupportedFeature();

            m_nFreeSectorHunter = 0;
            m_nFreeMiniSectorHunter = 0;

            // Either path sets up the sector geometry, the FAT and the DIF before the directory
            // chain is built from this object.
            if ((m_eMode & STGM_CREATE) != 0)
                createNew();
            else
                readHeader();

            m_dirChain = new DirChain(this);

            DirEntry root = m_dirChain.readEntry(0, null);

            // A root with no start sector or zero size leaves m_miniChain null, so
            // allocateMiniSector creates it on first use.
            if (root.m_nSectStart == kEndOfChain || root.m_nSize == 0)
                m_miniChain = null;
            else
                m_miniChain = new FatChain(this, root.m_nSectStart, root.m_nSize);
            }
        catch (IOException e)
            {
            // With the count cleared, a later release goes to -1 instead of 0 and so never flushes
            // a half-built object.
            m_nRefs = 0;
            throw e;
            }
        }

    /**
     * Starts at 1 for the reference held by whoever constructed the object.
     */
    private int m_nRefs = 1;

    public int addRef()
        {
        return ++m_nRefs;
        }

    /**
     * Flushes only when the last reference is dropped on a writable document; returns the
     * remaining count.
     */
    public int release() throws IOException
        {
        if (--m_nRefs == 0 && m_bWrite)
            flush();
        return m_nRefs;
        }

	protected void finalize() throws Throwable
	{
    	super.finalize();
    	}

    int getSectorSize()
        {
        return m_nSectorSize;
        }

    /**
     * Set for the duration of flush so a nested call made while a flush is running returns without
     * doing anything.
     */
    private boolean m_bDoingFlush = false;

    /**
     * Writes directory children, header, DIF sectors, FAT sectors, mini-FAT sectors, the mini
     * stream and the directory chain, in that order, then pads the file to its last used sector.
     * Throws Access denied on a read-only document.
     */
    void flush() throws IOException
        {
        if (!m_bDoingFlush)
            {
            try
                {
                m_bDoingFlush = true;

                if (!m_bWrite)
                    throwAccessDenied();

                m_dirChain._flushChildren();

                writeHeader();

                // Write out the DIF and DIF chain.

                for (int difIdx = 0, i = 109; difIdx < m_nDifSects; difIdx++)
                    {
                    // Entries 0 to 108 went out with the header, so DIF sector difIdx holds the
                    // next m_nDifEntriesPerSector entries plus a link. With 512-byte sectors that
                    // is 127 entries and 1 link, exactly 128 ints.
                    m_nBuf = 0;
                    for (int j = 0; j < m_nDifEntriesPerSector; j++)
                        writeInt(m_dif[i++]);
                    writeInt(difIdx == m_nDifSects - 1 ? kEndOfChain : m_difChain[difIdx + 1]);
                    writeSectorDirect(m_difChain[difIdx], m_buf);
                    }

                // Write out the FAT.

                for (int fatSect = 0; fatSect < m_nFatSects; fatSect++)
                    writeFatSector(fatSect);

                // Write out the mini-FAT and mini-FAT chain.

                for (int miniSect = 0, i = 0; miniSect < m_nMiniFatSects; miniSect++)
                    {
                    // Mini-FAT sectors carry no link int; their order comes from m_miniFatChain,
                    // which is linked in m_fat.
                    m_nBuf = 0;
                    for (int j = 0; j < m_nFatEntriesPerSector; j++)
                        writeInt(m_miniFat[i++]);
                    writeSectorDirect(m_miniFatChain[miniSect], m_buf);
                    }

                // Flush the mini chain.

                if (m_miniChain != null)
                    m_miniChain._flush();

                // Flush dir chain to root and parents.

                m_dirChain._flush();

                // Update file size.

                int k;
                // Scans down for the highest used sector k; seeking to sector k + 1 pads the
                // output with zero sectors so the file covers all of sector k. With 512-byte
                // sectors and k = 9 the file grows to at least 512 + 10 * 512 = 5632 bytes.
                for (k = m_fat.length; --k >= 0; )
                    {
                    if (m_fat[k] != kFreeSect)
                        {
                        seekOutputSector(k + 1);
                        break;
                        }
                    }
                    
                m_os.flush();
                }
            finally
                {
                m_bDoingFlush = false;
                }
            }
        }

    /**
     * Returns one more than the number of sectors in the chain: a start of kEndOfChain gives 1,
     * and a single sector whose entry is kEndOfChain gives 2.
     */
    int getChainSize(int sector) throws IOException
        {
        int size;
        for (size = 1; sector != kEndOfChain; size++)
            {
            // The size > m_fat.length test stops a cyclic chain from looping forever.
            if (sector < 0 || sector >= m_fat.length || size > m_fat.length)
                throwCorruptFile();
            sector = m_fat[sector];
            }
        return size;
        }

    /**
     * Capacity is raised in steps of 256 until it is at least size + 64, so size 200 gives 512;
     * the chain's real length comes from the FAT, not from size.
     */
    int[] getSectorChain(int sector, int size) throws IOException
        {
        int allocSize = 256;
        for (; allocSize < size + 64; allocSize += 256);
        return _getSectorChain(sector, allocSize);
        }

    /**
     * Unused slots stay -1 (kFreeSect), which setChainSize uses to find where the chain ends.
     */
    private int[] _getSectorChain(int sector, int size) throws IOException
        {
        int[] sectors = new int[size];
        Arrays.fill(sectors, -1);
        int j = 0;
        do
            {
            // A start of kEndOfChain is negative, so an empty chain is reported as a corrupt file.
            if (j >= size || sector < 0 || sector >= m_fat.length)
                throwCorruptFile();
            sectors[j++] = sector;
            } while ((sector = m_fat[sector]) != kEndOfChain);
        return sectors;
        }

    int[] createSectorChain(int size) throws IOException
        {
        return createSectorChain(size, null);
        }

    /**
     * When buf is given it is tiled across m_buf and every new sector is filled with that pattern,
     * so m_buf.length must be a multiple of buf.length. At least one sector is allocated even when
     * size is 0, and each new sector is linked after the previous one.
     */
    int[] createSectorChain(int size, byte[] buf) throws IOException
        {
        int allocSize = 256;
        for (; allocSize < size + 64; allocSize += 256);

        int[] sectors = new int[allocSize];
        Arrays.fill(sectors, -1);

        if (buf != null)
            {
            for (int i = 0; i <m_buf.length; i += buf.length)
                System.arraycopy(buf, 0, m_buf, i, buf.length);
            }

        sectors[0] = allocateSector(-1);

        if (buf != null)
            writeSectorDirect(sectors[0], m_buf);

        for (int j = 1; j < size; j++)
            {
            sectors[j] = allocateSector(sectors[j - 1]);
            if (buf != null)
                writeSectorDirect(sectors[j], m_buf);
            }

        // NOTE: A side-effect of this is that the FAT and DIF are updated.

        return sectors;
        }

    int[] setChainSize(int[] sectors, int size) throws IOException
        {
        return setChainSize(sectors, size, null);
        }

    /**
     * Grows or shrinks a chain to size sectors and returns the slot array, which is a new array
     * whenever it had to be enlarged, so callers must keep the result. The chain must already hold
     * at least sectors[0].
     */
    int[] setChainSize(int[] oldSectors, int size, byte[] buf) throws IOException
        {
        int[] sectors = oldSectors;

        // Enlarges by 256 from the current length until past size + 64; from 256 slots, size 300
        // gives 512.
        if (size >= sectors.length)
            {
            int allocSize = sectors.length;
            for (; allocSize <= size + 64; allocSize += 256);
            sectors = new int[allocSize];
            System.arraycopy(oldSectors, 0, sectors, 0, oldSectors.length);
            Arrays.fill(sectors, oldSectors.length, sectors.length, kFreeSect);
            }

        // A free slot at index size means the chain has at most size sectors; a used one means it
        // is longer and must be cut.
        if (sectors[size] == kFreeSect)
            {
            if (buf != null)
                {
                for (int i = 0; i <m_buf.length; i += buf.length)
                    System.arraycopy(buf, 0, m_buf, i, buf.length);
                }

            // Scans back to the first free slot j and allocates slots j to size - 1, each linked
            // after slot j - 1. If every slot were free, j would reach 0 and sectors[-1] would be
            // read, hence the need for sectors[0].
            if (sectors[size - 1] == kFreeSect)
                {
                int j = size - 1;
                while (j > 0 && sectors[j - 1] == kFreeSect)
                    j--;

                for ( ; j < size; j++)
                    {
                    sectors[j] = allocateSector(sectors[j - 1]);
                    if (buf != null)
                        writeSectorDirect(sectors[j], m_buf);
                    }
                }
            else
                {
                // The chain already has the requested size.
                }
            }
        else
            {
            // Frees the tail from slot size onward in the FAT; with 5 sectors and size 3, slots 3
            // and 4 are freed and slot 2 becomes the end.
            freeChain(sectors[size]);
            // The slots in the array from size onward are cleared so they read as unused.
            Arrays.fill(sectors, size, sectors.length, kFreeSect);
            m_fat[sectors[size - 1]] = kEndOfChain;
            }

        // NOTE: A side-effect of this is that the FAT and DIF are updated.

        return sectors;
        }

    /**
     * Follows the links, marking each sector free until kEndOfChain; the start must be a real
     * sector. m_nFreeSectorHunter is left alone, so freed sectors are reused only when the scan
     * comes round to them.
     */
    void freeChain(int sector) throws IOException
        {
        do
            {
            int s = m_fat[sector];
            m_fat[sector] = kFreeSect;
            sector = s;
            } while (sector != kEndOfChain);
        }

    /**
     * Same counting as getChainSize but over m_miniFat, again returning one more than the number
     * of mini sectors.
     */
    int getMiniChainSize(int sector) throws IOException
        {
        int size;
        for (size = 1; sector != kEndOfChain; size++)
            {
            if (sector < 0 || sector >= m_miniFat.length || size > m_miniFat.length)
                throwCorruptFile();
            sector = m_miniFat[sector];
            }
        return size;
        }

    /**
     * Same capacity rule and -1 padding as getSectorChain, read from m_miniFat.
     */
    int[] getMiniSectorChain(int sector, int size) throws IOException
        {
        int allocSize = 256;
        for (; allocSize < size + 64; allocSize += 256);
        return _getMiniSectorChain(sector, allocSize);
        }

    private int[] _getMiniSectorChain(int sector, int size) throws IOException
        {
        int[] sectors = new int[size];
        Arrays.fill(sectors, -1);
        int j = 0;
        do
            {
            if (j >= size || sector < 0 || sector >= m_miniFat.length)
                throwCorruptFile();
            sectors[j++] = sector;
            } while ((sector = m_miniFat[sector]) != kEndOfChain);
        return sectors;
        }

    /**
     * Allocates size mini sectors (at least one), each linked after the previous, with the same
     * capacity rule as createSectorChain; contents are not filled.
     */
    int[] createMiniSectorChain(int size) throws IOException
        {
        int allocSize = 256;
        for (; allocSize < size + 64; allocSize += 256);

        int[] sectors = new int[allocSize];
        Arrays.fill(sectors, -1);

        sectors[0] = allocateMiniSector(-1);

        for (int j = 1; j < size; j++)
            sectors[j] = allocateMiniSector(sectors[j - 1]);

        return sectors;
        }

    /**
     * Same grow and shrink logic as setChainSize, over m_miniFat, with no fill pattern.
     */
    int[] setMiniChainSize(int[] oldSectors, int size) throws IOException
        {
        int[] sectors = oldSectors;

        if (size >= sectors.length)
            {
            int allocSize = sectors.length;
            for (; allocSize <= size + 64; allocSize += 256);
            sectors = new int[allocSize];
            System.arraycopy(oldSectors, 0, sectors, 0, oldSectors.length);
            Arrays.fill(sectors, oldSectors.length, sectors.length, kFreeSect);
            }

        if (sectors[size] == kFreeSect)
            {
            if (sectors[size - 1] == kFreeSect)
                {
                int j = size - 1;
                while (j > 0 && sectors[j - 1] == kFreeSect)
                    j--;

                for ( ; j < size; j++)
                    sectors[j] = allocateMiniSector(sectors[j - 1]);
                }
            else
                {
                // The chain already has the requested size.
                }
            }
        else
            {
            freeMiniChain(sectors[size]);
            Arrays.fill(sectors, size, sectors.length, kFreeSect);
            m_miniFat[sectors[size - 1]] = kEndOfChain;
            }

        // NOTE: A side-effect of this is that the mini-FAT is updated.

        return sectors;
        }

    /**
     * Marks each mini sector of the chain free until kEndOfChain; the start must be a real mini
     * sector.
     */
    void freeMiniChain(int sector) throws IOException
        {
        do
            {
            int s = m_miniFat[sector];
            m_miniFat[sector] = kFreeSect;
            sector = s;
            } while (sector != kEndOfChain);
        }

    /**
     * Scans m_fat circularly from m_nFreeSectorHunter for a free entry; after a full lap with none
     * found, growFat extends the FAT and returns its first free index. The found sector becomes
     * the chain end and, when sector >= 0, is linked after it.
     */
    int allocateSector(int sector) throws IOException
        {
        // growFat itself calls back here through updateDif to place new FAT and DIF sectors, so
        // the hunter can move during the call.
        for (int oldSector = m_nFreeSectorHunter; ; )
            {
            if (m_fat[m_nFreeSectorHunter] == kFreeSect)
                break;
            else
                {
                m_nFreeSectorHunter++;
                if (m_nFreeSectorHunter == m_fat.length)
                    m_nFreeSectorHunter = 0;
                if (m_nFreeSectorHunter == oldSector)
                    {
                    m_nFreeSectorHunter = growFat();
                    break;
                    }
                }
            }

        if (sector >= 0)
            m_fat[sector] = m_nFreeSectorHunter;
        sector = m_nFreeSectorHunter;
        m_fat[sector] = kEndOfChain;

        // The hunter moves past the sector just taken, wrapping to 0 at the end of the table.
        if (++m_nFreeSectorHunter == m_fat.length)
            m_nFreeSectorHunter = 0;

        return sector;
        }

    /**
     * Rounds up to whole sectors: 1000 bytes with 512-byte sectors needs 2. The size is cut to int
     * first.
     */
    int getSectorsRequired(long size)
        {
        return ((int) size + m_nSectorSize - 1) / m_nSectorSize;
        }

    /**
     * Sector n starts at byte 512 + n * m_nSectorSize because the header takes the first 512
     * bytes; a short read is reported as a corrupt file.
     */
    void readSectorDirect(int sector, byte[] buf) throws IOException
        {
        seekInputSector(sector);
        if (m_is.read(buf, 0, m_nSectorSize) < m_nSectorSize)
            throwCorruptFile();
        }

    /**
     * Writes exactly one sector from the start of buf, padding the file first if the sector lies
     * past its end.
     */
    void writeSectorDirect(int sector, byte[] buf) throws IOException
        {
        if (!m_bWrite)
            throwAccessDenied();
        seekOutputSector(sector);
        m_os.write(buf, 0, m_nSectorSize);
        }

    /**
     * Creates the mini stream and the mini-FAT on first use, then allocates like allocateSector
     * but over m_miniFat.
     */
    int allocateMiniSector(int sector) throws IOException
        {
        if (m_miniChain == null)
            m_miniChain = new FatChain(this, m_nSectorSize);

        if (m_miniFat == null)
            {
            growMiniFat();
            m_nFreeMiniSectorHunter = 0;
            }

        for (int oldSector = m_nFreeMiniSectorHunter; ; )
            {
            if (m_miniFat[m_nFreeMiniSectorHunter] == kFreeSect)
                break;
            else
                {
                m_nFreeMiniSectorHunter++;
                if (m_nFreeMiniSectorHunter == m_miniFat.length)
                    m_nFreeMiniSectorHunter = 0;
                if (m_nFreeMiniSectorHunter == oldSector)
                    {
                    m_nFreeMiniSectorHunter = growMiniFat();
                    break;
                    }
                }
            }

        if (sector >= 0)
            m_miniFat[sector] = m_nFreeMiniSectorHunter;
        sector = m_nFreeMiniSectorHunter;
        m_miniFat[sector] = kEndOfChain;

        if (++m_nFreeMiniSectorHunter == m_miniFat.length)
            m_nFreeMiniSectorHunter = 0;

        // The mini stream must reach the end of the new mini sector, grown in whole regular
        // sectors. With 64-byte mini sectors, sector 8 needs 576 bytes, so a 512-byte stream grows
        // to 1024.
        long size = (long) sector * m_nMiniSectorSize + m_nMiniSectorSize;
        if (m_miniChain.m_nSize < size)
            {
            long newSize;
            for (newSize = m_miniChain.m_nSize; newSize < size; newSize += m_nSectorSize);
            m_miniChain.setSize(newSize);
            }

        return sector;
        }

    /**
     * Rounds up to whole mini sectors: 100 bytes with 64-byte mini sectors needs 2.
     */
    int getMiniSectorsRequired(long size)
        {
        return ((int) size + m_nMiniSectorSize - 1) / m_nMiniSectorSize;
        }

    void readMiniSectorDirect(int sector, byte[] buf) throws IOException
        {
        readMiniSectorDirect(sector, buf, 0);
        }

    /**
     * Finds mini sector n at byte n * m_nMiniSectorSize of the mini stream and copies one mini
     * sector out of the chain's buffer at the offset seekExisting returns.
     */
    void readMiniSectorDirect(int sector, byte[] buf, int pos) throws IOException
        {
        int offset = m_miniChain.seekExisting(sector * m_nMiniSectorSize);
        System.arraycopy(m_miniChain.m_buf, offset, buf, pos, m_nMiniSectorSize);
        }

    void writeMiniSectorDirect(int sector, byte[] buf) throws IOException
        {
        writeMiniSectorDirect(sector, buf, 0);
        }

    /**
     * Copies one mini sector into the chain's buffer and marks it dirty; it reaches the file when
     * flush calls m_miniChain._flush().
     */
    void writeMiniSectorDirect(int sector, byte[] buf, int pos) throws IOException
        {
        int offset = m_miniChain.seekExisting(sector * m_nMiniSectorSize);
        System.arraycopy(buf, pos, m_miniChain.m_buf, offset, m_nMiniSectorSize);
        m_miniChain.setDirty();
        }

    private void throwCorruptFile() throws IOException
        {
        throw new IOException("Corrupt compound document");
        }

    private void throwUnsupportedByteOrder() throws IOException
        {
        throw new IOException("Unsupported byte order");
        }

    private void throwAccessDenied() throws IOException
        {
        throw new IOException("Access denied");
        }

    private void throwUnsupportedFeature() throws IOException
        {
        throw new IOException("Unsupported feature");
        }

    /**
     * Makes m_dif hold a sector for every FAT sector that m_fat's length implies. If there are
     * more FAT sectors than m_dif can hold, m_dif grows by whole DIF sectors, each placed in a
     * newly allocated sector marked kDifSect.
     */
    private void updateDif() throws IOException
        {
        // With 512-byte sectors and a FAT of 110 * 128 entries this gives 110, one more than the
        // header holds, so one DIF sector is added and m_dif grows to 236 entries.
        int difSize = m_fat.length / m_nFatEntriesPerSector;

        if (difSize > m_dif.length)
            {
            int allocSize = m_dif.length;
            int allocSects = m_nDifSects;
            while (allocSize < difSize)
                {
                allocSize += m_nDifEntriesPerSector;
                allocSects++;
                }

            int[] dif1 = new int[allocSize];
            System.arraycopy(m_dif, 0, dif1, 0, m_dif.length);
            Arrays.fill(dif1, m_dif.length, dif1.length, kFreeSect);
            m_dif = dif1;

            int[] difChain = new int[allocSects];
            if (m_difChain != null)
                System.arraycopy(m_difChain, 0, difChain, 0, m_difChain.length);

            // New DIF sectors are appended after the existing ones; m_nSectDifStart always names
            // the first.
            for (int i = m_nDifSects, sect; i < allocSects; i++)
                {
                sect = allocateSector(-1);
                m_fat[sect] = kDifSect;
                difChain[i] = sect;
                }

            m_nDifSects = allocSects;
            m_difChain = difChain;
            m_nSectDifStart = m_difChain[0];
            }

        // Walks back from the last needed entry and gives each free one a new sector marked
        // kFatSect, stopping at the first entry already set, so only trailing entries are filled.
        while (difSize > 0 && m_dif[--difSize] == kFreeSect)
            {
            int sect = allocateSector(-1);
            m_fat[sect] = kFatSect;
            m_dif[difSize] = sect;
            }
        }

    /**
     * Extends m_fat by whole sectors to at least fatSize entries and counts them in m_nFatSects.
     * updateDif then places the new FAT and any DIF sectors, using some of the new entries, and
     * the first index from the old length on that is still free is returned.
     */
    private int growFat(int fatSize) throws IOException
        {
        int allocSize = m_fat.length;
        while (allocSize < fatSize)
            {
            allocSize += m_nFatEntriesPerSector;
            m_nFatSects++;
            }

        int[] fat = new int[allocSize];
        System.arraycopy(m_fat, 0, fat, 0, m_fat.length);
        Arrays.fill(fat, m_fat.length, fat.length, kFreeSect);

        // From 128 entries, growFat(129) gives 256 entries and 2 FAT sectors; the new FAT sector
        // takes a fresh entry and the next free one is returned.
        int k = m_fat.length;
        m_fat = fat;
        updateDif();

        while (m_fat[k] != kFreeSect)
            k++;

        return k;
        }

    private int growFat() throws IOException
        {
        return growFat(m_fat.length + 1);
        }

    /**
     * Like growFat but for the mini-FAT, which starts empty when null. Its sectors are regular
     * sectors, so it grows by m_nFatEntriesPerSector entries each time, and each new one is
     * appended to m_miniFatChain.
     */
    private int growMiniFat(int fatSize) throws IOException
        {
        int k = m_miniFat == null ? 0 : m_miniFat.length;
        int allocSize = k;
        while (allocSize < fatSize)
            {
            allocSize += m_nFatEntriesPerSector;
            m_nMiniFatSects++;
            }

        int[] fat = new int[allocSize];
        if (m_miniFat == null)
            {
            Arrays.fill(fat, kFreeSect);
            }
        else
            {
            System.arraycopy(m_miniFat, 0, fat, 0, m_miniFat.length);
            Arrays.fill(fat, m_miniFat.length, fat.length, kFreeSect);
            }
        m_miniFat = fat;

        int[] miniChain = new int[m_nMiniFatSects];
        int sector = -1;
        int i = 0;
        if (m_miniFatChain != null)
            {
            System.arraycopy(m_miniFatChain, 0, miniChain, 0, m_miniFatChain.length);
            i = m_miniFatChain.length;
            // Linking continues from the last existing mini-FAT sector so the chain stays one list
            // in m_fat.
            sector = miniChain[i - 1];
            }
        while (i < m_nMiniFatSects)
            {
            sector = miniChain[i++] = allocateSector(sector);
            }
        m_miniFatChain = miniChain;

        // Returns the first free mini-FAT index from the old length on, or from 0 for a new table.
        while (m_miniFat[k] != kFreeSect)
            k++;

        return k;
        }

    private int growMiniFat() throws IOException
        {
        return growMiniFat(m_miniFat == null ? 1 : m_miniFat.length + 1);
        }

    /**
     * Sets up a new document with 512-byte sectors and 64-byte mini sectors, an empty directory
     * start, and one FAT sector placed at sector 0.
     */
    private void createNew() throws IOException
        {
        if (!m_bWrite)
            throwAccessDenied();

        m_buf = new byte[512];
        m_nBuf = 0;

        m_clsid = new GUID();

        m_nSectorShift = 9;
        m_nSectorSize = 1 << m_nSectorShift;
        m_nFatEntriesPerSector = m_nSectorSize / 4;
        m_nDifEntriesPerSector = m_nFatEntriesPerSector - 1;
        m_nullSector = new byte[m_nSectorSize];
        Arrays.fill(m_nullSector, (byte) 0);
        m_nMiniSectorShift = 6;
        m_nMiniSectorSize = 1 << m_nMiniSectorShift;
        m_nFatSects = 1;
        m_nSectDirStart = kEndOfChain;
        m_nMiniSectorCutoff = 0x1000;
        m_nMiniFatSects = 0;
        m_miniFatChain = null;
        m_miniFat = null;
        m_nSectDifStart = kEndOfChain;
        m_nDifSects = 0;
        m_difChain = null;
        m_dif = new int[109];
        Arrays.fill(m_dif, kFreeSect);
        // Sector 0 is the only FAT sector, matched by m_fat[0] = kFatSect below.
        m_dif[0] = 0;

        // The header is written before m_fat exists, which works because writeHeader reads only
        // the DIF and scalar fields.
        writeHeader();

        m_fat = new int[m_nFatEntriesPerSector];
        Arrays.fill(m_fat, kFreeSect);
        m_fat[0] = kFatSect;
        writeFatSector(0);
        }

    /**
     * Parses the header by moving m_nBuf across fixed offsets and checks each count and index
     * against the file length before it is used to size an array or seek. It then reads the DIF
     * chain, the FAT sectors and the mini-FAT chain.
     */
    private void readHeader() throws IOException
        {
        m_buf = new byte[512];
        m_clsid = new GUID();

        m_is.seek(0);
        m_is.read(m_buf, 0, 512);

        // Skip the 8-byte signature.
        m_nBuf = 8;

        this.read(m_clsid.m_bytes, 0, 16);
        // Skips 4 bytes after the 8-byte signature and 16-byte class id, so the byte-order field
        // is read at offset 28.
        m_nBuf += 4;

        // -2 as a short is the same value writeHeader stores as (short) 0xFFFFFFFE.
        if (readShort() != -0x2)         // byte order
            throwUnsupportedByteOrder();

        m_nSectorShift = readShort();
        long fileLength = m_is.length();
        // The shift must be between 3 and 30, and one sector must fit in the file after the
        // 512-byte header.
        if (m_nSectorShift < 3 || m_nSectorShift > 30
                || (1L << m_nSectorShift) > fileLength - 512)
            throwCorruptFile();
        m_nSectorSize = 1 << m_nSectorShift;
        m_nFatEntriesPerSector = m_nSectorSize / 4;
        m_nDifEntriesPerSector = m_nFatEntriesPerSector - 1;
        m_nullSector = new byte[m_nSectorSize];
        Arrays.fill(m_nullSector, (byte) 0);
        m_nMiniSectorShift = readShort();
        if (m_nMiniSectorShift < 0 || m_nMiniSectorShift > m_nSectorShift)
            throwCorruptFile();
        m_nMiniSectorSize = 1 << m_nMiniSectorShift;
        // Skips the 10 bytes from offset 34 to 44, which writeHeader fills with a zero short and
        // two zero ints.
        m_nBuf += 10;
        m_nFatSects = readInt();
        m_nSectDirStart = readInt();
        m_nBuf += 4;
        m_nMiniSectorCutoff = readInt();

        int firstMiniFatSect = readInt();
        m_nMiniFatSects = readInt();

        m_nSectDifStart = readInt();
        m_nDifSects = readInt();

        // Number of sectors after the header, rounded up; every sector index and count is checked
        // against it.
        long fileSects = (fileLength - 512 + m_nSectorSize - 1) / m_nSectorSize;
        // There can be no more FAT sectors than the 109 header slots plus the DIF sector slots.
        if (m_nFatSects < 0 || m_nFatSects > fileSects
                || m_nDifSects < 0 || m_nDifSects > fileSects
                || m_nMiniFatSects < 0 || m_nMiniFatSects > fileSects
                || m_nFatSects > 109 + (long) m_nDifSects * m_nDifEntriesPerSector)
            throwCorruptFile();

        if (m_nSectorSize != 512)
            m_buf = new byte[m_nSectorSize];
        // The 109 header entries fill the last 436 bytes of the header, from offset 76 to 512.
        m_dif = new int[109 + m_nDifSects * m_nDifEntriesPerSector];

        m_difChain = m_nDifSects > 0 ? new int[m_nDifSects] : null;

        int i = m_nSectDifStart;
        int dif = 0;
        int difChain = 0;
        while (dif < 109)
            m_dif[dif++] = readInt();

        // Follows the link int at the end of each DIF sector, range-checking every index before
        // reading it.
        while (difChain < m_nDifSects)
            {
            if (i < 0 || i >= fileSects)
                throwCorruptFile();
            m_difChain[difChain++] = i;
            readSectorDirect(i, m_buf);
            m_nBuf = 0;
            for (int j = 0; j < m_nDifEntriesPerSector; j++)
                m_dif[dif++] = readInt();
            i = readInt();
            }

        // The FAT is sized for the stored FAT sectors only; growFat adds sectors as needed.
        m_fat = new int[m_nFatSects * m_nFatEntriesPerSector];

        int fat = 0;
        for (int fatSect = 0; fatSect < m_nFatSects; fatSect++)
            {
            // Each FAT sector is read from the location that m_dif gives, in order.
            if (m_dif[fatSect] < 0 || m_dif[fatSect] >= fileSects)
                throwCorruptFile();
            readSectorDirect(m_dif[fatSect], m_buf);
            m_nBuf = 0;
            for (int j = 0; j < m_nFatEntriesPerSector; j++)
                m_fat[fat++] = readInt();
            }

        // Mark the entries beyond the stored FAT sectors as free.
        Arrays.fill(m_fat, fat, m_fat.length, kFreeSect);

        if (m_nMiniFatSects != 0)
            {
            // The capacity equals m_nMiniFatSects, so a mini-FAT chain longer than its stored
            // count is reported as corrupt.
            m_miniFatChain = _getSectorChain(firstMiniFatSect, m_nMiniFatSects);

            m_miniFat = new int[m_nMiniFatSects * m_nFatEntriesPerSector];

            for (int miniFat = 0, miniFatSect = 0; miniFatSect < m_nMiniFatSects; miniFatSect++)
                {
                readSectorDirect(m_miniFatChain[miniFatSect], m_buf);
                m_nBuf = 0;
                for (int j = 0; j < m_nFatEntriesPerSector; j++)
                    m_miniFat[miniFat++] = readInt();
                }
            }
        else if (firstMiniFatSect != kEndOfChain)
            throwCorruptFile();
        else
            {
            m_miniFatChain = null;
            m_miniFat = null;
            }
        }

    /**
     * Stores n little-endian at the cursor and moves it on 4 bytes; readInt reverses this.
     */
    private void writeInt(int n)
        {
        m_buf[m_nBuf++] = (byte) n;
        m_buf[m_nBuf++] = (byte) (n >>> 8);
        m_buf[m_nBuf++] = (byte) (n >>> 16);
        m_buf[m_nBuf++] = (byte) (n >>> 24);
        }

    private void writeShort(short n)
        {
        m_buf[m_nBuf++] = (byte) n;
        m_buf[m_nBuf++] = (byte) (n >>> 8);
        }

    private void write(byte[] buf, int pos, int size)
        {
        System.arraycopy(buf, pos, m_buf, m_nBuf, size);
        m_nBuf += size;
        }

    int readInt() throws IOException
        {
        return   m_buf[m_nBuf++] & 0xff
               | (m_buf[m_nBuf++] & 0xff) << 8
               | (m_buf[m_nBuf++] & 0xff) << 16
               | (m_buf[m_nBuf++] & 0xff) << 24;
        }

    /**
     * Reads two little-endian bytes at the cursor and moves it on 2 bytes.
     */
    short readShort() throws IOException
        {
        return (short) (m_buf[m_nBuf++] & 0xff | (m_buf[m_nBuf++] & 0xff) << 8);
        }

    private void read(byte[] buf, int pos, int size)
        {
        System.arraycopy(m_buf, m_nBuf, buf, pos , size);
        m_nBuf += size;
        }

    private static final byte[]
                    s_hdrSig =
                        {
                        (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0,
                        (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1
                        };

    /**
     * Builds the 512-byte header in m_buf with the same layout readHeader parses and writes it at
     * offset 0. It overwrites whatever m_buf held, so it must not run between filling m_buf and
     * writing a sector.
     */
    private void writeHeader() throws IOException
        {
        if (!m_bWrite)
            throwAccessDenied();

        m_nBuf = 0;
        write(s_hdrSig, 0, 8);
        write(m_clsid.m_bytes, 0, 16);
        writeShort((short) 0x21);                // version (low)
        writeShort((short) 0x3);                 // version (high)
        writeShort((short) 0xFFFFFFFE);          // byte order
        writeShort(m_nSectorShift);
        writeShort(m_nMiniSectorShift);
        writeShort((short) 0);
        writeInt(0);
        writeInt(0);
        writeInt(m_nFatSects);
        writeInt(m_nSectDirStart);
        writeInt(0);
        writeInt(m_nMiniSectorCutoff);
        // The header records where the mini-FAT starts, or kEndOfChain when there is none.
        writeInt(m_miniFatChain == null ? kEndOfChain : m_miniFatChain[0]);
        writeInt(m_nMiniFatSects);
        writeInt(m_nSectDifStart);
        writeInt(m_nDifSects);
        for (int i = 0; i < 109; i++)
            writeInt(m_dif[i]);
        m_os.seek(0);
        m_os.write(m_buf, 0, 512);
        }

    /**
     * Packs FAT entries fatSect * m_nFatEntriesPerSector onward into m_buf and writes them to the
     * sector that m_dif lists for fatSect.
     */
    private void writeFatSector(int fatSect) throws IOException
        {
        m_nBuf = 0;
        for (int fat = fatSect * m_nFatEntriesPerSector, i = 0; i < m_nFatEntriesPerSector; i++)
            writeInt(m_fat[fat++]);
        flushSector(m_dif[fatSect]);
        }

    private void flushSector(int sector) throws IOException
        {
        writeSectorDirect(sector, m_buf);
        m_nBuf = 0;
        }

    /**
     * If the file ends before the sector's end and is writable, whole zero sectors are appended
     * until the end is covered, so the read that follows is not short. From a length of 1024 with
     * 512-byte sectors, sector 2 (bytes 1536 to 2048) needs two zero sectors.
     */
    private void seekInputSector(int sector) throws IOException
        {
        long pos = (long) sector * m_nSectorSize + 512;
        long EOF = pos + m_nSectorSize;
        long size = m_is.length();

        if (size < EOF && m_bWrite)
            {
            m_os.seek(size);
            do
                {
                m_os.write(m_nullSector, 0, m_nSectorSize);
                size += m_nSectorSize;
                }
            while (size < EOF);
            }

        m_is.seek(pos);
        }

    /**
     * Pads only up to the sector's start, since the write that follows extends the file itself.
     * From a length of 1024, sector 2 at byte 1536 needs one zero sector.
     */
    private void seekOutputSector(int sector) throws IOException
        {
        if (!m_bWrite)
            throwAccessDenied();

        long pos = (long) sector * m_nSectorSize + 512;
        long size = m_os.length();

        if (size < pos)
            {
            m_os.seek(size);
            do
                {
                m_os.write(m_nullSector, 0, m_nSectorSize);
                size += m_nSectorSize;
                }
            while (size < pos);
            }

        m_os.seek(pos);
        }
    }
