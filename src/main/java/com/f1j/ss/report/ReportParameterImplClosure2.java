/*
 * Lets the base iterator walk the member parameters of one struct report parameter, giving it the
 * member count and each member parameter by index.
 */
package com.f1j.ss.report;

import com.obvivio.util.Collections;

class ReportParameterImplClosure2 extends Collections.ExtentIterator {
    private final ReportParameterImpl parameter;

    ReportParameterImplClosure2(ReportParameterImpl parameter) {
      this.parameter = parameter;
    }

    protected int getCount()
    {
      return this.parameter.getStructCount();
    }

    /**
     * The index picks a struct member, counted as in getCount.
     */
    protected Object getObject(int index)
    {
      return this.parameter.getStructParameter(index);
    }
  }
