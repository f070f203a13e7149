package com.f1j.ss;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The book's report callback: the user's class name and directory, stored with the book. The
 * class is loaded when a refresh starts; its public start(BookModel) and end(BookModel, boolean)
 * methods are called when it has them.
 */
class CallbackManagerImpl
{
	private final BookImpl m_book;
	private String m_strCallback;
	private String m_strDirectory;
	private Object m_callback;
	private API m_api;

	CallbackManagerImpl(BookImpl book) {
		m_book = book;
	}

	String getUserSpecifiedCallback() {
		return m_strCallback;
	}

	void setUserSpecifiedCallback(String callback) {
		// an empty name is no callback, as the file keeps it
		m_strCallback = callback == null || callback.length() == 0 ? null : callback;
		// The loaded object goes, so the next call loads the newly named class.
		m_callback = null;
	}

	String getDirectory() {
		return m_strDirectory;
	}

	void setDirectory(String directory) {
		m_strDirectory = directory;
		m_callback = null;
	}

	CallbackManager getAPI() {
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	/**
	 * The callback object, made on first use; null when the book names no callback.
	 */
	private Object getCallback() throws Exception {
		if (m_callback == null && m_strCallback != null && m_strCallback.length() > 0) {
			ClassLoader parent = CallbackManagerImpl.class.getClassLoader();
			// The directory's loader has this class's loader as parent, so the callback sees
			// BookModel and the library classes. A new loader is made each time the object is
			// remade.
			ClassLoader loader = m_strDirectory == null || m_strDirectory.length() == 0 ? parent
				: new URLClassLoader(new URL[] { new File(m_strDirectory).toURI().toURL() }, parent);
			// Needs an accessible no-argument constructor; its failures reach the caller of start
			// or end.
			m_callback = Class.forName(m_strCallback, true, loader).newInstance();
		}
		return m_callback;
	}

	private void call(String name, Class[] types, Object[] args) throws Exception {
		Object callback = getCallback();
		if (callback == null)
			return;
		Method method;
		try {
			// Only public methods are found; a callback without the method is skipped quietly.
			method = callback.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return;
		}
		// A count, not a flag, so nested calls keep isDoingCallback true until the outermost ends,
		// and finally keeps it right when the method throws.
		m_nDoingCallback++;
		try {
			method.invoke(callback, args);
		} finally {
			m_nDoingCallback--;
		}
	}

	private int m_nDoingCallback;
	private boolean m_bMatrixScriptEnabled;

	/**
	 * True while a method of the callback runs.
	 */
	boolean isDoingCallback() {
		return m_nDoingCallback > 0;
	}

	/**
	 * Forgets the callback (a new book).
	 */
	void clear() {
		m_strCallback = null;
		m_strDirectory = null;
		m_callback = null;
	}

	boolean isMatrixScriptEnabled() {
		return m_bMatrixScriptEnabled;
	}

	void setMatrixScriptEnabled(boolean bEnabled) {
		m_bMatrixScriptEnabled = bEnabled;
	}

	class API implements CallbackManager
	{
		public String getCallbackName() {
			return m_strCallback;
		}

		public void setCallbackName(String name) {
			setUserSpecifiedCallback(name);
			m_book.modified(false);
		}

		public String getDirectory() {
			return m_strDirectory;
		}

		public void setDirectory(String directory) {
			CallbackManagerImpl.this.setDirectory(directory);
			m_book.modified(false);
		}

		public void start(BookModel model) throws Exception {
			call("start", new Class[] { BookModel.class }, new Object[] { model });
		}

		public void end(BookModel model, boolean bCanceled) throws Exception {
			call("end", new Class[] { BookModel.class, boolean.class }, new Object[] { model, Boolean.valueOf(bCanceled) });
		}
	}
}
