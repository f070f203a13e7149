package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportParameter;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Class extending {@link com.f1j.data.query.ParameterInfo ParameterInfo} to
 * add report parameter functionality.
 */
public class ParameterInfo extends com.f1j.data.query.ParameterInfo
{
   /**
    * Constructs an empty ParameterInfo
    */
   public ParameterInfo()
   {
      // The empty parameter is an input-only, non-ad-hoc parameter with an empty name and value;
      // 16385 is passed through as the type unchanged.
      super(makeFlags(true, false, false), "", 16385, "");
   }
   
   /**
    * Constructs a copy of the given ParameterInfo.
    * 
    * @param info ParameterInfo to copy data from
    */
   public ParameterInfo(ParameterInfo info)
   {
      super(info);
      m_bInQuery    = info.m_bInQuery;
      m_strDataTypeName = info.m_strDataTypeName;
      m_strRemark   = info.m_strRemark;
      m_position    = info.m_position;
      m_iSQLType = info.m_iSQLType;
   }
   
   private static int makeFlags(boolean bInput, boolean bQuery, boolean bNullable)
   {
      // Bits 0x24 are always set; bit 1 marks an input and bit 2 an output, so a parameter built
      // here is never both.
      int flags = 0x24 | (bInput ? 1 : 2);
      if (bQuery)
      {
         // Bit 8 marks an ad-hoc query parameter and bit 16 a non-nullable one; these two bits
         // make up ADHOC_MASK (24), e.g. non-nullable ad-hoc input gives 0x24|1|8|16 = 61.
         flags |= 8 | (bNullable ? 0 : 16);
      }
      return flags;
   }
   
   /**
    * Constructs a ParameterInfo from a ParameterInfo superclass instance.
    * 
    * @param superclassParam ParameterInfo to copy data from
    * @param bInQuery        true if the parameter is used in the query
    * @param position        parameter position
    */
   public ParameterInfo(com.f1j.data.query.ParameterInfo superclassParam, boolean bInQuery, int position)
   {
      super(superclassParam);
      m_bInQuery    = bInQuery;
      m_position    = position;
   }
   
   /**
    * Constructs a ParameterInfo from a stored procedure parameter.
    * 
    * @param bInQuery      true if the parameter is used in the query
    * @param flags         parameter flags
    * @param strName       parameter name
    * @param iType         parameter JDBC type
    * @param strValue      parameter value
    * @param strDataType   parameter data type for JDBC type Types.OTHER
    * @param strRemark     parameter remark
    * @param position      parameter position in the stored procedure
    */
   public ParameterInfo(boolean bInQuery, int flags, String strName, int iType, String strValue,
                         String strDataType, String strRemark, int position)
   {
      super(flags, strName, iType, strValue);
      m_bInQuery        = bInQuery;
      m_strDataTypeName = strDataType;
      m_strRemark       = strRemark;
      m_position        = position;
      // The data type name only reaches the superclass for Types.OTHER; for other types it is kept
      // in this class alone.
      if (iType == Types.OTHER)
      {
         setDataTypeName(strDataType);
      }
   }
   
   /**
    * Constructs a ParameterInfo from a ReportParameter.
    * 
    * @param parameter   ReportParameter used to create new ParameterInfo
    */
   public ParameterInfo(ReportParameter parameter)
   {
      super(parameter, 0);
      m_bInQuery        = false;
      // Integer.MAX_VALUE sorts report-only parameters after every parameter that has a real
      // position in the query.
      m_position        = Integer.MAX_VALUE;
   }
   
   /**
    * Constructs a ParameterInfo for an ad-hoc query.
    * 
    * @param bInQuery   true if the parameter is used in the query
    * @param name       parameter name
    * @param dataType   parameter JDBC data type
    * @param value      parameter value
    * @param bAdHoc     true if the parameter was generated for an ad-hoc query
    * @param bNullable  true if the parameter is nullable
    * @param bInput     true if the parameter is an input to the query
    * @param strColumn  The column or search expression or NULL of the column
    * @param position   position of the parameter in the query
    */
   public ParameterInfo(boolean bInQuery, String name, int dataType, String value,
                        boolean bAdHoc, boolean bNullable, boolean bInput, String strColumn, int position)
   {
      super(makeFlags(bInput, bAdHoc, bNullable), name, dataType, value);
      if (bAdHoc)
      {
         // The column is kept only for ad-hoc parameters; a column passed for any other parameter
         // is dropped.
         setColumn(strColumn);
      }
      m_bInQuery = bInQuery;
      m_position = position;
   }

