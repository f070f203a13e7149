/*
 * Computes the Pearson result through the parent class, then squares it in place when it is a
 * number, so error results pass through unchanged.
 */
package com.f1j.calc;

class RsqListArgsFunc extends PearsonListArgsFunc {

    @Override
    public void evaluate(
            final Evaluator eval,
            final Value[] vals, final int count) {
        super.evaluate(eval, vals, count);

        final Value val = vals[count];

        if (val.isNumber())
            val.m_nNumber *= val.m_nNumber;
    }

}
