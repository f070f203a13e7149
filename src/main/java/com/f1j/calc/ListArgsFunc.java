package com.f1j.calc;

import com.f1j.util.Group;

/**
 * A function over a list of arguments of any type. The evaluator (evaluateListArgsFunc) calls
 * init, then enum_ for each cell or array member and enum__2 for each other argument, then
 * finish with the slot that receives the result. By default both enumerations go to accumulate.
 */
abstract class ListArgsFunc
{
	/**
	 * Called before any enumeration, so one object can serve evaluation after evaluation.
	 */
	abstract void init();

	/**
	 * A cell value or array member.
	 */
	void enum_(Group group, com.f1j.util.Value value) {
		accumulate(group, value);
	}

	/**
	 * An argument given directly.
	 */
	void enum__2(Evaluator evaluator, Value value) {
		accumulate(evaluator, value);
	}

	/**
	 * Both accumulate methods do nothing here, so a subclass overrides them or enum_ and enum__2.
	 */
	void accumulate(Group group, com.f1j.util.Value value) {
	}

	void accumulate(Evaluator evaluator, Value value) {
	}

	abstract void finish(Value value);
}
