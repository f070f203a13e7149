/*
 * Accumulates pivot table data into a sparse grid of doubles built from lazily allocated blocks,
 * where each (row, column) cell holds one slot per aggregated measure. A measure pairs a cache
 * field with one aggregation: sum, count, min, max, product, sum of squares or error. reset or
 * resetVector must run before any cell is touched, because they allocate the table, set the block
 * sizes and decide which measures each field needs and at what slot. accumulate then folds cache
 * records into cells and merges cells, and getValue and computeSortValues turn slots into summary
 * results or sort keys. calculateFieldEntry, setCalcItemEntry and handleCalcFieldInitialization
 * evaluate calculated fields and items and write the results back into the same cells. NaN marks a
 * slot that has received nothing, and a negative number in an error slot holds a negated error
 * code.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.CalcEngine;
import com.f1j.util.BitIterator;
import com.f1j.util.Value;

import java.util.Arrays;

public class Accumulator
{
    /**
     * Bit flags for the aggregations a field needs. Table entries add distinct flags, so + acts as
     * bitwise OR; for example, fAccSum+fAccCountA+fAccError is 0x43. determineFieldsInAccumulator
     * turns each set bit into an aggregation index.
     */
    private static final int fAccSum =        0x00000001; 
    private static final int fAccCountA =     0x00000002; 
    private static final int fAccMax =        0x00000004; 
    private static final int fAccMin =        0x00000008; 
    private static final int fAccProduct =    0x00000010; 
    private static final int fAccCount =      0x00000020; 
    private static final int fAccSumX2 =      0x00000040; 
    private static final int fAccError =      0x00000040; 
    /**
     * Number of aggregation indices per field, 0 to 6. It sizes each row of m_aggOffsets and
     * bounds the measure arrays at nFields*nAggEntries.
     */
    private static final int nAggEntries = 7; 
 
    /**
     * Aggregation indices. They are the second subscript of m_aggOffsets and the values stored in
     * m_aggMeasureAggTypes, which pick the update rule in both accumulate methods.
     */
    protected static final short eAccSum =        0; 
    protected static final short eAccCountA =     1; 
    protected static final short eAccMax =        2; 
    protected static final short eAccMin =        3; 
    protected static final short eAccProduct =    4; 
    protected static final short eAccCount =      5; 
    protected static final short eAccSumX2 =      6; 
    protected static final short eAccError =      6; 
 
    /**
     * reset ORs this entry into the flags of each non-calculated summary's base field, not into
     * the axis field's flags, because every measure belongs to a data field.
     */
    private static final int aggRequiredItems[] = // index 1 holds the flags for automatic subtotals 
    { 
        0, 
        fAccSum+fAccCountA+fAccError, 
        fAccSum+fAccError, 
        fAccCountA, 
        fAccSum+fAccCount+fAccError, 
        fAccMax+fAccCount+fAccError, 
        fAccMin+fAccCount+fAccError, 
        fAccProduct+fAccCount+fAccError, 
        fAccCount, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
    }; 
 
    /**
     * Flags a summary type needs on its base field. The types run sum, count, average, max, min,
     * product, count numbers, standard deviation, population standard deviation, variance and
     * population variance, as the case comments below show. Average, for example, needs sum and
     * count so getValue can divide them, and the deviation types add the sum of squares.
     */
    private static final int aggRequiredItemsForSummaries[] = // indexed by summary type 
    { 
        fAccSum+fAccError, 
        fAccCountA, 
        fAccSum+fAccCount+fAccError, 
        fAccMax+fAccCount+fAccError, 
        fAccMin+fAccCount+fAccError, 
        fAccProduct+fAccCount+fAccError, 
        fAccCount, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
    }; 
 
    /**
     * All flags of an entry must be in m_summaryAggPresent for isSummaryTypeSupported to accept
     * that summary type. Unlike the table above, max, min and product carry no count or error bits
     * here.
     */
    private static final int aggRequiredItemsForSubtotals[] = // indexed by summary type 
    { 
        fAccSum, 
        fAccCountA, 
        fAccSum+fAccCount, 
        fAccMax, 
        fAccMin, 
        fAccProduct, 
        fAccCount, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
        fAccSum+fAccCount+fAccSumX2, 
    }; 

    /**
     * Maps a summary type to the aggregation index that reset records in
     * m_summaryFieldResultTypes. The calculated item code then reads that index as the field's
     * result slot.
     */
    private static final int aggSummaryTypeToAggTypes[] = 
    { 
        eAccSum, 
        eAccCountA, 
        eAccSumX2, 
        eAccMax, 
        eAccMin, 
        eAccProduct, 
        eAccCount, 
        eAccSumX2, 
        eAccSumX2, 
        eAccSumX2, 
        eAccSumX2 
    }; 
 
    /**
     * The main table starts at 512 block rows by 2 block columns. checkSize multiplies a dimension
     * by kGrowthFactor until the requested block fits.
     */
    private static final int kDefaultRowSize = 512; 
    private static final int kDefaultColumnSize = 2; 
    private static final int kGrowthFactor = 2; 
 
    /**
     * Used with m_aggOffsets exactly like the eAcc values. eValueIndex equals eAccSum, so a
     * field's value slot is its sum slot, and eCountIndex equals eAccCountA.
     */
    protected static final short eValueIndex = 0;
    protected static final short eCountIndex = 1; 
    protected static final short eSumIndex = 2; 
    protected static final short eErrorIndex = 3; 

    /**
     * Negative marker written into a calculated item cell's error slot while that cell is being
     * evaluated. A later visit that finds it reports a circular reference instead of recursing.
     * Because it is negative, other code treats the cell as holding an error.
     */
    private static final double kRecursionError = -123456789;

    /**
     * Block references in row-major order, with m_columnMax blocks per block row; a null entry is
     * a block not yet touched. Each block holds m_childRowSize by m_childColSize cells, each of
     * m_nAggCount doubles.
     */
    private double m_table[][]; 
    private int m_childRowSize; 
    private int m_childColSize; 
    /**
     * Block grid dimensions of m_table. Only checkSize changes them, and it always changes them
     * together with the new table.
     */
    private int m_rowMax; 
    private int m_columnMax; 
    private PivotRangeImpl m_pivotRange; 
    private int m_aggMeasureDimIndices[]; // maps aggregated measure to field dimension index 
    private int m_aggMeasureAggTypes[]; // maps aggregated measure to op type 
    /**
     * Each row is sized nAggEntries, and -1 marks an aggregation the field does not have.
     */
    private int m_aggOffsets[][]; // maps field and agg type to aggregated measure index 
    /**
     * Holds fAcc flags gathered from data summaries and from custom subtotals on the innermost
     * axis fields. reset starts it at fAccCountA.
     */
    private int m_summaryAggPresent; // Indicates which aggregation types are present 
    private int m_summaryFieldResultTypes[]; // The result type for each field in the data area 
    private boolean m_calcFieldAxisFields[]; // Indicates which fields are needed along row/col 
    private int m_multiplier; // Multiplier for constant data for calc fields along an axis 
    private int m_nAggCount; // number of aggregated measures 
    /**
     * setCalcItemEntry returns this object, so every call hands back the same instance, which the
     * next call overwrites.
     */
    private Value m_value; // reusable instance of value 
    /**
     * Set by reset when a recursive area is given. Vector mode accumulates only the fields of that
     * area, skips subtotal aggregations and uses tall, narrow blocks.
     */
    private boolean m_doVector; // This instance is used just for vectors 
 
    /**
     * Only stores the range and creates the shared Value. reset or resetVector must follow before
     * any cell access, since they allocate m_table and set the block sizes.
     */
    protected Accumulator( PivotRangeImpl pivotRange )
    { 
        m_pivotRange = pivotRange; 
        m_value = new Value(); 
    } 
 
    /**
     * Checks that every flag the summary type needs for a subtotal is in m_summaryAggPresent. For
     * example, type 3 (max) needs fAccMax, which is present only if some summary or custom
     * subtotal asked for a maximum.
     */
    protected boolean isSummaryTypeSupported( int summaryType )
    {
        return (m_summaryAggPresent & aggRequiredItemsForSubtotals[summaryType]) == aggRequiredItemsForSubtotals[summaryType]; 
    } 
 
    /**
     * Rebuilds the table and the measure layout, either for a full accumulation or, when
     * recursiveArea is given, for that axis area only. The order is: result types for calculated
     * items, data field flags through checkForCalcField, subtotal flags from each axis field, slot
     * assignment, then block sizing. A formula loop among calculated fields raises
     * DataConflictException.
     */
    protected void reset( RCArea recursiveArea ) throws DataConflictException
    { 
        m_doVector = false; 
        if (recursiveArea != null) 
            m_doVector = true; 
        m_rowMax = kDefaultRowSize; 
        m_columnMax = kDefaultColumnSize; 
        // Every earlier block is dropped here, so accumulated values do not survive a reset.
        m_table = new double [m_rowMax*m_columnMax][]; 
 
        DataArea dataArea = m_pivotRange.getDataArea(); 
        int nSummaries = dataArea.getSummaryCount(); 
        if (nSummaries == 0) 
            return; 
 
        CacheImpl cache = m_pivotRange.getCache(); 
        int nFields = cache.getFieldCount(); 
        int fieldAggFlags[] = new int [cache.getFieldCount()]; 
        boolean recursiveFields[] = null; 
        m_summaryAggPresent = fAccCountA; 
 
        // Both arrays exist only when the cache has field formulas. One records which fields lie
        // on an axis; the other records which fields formulas reach.
        if (cache.getFieldFormulaCount() > 0) 
        { 
            m_calcFieldAxisFields = new boolean [cache.getFieldCount()]; 
            recursiveFields = new boolean [cache.getFieldCount()]; 
        } 
        else 
            m_calcFieldAxisFields = null; 
 
        // Only calculated items read m_summaryFieldResultTypes, so it is built only when item
        // formulas exist. A field summarized several times takes the type of its first summary,
        // and unsummarized fields keep 0, which is the sum index.
        if (cache.getItemFormulaCount() > 0) 
        { 
            // Determine the data area result types 
            m_summaryFieldResultTypes = new int [cache.getFieldCount()]; 
            for (int fld = 0; fld < cache.getFieldCount(); ++fld) 
            { 
                int summaryIndex = dataArea.findFirstSummaryForField( m_pivotRange.getField(fld) ); 
                if (summaryIndex >= 0) 
                    m_summaryFieldResultTypes[fld] = aggSummaryTypeToAggTypes[dataArea.getSummary(summaryIndex).getType()]; 
            } 
        } 
        else 
            m_summaryFieldResultTypes = null; 
 
        // Determine all the fields that need to be accumulated and which aggregation measures need to be computed 
 
        // check the data fields for calc fields 
        for (int summaryIndex = 0; summaryIndex < nSummaries; ++summaryIndex) 
        { 
            Summary summary = dataArea.getSummary(summaryIndex); 
            // Each data summary marks the aggregations its base field needs. For a calculated base
            // field, the formula is walked and every field it reaches is flagged.
            checkForCalcField( dataArea.getSummary(summaryIndex).getBase().getCacheField(), summary.getType(), fieldAggFlags, recursiveFields );                         
        } 
                 
        // Process all fields 
        for (int fld = 0; fld < nFields; ++fld) 
        { 
            FieldImpl field = m_pivotRange.getField(fld); 
            AreaImpl areaWithField = field.getArea();                   
            // Only row and column fields add subtotal measures; in vector mode, fields outside the
            // recursive area are skipped as well. Page fields are still marked as axis fields for
            // calculated field inputs.
            if (!(areaWithField instanceof RCArea) || (m_doVector && (areaWithField != recursiveArea)) ) 
            {
                if ((areaWithField instanceof PageArea) && m_calcFieldAxisFields != null) 
                    m_calcFieldAxisFields[ field.getCacheField().getLegacyNewIndex() ] = true; 
                continue;
            }
                  
            // Check the innermost field of the area 
            if (areaWithField.getField(areaWithField.getFieldCount()-1) == field || 
                (areaWithField.getFieldCount() >= 2 && 
                 areaWithField.getDataFieldIndex() == areaWithField.getFieldCount()-1 && 
                 areaWithField.getField(areaWithField.getFieldCount()-2) == field) ) 
            {                         
                // When the innermost field is the only real field in its area, alone or beside the
                // data field, it adds no subtotal measures and is not marked as an axis field
                // either.
                if (areaWithField.getFieldCount() == 1 || (areaWithField.getFieldCount() == 2 && areaWithField.getDataFieldIndex() != -1)) 
                    continue; 
                boolean skipAutomaticSubtotals = false; 
                // A non-data field at any scanned outer level that hides items suppresses the
                // innermost field's subtotal measures.
                for (int lvl = 0; lvl < areaWithField.getFieldCount()-2; ++lvl) 
                { 
                    PivotField pivotField = areaWithField.getField(lvl); 
                    // Skip when an outer field in the area hides items 
                    if (!pivotField.isDataField() && ((FieldImpl) pivotField).hasItemHidingDetail()) 
                    { 
                        skipAutomaticSubtotals = true; 
                        break; 
                    } 
                } 
                if (skipAutomaticSubtotals) 
                    continue; 
            } 
                 
            // handleCalcFieldInitialization later fills the slots of fields marked here from their
            // axis item values, and determineFieldsInAccumulator leaves them out of m_multiplier.
            if (m_calcFieldAxisFields != null) 
                m_calcFieldAxisFields[ field.getCacheField().getLegacyNewIndex() ] = true; 

            // Subtotal aggregations are not needed for vectors 
            if (m_doVector) 
                continue; 
                     
            FieldSettings.ESubtotalType subtotalType = field.getSubtotalType(); 
            // Automatic subtotals add sum, countA and error to each non-calculated data field.
            // Calculated data fields already got sum and error in checkForCalcField.
            if (subtotalType == FieldSettings.ESubtotalType.eAutomatic) 
            { 
                // Go through the data area adding the automatic subtotal aggregations for the field index 
                for (int summaryIndex = 0; summaryIndex < nSummaries; ++summaryIndex) 
                { 
                    CacheField cacheField = dataArea.getSummary(summaryIndex).getBase().getCacheField(); 
                    if (!cacheField.isCalculatedField()) 
                        fieldAggFlags[ cacheField.getLegacyNewIndex() ] |= aggRequiredItems[1]; 
                } 
            } 
            else if (subtotalType == FieldSettings.ESubtotalType.eCustom) 
            {                         
                // Go through the data area adding the required aggregations for the field index 
                for (int summaryIndex = 0; summaryIndex < nSummaries; ++summaryIndex) 
                { 
                    CacheField cacheField = dataArea.getSummary(summaryIndex).getBase().getCacheField(); 
                    if (!cacheField.isCalculatedField()) 
                    { 
                        // There are eleven subtotal kinds, numbered like summary types. Each
                        // enabled kind ORs the flags of its summary type into the data field; for
                        // example, kind 3 adds max, count and error.
                        for (int stIndex = 0; stIndex < 11; ++stIndex) 
                        { 
                            if (!field.isSubtotalEnabled(stIndex)) 
                                continue; 
                            fieldAggFlags[ cacheField.getLegacyNewIndex() ] |= aggRequiredItemsForSummaries[stIndex]; 
                                    
                            // Recorded in m_summaryAggPresent only when this field is the last one
                            // in its area, the area has more than one field, and it contains the
                            // data field.
                            if (field == areaWithField.getField(areaWithField.getFieldCount()-1) && 
                                    areaWithField.getFieldCount() != 1 && 
                                    areaWithField.getDataFieldIndex() != -1) 
                                m_summaryAggPresent |= aggRequiredItemsForSubtotals[stIndex]; // track min, max, product etc. present 
                                    
                        } 
                    } 
                } 
            } 
        } 
 
        // Once all flags are known, each flagged aggregation is given its slot within a cell.
        determineFieldsInAccumulator(fieldAggFlags, recursiveFields); 
         
        // adjust row and column size for data 
        if (!m_doVector) 
        { 
            // Square blocks start at 128 by 128 cells and halve until a block holds at most 132000
            // doubles. Example: 10 measures give 128*128*10 = 163840, which is too many, so the
            // side drops to 64 and a block holds 40960 doubles; with 3 measures the side stays
            // 128.
            m_childRowSize = 128; 
            while (m_childRowSize * m_childRowSize * m_nAggCount > 132000) 
                m_childRowSize >>= 1; 
            m_childColSize = m_childRowSize; 
        } 
        else          
        { 
            // Vector blocks are 8192 cells tall and m_nAggCount cells wide.
            m_childRowSize = 8192; 
            m_childColSize = m_nAggCount; 
        } 
    } 
 
    /**
     * Numbers every flagged aggregation. Fields go in index order, and each field takes
     * consecutive slot numbers for its set flags, so m_nAggCount ends as the total of set bits.
     * Example: if field 0 has sum and error and field 2 has countA, field 0 gets slots 0 and 1,
     * field 2 gets slot 2, and m_nAggCount is 3; all other entries stay -1. It also derives
     * m_multiplier.
     */
    private void determineFieldsInAccumulator( int fieldAggFlags[], boolean recursiveFields[] ) 
    { 
        CacheImpl cache = m_pivotRange.getCache(); 
        int nFields = cache.getFieldCount(); 
 
        m_multiplier = 0; // Counts calc field inputs that are not on an axis 
        for (int fld = 0; fld < nFields; ++fld) 
        {           
            // Every field reached by a formula, and every plain data field when these arrays
            // exist, gets at least sum and error, because calculateFieldEntry reads a field's
            // value and error slots. Each such field that lies on no axis adds one to
            // m_multiplier.
            if (recursiveFields != null && recursiveFields[fld]) 
            { 
                if (fieldAggFlags[fld] == 0) 
                    fieldAggFlags[fld] |= fAccSum+fAccError; 
                if (m_calcFieldAxisFields != null && !m_calcFieldAxisFields[fld]) 
                    ++m_multiplier; 
            } 
        } 
 
        // With no off-axis inputs the multiplier is 1, so axis values filled in by
        // handleCalcFieldInitialization are used unchanged.
        if (m_multiplier <= 0) 
            m_multiplier = 1;         
         
        // Figure out the total number of aggregated measures and which fields they need to be placed 
        m_aggMeasureDimIndices = new int[nFields*nAggEntries]; 
        m_aggMeasureAggTypes = new int[nFields*nAggEntries]; 
        m_aggOffsets = new int[nFields][]; 
        m_nAggCount = 0; 
 
        for (int fld = 0; fld < nFields; ++fld) 
        { 
            // -1 is filled in first so that aggregations a field lacks read as absent.
            m_aggOffsets[fld] = new int[nAggEntries]; 
            for (int aggType = 0; aggType < nAggEntries; ++aggType) 
                m_aggOffsets[fld][aggType] = -1; 
        } 
        for (int fld = 0; fld < nFields; ++fld) 
        { 
            for (BitIterator it = new BitIterator(fieldAggFlags[fld]);it.hasNext();) 
            { 
                int aggType = it.next(); 
                m_aggMeasureDimIndices[m_nAggCount] = fld; 
                // The code takes one less than each value the iterator yields as the aggregation
                // index.
                m_aggMeasureAggTypes[m_nAggCount] = aggType-1; 
                m_aggOffsets[fld][aggType-1] = m_nAggCount++; 
            } 
        } 
    } 
 
    /**
     * Marks the aggregations a data summary needs on its base field. For a calculated field, it
     * walks the formula's names depth first with an explicit stack, giving every field reached sum
     * and error and marking it in recursiveFields. For a plain field, it ORs in the summary's
     * flags and records the subtotal flags as present.
     */
    private void checkForCalcField( CacheField field, int summaryType, int fieldAggFlags[], boolean recursiveFields[] ) throws DataConflictException 
    { 
        // Checks data area summaries for calc fields 
        CacheImpl cache = m_pivotRange.getCache(); 
        int fld = field.getLegacyNewIndex(); 
        if (field.isCalculatedField()) 
        { 
            // Stack arrays sized by the number of field formulas. fromIndexes holds the calculated
            // fields being walked; nameIndexes holds the name position at which to resume in each.
            int fromIndexes[] = new int [cache.getFieldFormulaCount()]; 
            int nameIndexes[] = new int [cache.getFieldFormulaCount()]; 
            CacheField fieldToScan = field; 
            int topOfStack = 0; 
            fromIndexes[topOfStack] = fieldToScan.getLegacyNewIndex(); 
            nameIndexes[topOfStack] = 0; 
            fieldAggFlags[fld] = fAccSum+fAccError; // calc fields always need sum and error entries 
            do 
            { 
                Formula.Field formula = ((CalcField) fieldToScan).getFormula(); 
                if (formula.getNameCount() > 0) 
                { 
                    for (int nameIndex = nameIndexes[topOfStack]; nameIndex < formula.getNameCount(); ++nameIndex) 
                    { 
                        PTName name = formula.getName(nameIndex); 
                        // Unresolved names are skipped here; calculateFieldEntry later feeds them
                        // in with error value 4.
                        if (!name.isNameError()) 
                        { 
                            fieldToScan = name.getField(); 
                            int fromIntex = fieldToScan.getLegacyNewIndex(); 
                            recursiveFields[fromIntex] = true; 
                            fieldAggFlags[fromIntex] |= (fAccSum+fAccError); 
                            if (fieldToScan.isCalculatedField()) 
                            { 
                                fld = fieldToScan.getLegacyNewIndex(); 
                                // A calculated field that is already on the stack means the
                                // formulas refer to each other in a loop, which raises
                                // eBadFormula.
                                for (int i = 0; i < topOfStack; ++i) 
                                    if (fld == fromIndexes[i]) 
                                        throw new DataConflictException( DataConflictException.eBadFormula ); 
                                nameIndexes[topOfStack++] = nameIndex+1; 
                                fromIndexes[topOfStack++] = fld;                        
                                break; 
                            } 
                            FieldImpl fieldImpl = m_pivotRange.getField(fromIntex); 
                            AreaImpl area = fieldImpl.getArea(); 
                            // Plain inputs that sit in a row, column or page area are marked as
                            // axis fields.
                            if ((area instanceof RCArea || area instanceof PageArea) && m_calcFieldAxisFields != null) 
                                m_calcFieldAxisFields[fromIntex] = true; 
                        } 
                    } 
                }                         
                if (topOfStack > 0) 
                    fieldToScan = cache.getField( fromIndexes[topOfStack-1] ); 
            } while (topOfStack-- > 0); 
        } 
        else 
        { 
            m_summaryAggPresent |= aggRequiredItemsForSubtotals[summaryType]; // track min, max, product etc. present 
            // Marking a plain data field as recursive makes determineFieldsInAccumulator count it
            // toward m_multiplier when it lies on no axis.
            fieldAggFlags[fld] |= aggRequiredItemsForSummaries[summaryType]; 
            if (recursiveFields != null) 
                recursiveFields[fld] = true; 
        } 
    } 
     
    /**
     * Sets up a vector accumulation of one field under one summary type. It creates a fresh table,
     * lays out that field's measures (plus its formula inputs when it is calculated) and uses
     * blocks 8192 cells tall and one cell wide. A formula loop raises DataConflictException, as in
     * reset.
     */
    protected void resetVector( CacheField field, int summaryType ) throws DataConflictException 
    { 
        m_rowMax = kDefaultRowSize; 
        m_columnMax = kDefaultColumnSize; 
        m_table = new double [m_rowMax*m_columnMax][]; 
         
        CacheImpl cache = m_pivotRange.getCache(); 
        m_nAggCount = 0; 
        int fieldAggFlags[] = new int [cache.getFieldCount()]; 
        boolean recursiveFields[] = null; 
         
        // Cleared for plain fields, so axis flags from an earlier reset do not carry over.
        m_calcFieldAxisFields = null; 
         
        if (field.isCalculatedField()) 
        { 
            m_calcFieldAxisFields = new boolean [cache.getFieldCount()]; 
            recursiveFields = new boolean [cache.getFieldCount()]; 
        } 
         
        checkForCalcField( field, summaryType, fieldAggFlags, recursiveFields ); 
        determineFieldsInAccumulator( fieldAggFlags, recursiveFields ); 
         
        m_childRowSize = 8192; 
        m_childColSize = 1; 
    }     
 
    /**
     * Grows the main table until the block holding (rowIndex, colIndex) exists, doubling each
     * dimension that is too small as often as needed. Example: with 128-cell blocks and 512 block
     * rows, row 70000 lies in block row 546, so the rows double once, to 1024. Blocks are moved
     * rather than copied, so a child array a caller already holds stays valid.
     */
    private final void checkSize( int rowIndex, int colIndex ) 
    { 
        int mainRowIndex = rowIndex/m_childRowSize; 
        int mainColumnIndex = colIndex/m_childColSize; 
        boolean growRow = mainRowIndex >= m_rowMax; 
        boolean growColumn = mainColumnIndex >= m_columnMax; 
 
        if (!growRow && !growColumn) 
            return; 
             
        int newRowMax = m_rowMax; 
        int newColumnMax = m_columnMax; 
        if (growRow) 
            do 
            { 
                newRowMax *= kGrowthFactor; 
            } while (mainRowIndex >= newRowMax); 
        if (growColumn) 
            do 
            { 
                newColumnMax *= kGrowthFactor; 
            } while (mainColumnIndex >= newColumnMax); 

        // A new table is needed because block positions depend on the column count: block index is
        // block row times width plus block column.
        double newTable[][] = new double[(newRowMax*newColumnMax)][]; 
        
        // Move each child array to the same row and column in the larger table 
        int oldIndex = m_rowMax*m_columnMax; 
        // Each block keeps its block row and column under the new width. Example: when 2 block
        // columns grow to 4, old index 5 (row 2, column 1) moves to 2*4+1 = 9.
        while (--oldIndex >= 0) 
            newTable[(oldIndex/m_columnMax)*newColumnMax + (oldIndex%m_columnMax)] = m_table[oldIndex]; 
        
        dumpTable(); 
        dumpTable( newTable, newRowMax, newColumnMax ); 
         
        // The fields change only after the copy, because the loop above reads the old dimensions.
        m_rowMax = newRowMax; 
        m_columnMax = newColumnMax; 
        m_table = newTable; 
    } 
 
    protected void dumpTable() 
    { 
        dumpTable( m_table, m_rowMax, m_columnMax ); 
    } 

    // Debugging hook, does nothing 
    private void dumpTable( double[][] table, int rowMax, int columnMax ) 
    {
    } 

    /**
     * A cell's block index is block row times maxColumn plus block column. Example: with 128 by
     * 128 cell blocks and 2 block columns, row 300, column 130 lands in block 2*2+1 = 5.
     */
    private int getMainIndex(int row, int column, int maxRow, int maxColumn) 
    { 
        return row/m_childRowSize*maxColumn + column/m_childColSize;        
    } 

    /**
     * Allocates a block on first use and fills it with NaN, so every slot of an untouched cell
     * reads as nothing accumulated.
     */
    private double[] getChildArray(double[][] table, int row, int column, int maxRow, int maxColumn) 
    { 
        int mainIndex = getMainIndex(row, column, maxRow, maxColumn);
        if (table[mainIndex] == null) 
        { 
            // Each block holds one run of m_nAggCount doubles per cell, laid out row by row.
            table[mainIndex] = new double [m_childRowSize*m_childColSize*m_nAggCount]; 
            Arrays.fill(table[mainIndex], Double.NaN); 
        } 
        return table[mainIndex]; 
    } 
 
    private final int getMainIndex( int row, int column ) 
    { 
        return getMainIndex( row, column, m_rowMax, m_columnMax ); 
    } 
 
    /**
     * checkSize may replace m_table, so code reaching a block should take it from here rather than
     * through an earlier m_table reference.
     */
    protected double[] getChildArray( int row, int column ) 
    { 
        // if the row or column have changed this will modify the table 
        checkSize( row, column ); 
        return getChildArray( m_table, row, column, m_rowMax, m_columnMax ); 
    } 
     
    /**
     * Returns the offset of the cell's first slot inside its block; slot number k sits at that
     * offset plus k. Example: with 64 by 64 blocks and 3 measures, row 300, column 10 is cell (44,
     * 10), at offset (44*64+10)*3 = 8478.
     */
    protected int getChildIndex( int row, int column ) 
    { 
        int rowSubScript = row % m_childRowSize; 
        int columnSubScript = column % m_childColSize; 
        return (rowSubScript * m_childColSize + columnSubScript) * m_nAggCount; 
    } 
 
    /**
     * Returns the slot number of an aggregation for a field, or -1 when reset assigned none.
     */
    protected int getOperationIndex( int fld, short operation ) 
    { 
        return m_aggOffsets[fld][operation]; 
    } 
 
    /**
     * Reads without growing or allocating, so a cell whose block was never created gives NaN. The
     * value returned is the cell's slot number 0.
     */
    protected double getValue( int row, int column ) 
    { 
        int mainIndex = getMainIndex( row, column ); 
        int childIndex = getChildIndex( row, column ); 
        if (m_table[mainIndex] == null) 
            return Double.NaN; 
        return m_table[mainIndex][childIndex]; 
    } 
     
    /**
     * Folds one cache record, given by its index, into a cell. For each measure of a
     * non-calculated field, that field's item for the record updates the slot by the measure's
     * rule. Blanks leave an empty slot NaN, and a first non-blank item that is not a number sets
     * 0. Error items store their code, negated, in the field's error slot.
     */
    protected void accumulate( int row, int column, int index ) 
    { 
        // The block is fetched before the index, since fetching may grow the table; the index
        // itself does not depend on the table size.
        double table[] = getChildArray( row, column ); 
        int childIndex = getChildIndex( row, column ); 
        CacheImpl cache = m_pivotRange.getCache(); 
 
        for (int aggMeasure = 0; aggMeasure < m_nAggCount; ++aggMeasure) 
        { 
            CacheField field = cache.getField( m_aggMeasureDimIndices[ aggMeasure ] ); 
            if (field.isCalculatedField()) 
                continue; 
            int operationIndex = m_aggMeasureAggTypes[ aggMeasure ]; 
            double oldValue = table[childIndex+aggMeasure]; 
            // Numbers and dates count as numeric everywhere below; other non-blank items such as
            // text only turn an empty slot into 0.
            CacheItem item = field.getDerivedRecord( index );         
            // Error items break out of the switch to record the error, all other items continue 
            switch (operationIndex) 
            { 
                // CountA counts every non-blank item, errors included, and never records an error.
                case eAccCountA: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 1; 
                    } 
                    else if (!(item instanceof CacheBlank)) 
                        table[childIndex+aggMeasure] += 1; 
                    // continue skips the error recording after the switch; only break reaches it.
                    continue; 
                } 
                 
                // Sum adds numbers and dates, and text after the first item adds nothing. An error
                // item is recorded and leaves the sum slot as it was.
                case eAccSum: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                        else if (item instanceof CacheError) 
                            break; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                        table[childIndex+aggMeasure] += item.getValueAsDouble(); 
                    else if (item instanceof CacheError) 
                        break; 
                    continue; 
                } 
                 
                // Count numbers counts only numbers and dates; errors are ignored.
                case eAccCount: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            table[childIndex+aggMeasure] = 1; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                        table[childIndex+aggMeasure] += 1; 
                    continue; 
                } 
                 
                case eAccMin: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                        else if (item instanceof CacheError) 
                            break; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                    { 
                        // A 0 in the slot while the field's count slot also reads 0 is taken as a
                        // placeholder left by text, and the number replaces it.
                        if (oldValue > item.getValueAsDouble() || (oldValue == 0 && 
                               table[childIndex+getOperationIndex(m_aggMeasureDimIndices[aggMeasure],eAccCount)] == 0)) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                    } 
                    else if (item instanceof CacheError) 
                        break; 
                    continue; 
                } 
                 
                case eAccMax: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                        else if (item instanceof CacheError) 
                            break; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                    { 
                        // The same placeholder rule as for the minimum applies here.
                        if (oldValue < item.getValueAsDouble() || (oldValue == 0 && 
                                table[childIndex+getOperationIndex(m_aggMeasureDimIndices[aggMeasure],eAccCount)] == 0)) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                    } 
                    else if (item instanceof CacheError) 
                        break; 
                    continue; 
                } 
                 
                case eAccProduct: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                        else if (item instanceof CacheError) 
                            break; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                    { 
                        // A 0 placeholder with a count of 0 is replaced rather than multiplied,
                        // since multiplying would hold the product at 0.
                        if (oldValue == 0 && 
                            table[childIndex+getOperationIndex(m_aggMeasureDimIndices[aggMeasure],eAccCount)] == 0) 
                            table[childIndex+aggMeasure] = item.getValueAsDouble(); 
                        else 
                            table[childIndex+aggMeasure] *= item.getValueAsDouble(); 
                    } 
                    else if (item instanceof CacheError) 
                        break; 
                    continue; 
                } 
                 
                case eAccSumX2: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                        { 
                            double value = item.getValueAsDouble(); 
                            table[childIndex+aggMeasure] = value*value; 
                        } 
                        else if (item instanceof CacheError) 
                            break; 
                        else if (!(item instanceof CacheBlank)) 
                            table[childIndex+aggMeasure] = 0; 
                    } 
                    else 
                    { 
                        // Squares are added only while the slot is non-negative, so a negative
                        // value stored here stays through later records.
                        if (oldValue >= 0) 
                        { 
                            if (item instanceof CacheDouble || item instanceof CacheDateTime) 
                            { 
                                double value = item.getValueAsDouble(); 
                                table[childIndex+aggMeasure] += value*value; 
                            } 
                            else if (item instanceof CacheError) 
                                break; 
                        } 
                    }                                     
                    continue; 
                } 
 
                default: // just handle errors 
                { 
                } 
            } 
 
            // Only error items break out of the switch, so the cast holds. The error slot is
            // overwritten only while it is NaN or non-negative, which keeps the first error.
            // Example: an error item whose getValue is 7 stores -7.
            int errorIndex = getOperationIndex( m_aggMeasureDimIndices[aggMeasure], eAccError ); 
            double errorValue = table[childIndex+errorIndex]; 
            if (Double.isNaN(errorValue) || errorValue >= 0) 
                table[childIndex+errorIndex] = -((CacheError) item).getValue(); 
        } 
    } 
    
    /**
     * Merges the slots of the cell at srcOffset into the cell at destOffset, measure by measure. A
     * NaN source changes nothing, and a NaN destination takes the source value as it is.
     */
    protected void accumulate( double destTable[], int destOffset, double srcTable[], int srcOffset ) 
    { 
        CacheImpl cache = m_pivotRange.getCache(); 
 
        for (int aggMeasure = 0; aggMeasure < m_nAggCount; ++aggMeasure) 
        { 
            // Exclude calculated fields since they are the results of other aggregated fields 
            CacheField field = cache.getField( m_aggMeasureDimIndices[ aggMeasure ] ); 
            if (field.isCalculatedField()) 
                continue; 
            int operationIndex = m_aggMeasureAggTypes[ aggMeasure ]; 
            double oldValue = destTable[destOffset+aggMeasure]; 
            double value = srcTable[srcOffset+aggMeasure]; 

            switch (operationIndex) 
            { 
                // Counts and sums add. Example: destination 3 and source 4 give 7; destination NaN
                // and source 4 give 4.
                case eAccCount: 
                case eAccCountA: 
                case eAccSum: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!Double.isNaN(value)) 
                            destTable[destOffset+aggMeasure] = value; 
                    } 
                    else if (!Double.isNaN(value)) 
                        destTable[destOffset+aggMeasure] += value; 
                    break; 
                } 
 
                // Min and max keep the smaller or larger value. Example: merging 2 into 5 gives 2
                // for min and 5 for max.
                case eAccMin: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!Double.isNaN(value)) 
                            destTable[destOffset+aggMeasure] = value; 
                    } 
                    else if (!Double.isNaN(value)) 
                    { 
                        if (oldValue > value) 
                            destTable[destOffset+aggMeasure] = value; 
                    }                                     
                    break; 
                } 
 
                case eAccMax: 
                { 
                     
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!Double.isNaN(value)) 
                            destTable[destOffset+aggMeasure] = value; 
                    } 
                    else if (!Double.isNaN(value)) 
                    { 
                        if (oldValue < value) 
                            destTable[destOffset+aggMeasure] = value; 
                    }                                     
                    break; 
                } 
 
                case eAccProduct: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!Double.isNaN(value)) 
                            destTable[destOffset+aggMeasure] = value; 
                    } 
                    else if (!Double.isNaN(value)) 
                    { 
                        // Products multiply, so merging 2 into 3 gives 6.
                        destTable[destOffset+aggMeasure] *= value; 
                    } 
                    break; 
                } 
 
                case eAccSumX2: 
                { 
                    if (Double.isNaN(oldValue)) 
                    { 
                        if (!Double.isNaN(value)) 
                            destTable[destOffset+aggMeasure] = value; 
                    } 
                    else 
                    { 
                        // A negative source replaces the destination, and a negative destination
                        // is never changed afterwards, so a negative value reaching this slot
                        // stays.
                        if (oldValue >= 0 && !Double.isNaN(value)) 
                        { 
                            if (value >= 0) 
                                destTable[destOffset+aggMeasure] += value; 
                            else 
                                destTable[destOffset+aggMeasure] = value; 
                        } 
                    } 
                    break; 
                } 
 
                default: 
                { 
                } 
            } 
        } 
    }
 
    /**
     * Builds a sort key for a cell under a field and summary type. Empty cells take the extreme
     * value in the sort direction, and error cells take a value just inside it; other cells take
     * their computed summary. Example with largestSort: an empty cell gives Double.MAX_VALUE and
     * an error gives Double.MAX_VALUE*0.999999999999999. Reading allocates the block if needed.
     */
    protected double computeSortValues( int row, int column, int fld, int summaryType, boolean largestSort ) 
    { 
        double table[] = getChildArray( row, column ); 
        int childIndex = getChildIndex( row, column ); 
 
        int countAggType = 0; 
        int valueIndex; 
        int errorIndex = m_aggOffsets[fld][eAccError]; 
        int countIndex = m_aggOffsets[fld][eAccCount]; 
        int sumAggIndex = m_aggOffsets[fld][eAccError]; 
        // Picks the slot holding the summary's main figure. Average and the deviation types fall
        // to the default and use the sum slot.
        switch (summaryType) 
        { 
            case 1: // count 
            { 
                valueIndex = m_aggOffsets[fld][eAccCountA]; 
                break; 
            } 
 
            case 3: // max 
            { 
                valueIndex = m_aggOffsets[fld][eAccMax]; 
                break; 
            } 
 
            case 4: // min 
            { 
                valueIndex = m_aggOffsets[fld][eAccMin]; 
                break; 
            } 
 
            case 5: // product 
            { 
                valueIndex = m_aggOffsets[fld][eAccProduct]; 
                break; 
            } 
 
            case 6: // count numbers 
            { 
                valueIndex = m_aggOffsets[fld][eAccCount]; 
                break; 
            } 
 
            default: 
            { 
                valueIndex = m_aggOffsets[fld][eAccSum]; 
            } 
        } 
 
        // empty cells sort last, errors just before them 
        double value = largestSort ? Double.MAX_VALUE : -Double.MAX_VALUE; 
 
        switch (summaryType) 
        { 
            case 0: // sum 
            case 3: // max 
            case 4: // min 
            case 5: // product 
            { 
                // The error slot decides: NaN means the cell is empty, negative means an error,
                // and anything else lets the summary value through.
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else 
                    value = table[childIndex+valueIndex]; 
                break; 
            } 
         
            case 1: // count 
            case 6: // count numbers 
            { 
                // Initialize to number accumulated 
                if (!Double.isNaN(table[childIndex+valueIndex])) 
                    value = table[childIndex+valueIndex]; 
                break; 
            } 
 
            case 2: // average 
            { 
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else 
                    value = table[childIndex+valueIndex]/table[childIndex+countIndex]; 
                break;     
            } 
         
            case 7: // standard deviation 
            { 
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else if (table[childIndex+countIndex] <= 1) 
                    value *= 0.999999999999999; 
                else 
                    value = Math.sqrt((table[childIndex+sumAggIndex]*table[childIndex+countIndex] - 
                                       table[childIndex+valueIndex]*table[childIndex+valueIndex])/ 
                                          (table[childIndex+countIndex]*(table[childIndex+countIndex]-1))); 
                break; 
            } 
         
            case 8: // population standard deviation 
            { 
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else 
                    value = Math.sqrt((table[childIndex+sumAggIndex]*table[childIndex+countIndex] - 
                                       table[childIndex+valueIndex]*table[childIndex+valueIndex])/ 
                                          (table[childIndex+countIndex]*table[childIndex+countIndex])); 
                break;     
            } 
         
            case 9: // variance 
            { 
                // The variance keys use the same numerator and denominators as the deviations,
                // without the square root.
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else if (table[childIndex+countIndex] <= 1) 
                    value *= 0.999999999999999; 
                else 
                    value = (table[childIndex+sumAggIndex]*table[childIndex+countIndex] - 
                             table[childIndex+valueIndex]*table[childIndex+valueIndex])/ 
                                (table[childIndex+countIndex]*(table[childIndex+countIndex]-1)); 
                break; 
            } 
         
            case 10: // population variance 
            { 
                if (Double.isNaN(table[childIndex+errorIndex])) 
                    value = value; 
                else if (table[childIndex+errorIndex] < 0) 
                    value *= 0.999999999999999; 
                else 
                    value = (table[childIndex+sumAggIndex]*table[childIndex+countIndex] - 
                             table[childIndex+valueIndex]*table[childIndex+valueIndex])/ 
                                (table[childIndex+countIndex]*table[childIndex+countIndex]); 
                break;     
            } 
 
            default: 
            { 
                value = table[childIndex+valueIndex]; 
            } 
        } 
        return value; 
    } 
 
    // Stores the value of the cell for the field and summary type 
    protected void getValue( Value value, int row, int column, int fld, int summaryType, boolean countAReturnsError ) 
    { 
        // Reading the cell allocates its block if it does not exist yet.
        double table[] = getChildArray(row, column); 
        int childIndex = getChildIndex(row, column); 
        double errorValue = 0; 
 
        // Without an error slot, the error value stays 0 and the cell is never reported empty
        // here. With one, NaN means nothing was accumulated, and the result is empty.
        int errorIndex = m_aggOffsets[fld][eAccError]; 
        if (errorIndex != -1) 
            errorValue = table[childIndex+errorIndex]; 
        if (Double.isNaN(errorValue)) 
        { 
            value.setEmpty(); 
            return; 
        } 
 
        // First see if any of the aggregated operations have an error - if so bail 
        switch (summaryType) 
        { 
            // Count types report a stored error only when countAReturnsError is set; otherwise
            // they show their count even though an error is stored.
            case 1: 
            case 6: 
            { 
                if (countAReturnsError && errorValue < 0) 
                { 
                    value.setError( (short) -errorValue ); 
                    return; 
                } 
                break; 
            } 
         
            case 0: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            { 
                // Every other type returns the stored error code with its sign removed, for
                // example -7 becomes error 7.
                if (errorValue < 0) 
                { 
                    value.setError( (short) -errorValue ); 
                    return; 
                } 
                break;     
            } 
        } 
 
        switch (summaryType) 
        { 
            case 0: // sum 
            { 
                double sum = table[childIndex+m_aggOffsets[fld][eAccSum]]; 
                value.setValue( sum ); 
                break; 
            } 
         
            case 1: // count 
            { 
                // eCountIndex addresses the countA slot; NaN there means no non-blank item, which
                // is shown as empty.
                double countA = table[childIndex+m_aggOffsets[fld][eCountIndex]]; 
                if (Double.isNaN(countA)) 
                    value.setEmpty(); // A blank 
                else 
                    value.setValue( countA ); 
                break; 
            } 
         
            case 6: // count numbers 
            { 
                double count = table[childIndex+m_aggOffsets[fld][eAccCount]]; 
                if (Double.isNaN(count)) 
                    value.setEmpty(); 
                else 
                    value.setValue( count ); 
                break; 
            } 
         
            case 2: // average 
            { 
                double count = table[childIndex+m_aggOffsets[fld][eAccCount]]; 
                // An average over no numeric items is error 2; otherwise it is sum over count, for
                // example sum 10 and count 4 give 2.5.
                if (count == 0) // nothing there 
                    value.setError( (short) 2 ); 
                else 
                    value.setValue( table[childIndex+m_aggOffsets[fld][eValueIndex]] / count ); 
                break; 
            } 
         
            case 3: // max 
            { 
                double max = table[childIndex+m_aggOffsets[fld][eAccMax]]; 
                value.setValue( max ); 
                break; 
            } 
         
            case 4: // min 
            { 
                double min = table[childIndex+m_aggOffsets[fld][eAccMin]]; 
                value.setValue( min ); 
                break; 
            } 
         
            case 5: // product 
            { 
                double product = table[childIndex+m_aggOffsets[fld][eAccProduct]]; 
                if (Double.isInfinite(product)) 
                    value.setError( (short) 6 ); // overflow error 
                else 
                    value.setValue( product ); 
                break; 
            } 
         
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            { 
                double count = table[childIndex+m_aggOffsets[fld][eAccCount]]; 
                // Sample statistics need two items; population statistics need one. Example: items
                // 2 and 4 give count 2, sum 6 and squares 20. Sample variance is (20*2-36)/(2*1) =
                // 2, with a root of about 1.414, and population variance is 4/(2*2) = 1.
                if (count == 0 || (count == 1 && (summaryType == 7 || summaryType == 9))) 
                    value.setError( (short) 2 ); 
                else 
                { 
                    double sumX1 = table[childIndex+m_aggOffsets[fld][eValueIndex]]; 
                    double sumX2 = table[childIndex+m_aggOffsets[fld][eAccSumX2]]; 
 
                    switch (summaryType) 
                    { 
                        case 7: // standard deviation 
                        { 
                            value.setValue( Math.sqrt((sumX2*count-sumX1*sumX1)/(count*(count-1))) ); 
                            break; 
                        } 
                 
                        case 8: // population standard deviation 
                        { 
                            value.setValue( Math.sqrt((sumX2*count-sumX1*sumX1)/(count*count)) ); 
                            break; 
                        } 
                 
                        case 9: // Sample population 
                        { 
                            value.setValue( (sumX2*count-sumX1*sumX1)/(count*(count-1)) ); 
                            break;     
                        } 
                 
                        case 10: // Entire population 
                        { 
                            value.setValue( (sumX2*count-sumX1*sumX1)/(count*count) ); 
                            break; 
                        } 
                    } 
                } 
                break;     
            } 
        } 
    } 
 
    // dataArrayIndex: 0 row and column, 1 row only, 2 column only, 3 no axis 
    protected void calculateFieldEntry( int row, int column, Formula formula, RCArea area, int dataArrayIndex ) 
    { 
        // Evaluates a calculated field's formula for one cell and stores the result in the field's
        // value and error slots. The row line item, and with dataArrayIndex 0 also the column line
        // item, supply the partial indexes that choose the stored cell; without a line item, the
        // raw row or column is used.
        LineItem rLineItem = dataArrayIndex == 3 ? null : 
                                     dataArrayIndex == 2 ? m_pivotRange.getColumnArea().getLineItem( row ) : 
                                                           m_pivotRange.getRowArea().getLineItem( row ); 
        LineItem cLineItem = dataArrayIndex == 0 ? m_pivotRange.getColumnArea().getLineItem( column ) : null; 
        int rowPartial = rLineItem == null ? row : rLineItem.getPartialIndex(); 
        int columnPartial = cLineItem == null ? column : cLineItem.getPartialIndex(); 
 
        CalcField field = (CalcField) ((Formula.Field) formula).getField(); 
 
        double table[] = getChildArray(rowPartial, columnPartial); 
        int childIndex = getChildIndex(rowPartial, columnPartial);         
        int valueIndex = m_aggOffsets[field.getLegacyNewIndex()][eValueIndex]; 
        int errorIndex = m_aggOffsets[field.getLegacyNewIndex()][eAccError];         
        // A cell that already holds a value or an error is reused, so a calculated field that
        // several formulas refer to is evaluated once per cell.
        if ((!Double.isNaN(table[childIndex+errorIndex]) && table[childIndex+errorIndex] < 0) ||  
             !Double.isNaN(table[childIndex+valueIndex])) 
            return; // Already done 
         
        // Process the calculation 
        boolean emptyDataAreaAxisItem = false; 
        // Where a row subtotal or grand total meets a column subtotal or block total, some
        // combinations of line item type and data field position force every input to 0 with no
        // error.
        if (dataArrayIndex == 0) 
        { 
            if (rLineItem.isSubtotal() && ((cLineItem.isSubtotal() && cLineItem.getType() != 1) || cLineItem.isBlockTotal())) 
            { 
                if (m_pivotRange.getDataArea().getSummaryCount() == 1) 
                { 
                    if (rLineItem.getType() == 1) 
                        emptyDataAreaAxisItem = true; 
                } 
                else if (m_pivotRange.getRowArea().hasDataField() && rLineItem.getType() == 1) 
                    emptyDataAreaAxisItem = true; // Force empty data area item 
            } 
            else if (rLineItem.isGrandTotal() && (m_pivotRange.getRowArea().hasDataField() || 
                                                  m_pivotRange.getDataArea().getSummaryCount() == 1) && 
                                                  m_pivotRange.getDataArea().getSummary(rLineItem.getSummaryIndex()).getBase().isCalcField() && 
                                                  ((cLineItem.isSubtotal() && cLineItem.getType() != 1) || cLineItem.isBlockTotal())) 
            { 
                emptyDataAreaAxisItem = true; 
            } 
        } 
 
        CalcEngine engine = m_pivotRange.getBook().getCalcEngine(); 
        PTName.Array names = formula.getNames(); 
 
        PTNameSource nameSource; 
        // The name source is borrowed from the range and must be given back; the finally block
        // does that even when evaluation throws.
        nameSource = m_pivotRange.getPTNameSource( true, false, false, false ); 
        try 
        { 
            // Copies the formula's names into the name source, or clears it when the formula has
            // no names.
            if (names == null || names.getSize() == 0) 
                nameSource.clear(); 
            else 
                nameSource.setCopyNames( names ); 
                 
        for (int i = 0; i < nameSource.getIndexCount(); ++i) 
        { 
            PTName name = nameSource.getName(i); 
            // An unresolved name evaluates as 0 with error value 4.
            if (name.isNameError()) 
            { 
                name.setValue( 0 ); 
                name.setErrorValue( 4 ); 
            } 
            else 
            { 
                CacheField nameField = name.getField(); 
                int aggIndex = nameField.getLegacyNewIndex(); 
                int index; 
                // The plain value slot is read unless all of these hold: there is an axis, the row
                // item is a data item, the column item is absent or a data item, and one of them
                // carries a calculated item. In that case the result type slot chosen by reset is
                // read.
                if (dataArrayIndex == 3 || 
                        (!rLineItem.getHasCalcItem() && (cLineItem == null || !cLineItem.getHasCalcItem())) || 
                       (cLineItem != null && !cLineItem.isData()) || 
                       !rLineItem.isData()) 
                    index = m_aggOffsets[aggIndex][eValueIndex]; 
                else 
                    index = m_aggOffsets[aggIndex][m_summaryFieldResultTypes[aggIndex]]; 
                int errorIndex2 = m_aggOffsets[aggIndex][eAccError];        
                if (emptyDataAreaAxisItem) 
                { 
                    name.setValue( 0 ); 
                    name.setErrorValue( 0 ); 
                } 
                else if ((!Double.isNaN(table[childIndex+errorIndex2]) &&   
                          table[childIndex+errorIndex2] < 0) || !Double.isNaN(table[childIndex+index])) 
                { 
                    name.setValue( table[childIndex+index] ); 
                    double value = table[childIndex+errorIndex2]; 
                    name.setErrorValue( value < 0 ? -value : 0 ); 
                } 
                else if (nameField.isCalculatedField()) 
                { 
                    // Recurse calculated fields 
                    calculateFieldEntry( row, column, ((CalcField) nameField).getFormula(), area, dataArrayIndex ); 
                    name.setValue( table[childIndex+index] ); 
                    double value = table[childIndex+errorIndex2]; 
                    name.setErrorValue( value < 0 ? -value : 0 ); 
                } 
                else // not referenced 
                { 
                    name.setValue( 0 ); 
                    name.setErrorValue( 0 ); 
                } 
            } 
        } 
 
        engine.evaluate( formula.getFormula(), m_pivotRange.getSheet(), nameSource ); 
 
        // An error result stores the code negated with a value of 0, so later calls see the cell
        // as done.
        if (nameSource.getResultError() != 0) 
        { 
            table[childIndex+errorIndex] = -nameSource.getResultError(); 
            table[childIndex+valueIndex] = 0; 
        }
        else
        {
            table[childIndex+errorIndex] = 0; 
            table[childIndex+valueIndex] = nameSource.getResultValue();
        }
        } 
        finally { m_pivotRange.releaseNameSource( nameSource ); } 
    }
    
    // dataArrayIndex: 0 row and column, 1 row only, 2 column only, 3 no axis
    protected Value setCalcItemEntry( int row, int column, Rule rowRule, int calcFieldIndex, FieldImpl field, int dataArrayIndex )
    {
        // Evaluates a calculated item's formula, taken from rowRule, for one cell and returns the
        // result in the shared m_value. The formula runs on the data field's base field, or else
        // on the field's auto show field. When that base is a calculated field, the formula runs
        // once for each of its formula's inputs that is not on an axis, and m_value keeps what the
        // last pass wrote.
        RCArea area = dataArrayIndex != 0 && dataArrayIndex != 1 ?
            (dataArrayIndex == 2 ? m_pivotRange.getColumnArea() : null) : m_pivotRange.getRowArea();
        RCArea crossArea = dataArrayIndex == 0 ? m_pivotRange.getColumnArea() : null ;
        LineItem axisItem = dataArrayIndex == 3 ? null : area.getLineItem( row );
        LineItem crossAxisItem = crossArea == null ? null : crossArea.getLineItem( column );
        int rowPartial = dataArrayIndex == 3 ? row : axisItem.getPartialIndex();
        int columnPartial = crossArea == null ? column : crossAxisItem.getPartialIndex();

        Formula.Item itemFormula = (Formula.Item) rowRule.getData();
        // With both axes, the summary comes from the axis holding the data field, else from the
        // cross axis, else it is the first summary. With no axis, or an axis without the data
        // field, the auto show field is used.
        CacheField itemFormulaField = (dataArrayIndex == 0 ?
                m_pivotRange.getDataArea().getSummary(area.hasDataField() ? axisItem.getSummaryIndex() :
                        crossArea.hasDataField() ? crossAxisItem.getSummaryIndex() : 0) :
            dataArrayIndex == 3 ? field.getAutoShowField() :
            area.hasDataField() ? m_pivotRange.getDataArea().getSummary(axisItem.getSummaryIndex()) :
                field.getAutoShowField()).getBase().getCacheField();

        PTName.Array names = null;
        int namesSize = 1;
        boolean done = false;
        // A given calcFieldIndex overrides that choice, which is how recursive calls keep working
        // on the field their caller picked.
        if( calcFieldIndex >= 0 )
        {
            itemFormulaField = m_pivotRange.getCache().getField( calcFieldIndex );
        }
        else
        {
            done = itemFormulaField.isCalculatedField();
            if( done )
            {
                CalcField calcField = (CalcField) itemFormulaField;
                namesSize = calcField.getFormula().getNameCount();
                // A calculated field whose formula names nothing returns m_value unchanged.
                if( namesSize <= 0 )
                    return m_value;
                names = calcField.getFormula().getNames();
            }
            else
                calcFieldIndex = itemFormulaField.getLegacyNewIndex();
        }
        for( int i = 0; i < namesSize; ++i )
        {
            if( names != null )
            {
                PTName name = names.get( i );
                if( name.isNameError() )
                    continue; // Just pass through
                itemFormulaField = name.getField();
                // Inputs that lie on an axis are skipped; handleCalcFieldInitialization fills
                // their slots from the axis items.
                if( m_calcFieldAxisFields != null && m_calcFieldAxisFields[itemFormulaField.getLegacyNewIndex()] )
                    continue;
            }

            double table[] = getChildArray(rowPartial, columnPartial);
            int childIndex = getChildIndex(rowPartial, columnPartial);
            int aggIndex = itemFormulaField.getLegacyNewIndex();
            // index is the slot the item formula writes. index2 is the plain value slot, which is
            // mirrored only in calculated field passes.
            int index = m_aggOffsets[aggIndex][m_summaryFieldResultTypes[aggIndex]];
            int index2 = m_aggOffsets[aggIndex][eValueIndex];
            int errorIndex = m_aggOffsets[aggIndex][eAccError];
            double errorValue = table[childIndex+errorIndex];
            // A cell that is already done, or still in progress, is not evaluated again.
            if (!Double.isNaN(errorValue) && errorValue < 0 || !Double.isNaN(table[childIndex+index]))
            {
                // Finding the in-progress marker means this cell was reached while computing
                // itself. The result is error 4, and both the data area and the range are flagged
                // as circular.
                if( errorValue == kRecursionError )
                {
                    m_value.setError( (short) 4 );
                    m_pivotRange.getDataArea().setIsCurrentFormulasCircular( true );
                    m_pivotRange.setCircularReferenceError( true );
                }
                else if( errorValue < 0 )
                    m_value.setError( (short) -errorValue );
                else
                    m_value.setValue( table[childIndex+index] );
                continue; // Already done
            }

            // Once formulas are known to be circular, the cell is marked with error 4 and is not
            // evaluated again.
            if( m_pivotRange.getDataArea().isCurrentFormulasCircular() )
            {
                // Set the table value to error and continue
                m_value.setError( (short) 4 );
                table[childIndex+errorIndex] = -4.0;
                continue;
            }
            // Mark the cell as in progress, so a reference back to it is seen as circular.
            table[childIndex+errorIndex] = kRecursionError;

            CalcEngine engine = m_pivotRange.getBook().getCalcEngine();

            PTName.Array names2 = itemFormula.getNames();
            // The name source is borrowed and released in the finally block, as in
            // calculateFieldEntry.
            PTNameSource nameSource = m_pivotRange.getPTNameSource( true, false, false, false );
            try
            {
                if (names2 == null || names2.getSize() == 0)
                    nameSource.clear();
                else
                    nameSource.setCopyNames( names2 );

                for ( int ii = 0; ii < nameSource.getIndexCount(); ++ii)
                {
                    PTName name = nameSource.getName(ii);
                    if (name.isNameError())
                    {
                        name.setValue( 0 );
                        name.setErrorValue( 4 );
                    }
                    else
                    {
                        // result packs a target cell as the row in the high 32 bits and the column
                        // in the low 32 bits. -1 means no matching item (error 4) and -2 means an
                        // item that contributes 0. Without an axis, the target is the item's own
                        // index as the row, with column 0.
                        long result;
                        if( dataArrayIndex == 3 )
                            result = ((long) name.getItem().getLegacyNewIndex()) << 32;
                        else
                            result = m_pivotRange.getDataArea().findItemEntry(row, column, name, dataArrayIndex);
                        if (result == -1)
                        {
                            name.setValue( 0 );
                            name.setErrorValue( 4 );
                        }
                        else if( result == -2 )
                        {
                            name.setValue( 0 );
                            name.setErrorValue( 0 );
                        }
                        else
                        {
                            // Example: a result of (3L << 32) | 5 unpacks to row 3, column 5.
                            int rowNew = (int) (result >> 32);
                            int columnNew = (int) result;
                            // A name that resolves to this same cell is a direct circular
                            // reference.
                            if (rowNew == row && columnNew == column)
                            {
                                name.setValue( 0 );
                                name.setErrorValue( 4 );
                                m_pivotRange.getDataArea().setIsCurrentFormulasCircular( true );
                                m_pivotRange.setCircularReferenceError( true );
                            }
                            else
                            {
                                // Create the rule for lookup and set any calc item
                                if( dataArrayIndex == 3 )
                                {
                                    CacheItem item = name.getItem();
                                    CacheImpl cache = m_pivotRange.getCache();
                                    Rule autoShowRule = Rule.createDataItemsRule( cache, false, true );
                                    ItemFilter filter = new ItemFilter( autoShowRule, field, true );
                                    filter.setApplyFlags( 1 );
                                    autoShowRule.addFilter( filter );
                                    RulesEngine.LastRelevantEvaluator lastRelevantEvaluator = cache.getForulaRulesEvaluator( m_pivotRange );
                                    if( item.isCalculated() )
                                    {
                                        filter.addItem( item );
                                        setCalcItemEntry( rowNew, 0, lastRelevantEvaluator.getForRule( autoShowRule ), calcFieldIndex, field, dataArrayIndex );
                                    }
                                }
                                else
                                    m_pivotRange.getDataArea().checkForItemFormula( rowNew, columnNew, calcFieldIndex, field, dataArrayIndex );
                                double subTable[];
                                int subChildIndex;
                                // With no field, the target's line items give its partial indexes.
                                // With a field, the target is row rowNew, column 0, matching the
                                // no-axis layout.
                                if( field == null )
                                {
                                    int rowPartialNew = area.getLineItem(rowNew).getPartialIndex();
                                    int columnPartialNew = crossArea.getLineItem(columnNew).getPartialIndex();
                                    subTable = getChildArray(rowPartialNew, columnPartialNew );
                                    subChildIndex = getChildIndex(rowPartialNew, columnPartialNew );
                                }
                                else
                                {
                                    subTable = getChildArray(rowNew, 0 );
                                    subChildIndex = getChildIndex(rowNew, 0 );
                                }
                                double value = subTable[subChildIndex+errorIndex];
                                if( !Double.isNaN(value) && value < 0 || !Double.isNaN(subTable[subChildIndex+index]) )
                                {
                                    name.setValue( subTable[subChildIndex+index] );
                                    // A cell still in progress is a circular reference (error 4).
                                    name.setErrorValue( value == kRecursionError ? 4 : value < 0 ? -value : 0 );
                                }
                                else // not referenced
                                {
                                    name.setValue( 0 );
                                    name.setErrorValue( 0 );
                                }
                            }
                        }
                    }
                }
                // Without a formula the cell keeps its earlier contents, and only the name source
                // result is cleared.
                if (itemFormula.getFormula() != null)
                {
                    // Stores the result in the result slot, replacing the in-progress marker. In a
                    // calculated field pass, the plain value slot gets the same value.
                    engine.evaluate(itemFormula.getFormula(), m_pivotRange.getSheet(), nameSource);
                    if (nameSource.getResultError() != 0)
                    {
                        // An error stores the negated code and a 0 value, and m_value carries the
                        // code.
                        table[childIndex+errorIndex] = -nameSource.getResultError();
                        table[childIndex+index] = 0;
                        m_value.setError( (short) nameSource.getResultError() );
                        if( index2 != -1 && index2 != index && done )
                            table[childIndex+index2] = 0;
                    }
                    else
                    {
                        table[childIndex+errorIndex] = 0;
                        table[childIndex+index] = nameSource.getResultValue();
                        m_value.setValue( nameSource.getResultValue() );
                        if( index2 != -1 && index2 != index && done )
                            table[childIndex+index2] = nameSource.getResultValue();
                    }
                }
                else
                {
                    // errorValue was read before the in-progress marker was written, so this
                    // restores the slot exactly.
                    table[childIndex+errorIndex] = errorValue;
                    nameSource.setResultValue( 0 );
                    nameSource.setResultError( 0 );
                }
            }
            finally { m_pivotRange.releaseNameSource( nameSource ); }
        }
        // This is the same m_value object on every call; callers must read it before the next
        // call.
        return m_value;
    }

    /**
     * Fills a cell whose summary is over a calculated field with the values of its axis items, for
     * fields marked in m_calcFieldAxisFields. It acts only when some row or column element is a
     * calculated item, and fills only slots whose error is still NaN. Numeric items are multiplied
     * by m_multiplier, error items store their negated code, and other items give 0. Example: item
     * value 10 with m_multiplier 2 stores 20.
     */
    protected void handleCalcFieldInitialization( LineItem rowLineItem, LineItem columnLineItem )
    {
        DataArea dataArea = m_pivotRange.getDataArea(); 
        if( dataArea.getSummaryCount() == 0 || m_pivotRange.getCache().getFieldFormulaCount() == 0 )
            return;
        // The summary is the one for the data field on the row axis, else on the column axis, else
        // the first summary.
        Summary summary = m_pivotRange.getRowArea().hasDataField() ? dataArea.getSummary(rowLineItem.getSummaryIndex()) : 
                          m_pivotRange.getColumnArea().hasDataField() ? dataArea.getSummary(columnLineItem.getSummaryIndex()) : dataArea.getSummary(0);
        if( !summary.getBase().isCalcField() )
            return;

        // First scan the incoming for any calc items
        boolean hasCalcItems = false;
        // The loop makes two passes: phase 0 scans the row line item and phase 1 the column line
        // item. The labelled break leaves both loops at the first calculated item.
        RCArea area = m_pivotRange.getRowArea();
        LineItem rcLineItem = rowLineItem;
    scan:
        for( int phase = 0; phase < 2; ++phase )
        {
            for( int ii = 0; ii < rcLineItem.getMaxViewIndex(); ++ii )
            {
                PivotField pivotField = area.getField(ii);
                if( pivotField.isDataField() )
                    continue;
                AbstractItem item = rcLineItem.getElement(ii);
                // Null items mark positions with no item and are skipped.
                if( item.isNullItem() )
                    continue;
                ItemImpl itemImpl = (ItemImpl) item;
                if( itemImpl != null && itemImpl.getCacheItem() != null && itemImpl.isCalcItem() )
                {
                    hasCalcItems = true;
                    break scan;
                }
            }
            area = m_pivotRange.getColumnArea();
            rcLineItem = columnLineItem;
        }
        if( !hasCalcItems )
            return; 

        // Load up main cell for detail results
        int rowPartial = rowLineItem.getPartialIndex();
        int columnPartial = columnLineItem.getPartialIndex();

        // The cell is chosen by partial indexes, the same way calculateFieldEntry chooses it, so
        // the formula evaluation reads the values written here.
        double table[] = getChildArray(rowPartial, columnPartial);
        int childIndex = getChildIndex(rowPartial, columnPartial);

        area = m_pivotRange.getRowArea();
        for( int phase = 0; phase < 2; ++phase )
        {
            for( int ii = 0; ii < area.getFieldCount(); ++ii )
            {
                PivotField pivotField = area.getField(ii);
                if( pivotField.isDataField() )
                    continue;
                FieldImpl field = (FieldImpl) pivotField;
                if( !m_calcFieldAxisFields[field.getCacheField().getLegacyNewIndex()] )
                    continue;
                int aggIndex = field.getCacheField().getLegacyNewIndex();
                int index = m_aggOffsets[aggIndex][m_summaryFieldResultTypes[aggIndex]];
                int errorIndex = m_aggOffsets[aggIndex][eAccError];
                // A slot already set, or a field without an error slot, is left alone.
                if( errorIndex == -1 || !Double.isNaN(table[childIndex+errorIndex]) )
                    continue;
                CacheItem cacheItem = null;
                LineItem lineItem = area.isRow() ? rowLineItem : columnLineItem;
                ItemImpl itemImpl = (ItemImpl) lineItem.getElement(ii);
                if( itemImpl != null && (cacheItem = itemImpl.getCacheItem()) != null )
                {
                    if( cacheItem instanceof CacheError )
                        table[childIndex+errorIndex] = -((CacheError) cacheItem).getValue();
                    else
                    {
                        table[childIndex+errorIndex] = 0;
                        // Setting the error slot to 0 alongside the value makes the formula code
                        // treat this input as computed.
                        table[childIndex+index] = (cacheItem instanceof CacheDouble || cacheItem instanceof CacheDateTime) ? 
                            (m_multiplier*cacheItem.getValueAsDouble()) : 0; // Multiplied for nondependent fields
                    }
                }
            }
            area = m_pivotRange.getColumnArea();
        }
    }

    /**
     * Fills cell (partial index, 0) from one axis line item, for fields marked in
     * m_calcFieldAxisFields. It applies the same calculated item test, NaN-only rule and
     * m_multiplier scaling as the overload above.
     */
    protected void handleCalcFieldInitialization( RCArea area, LineItem rcLineItem, Summary summary )
    {
        if( m_pivotRange.getCache().getFieldFormulaCount() == 0 )
            return; //Ensures area has some calc fields present

        if( summary.getBase().isCalcField() )
            return; // Only summaries over non-calculated fields are handled here

        // First scan the incoming for any calculated items
        boolean hasCalcItems = false;
        // getMaxViewIndex bounds this scan, while the filling loop below runs over every field of
        // the area.
        for( int ii = 0; ii < rcLineItem.getMaxViewIndex(); ++ii )
        {
            PivotField pivotField = area.getField(ii);
            if( pivotField.isDataField() )
                continue;
            ItemImpl item = (ItemImpl) rcLineItem.getElement(ii);
            if( item != null && item.getCacheItem() != null && item.isCalcItem() )
            {
                hasCalcItems = true;
                break;
            }
        }
        if( !hasCalcItems )
            return; 
        // Load up main cell for detail results
        int partialIndex = rcLineItem.getPartialIndex();

        double table[] = getChildArray(partialIndex, 0);
        int childIndex = getChildIndex(partialIndex, 0);

        for( int ii = 0; ii < area.getFieldCount(); ++ii )
        {
            PivotField pivotField = area.getField(ii);
            if( pivotField.isDataField() )
                continue;
            FieldImpl field = (FieldImpl) pivotField;
            if( !m_calcFieldAxisFields[field.getCacheField().getLegacyNewIndex()] )
                continue;
            int aggIndex = field.getCacheField().getLegacyNewIndex();
            int index = m_aggOffsets[aggIndex][m_summaryFieldResultTypes[aggIndex]];
            int errorIndex = m_aggOffsets[aggIndex][eAccError];
            // As in the overload above, slots already set and fields without an error slot are
            // skipped.
            if( errorIndex == -1 || !Double.isNaN(table[childIndex+errorIndex]) )
                continue;
            CacheItem cacheItem = null;
            ItemImpl itemImpl = (ItemImpl) rcLineItem.getElement(ii);
            if( itemImpl != null && (cacheItem = itemImpl.getCacheItem()) != null )
            {
                if( cacheItem instanceof CacheError )
                    table[childIndex+errorIndex] = -((CacheError) cacheItem).getValue();
                else
                {
                    table[childIndex+errorIndex] = 0;
                    // Non-numeric, non-error items store 0 with no error.
                    table[childIndex+index] = (cacheItem instanceof CacheDouble || cacheItem instanceof CacheDateTime) ? 
                        (m_multiplier*cacheItem.getValueAsDouble()) : 0; // Multiplied for nondependent fields
                }
            }
        }
    }
}
