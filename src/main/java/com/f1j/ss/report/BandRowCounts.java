/*
 * Keeps one row count per report band in a single int array laid out as range header at index 0,
 * one header per group in group order, the detail band, the group footers in reverse group order,
 * and the range footer last, so n groups give 2n+3 bands. A group's position in the group list
 * fixes which bands it owns. Every named getter and setter turns a group name or band kind into an
 * index and then reads or writes the shared array. Static helpers build, size and validate such
 * arrays without an instance, and the create and become methods fill the whole array with preset
 * header, detail and footer counts.
 */
package com.f1j.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.StringHelpers;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A helper that manages row counts for a set of bands.
 */
public final class BandRowCounts {
    /**
     * Bands that exist with no groups at all (range header, detail and range footer); also the
     * smallest array length getGroupCount accepts.
     */
    private static final int s_minimumSize = 3;
    private static final String[] s_emptyGroups = new String[0];
    /**
     * Group names in band order; the String[] constructor keeps the caller's array itself, so
     * later changes to that array change index lookups here.
     */
    private final String[]        m_groups;
    /**
     * Row count per band, sized once and never replaced; every setter writes into it in place.
     */
    private final int[]           m_array;

    /**
     * Group names are taken in the order the grouping model's iterator yields them, and that order
     * fixes which header and footer band each group owns.
     */
    public BandRowCounts(GroupingModelInfo gmi){
        ArrayList groupNames = new ArrayList(gmi.getGroupCount());


        for(Iterator iter = gmi.iterator(); iter.hasNext(); ){
            GroupingModelInfo.GroupInfo groupInfo =
                (GroupingModelInfo.GroupInfo)iter.next();

            groupNames.add(groupInfo.getName());
        }

        m_groups = (String[])groupNames.toArray(new String[groupNames.size()]);
        m_array = getBandRowCountsArray(m_groups.length);
    }


    public BandRowCounts(String[] groups){
        // A null list is treated as no groups, giving the three-band layout.
        m_groups = (groups == null ? s_emptyGroups : groups);
        m_array = getBandRowCountsArray(m_groups.length);
    }

    /**
     * Returns the live array rather than a copy, so a caller that writes into it changes this
     * object's counts.
     */
    public int[] getBandRowCountsArray(){
        return m_array;
    }
    public String[] getGroups(){
        return m_groups;
    }
    public int getGroupCount(){
        return m_groups.length;
    }
    /**
     * Position of the name in the group list as found by StringHelpers.findIndex; callers
     * throughout treat -1 as an unknown group.
     */
    public int getGroupIndex(String groupName){
        return StringHelpers.findIndex(m_groups, groupName);
    }

    public boolean contains(String groupName){
        return getGroupIndex(groupName) != -1;
    }
    public int getHeaderBandIndex(String groupName){
        int iIndex = getGroupIndex(groupName);

        // Group headers start right after the range header at index 0, so group 0's header is band
        // 1.
        return (iIndex == -1 ? -1 : (1 + iIndex));
    }
    public int getRangeHeaderBandIndex(){
        return 0;
    }
    public int getFooterBandIndex(String groupName){
        int iIndex = getGroupIndex(groupName);

        // Footers mirror headers from the end: with 2 groups the array has 7 bands, group 0's
        // footer is 7 - 1 - 1 = 5, group 1's is 4, and the range footer is 6.
        return (iIndex == -1 ? -1 : m_array.length - 1 - (1 + iIndex));
    }

    public int getRangeFooterBandIndex(){
        return m_array.length - 1;
    }
    /**
     * Sums the counts of all earlier bands to find this band's first row; an index outside the
     * array or a band with zero rows yields -1, so hidden bands report no offset. With counts
     * {0,1,1,1,2,2,0}, band 4 starts at 0+1+1+1 = 3.
     */
    public int getBandRowOffset(int bandIndex){
        if(bandIndex < 0 || bandIndex >= m_array.length ||
           m_array[bandIndex] == 0){
            return -1;
        }

        int rowOffset = 0;

        for(int i = 0; i < bandIndex; i++){
            rowOffset += m_array[i];
        }

        return rowOffset;
    }
    public int getHeaderRowOffset(String groupName){
        return getBandRowOffset(getHeaderBandIndex(groupName));
    }

    public int getRangeHeaderRowOffset(){
        return getBandRowOffset(getRangeHeaderBandIndex());
    }
    public int getFooterRowOffset(String groupName){
        return getBandRowOffset(getFooterBandIndex(groupName));
    }

    public int getRangeFooterRowOffset(){
        return getBandRowOffset(getRangeFooterBandIndex());
    }
    public int getDetailRowOffset(){
        return getBandRowOffset(getDetailBandIndex());
    }
    /**
     * Follows the range header and all group headers: 2 groups put the detail band at 3.
     */
    public int getDetailBandIndex(){
        return getGroupCount() + 1;
    }

