/*
 * Declares an editable description of where a pivot range is placed and what it is built from. It
 * covers whether the range goes on a new or an existing sheet, its options and its data-source
 * info. Its location cell can be set as a sheet with row and column, as a formula, or as a
 * reference string in plain or local form.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.Sheet;
import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;

public interface PivotRangeDef extends Lockable
{
    /**
     * Two constants pick the placement: a newly inserted sheet or a sheet that already exists.
     */
    public static final class ELocationType extends com.f1j.util.Enum
    {
        public static final ELocationType eNewSheet = new ELocationType();
        public static final ELocationType eExistingSheet = new ELocationType();
    }

    public PivotRangeDef.ELocationType getLocationType();

    public void setLocationType(PivotRangeDef.ELocationType loc_type);

    public PivotRangeOptions getOptions();

    public void setOptions(PivotRangeOptions options);

    public CalcFormula getLocationFormula();

    public void setLocation(Sheet sheet, int location_row, int location_column);

    public void setLocation(CalcFormula location)
        throws InvalidArgumentException, F1Exception;

    public String getLocation();

    public void setLocation(String ref)
        throws F1Exception;

    public String getLocationLocal();

    public void setLocationLocal(String ref)
        throws F1Exception;

    public int getLocationRow();

    public int getLocationColumn();

    public Sheet getLocationSheet();

    public DataSourceInfo getDataSourceInfo();
}
