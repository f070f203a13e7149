/*
 * Keeps a catalogue of query columns and formulas, plus the user's choices of which ones appear as
 * detail columns, which act as group breaks and which are sorted, and hands those choices to a
 * generator supplied by a subclass that builds a data range. The constructor creates the single
 * FieldCollection, asks the subclass for its Generate through constructGenerate, then wraps that
 * generator in a Manager. The inner classes reach the collection and the Group through the
 * enclosing instance. Choices come in from a DataRange through updateCollection or from another
 * generator through update, and go back out through updateRange. Each selection list is a set of
 * dense 0-based positions stored on the Field objects, where -1 means the field is not in that
 * list.
 */
package com.f1j.data;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.wizard.Manager;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.ObjectArray;
import com.f1j.util.StringArray;

/**
 * Subclasses supply only the concrete Generate through constructGenerate. The rest of this class
 * moves selection state between the FieldCollection, the Manager and DataRange objects. build and
 * the two size queries cast the generator to AbstractGenerate, so constructGenerate must return
 * one or those calls throw ClassCastException.
 */
public abstract class DataRangeGenerator {

    /**
     * The callback surface a range builder drives. The name queries come in triples: name, display
     * name and field name, for detail fields, selected fields and groups. Rows are opened by one
     * of the start...Row methods and closed by endRow, and cells are bracketed by startCell or
     * startCellNoFormat and endCell. The level passed to the group row methods identifies which
     * group break the row belongs to.
     */
    public interface Generate {

        public String[] getDisplayNamesOfDetailFields();

		public String[] getFieldNamesOfDetailFields();

        public String[] getNamesOfDetailFields();

        public String[] getDisplayNamesOfFields();

		public String[] getFieldNamesOfFields();

        public String[] getNamesOfFields();

        public String[] getDisplayNamesOfGroups();

		public String[] getFieldNamesOfGroups();

        public String[] getNamesOfGroups();

        public void startRangeHeaderRow();

        public void startGroupHeaderRow(int level);

        public void startDetailHeaderRow();

        public void startRangeFooterRow();

        public void startGroupFooterRow(int level);

        public void startDetailFooterRow();

        public void startDetailRow();

        public void endRow();

        public void startCell();

        public void startCellNoFormat();

        public void endCell();

        public void addCellAttribute(String name, String value);

        public void addCellAttributes(String[][] nameValuePairs);

        public void addRowAttribute(String name, String value);

        public void addRowAttributes(String[][] nameValuePairs);

        public void appendCellText(String text);

        public void appendCellField(String fieldName);

        public void appendRangeSummary(String txt);

        public void appendSummary(String text);

        public boolean hasSummaryFields();

        public boolean isSummaryDetail();
    }

    /**
     * One query column or formula with its presentation settings, plus its position in each of
     * three independent lists. m_fieldIndex is the detail column position, m_groupIndex the group
     * break position and m_sortIndex the sort position. FieldCollection keeps each list dense from
     * 0, and -1 means the field is not in that list.
     */
    public class Field {

        String m_name = null;
        String m_fieldName = null;
        String m_displayName = null;
        String m_format = null;
        String m_formula = null;
        boolean m_numeric = false;
        /**
         * A new column starts as FIELD, so before any selection it already counts as a detail type
         * and is offered by getNamesOfGroupableFields.
         */
        int m_type = FIELD;
        int m_fieldIndex = -1;
        int m_groupIndex = -1;
        int m_sortIndex = -1;
        /**
         * Zero means no summary. hasSummaryFields treats any non-zero value as a summary request.
         */
        int m_summaryFunction = 0;
        String m_summaryFunctionFormat = null;
        /**
         * Stored and passed through unchanged to DataRange and other generators; removeAllSortings
         * resets it to 0.
         */
        int m_sortOrder = 0;

        // values of m_type
        public final static int FIELD = 0;
        public final static int GROUP = 1;
        public final static int FORMULA = 2;
        public final static int INVALID = -1;

        public Field() {
        }

        /**
         * The column name seeds all three names. Later only m_displayName can change through
         * setDisplayName, while m_name stays the key used by findName.
         */
        public Field(String fld, boolean b) {
            m_fieldName = fld;
            m_displayName = fld;
            m_name = fld;
            m_numeric = b;
        }

        /**
         * Only the exact string "1" marks the field numeric. Any other text gives false, and a
         * null num throws NullPointerException.
         */
        public Field(String fld, String num) {
            this(fld, num.equals("1") ? true : false);
        }

        public String getName() {
            return m_name;
        }

        public String getDisplayName() {
            return m_displayName;
        }

        public void setDisplayName(String name) {
            m_displayName = name;
        }

        public String getValueFormat() {
            return m_format;
        }

        public void setValueFormat(String format) {
            m_format = format;
        }

