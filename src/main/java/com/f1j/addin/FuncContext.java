package com.f1j.addin;

/**
 * The context of a call to an add-in function: the arguments of the call and the place its
 * result goes.
 */
public interface FuncContext
{
	/**
	 * The argument at iIndex, counted from 0.
	 */
	Value getArgument(int iIndex);

	/**
	 * The number of arguments the call was given; getArgument takes indexes from 0 to one less
	 * than this.
	 */
	int getArgumentCount();

	void setReturnValue(boolean b);

	void setReturnValue(double d);

	/**
	 * Returns an error; iErrorCode is one of the value error codes.
	 */
	void setReturnValue(short iErrorCode);

	void setReturnValue(String str);

	void setReturnValue(StringBuffer str);
}
