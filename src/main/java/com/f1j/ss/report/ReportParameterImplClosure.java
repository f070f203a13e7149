/*
 * Lets the base iterator walk the column parameters of one table report parameter, giving it the
 * column count and each column's parameter by index.
 */
package com.f1j.ss.report;

import com.obvivio.util.Collections;

class ReportParameterImplClosure extends Collections.ExtentIterator {
    private final ReportParameterImpl parameter;

    ReportParameterImplClosure(ReportParameterImpl parameter) {
      this.parameter = parameter;
    }

    protected int getCount()
    {
      return this.parameter.getTableColumnCount();
    }

    /**
     * The index picks a column, counted as in getCount.
     */
    protected Object getObject(int index)
    {
      return this.parameter.getTableParameter(index);
    }
  }