        public String getFormula() {
            return m_formula;
        }

        public void setFormula(String formula) {
            m_formula = formula;
        }

        public String getSummaryFunctionFormat() {
            return m_summaryFunctionFormat;
        }

        public void setSummaryFunctionFormat(String fmt) {
            m_summaryFunctionFormat = fmt;
        }

        public int getSummaryFunction() {
            return m_summaryFunction;
        }

        public void setSummaryFunction(int summaryFunction) {
            m_summaryFunction = summaryFunction;
        }

        public int getSortOrder() {
            return m_sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            m_sortOrder = sortOrder;
        }

        public String getFieldName() {
            return m_fieldName;
        }

        /**
         * GROUP and INVALID fields are excluded, so a field that currently serves only as a group
         * break is not offered for a summary.
         */
        public boolean canHaveSummary() {
            if (m_type == FIELD || m_type == FORMULA) {
                return true;
            }
            return false;
        }
    }

    /**
     * Owns every Field, both selected and unselected, in load order. Each counter equals the
     * number of fields holding a non -1 position of that kind. getFields, getGroups and
     * getSortings size their results from these counters and write each name into the slot given
     * by the field's position, so the positions must stay within 0..count-1 for those builders to
     * work. Every add and remove below closes gaps to keep that true.
     */
    public class FieldCollection {

        private final ObjectArray m_array;

        int m_numberFieldsSelected = 0;
        int m_numberGroupsSelected = 0;
        int m_numberSortingsSelected = 0;

        /**
         * Defaults to true and otherwise changes only through setSummaryDetail, which the outer
         * class calls with the value from a DataRange or another generator.
         */
        boolean m_bSummaryDetail = true;

        public FieldCollection() {
            // The Field class object is resolved once and cached in the static fieldClass, then
            // reused by every later collection; 256 is the initial capacity.
            m_array = new ObjectArray(fieldClass == null ? (fieldClass = classForName("com.f1j.data.DataRangeGenerator$Field")) : fieldClass, 256);
        }

        public void setSummaryDetail(boolean bSummaryDetail) {
            m_bSummaryDetail = bSummaryDetail;
        }

        public boolean isSummaryDetail() {
            return m_bSummaryDetail;
        }

        /**
         * Scans every field, not only selected ones, so an unselected field that kept a summary
         * function still makes this return true.
         */
        public boolean hasSummaryFields() {
            Object[] fields = m_array.getObjects();
            for (int i = 0; i < m_array.getSize(); i++) {
                if (((Field) fields[i]).m_summaryFunction != 0) {
                    return true;
                }
            }
            return false;
        }

        // numeric field types carry a non-zero low byte
        private boolean isNumeric(int type) {
            return (type & 0xff) > 0;
        }

        /**
         * Appends one Field per metadata column, in column order, and selects each one as a detail
         * column as it goes. Three columns A, B and C on an empty collection get field positions
         * 0, 1 and 2. For three particular type codes a format is taken from valuesFormat, either
         * at a fixed index or at the locale's preferred time format index read through the outer
         * Group. Other types keep a null format. valuesFormat must be long enough for those
         * indexes.
         */
        public void add(QueryMetaData md, String[] valuesFormat) {
            int size = md.getFieldCount();
            for (int i = 0; i < size; i++) {
                Field field = new Field(md.getFieldName(i), isNumeric(md.getFieldType(i)));
                switch (md.getFieldType(i)) {
                    case 16384:
                        field.setValueFormat(valuesFormat[14]);
                        break;
                    case 32768:
                        field.setValueFormat(valuesFormat[m_group.getExtendedLocaleInfo().getPreferredTimeFormatIndex(true)]);
                        break;
                    case 49152:
                        field.setValueFormat(valuesFormat[22]);
                        break;
                }
                m_array.add(field);
                // Selection goes through findName, which returns the first field with that name.
                // If an earlier entry already has this name, that earlier entry is the one
                // selected.
                addToSelectedFields(md.getFieldName(i));
            }
        }

        /**
         * Loads columns exactly as add does but selects none of them. A null metadata adds
         * nothing. Existing fields are kept, so each call appends rather than replaces.
         */
        public void setMetaData(QueryMetaData md, String[] valuesFormat) {
            int size = (md == null ? 0 : md.getFieldCount());
            for (int i = 0; i < size; i++) {
                Field field = new Field(md.getFieldName(i), isNumeric(md.getFieldType(i)));
                switch (md.getFieldType(i)) {
                    case 16384:
                        field.setValueFormat(valuesFormat[14]);
                        break;
                    case 32768:
                        field.setValueFormat(valuesFormat[m_group.getExtendedLocaleInfo().getPreferredTimeFormatIndex(true)]);
                        break;
                    case 49152:
                        field.setValueFormat(valuesFormat[22]);
                        break;
                }
                m_array.add(field);
            }
        }