   /**
    * Makes a copy of this ParameterInfo.
    * 
    * @return the copy
    */
   public Object clone()
   {
      // Going through the superclass-copy constructor keeps the in-query state and position; the
      // SQL type is copied below, as in the copy constructor.
      ParameterInfo pi = new ParameterInfo((com.f1j.data.query.ParameterInfo)super.clone(), m_bInQuery, m_position);
      pi.m_strDataTypeName = this.m_strDataTypeName;
      pi.m_strRemark       = this.m_strRemark;
      pi.m_iSQLType        = this.m_iSQLType;
      return pi;
   }
   
   void setSQLType(int iSQLType) { m_iSQLType = iSQLType; }
   int getSQLType() 
   { 
      int iSQLType; 
      try
      {
         // An explicit SQL type wins; otherwise the stored type is mapped through
         // ReportParameter.EType, and if that lookup throws, the raw type is used as is.
         iSQLType = hasSQLType() ?
               m_iSQLType :
               ReportParameter.EType.getType((short)getType()).getSQLType();
      }
      catch (F1Exception e)
      {
         iSQLType = getType();
      }
      return iSQLType;
   }
   /**
    * Integer.MIN_VALUE marks that no SQL type has been set.
    */
   boolean hasSQLType() { return m_iSQLType != Integer.MIN_VALUE; }

   /**
    * Returns true if this ParameterInfo is contained in the query.
    * 
    * @return true if this ParameterInfo is contained in the query
    */
   public boolean isInQuery(){ return m_bInQuery; }

   /**
    * Returns true if "other" should be considered equal to this object.
    * 
    * @param other object to compare with
    * @return true if both are equal ParameterInfos with the same in-query state
    */
   public boolean equals(Object other)
   {
      if (this == other) return true;
      if (!(other instanceof ParameterInfo)) return false;
      // Equality ignores position, remark, data type name and SQL type, so parameters that differ
      // only in those compare equal.
      if (!super.equals(other)) return false;
      
      final ParameterInfo pi = (ParameterInfo)other;
      return m_bInQuery == pi.m_bInQuery;
   }
   
   /**
    * Returns the hash code for this object.
    * 
    * @return the hash code
    */
   public int hashCode()
   {
      // Built from the same state as equals, so equal objects give equal hash codes.
      return 29 * super.hashCode() + (m_bInQuery ?  1 : 0);
   }

   /**
    * Merges the given parameter into this one.
    * 
    * @param input     parameter to merge with this one.
    * @param bOverwriteValue true to take over a non-empty value of the input
    */
   private void merge(ParameterInfo input, boolean bOverwriteValue)
   {
      // only change the ad-hoc bits
      setFlags(getFlags() & ~ADHOC_MASK | (input.getFlags() & ADHOC_MASK));
      // An empty or null column in the input leaves the current column in place.
      if (StringHelpers.isNotNullOrEmpty(input.getColumn()))
      {
         setColumn(input.getColumn());
      }
      
      // An empty input value never clears an existing value, even when overwriting is requested.
      if (bOverwriteValue && StringHelpers.isNotNullOrEmpty(input.getValue()))
      {
         // set the value if one was entered
         setValue(input.getValue());
      }
   }

   static Comparator getComparator()
   {
      return s_comparator;
   }
   
   static boolean isSame(ParameterList list1, ParameterList list2)
   {
      // Two null lists count as the same; one null and one non-null never do.
      boolean bSame = list1 == list2;
      if (!bSame && null != list1 && null != list2)
      {
         if (list1.size() == list2.size())
         {
            bSame = true;
            // Compares element by element in order, from the end, and stops at the first mismatch;
            // the same parameters in a different order are not the same.
            for (int i = list1.size(); --i >=0 && bSame;)
            {
               bSame = list1.get(i).equals(list2.get(i));
            }
         }
      }
      return bSame;
   }
   
   public void setInQuery(boolean bInQuery) { m_bInQuery = bInQuery; }
   public String getDataTypeName() { return m_strDataTypeName; }
   public String getRemark() { return m_strRemark; }
   public int getPosition(){ return m_position; }
   public void setPosition(int value){ m_position = value; }
   
   void setInput(boolean bIsInput)
   {
      // Clearing the input bit can leave a parameter with neither input nor output set.
      if (bIsInput != isInputParameter())
      {
         if (bIsInput)
         {
            setFlags(getFlags()|1);
         }
         else
         {
            setFlags(getFlags()&~1);
         }
      }
   }
   
   void setOutput(boolean bIsOutput)
   {
      if (bIsOutput != isOutputParameter())
      {
         if (bIsOutput)
         {
            setFlags(getFlags()|2);
         }
         else
         {
            setFlags(getFlags()&~2);
         }
      }
   }
   
