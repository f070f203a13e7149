/*
 * Counts only numbers into the inherited m_nCount, testing enum__2 values with checkNumber and
 * enum_ values with isNumber.
 */
package com.f1j.calc;

import com.f1j.util.Group;

class CountListFunc extends CountBaseListFunc {

   void enum__2(
      Evaluator evaluator,
      Value v) {

      if (v.checkNumber(evaluator)) {
         m_nCount++;
      }
   }

   void enum_(
      Group group,
      com.f1j.util.Value value) {

      if (value.isNumber()) {
         m_nCount++;
      }
   }
}