        /**
         * Reselecting a field that already has a detail position, when it is a FIELD or FORMULA,
         * first removes it. That closes the gap and also clears its group and sort positions, then
         * the field is appended at the end. With A, B and C at 0, 1 and 2, reselecting A gives B
         * 0, C 1 and A 2. The type is then forced to FIELD. Unknown names are ignored.
         */
        public void addToSelectedFields(String fld) {
            Field field = findName(fld);
            if (field != null) {
                if ((field.m_type == Field.FIELD || field.m_type == Field.FORMULA) && field.m_fieldIndex != -1) {
                    removeFromSelectedFields(fld);
                }
                field.m_fieldIndex = m_numberFieldsSelected++;
                field.m_type = Field.FIELD;
            }
        }

        /**
         * Appends the field at the next group position and marks it GROUP. That type keeps it out
         * of getDetailFields, getNamesOfSortableFields and the summary list, while any detail
         * position it held is left in place. Unknown names are ignored.
         */
        public void addToSelectedGroups(String grp) {
            Field field = findName(grp);
            if (field != null) {
                field.m_groupIndex = m_numberGroupsSelected++;
                field.m_type = Field.GROUP;
            }
        }

        /**
         * The new entry has no column behind it and is not numeric. addToSelected then locates it
         * by name and gives it the next detail position as a FORMULA, so the name should not
         * already be in the collection.
         */
        public void addFormulaToSelectedFields(String name, String formula) {
            Field field = new Field();
            field.m_name = name;
            field.m_displayName = name;
            field.m_fieldName = name;
            field.m_formula = formula;
            m_array.add(field);
            addToSelected(name, Field.FORMULA);
        }

        /**
         * Only replaces the formula text; the field's type and positions stay unchanged.
         */
        public void setFormula(String name, String formula) {
            Field field = findName(name);
            if (field != null) {
                field.m_formula = formula;
            }
        }

        /**
         * Clears the group position and closes the gap by decrementing every higher group
         * position. With groups X, Y and Z at 0, 1 and 2, removing Y leaves X at 0 and Z at 1. The
         * field returns to FIELD if it still holds a detail position, otherwise to INVALID.
         * INVALID keeps it out of the detail lists, but getNamesOfGroupableFields still offers it.
         */
        public void removeFromSelectedGroups(String name) {
            Field field = findName(name);
            if (field == null) {
                return;
            }
            if (field.m_groupIndex == -1) {
                return;
            }
            int idx = field.m_groupIndex;
            field.m_groupIndex = -1;
            field.m_type = (field.m_fieldIndex >= 0) ? Field.FIELD : Field.INVALID;
            int length = m_array.getSize();
            for (int i = 0; i < length; i++) {
                Field fld = getField(i);
                if (fld.m_groupIndex > idx) {
                    fld.m_groupIndex--;
                }
            }
            m_numberGroupsSelected--;
        }

        /**
         * Same gap closing as for groups, applied to sort positions. m_sortOrder is left as it
         * was.
         */
        public void removeFromSortings(String name) {
            Field field = findName(name);
            if (field == null) {
                return;
            }
            if (field.m_sortIndex == -1) {
                return;
            }
            int idx = field.m_sortIndex;
            field.m_sortIndex = -1;
            int length = m_array.getSize();
            for (int i = 0; i < length; i++) {
                Field fld = getField(i);
                if (fld.m_sortIndex > idx) {
                    fld.m_sortIndex--;
                }
            }
            m_numberSortingsSelected--;
        }

        /**
         * Group and sort positions are cleared first, even for a field with no detail position.
         * Because the group removal runs while the detail position is still set, a grouped detail
         * field goes back to FIELD. The type is not touched after that, so an unselected field
         * stays FIELD or FORMULA. The detail gap is then closed the same way as for groups.
         */
        public void removeFromSelectedFields(String name) {
            Field field = findName(name);
            if (field == null) {
                return;
            }
            removeFromSelectedGroups(name);
            removeFromSortings(name);
            if (field.m_fieldIndex == -1) {
                return;
            }
            int idx = field.m_fieldIndex;
            field.m_fieldIndex = -1;
            int length = m_array.getSize();
            for (int i = 0; i < length; i++) {
                Field fld = getField(i);
                if (fld.m_fieldIndex > idx) {
                    fld.m_fieldIndex--;
                }
            }
            m_numberFieldsSelected--;
        }

        /**
         * Swaps group positions with whichever field holds the position just above. With X at 0
         * and Y at 1, moving Y up gives Y 0 and X 1. A field already at position 0 is left alone.
         */
        public void moveUpSelectedGroup(String name) {
            Field fld = findName(name);
            if (fld == null) {
                return;
            }
            if (fld.m_groupIndex == 0) {
                return;
            }
            int idx = fld.m_groupIndex;
            Object[] afld = m_array.getObjects();
            int len = m_array.getSize();
            for (int i = 0; i < len; i++) {
                if (((Field) afld[i]).m_groupIndex == idx - 1) {
                    ((Field) afld[i]).m_groupIndex = idx;
                }
            }
            fld.m_groupIndex = idx - 1;
        }

