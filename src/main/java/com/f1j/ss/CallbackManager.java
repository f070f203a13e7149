package com.f1j.ss;

/**
 * The report callback of a book: a class, named by the book and found in a directory, whose
 * start and end methods are called before and after the book's report data is refreshed.
 */
public interface CallbackManager
{
	/**
	 * The class name of the callback; null when the book names none.
	 */
	String getCallbackName();

	/**
	 * A null or empty name removes the callback.
	 */
	void setCallbackName(String name);

	/**
	 * The directory the callback class is loaded from, or null for the class path.
	 */
	String getDirectory();

	void setDirectory(String directory);

	/**
	 * Calls the callback's start(BookModel) before a refresh of model's data.
	 */
	void start(BookModel model) throws Exception;

	/**
	 * Calls the callback's end(BookModel, boolean) after the refresh; bCanceled tells a refresh
	 * that did not complete.
	 */
	void end(BookModel model, boolean bCanceled) throws Exception;
}