    public int getFirstFooterIndex(){
        return getDetailBandIndex() + 1;
    }

    /**
     * The scan starts at the range header, so 0 is returned when the range header has rows; -1
     * means every header band is empty.
     */
    public int getFirstVisibleHeaderIndex(){
        int firstHeaderIndex = 0;
        int detailIndex = getDetailBandIndex();

        for(int i = firstHeaderIndex; i < detailIndex; i++){
            if(m_array[i] != 0){
                return i;
            }
        }

        return -1;
    }

    /**
     * Covers the group footers and the range footer; -1 when all of them have zero rows.
     */
    public int getFirstVisibleFooterIndex(){
        int firstFooterIndex = getFirstFooterIndex();

        for(int i = firstFooterIndex; i < m_array.length; i++){
            if(m_array[i] != 0){
                return i;
            }
        }

        return -1;
    }

    public void setBandRowCount(int bandIndex, int rowCount)
        throws InvalidArgumentException{
        // An unknown group name arrives here as index -1 from getHeaderBandIndex or
        // getFooterBandIndex, so it is rejected with InvalidIndexException like any other
        // out-of-range index.
        if(bandIndex < 0 || bandIndex >= m_array.length){
            throw new InvalidIndexException();
        }

        m_array[bandIndex] = rowCount;
    }

    public void setGroupRowCount(String groupName, int rowCount)
        throws InvalidArgumentException{
        // Header and footer get the same count; an unknown name fails at the header call, so the
        // footer call is never reached.
        setHeaderRowCount(groupName, rowCount);
        setFooterRowCount(groupName, rowCount);
    }

    public void setHeaderRowCount(String groupName, int rowCount)
        throws InvalidArgumentException{
        setBandRowCount(getHeaderBandIndex(groupName), rowCount);
    }

    public void setRangeHeaderRowCount(int rowCount)
        throws InvalidArgumentException{
        setBandRowCount(getRangeHeaderBandIndex(), rowCount);
    }

    public void setFooterRowCount(String groupName, int rowCount)
        throws InvalidArgumentException{
        setBandRowCount(getFooterBandIndex(groupName), rowCount);
    }

    public void setRangeFooterRowCount(int rowCount)
        throws InvalidArgumentException{
        setBandRowCount(getRangeFooterBandIndex(), rowCount);
    }

    /**
     * No bounds check is needed: the detail index n+1 is always below the array length 2n+3.
     */
    public void setDetailRowCount(int rowCount){
        m_array[getDetailBandIndex()] = rowCount;
    }

    public int getBandRowCount(int bandIndex)
        throws InvalidArgumentException{
        if(bandIndex < 0 || bandIndex >= m_array.length){
            throw new InvalidIndexException();
        }

        return m_array[bandIndex];
    }

    public int getHeaderRowCount(String groupName)
        throws InvalidArgumentException{
        return getBandRowCount(getHeaderBandIndex(groupName));
    }

    public int getRangeHeaderRowCount()
        throws InvalidArgumentException{
        return getBandRowCount(getRangeHeaderBandIndex());
    }

    public int getFooterRowCount(String groupName)
        throws InvalidArgumentException{
        return getBandRowCount(getFooterBandIndex(groupName));
    }

    public int getRangeFooterRowCount()
        throws InvalidArgumentException{
        return getBandRowCount(getRangeFooterBandIndex());
    }

    public int getDetailRowCount(){
        return m_array[getDetailBandIndex()];
    }

    /**
     * Index 0 is included, so the range header takes the same count as every group header.
     */
    public void setAllHeaders(int headerRowCount){
        int detailsBandIndex = getDetailBandIndex();

        for(int i = 0; i < detailsBandIndex; i++){
            m_array[i] = headerRowCount;
        }
    }

    /**
     * The range footer at the last index is included along with every group footer.
     */
    public void setAllFooters(int footerRowCount){
        int firstFooterIndex = getFirstFooterIndex();

        for(int i = firstFooterIndex; i < m_array.length; i++){
            m_array[i] = footerRowCount;
        }
    }

    public static int[] getBandRowCountsArray(int groupCount){
        // Two bands per group plus range header, detail and range footer; all counts start at
        // zero.
        return new int[groupCount * 2 + 3];
    }

    /**
     * Starts from all zeros and gives only the detail band, at index groupCount + 1, one row.
     */
    public static int[] getCanonicalBandRowCounts(int groupCount){
        int[] visibleBands = getBandRowCountsArray(groupCount);

        //--details just one row
        visibleBands[groupCount + 1] = 1;

        return visibleBands;
    }