        /**
         * Same swap as moveUpSelectedGroup, applied to detail positions. With A at 0 and B at 1,
         * moving B up gives B 0 and A 1.
         */
        public void moveUpSelectedField(String name) {
            Field fld = findName(name);
            if (fld == null) {
                return;
            }
            if (fld.m_fieldIndex == 0) {
                return;
            }
            int idx = fld.m_fieldIndex;
            Object[] afld = m_array.getObjects();
            int len = m_array.getSize();
            for (int i = 0; i < len; i++) {
                if (((Field) afld[i]).m_fieldIndex == idx - 1) {
                    ((Field) afld[i]).m_fieldIndex = idx;
                }
            }
            fld.m_fieldIndex = idx - 1;
        }

        /**
         * Mirror of moveUpSelectedField: swaps detail positions with the field just below. A field
         * already at the last position, m_numberFieldsSelected - 1, is left unchanged.
         */
        public void moveDownSelected(String name) {
            Field fld = findName(name);
            if (fld == null) {
                return;
            }
            if (fld.m_fieldIndex == m_numberFieldsSelected - 1) {
                return;
            }
            int idx = fld.m_fieldIndex;
            Object[] afld = m_array.getObjects();
            int len = m_array.getSize();
            for (int i = 0; i < len; i++) {
                if (((Field) afld[i]).m_fieldIndex == idx + 1) {
                    ((Field) afld[i]).m_fieldIndex = idx;
                }
            }
            fld.m_fieldIndex = idx + 1;
        }

        private final Field getField(int i) {
            return (Field) m_array.getObject(i);
        }

        /**
         * Names in load order, including unselected fields and any repeated names.
         */
        public String[] getNamesOfAllFields() {
            String[] field = new String[m_array.getSize()];
            for (int o = 0; o < m_array.getSize(); o++)
                field[o] = getField(o).m_name;
            return field;
        }

        /**
         * The candidate itself is skipped by reference, so only another entry with an equal field
         * name counts as a conflict. against must have a non-null field name.
         */
        public boolean hasFieldNameConflict(Field against) {
            String against_name = against.getFieldName();
            int i, len = m_array.getSize();
            Field fld;
            for (i = 0; i < len; i++) {
                fld = getField(i);
                if (against == fld) {
                    continue;
                }
                if (against_name.equals(fld.getFieldName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * m_type <= FIELD admits FIELD and INVALID fields. Current groups and formulas are
         * therefore not offered. The result is in load order, not selection order, and is a
         * zero-length array when nothing qualifies.
         */
        public String[] getNamesOfGroupableFields() {
            StringArray fld = new StringArray(null, false, false, true);
            int length = m_array.getSize();
            for (int i = 0; i < length; i++) {
                Field f = getField(i);
                if (f.m_type <= Field.FIELD) {
                    fld.add(f.m_name);
                }
            }
            if (fld.getSize() == 0) {
                return new String[0];
            }
            return fld.getArray();
        }

        /**
         * Starts from the detail fields in selection order and keeps only type FIELD, which drops
         * formulas. The first pass counts the survivors. If none are dropped the detail array is
         * returned without copying; otherwise a second pass fills an array of exactly that size.
         */
        public String[] getNamesOfSortableFields() {
            String[] fld = getNamesOfDetailFields();
            int count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.m_type == Field.FIELD) {
                    count++;
                }
            }
            if (count == fld.length) {
                return fld;
            }
            String[] fld2 = new String[count];
            count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.m_type == Field.FIELD) {
                    fld2[count++] = fld[i];
                }
            }
            return fld2;
        }

        public String[] getUnselected() {
            // The size assumes exactly m_numberFieldsSelected fields hold a detail position. The
            // names are filled in load order.
            String[] nfld = new String[m_array.getSize()
                - m_numberFieldsSelected];
            Object[] fld = m_array.getObjects();
            int cur = 0;
            for (int i = 0; i < m_array.getSize(); i++) {
                if (((Field) fld[i]).m_fieldIndex == -1) {
                    nfld[cur++] = ((Field) fld[i]).m_name;
                }
            }
            return nfld;
        }

        /**
         * The 0, 1 and 2 arguments in these accessors pick which of the three names each builder
         * returns, as listed above getField(int, String).
         */
        public String[] getNamesOfDetailFields() {
            return getDetailFields(0);
        }

        public String[] getDisplayNamesOfDetailFields() {
            return getDetailFields(1);
        }

        public String[] getFieldNamesOfDetailFields() {
            return getDetailFields(2);
        }

