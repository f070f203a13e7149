/*
 * Supplies a picker for fill patterns bound to one fill format. The constructor builds a pattern
 * model from the format, and the model answers for the group and the palette. createPicker builds
 * a separate implementation object from the same format for each adapter it gets.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.FillFormat;
import com.f1j.paint.Palette;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.stdgui.ui.drawing.PatternPickerImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.tools.Picker;
import com.f1j.util.Group;

// ================================================================
// PatternPicker
// ================================================================
public class PatternPicker extends Picker {
    
    
    // ================================================================
    // Data Structures
    // ================================================================
    PatternPickerImpl.Model m_model; 
    /**
     * Kept so createPicker can pass the same format to each implementation it builds.
     */
    FillFormat m_fillFormat; 
    
    
    
    // ================================================================
    // Constructor and class initializaton code
    // ================================================================
    
    // ----------------------------------------------------------------
    // PatternPicker()
    // ----------------------------------------------------------------
    public PatternPicker(FillFormat fillFormat) {
        m_fillFormat = fillFormat; 
        // Built once in the constructor; getGroup, getModel and getPalette all read this one
        // instance.
        m_model = new PatternPickerImpl.Model(fillFormat); 
    }
    
    
    
    // ================================================================
    // Accessors
    // ================================================================
    
    // ----------------------------------------------------------------
	// getGroup() 
	// ----------------------------------------------------------------
	protected Group getGroup() {
		// The lock group comes from the model, not from the format directly.
		return m_model.getGroup(); 
	}
	
	
	
    // ================================================================
    // Customization methods
    // ================================================================
	
	// ----------------------------------------------------------------
    // getModel()
    // ----------------------------------------------------------------
    public PatternPickerImpl.Model getModel() {
    	// Returns the shared model instance, not a copy.
    	return m_model; 
    }
    
    	
	// ----------------------------------------------------------------
    // getPalette()
    // ----------------------------------------------------------------
    public Palette getPalette() {
    	// Colors for the pattern cells come from the model's palette.
    	return m_model.getPalette(); 
    }
    
    

    // ================================================================
	// createPicker()
	// ================================================================
    protected PickerImpl createPicker(Adapter adapter){
        // Each call builds a new implementation for that adapter, all on the same fill format.
        return new PatternPickerImpl(adapter, m_fillFormat);
    }

    

    
    
}
