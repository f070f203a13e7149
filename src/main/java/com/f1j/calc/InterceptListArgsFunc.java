package com.f1j.calc;

/**
 * INTERCEPT: where the least-squares line through the known pairs meets the y axis.
 */
class InterceptListArgsFunc extends SlopeListArgsFunc
{
	void finish(Value v) {
		// SlopeListArgsFunc's finish sets any error; otherwise m_nA replaces its result.
		super.finish(v);
		if (!v.isError())
			v.setValue(m_nA);
	}
}