    private static int _getGroupCount(int[] array){
        // Inverse of the 2n+3 sizing: length 7 gives (7 - 3) / 2 = 2 groups.
        return (array.length == s_minimumSize ? 0 : (array.length -
                                                     s_minimumSize) / 2);
    }

    public static int getGroupCount(int[] array)
        throws InvalidArgumentException{
        // Only odd lengths of at least 3 can come from 2n+3, so null, shorter or even-length
        // arrays are rejected before the count is derived.
        if(array == null
           || array.length < s_minimumSize || (array.length & 1) == 0){
            throw new InvalidArgumentException();
        }

        return _getGroupCount(array);
    }

    public static void checkArraySize(int groupCount, int[] array)
        throws InvalidArgumentException{
        // Passes only for an array of exactly 2 * groupCount + 3 entries; a malformed array
        // already fails inside getGroupCount.
        if(groupCount != getGroupCount(array)){
            throw new InvalidArgumentException();
        }
    }

    public static BandRowCounts create(String[] groups, int headerRowCount,
                                int detailRowCount, int footerRowCount){
        BandRowCounts band = new BandRowCounts(groups);

        // Headers including the range header get headerRowCount, the detail band detailRowCount,
        // and every footer footerRowCount.
        band.become(headerRowCount, detailRowCount, footerRowCount);

        return band;
    }
    public static BandRowCounts create(String[] groups,
                                       int[] bandRowCounts,
                                       int rowCount)
        throws InvalidArgumentException{
        // Starts with every row in the detail band, which stays the result when bandRowCounts is
        // null.
        BandRowCounts band = create(groups, 0, rowCount, 0);

        if(bandRowCounts != null){
            // The supplied counts must match this group list's band count and add up to rowCount:
            // with one group, {0,1,2,1,0} passes only for rowCount 4.
            band.become(bandRowCounts);

            if(band.getVisibleRowCount() != rowCount){
                throw new InvalidArgumentException();
            }
        }

        return band;
    }

    public static BandRowCounts createCanonical(String[] groups){
        return create(groups, 0, 1, 0);
    }
    public static BandRowCounts createAllBandsVisible(String[] groups){
        return create(groups, 1, 1, 1);
    }

    public static BandRowCounts createRowVisible(String[] groups){
        return create(groups, 0, 1, 0);
    }

    public static BandRowCounts createStandardForSubtotals(String[] groups){
        //--should this still be the same as createAllBandsVisible??
        return createAllBandsVisibleWithTwoRowFooters(groups);
    }
    public static BandRowCounts createAllBandsVisibleWithTwoRowFooters(String[] groups){
        return create(groups, 1, 1, 2);
    }

    public void become(int[] bandRowCounts) throws InvalidArgumentException{
        // Passing the object's own array returns at once instead of copying the array onto itself.
        if(bandRowCounts == m_array){
            return;
        }


        if(bandRowCounts == null || bandRowCounts.length != m_array.length){
            throw new InvalidArgumentException();
        }


        System.arraycopy(bandRowCounts, 0, m_array, 0, m_array.length);
    }

    public void become(int headerRowCounts,
                       int detailRowCount, int footerRowCounts){
        // Overwrites every band: all headers including the range header, the single detail band,
        // then all footers including the range footer.
        setAllHeaders(headerRowCounts);
        setDetailRowCount(detailRowCount);
        setAllFooters(footerRowCounts);
    }

    public void becomeCanonical(){
        become(0, 1, 0);
    }
    public void becomeAllBandsVisible(){
        become(1, 1, 1);
    }

    public void becomeRowVisible(){
        become(0, 1, 0);
    }

    public void becomeStandardForSubtotals(){
        becomeAllBandsVisibleWithTwoRowFooters();
    }
    public void becomeAllBandsVisibleWithTwoRowFooters(){
        // Every header and the detail band get one row, and every footer, range footer included,
        // gets two.
        become(1, 1, 2);
    }

    /**
     * Element-by-element equality with the current counts; that must not be null, and a length
     * mismatch, as from a different group count, returns false.
     */
    public boolean is(int[] that){
        final int[] mine = getBandRowCountsArray();

        if(mine.length != that.length){
            return false;
        }

        for(int i = 0; i < that.length; i++){
            if(mine[i] != that[i]){
                return false;
            }
        }

        return true;
    }

    public int getBandCount(){
        return m_array.length;
    }

    /**
     * Total rows across all bands, with hidden bands adding zero; a null array counts as 0.
     */
    public static int getVisibleRowCount(int[] array){
        int rowCount = 0;

        if(array != null){
            for(int i = 0; i < array.length; i++){
                rowCount += array[i];
            }
        }

        return rowCount;
    }

    public int getVisibleRowCount(){
        return getVisibleRowCount(getBandRowCountsArray());
    }
}
