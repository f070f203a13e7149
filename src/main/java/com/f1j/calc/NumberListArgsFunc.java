package com.f1j.calc;

/**
 * A function over the numbers of a list of arguments. The evaluator calls init, then enum_ for
 * each number, then finish with the slot that receives the result; by default enum_ goes to
 * accumulate.
 */
abstract class NumberListArgsFunc
{
	/**
	 * Evaluates the nArgs arguments from vals[nFirstArg]; the result replaces vals[nFirstArg].
	 */
	public void evaluate(Evaluator eval, Value[] vals, int nFirstArg, int nArgs) {
		// Numbers reach enum_ in argument order.
		eval.evaluateListArgsFunc(this, nArgs, nFirstArg);
	}

	/**
	 * Called before the numbers, so one object can be reused.
	 */
	abstract void init();

	void enum_(double nNumber) {
		accumulate(nNumber);
	}

	/**
	 * Does nothing, so a subclass overrides this or enum_.
	 */
	void accumulate(double nNumber) {
	}

	abstract void finish(Value value);
}
