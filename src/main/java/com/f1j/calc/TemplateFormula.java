/*
 * Wraps a formula copy that acts as a template. Copying it yields another template, except while
 * data extensions are being resolved, when one shared resolved instance obtained from the engine
 * is handed out instead.
 */
package com.f1j.calc;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Array;

public class TemplateFormula extends Formula {
	final CalcEngine m_calcEngine;
	Formula m_resolvableInstance;

	public TemplateFormula(CalcEngine engine, Formula formula) {
		this(engine, formula, new CopyInfo());
	}

	public TemplateFormula(CalcEngine engine, Formula formula, CopyInfo cip) {
		copy(formula, cip);
		m_calcEngine = engine;
	}

	protected int setFlags(int iFlags) {
		iFlags = super.setFlags(iFlags);
		// Adds a fixed flag bit on top of the base class flags and stores the result.
		iFlags |= 536870912;
		return m_iFlags = iFlags;
	}

	Formula cloneFormula(CopyInfo cip) {
		// When resolving data extensions the shared resolved instance is returned instead of a new
		// template copy. A copy into another calc engine's book belongs to that engine.
		return cip.isResolvingDataExtensions() != false ? (Formula)getResolvableInstance(cip) : new TemplateFormula(cip.isCopyBetweenCalcEngines() ? (CalcEngine)cip.getDstBook().getCalcEngine() : m_calcEngine, this, cip);
	}

	public CalcFormula getResolvableInstance(CopyInfo cip) {
		// The cached instance is rebuilt when it is absent or when either bit of mask 0x80020000
		// is set in its flags.
		if(m_resolvableInstance == null || (m_resolvableInstance.m_iFlags & 0x80020000) != 0) {
			Formula resolvableInstance = super.cloneFormula(cip != null ? cip : new CopyInfo());
			resolvableInstance.m_iFlags |= 1073741824;
			// When the engine returns a different formula than the fresh copy, that formula is
			// used and the copy's hash and token chain are cleared.
			Formula formula0 = m_calcEngine.getFormula(resolvableInstance);
			if(formula0 != resolvableInstance) {
				resolvableInstance.m_iHash = 0;
				resolvableInstance.m_firstToken = null;
			}
			Token token = formula0.m_firstToken;
			while(token != null) {
				// Tokens with this base register the formula with their shared reference, at most
				// once each.
				if(Base.getTokenBase(token.m_eToken) == 2464) {
					SharedVRef sharedVRef = ((TokenVRef)token).m_vref;
					if(sharedVRef.m_formulas == null)
						sharedVRef.m_formulas = new Array(formulaClass == null ? (formulaClass = classForName("com.f1j.calc.Formula")) : formulaClass);
					if(sharedVRef.m_formulas.contains(formula0) == false)
						sharedVRef.m_formulas.add(formula0);
				}
				token = token.m_next;
			}
			m_resolvableInstance = formula0;
		}
		return m_resolvableInstance;
	}

	
static Class formulaClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
