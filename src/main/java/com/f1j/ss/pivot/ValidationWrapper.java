package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.UndoableEdit;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;

/**
 * Wraps an object and its validator together so that they can be
 * used in unison. The internal UndoableEdit acts as a validation
 * backup when we are dealing with cross object or a group of
 * operations that span multiple objects. If the operations are
 * successful, we accept all the work done. If things go bad we
 * undo all our changes so our data stays consistent.
 */
public class ValidationWrapper {

	public static interface Validator {
		public void validate() throws AccessDeniedException, DataConflictException, F1Exception;
	}

	private final Validator 				m_validator;
	private final UndoableEdit 				m_undo;
	/**
	 * Stays false until validate() finishes without throwing. finish() reads it to choose between
	 * undo and keep.
	 */
	private boolean							m_isValid;

	protected static ValidationWrapper create(Validator validator, BookImpl book) {
		return new ValidationWrapper(validator, UndoableEdit.getGlobalEdit(book));
	}

	protected static ValidationWrapper create(Validator validator, com.f1j.ss.View view) {
		return new ValidationWrapper(validator, UndoableEdit.getGlobalEdit(view, "")); //$NON-NLS-1$
	}

	private ValidationWrapper(Validator validator, UndoableEdit undo) {
		m_validator = validator;
		m_undo = undo;
	}

	/**
	 * Validates the object in this wrapper and all objects that may be affected.
	 */
	protected void validate(Validator validator) throws AccessDeniedException, DataConflictException, F1Exception {
		if (validator != null) {
			validator.validate();
		}
		// Only reached when no exception was thrown. A null validator counts as success.
		m_isValid = true;
	}

	/**
	 * Validates the object in this wrapper and all objects that may be affected.
	 */
	protected void validate() throws AccessDeniedException, DataConflictException, F1Exception {
		validate(m_validator);
	}

	/**
	 * Handles any work that needs to be done in order to align all the data
	 * in a stable state: undoes the changes unless validation succeeded,
	 * then releases the undo edit.
	 */
	protected void finish() {
		// The undo edit is always released, whether or not its changes are rolled back. Call
		// finish() once, after validate().
		if (m_undo != null) {
			if (!m_isValid) {
				m_undo.undo();
			}
			m_undo.die();
		}
	}
}