        public String[] getNamesOfFields() {
            return getFields(0);
        }

        public String[] getDisplayNamesOfFields() {
            return getFields(1);
        }

        public String[] getFieldNamesOfFields() {
            return getFields(2);
        }

        public String[] getNamesOfGroups() {
            return getGroups(0);
        }

        public String[] getDisplayNamesOfGroups() {
            return getGroups(1);
        }

        public String[] getFieldNamesOfGroups() {
            return getGroups(2);
        }

        public String[] getNamesOfSortings() {
            return getSortings(0);
        }

        public String[] getDisplayNamesOfSortings() {
            return getSortings(1);
        }

        public String[] getFieldNamesOfSortings() {
            return getSortings(2);
        }

        /**
         * Walks the selected fields in detail order and keeps those that canHaveSummary accepts,
         * which removes groups and INVALID entries. When every field qualifies, the array from
         * getNamesOfFields is returned as is. Otherwise the code counts first and then copies into
         * an array of exactly that size.
         */
        public String[] getNamesOfSummaryFields() {
            String[] fld = getNamesOfFields();
            if (fld == null) {
                return new String[0];
            }
            int count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.canHaveSummary()) {
                    count++;
                }
            }
            if (count == fld.length) {
                return fld;
            }
            String[] fld2 = new String[count];
            count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.canHaveSummary()) {
                    fld2[count++] = f.m_name;
                }
            }
            return fld2;
        }

        /**
         * Names are collected before anything is cleared. Each sorted field then loses both its
         * position and its order, and the counter drops straight to 0 instead of shifting
         * positions one by one.
         */
        public void removeAllSortings() {
            if (m_numberSortingsSelected > 0) {
                String[] sortings = getNamesOfSortings();
                for (int i = 0; i < sortings.length; i++) {
                    Field fld = findName(sortings[i]);
                    fld.m_sortIndex = -1;
                    fld.m_sortOrder = 0;
                }
                m_numberSortingsSelected = 0;
            }
        }

        public void addToSortings(String fld, int sortOrder) {
            // Appends at the next sort position with the given order. The name must be in the
            // collection, because a null from findName is dereferenced. The callers in this class
            // check findName first.
            Field f = findName(fld);
            f.m_sortIndex = m_numberSortingsSelected;
            f.m_sortOrder = sortOrder;
            m_numberSortingsSelected++;
        }

        // for each selected group, its 1-based position in the field array
        public int[] getGroupsIndexes() {
            // Only fields whose type is still GROUP are counted, and the scan stops once every
            // group has been found. With fields A, B and C in load order, where C is group 0 and A
            // is group 1, the result is {3, 1}.
            int[] idx = new int[m_numberGroupsSelected];
            Object[] fld = m_array.getObjects();
            int foundgroups = 0;
            for (int i = 0; i < m_array.getSize() && foundgroups < m_numberGroupsSelected; i++) {
                if (((Field) fld[i]).m_type == Field.GROUP && ((Field) fld[i]).m_groupIndex != -1) {
                    idx[((Field) fld[i]).m_groupIndex] = i + 1;
                    foundgroups++;
                }
            }
            return idx;
        }

        /**
         * Returns the first field whose m_name matches. A null or empty name gives null.
         */
        public Field findName(String name) {
            return getField(0, name);
        }

        public Field findDisplayName(String display) {
            return getField(1, display);
        }

        public Field findFieldName(String fld) {
            return getField(2, fld);
        }

        // mode 0: name, 1: display name, 2: field name
        private Field getField(int mode, String name) {
            // Empty or null keys never match, so each lookup returns null for them before
            // scanning.
            if (name == null || name.length() <= 0) {
                return null;
            }
            for (int i = 0; i < m_array.getSize(); i++) {
                Field field = getField(i);
                switch (mode) {
                    case 0:
                        if (field.m_name.equals(name)) {
                            return field;
                        }
                        break;
                    case 1:
                        if (field.m_displayName.equals(name)) {
                            return field;
                        }
                        break;
                    case 2:
                        if (field.m_fieldName.equals(name)) {
                            return field;
                        }
                        break;
                }
            }
            return null;
        }

        /**
         * Walks the selected fields in detail order and keeps FIELD and FORMULA types, dropping
         * groups that still hold a detail position. For the name mode, when nothing is dropped,
         * the source array is returned as is. The display and field name modes always build a new
         * array. With selected A, G and B, where G is a group, mode 1 gives the display names of A
         * and B.
         */
        private String[] getDetailFields(int mode) {
            String[] fld = getNamesOfFields();
            if (fld == null) {
                return new String[0];
            }
            int count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.m_type == Field.FIELD || f.m_type == Field.FORMULA) {
                    count++;
                }
            }
            if (mode == 0 && count == fld.length) {
                return fld;
            }
            String[] fld2 = new String[count];
            count = 0;
            for (int i = 0; i < fld.length; i++) {
                Field f = findName(fld[i]);
                if (f.m_type == Field.FIELD || f.m_type == Field.FORMULA) {
                    switch (mode) {
                        case 0:
                            fld2[count] = f.m_name;
                            break;
                        case 1:
                            fld2[count] = f.m_displayName;
                            break;
                        case 2:
                            fld2[count] = f.m_fieldName;
                            break;
                    }
                    count++;
                }
            }
            return fld2;
        }

        /**
         * Each name goes into the slot given by its field's detail position, so the result comes
         * out in column order whatever the load order is. A slot that no field claims stays null.
         */
        private String[] getFields(int mode) {
            String[] nfld = new String[m_numberFieldsSelected];
            Object[] afld = m_array.getObjects();
            for (int i = 0; i < m_array.getSize(); i++) {
                if (((Field) afld[i]).m_fieldIndex != -1) {
                    switch (mode) {
                        case 0:
                            nfld[((Field) afld[i]).m_fieldIndex] = ((Field) afld[i]).m_name;
                            break;
                        case 1:
                            nfld[((Field) afld[i]).m_fieldIndex] = ((Field) afld[i]).m_displayName;
                            break;
                        case 2:
                            nfld[((Field) afld[i]).m_fieldIndex] = ((Field) afld[i]).m_fieldName;
                            break;
                    }
                }
            }
            return nfld;
        }

        /**
         * Collects every field with a group position whatever its current type, so each name lands
         * in group order.
         */
        private String[] getGroups(int mode) {
            String[] nfld = new String[m_numberGroupsSelected];
            Object[] afld = m_array.getObjects();
            for (int i = 0; i < m_array.getSize(); i++) {
                if (((Field) afld[i]).m_groupIndex != -1) {
                    switch (mode) {
                        case 0:
                            nfld[((Field) afld[i]).m_groupIndex] = ((Field) afld[i]).m_name;
                            break;
                        case 1:
                            nfld[((Field) afld[i]).m_groupIndex] = ((Field) afld[i]).m_displayName;
                            break;
                        case 2:
                            nfld[((Field) afld[i]).m_groupIndex] = ((Field) afld[i]).m_fieldName;
                            break;
                    }
                }
            }
            return nfld;
        }

        /**
         * Collects every field with a sort position, so each name lands in sort order. m_sortOrder
         * is not included, and callers read it with findName.
         */
        private String[] getSortings(int mode) {
            String[] nfld = new String[m_numberSortingsSelected];
            Object[] afld = m_array.getObjects();
            for (int i = 0; i < m_array.getSize(); i++) {
                if (((Field) afld[i]).m_sortIndex != -1) {
                    switch (mode) {
                        case 0:
                            nfld[((Field) afld[i]).m_sortIndex] = ((Field) afld[i]).m_name;
                            break;
                        case 1:
                            nfld[((Field) afld[i]).m_sortIndex] = ((Field) afld[i]).m_displayName;
                            break;
                        case 2:
                            nfld[((Field) afld[i]).m_sortIndex] = ((Field) afld[i]).m_fieldName;
                            break;
                    }
                }
            }
            return nfld;
        }

        /**
         * Shares the reselection rule of addToSelectedFields but lets the caller choose the
         * resulting type. In this class it is only called with FORMULA, which takes the next
         * detail position.
         */
        private void addToSelected(String fld, int type) {
            Field field = findName(fld);
            if (field != null) {
                if ((field.m_type == Field.FIELD || field.m_type == Field.FORMULA) && field.m_fieldIndex != -1) {
                    removeFromSelectedFields(fld);
                }
                int idx;
                if (type == Field.FIELD || type == Field.FORMULA) {
                    idx = m_numberFieldsSelected++;
                } else {
                    idx = m_numberGroupsSelected++;
                }
                field.m_fieldIndex = idx;
                field.m_type = type;
            }
        }
    }

    /**
     * Base for Generate implementations. Every name and summary query reads the enclosing
     * generator's FieldCollection at call time, so a build sees the selection as it stands then.
     * Subclasses supply the actual build and the size of what it produced.
     */
    public abstract class AbstractGenerate implements Generate {

        private String m_strSubTotal = null;

        public AbstractGenerate() {
        }

        /**
         * Reached through DataRangeGenerator.build, and the width and height below are reached
         * through the matching outer methods.
         */
        protected abstract void build() throws F1Exception;

        protected abstract int getGeneratedRangeWidth();

        protected abstract int getGeneratedRangeHeight();

        /**
         * Gives a subclass access to the enclosing instance, and through it to getManager and
         * getFieldCollection.
         */
        protected DataRangeGenerator getDataRangeGenerator() {
            return DataRangeGenerator.this;
        }

        public String[] getDisplayNamesOfDetailFields() {
            return m_fc.getDisplayNamesOfDetailFields();
        }

        public String[] getFieldNamesOfDetailFields() {
            return m_fc.getFieldNamesOfDetailFields();
        }

        public String[] getNamesOfDetailFields() {
            return m_fc.getNamesOfDetailFields();
        }

        public String[] getDisplayNamesOfFields() {
            return m_fc.getDisplayNamesOfFields();
        }

        public String[] getFieldNamesOfFields() {
            return m_fc.getFieldNamesOfFields();
        }

        public String[] getNamesOfFields() {
            return m_fc.getNamesOfFields();
        }

        public String[] getDisplayNamesOfGroups() {
            return m_fc.getDisplayNamesOfGroups();
        }

        public String[] getFieldNamesOfGroups() {
            return m_fc.getFieldNamesOfGroups();
        }

        public String[] getNamesOfGroups() {
            return m_fc.getNamesOfGroups();
        }

        public boolean hasSummaryFields() {
            return m_fc.hasSummaryFields();
        }

        public boolean isSummaryDetail() {
            return m_fc.isSummaryDetail();
        }

        // localized "sub total" label, looked up once
        protected String getSubTotalString() {
            // When the localized resource is null or empty, the US name of the subtotal function
            // is used instead. Whichever value results is stored in m_strSubTotal and returned by
            // later calls.
            if (m_strSubTotal == null) {
                m_strSubTotal = com.f1j.calc.Resources.lockAndGetResources(m_group, 536870912).getString(com.f1j.calc.Resources.rscFnSUBTOTAL);
                if (m_strSubTotal == null || m_strSubTotal.length() == 0)
                    m_strSubTotal = com.f1j.calc.Func.getFunc(com.f1j.calc.Func.eSubtotal).getNameUS();
            }
            return m_strSubTotal;
        }
    }

    /**
     * Supplies locale information to FieldCollection when choosing time formats, and resources to
     * getSubTotalString.
     */
    private Group m_group;
    /**
     * The one collection shared by the generator, the update methods and every AbstractGenerate
     * created by this instance.
     */
    private FieldCollection m_fc;
    private Manager m_manager;
    private Generate m_generator;

    /**
     * Filled the first time a FieldCollection is built, then reused by every later collection.
     */
    static Class fieldClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so a field
     * initializer expression can call this.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The collection is created before constructGenerate runs, so the subclass's generator can
     * already use getFieldCollection while it is being built. Subclass field initializers have not
     * run yet at that point, as with any call made from a superclass constructor. The Manager is
     * created last because it needs the finished generator.
     */
    public DataRangeGenerator(Group group) throws F1Exception {
        m_group = group;
        m_fc = new FieldCollection();
        m_generator = constructGenerate();
        m_manager = new Manager(m_generator, m_group);
    }

    protected abstract Generate constructGenerate() throws F1Exception;

    public Manager getManager() {
        return m_manager;
    }

    public FieldCollection getFieldCollection() {
        return m_fc;
    }

    public void build() throws F1Exception {
        ((AbstractGenerate) m_generator).build();
    }

    public int getGeneratedRangeWidth() {
        return ((AbstractGenerate) m_generator).getGeneratedRangeWidth();
    }

    public int getGeneratedRangeHeight() {
        return ((AbstractGenerate) m_generator).getGeneratedRangeHeight();
    }

    /**
     * Removes every current group, then selects the given names in array order and skips names not
     * in the collection. So groups {"B", "A"} give B position 0 and A position 1. A null array
     * simply clears all groups.
     */
    public void updateGroups(String[] groups) {
        String[] clearGroups = m_fc.getNamesOfGroups();
        if (clearGroups != null) {
            for (int x = 0; x < clearGroups.length; x++) {
                m_fc.removeFromSelectedGroups(clearGroups[x]);
            }
        }
        if (groups != null) {
            for (int x = 0; x < groups.length; x++) {
                if (m_fc.findName(groups[x]) != null) {
                    m_fc.addToSelectedGroups(groups[x]);
                }
            }
        }
    }

    /**
     * Copies a DataRange's choices into this collection. Selected fields are processed in the
     * range's order: formulas are appended as new entries, while known columns are reselected and
     * move to the end. Then each field's display name, format and summary settings are overwritten
     * from the range. Groups are replaced by groupedFields, sortings are appended after any
     * existing ones, and layout and style go to the Manager only when present. A null range
     * changes nothing.
     */
    public void updateCollection(DataRange range, String[] groupedFields) {
        if (range != null) {
            DataRangeField[] fields = range.getSelectedFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    DataRangeField field = fields[i];
                    if (field.isFormula()) {
                        m_fc.addFormulaToSelectedFields(field.getName(), field.getFormula());
                    } else {
                        if (m_fc.findName(field.getName()) != null) {
                            m_fc.addToSelectedFields(field.getName());
                        }
                    }
                    // The lookup comes after selection so that a formula added just above is found
                    // too. A name unknown to the collection is skipped.
                    Field f = m_fc.findName(field.getName());
                    if (f != null) {
                        f.setDisplayName(field.getDisplay());
                        f.setValueFormat(field.getFormat());
                        f.setSummaryFunction(field.getSummaryFunction());
                        f.setSummaryFunctionFormat(field.getSummaryFormat());
                    }
                }
            }
            updateGroups(groupedFields);
            DataRangeSortedField[] sortedFields = range.getSortedFields();
            if (sortedFields != null) {
                for (int i = 0; i < sortedFields.length; i++) {
                    DataRangeSortedField f = sortedFields[i];
                    if (m_fc.findName(f.getName()) != null) {
                        m_fc.addToSortings(f.getName(), f.getSortOrder());
                    }
                }
            }
            String name = range.getFieldLayout();
            if (name != null) {
                m_manager.setSelectedLayout(name);
            }
            name = range.getFieldStyle();
            if (name != null) {
                m_manager.setSelectedStyle(name);
            }
            m_fc.setSummaryDetail(range.isSummaryDetail());
        }
    }

    /**
     * Writes the current choices back into the range. Fields go in detail order, including grouped
     * fields that still hold a detail position, each with its display name, formula, format and
     * summary settings. Groups follow in group order, then sortings with their orders, then the
     * Manager's layout and style names and the summary detail flag. A null range is ignored.
     */
    public void updateRange(DataRange range) {
        if (range != null) {
            range.initFields();

            String[] distinctFields = m_fc.getNamesOfFields();
            if (distinctFields != null) {
                for (int i = 0; i < distinctFields.length; i++) {
                    Field field = m_fc.findName(distinctFields[i]);
                    if (field != null) {
                        range.addSelectedField(distinctFields[i], field.getDisplayName(), field.getFormula(),
                            field.getValueFormat(), field.getSummaryFunction(), field.getSummaryFunctionFormat());
                    }
                }
            }
            distinctFields = m_fc.getNamesOfGroups();
            if (distinctFields != null) {
                for (int i = 0; i < distinctFields.length; i++) {
                    range.addGroupedField(distinctFields[i]);
                }
            }
            distinctFields = m_fc.getNamesOfSortings();
            if (distinctFields != null) {
                for (int i = 0; i < distinctFields.length; i++) {
                    // findName cannot return null here, because every name came from this same
                    // collection.
                    range.addSortedField(distinctFields[i], m_fc.findName(distinctFields[i]).getSortOrder());
                }
            }
            range.setFieldLayout(m_manager.getSelectedLayoutName());
            range.setFieldStyle(m_manager.getSelectedStyleName());
            range.setSummaryDetail(m_fc.isSummaryDetail());
        }
    }

    /**
     * Copies another generator's choices onto fields of this collection that have the same name,
     * and skips names this collection lacks. Detail fields are reselected in the source's order
     * and take its display name, formula, format and summary settings. Groups and sortings are
     * appended without clearing the existing ones. Layout and style are copied only when the
     * source has them, and the summary detail flag is always copied.
     */
    public void update(DataRangeGenerator gen) {
        if (gen != null) {
            String[] fields = gen.getFieldCollection().getNamesOfFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    Field field = m_fc.findName(fields[i]);
                    if (field != null) {
                        m_fc.addToSelectedFields(fields[i]);
                        Field f = gen.getFieldCollection().findName(fields[i]);
                        if (f != null) {
                            field.setDisplayName(f.getDisplayName());
                            field.setFormula(f.getFormula());
                            field.setValueFormat(f.getValueFormat());
                            field.setSummaryFunction(f.getSummaryFunction());
                            field.setSummaryFunctionFormat(f.getSummaryFunctionFormat());
                        }
                    }
                }
            }
            fields = gen.getFieldCollection().getNamesOfGroups();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    if (m_fc.findName(fields[i]) != null) {
                        m_fc.addToSelectedGroups(fields[i]);
                    }
                }
            }
            fields = gen.getFieldCollection().getNamesOfSortings();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    if (m_fc.findName(fields[i]) != null) {
                        Field field = gen.getFieldCollection().findName(fields[i]);
                        if (field != null) {
                            m_fc.addToSortings(fields[i], field.getSortOrder());
                        }
                    }
                }
            }
            String name = gen.getManager().getSelectedLayoutName();
            if (name != null) {
                m_manager.setSelectedLayout(name);
            }
            name = gen.getManager().getSelectedStyleName();
            if (name != null) {
                m_manager.setSelectedStyle(name);
            }
            m_fc.setSummaryDetail(gen.getFieldCollection().isSummaryDetail());
        }
    }
}