   void setHidden(boolean bHidden)
   {
      if (bHidden)
      {
         setFlags(getFlags()|0x80);
      }
      else
      {
         setFlags(getFlags()&~0x80);
      }
   }
   
   /**
    * Holds at most one parameter per name, compared without regard to case.
    */
   static class ParameterList
   {
      ParameterInfo[] toArray()
      {
         return toArray(false);
      }
      
      ParameterInfo[] toArray(boolean bSorted)
      {
         int iNumParameters = m_list.size();
         ParameterInfo[] parameters = (ParameterInfo[])m_list.toArray(new ParameterInfo[iNumParameters]);
         if (bSorted)
         {
            // Sorts by position only; the sort is stable, so parameters with equal positions keep
            // their list order.
            Arrays.sort(parameters, getComparator());
         }
         return parameters;
      }
      
      void addOrReplace(ParameterInfo param)
      {
         int iIndex = findIndex(param.getName());
         if (iIndex != -1)
         {
            // The new parameter replaces the old one in the same slot, so list order is kept.
            m_list.set(iIndex, param);
         }
         else
         {
            m_list.add(param);
         }
      }
      
      void addOrReplaceAll(ParameterInfo[] parameters)
      {
         if (null != parameters)
         {
            for (int i = 0; i < parameters.length; ++i)
            {
               addOrReplace(parameters[i]);
            }
         }
      }
      
      void addOrReplaceAll(ParameterList list)
      {
         if (null != list)
         {
            int iCount = list.size();
            for (int i = 0; i < iCount; ++i)
            {
               addOrReplace(list.get(i));
            }
         }
      }
      
      void merge(ParameterInfo parameters[], boolean bOverwriteValue)
      {
         if (null != parameters)
         {
            for (int i = 0; i < parameters.length; ++i)
            {
               // An existing parameter is updated in place, keeping its position, flags other than
               // the ad-hoc bits, and identity; unknown names are appended.
               final ParameterInfo existing = find(parameters[i].getName());
               if (existing != null)
               {
                  existing.merge(parameters[i], bOverwriteValue);
               }
               else
               {
                  addOrReplace(parameters[i]);
               }
            }
         }
      }
      boolean remove(String strName)
      {
         boolean bRemoved;
         final int iPosition = findIndex(strName);
         if (iPosition != -1)
         {
            bRemoved = m_list.remove(iPosition) != null;
         }
         else
         {
            bRemoved = false;
         }
         return bRemoved;
      }
      int size()
      {
         return m_list.size();
      }
      void clear()
      {
         m_list.clear();
      }
      ParameterInfo get(int at)
      {
         return (ParameterInfo)m_list.get(at);
      }
      int findIndex(String strName)
      {
         int position = -1;
         final int iMax = size();
         // Returns the first match; -1 when no name matches, including a null name.
         for (int i = 0; position == -1 && i < iMax; ++i)
         {
            if (get(i).getName().equalsIgnoreCase(strName))
            {
               position = i;
            }
         }
         return position;
      }
      ParameterInfo find(String strName)
      {
         final int pos = findIndex(strName);
         return pos != -1 ? get(pos) : null;
      }
      protected Object clone()
      {
         ParameterList list = new ParameterList();
         final int iCount = size();
         for (int i = 0; i < iCount; ++i)
         {
            // Each element is cloned, so changing the copy does not affect this list's parameters.
            list.addOrReplace((ParameterInfo)get(i).clone());
         }
         return list;
      }
      private final List m_list = new ArrayList();
   }

   private static final ParameterInfoComparator s_comparator = new ParameterInfoComparator();
   
   private boolean m_bInQuery;      // set if the parameter is used in the query
   private String  m_strDataTypeName;
   private String  m_strRemark;
   private int     m_position;
   /**
    * Covers the ad-hoc bit (8) and the non-nullable bit (16) set by makeFlags.
    */
   private static final int ADHOC_MASK = 24;
   private int m_iSQLType = Integer.MIN_VALUE;
   
   private static class ParameterInfoComparator implements Comparator
   {
      public int compare(Object o1, Object o2)
      {
         final int iPos1 = ((ParameterInfo)o1).getPosition();
         final int iPos2 = ((ParameterInfo)o2).getPosition();
         // Equal positions compare as 0; an explicit comparison is used rather than subtraction so
         // MAX_VALUE positions cannot overflow.
         int result = 0;
         if (iPos1 < iPos2)
         {
            result = -1;
         }
         else if (iPos1 > iPos2)
         {
            result = 1;
         }
         return result;
      }
   }
}
