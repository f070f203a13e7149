/*
 * Counts values into the inherited m_nCount: each value given to enum__2, but only non-empty
 * values given to enum_.
 */
package com.f1j.calc;

import com.f1j.util.Group;

class CountAListFunc extends CountBaseListFunc {

   void enum__2(
      Evaluator evaluator,
      Value v) {

      m_nCount++;
   }

   void enum_(
      Group group,
      com.f1j.util.Value value) {

      if (!value.isEmpty()) {
         m_nCount++;
      }
   }
}
