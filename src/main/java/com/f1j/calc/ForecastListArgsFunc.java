/*
 * Takes x from the first argument and passes the rest to the slope fit. The result replaces x with
 * m_nA + m_nB * x, or with the fit's error.
 */
package com.f1j.calc;

class ForecastListArgsFunc extends SlopeListArgsFunc {
	@Override
	public void evaluate(Evaluator calc, Value stack[], int startArg) {
		Value result = stack[startArg];
		if (result.checkNumber(calc)) {
			super.evaluate(calc, stack, startArg + 1);
			if (!m_value1.isError()) {
			  result.setValue(m_nA + m_nB * result.m_nNumber);
			}
			else {
              result.setError((short) m_value1.m_nNumber);
			}
		}
	}
}
