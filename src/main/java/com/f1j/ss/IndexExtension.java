package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.WeightTable;

/**
 * Extends the names a formula can use with the names of an index (such as the items of a pivot range), each with a value.
 */
public interface IndexExtension
{
	void setValue(Value value);
	int getCurrentIndex();
	/**
	 * Throws the InvalidArgumentException of this package, not the util class of the same simple
	 * name.
	 */
	boolean getNextIndexToken(StringParser sp) throws InvalidArgumentException;
	short getCurrentTokenID();
	void getValue(int index, Value result);
	void getUnparseText(int index, WeightTable wt, CharBuffer text);
}
