/*
 * init zeroes m_nCount before counting, and finish writes that count into the result value.
 */
package com.f1j.calc;

// CountListFunc
// CountAListFunc
abstract class CountBaseListFunc
   extends ListArgsFunc {

   void init() {
      m_nCount = 0;
   }

   void finish(Value v) {
      v.setValue(m_nCount);
   }

   int m_nCount;
}
