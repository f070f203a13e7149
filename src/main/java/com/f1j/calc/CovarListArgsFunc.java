/*
 * Turns the sums gathered by the parent into the population covariance, (sumXY - sumX*sumY/n)/n,
 * leaving any error already set.
 */
package com.f1j.calc;

class CovarListArgsFunc extends PearsonListArgsFunc {

   void finish(Value v) {
      if (!v.isError()) {
         // With no cells processed, error code 2 is set instead of dividing by zero.
         if (m_cellsProcessed <= 0)
            v.setError((short)2);
         else
            v.setValue((m_nSumXY - m_nSumX * m_nSumY / m_cellsProcessed) / m_cellsProcessed);
      }
   }
}
