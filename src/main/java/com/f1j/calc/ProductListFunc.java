/*
 * Multiplies every number passed to enum_ into a product that starts at 1, and reports 0 instead
 * when no number arrived at all.
 */
package com.f1j.calc;

final class ProductListFunc extends NumberListArgsFunc
{
     boolean m_bGotOne;
     double m_nProduct;

    @Override
    void init() {
        m_bGotOne = false;
        m_nProduct = 1.0;
    }

    @Override
    void enum_(final double nNumber) {
        m_nProduct *= nNumber;
        m_bGotOne = true;
    }

    @Override
    void finish(final Value val) {
        val.setValue(m_bGotOne ? m_nProduct : 0.0);
    }
}
