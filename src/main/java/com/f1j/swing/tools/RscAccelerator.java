package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.RscAcceleratorBase;
import com.f1j.util.RscBase;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Class for handling of text accelerators
 */
public class RscAccelerator extends RscAcceleratorBase
{
    protected Group             m_group;
    protected Resources         m_rsc;
    /**
     * Static, so every new instance overwrites the separator for all instances.
     */
    protected static char       m_chModifierKeySeparator;
    protected static String[]   s_keyNames = new String[256];

    /**
     * Receives the commands of matched accelerators.
     */
    public CommandListener m_listener;
        
    public RscAccelerator(Group group, CommandListener listener, RscBase rscCtrl, int nPlatform)
    {
        super(rscCtrl,nPlatform, (short) 0);
        m_listener = listener;

        m_rsc = Resources.lockAndGetResources(group);
        m_group = group;

        m_chModifierKeySeparator = m_rsc.getChar(Resources.rscModifierKeySeparator);
    }
            
    /**
     * Returns the visible KeyStroke of the specified command ID
     * @param commandID ID of command to search
	 * @return KeyStroke object for use in AWT or null if the given command ID is not found in the resources
     */
    public KeyStroke getVisibleKeyStroke(int commandID)
    {
        int fill = -1; // index of the chosen accelerator
        // Each accelerator entry takes 5 chars: ID, modifier flags at +2, and key codes by
        // platform starting at +3.
        for (int c2 = 0; c2 < m_rscAccelerator.length(); c2 += 5)
            // step through the accelerators...
        {
            if (matchID( commandID, getInt(m_rscAccelerator, c2) ) )
            {
                char modifiers = m_rscAccelerator.charAt(c2+2);
                // Only entries with flag 0x20 are candidates; one with 0x10 is kept only until a
                // later candidate lacks 0x10, which ends the search.
                if ( (modifiers & 0x20) != 0 )
                {
                    fill = c2;
                    if ( (modifiers & 0x10) == 0)
                        // stop at the first one without the 0x10 flag
                        break;
                }
            }
        }

        // if found
        if (fill >= 0)
        {
            char fillModifiers = m_rscAccelerator.charAt(fill+2);

            int nKeyCode;
            // Both branches read the same key code.
            if ( (fillModifiers & 0x10) == 0 )
                nKeyCode = m_rscAccelerator.charAt(fill+3+m_ePlatform);
            else
                nKeyCode = m_rscAccelerator.charAt(fill+3+m_ePlatform);

            int nModifiers = awtModifiers(fillModifiers);

            return KeyStroke.getKeyStroke(nKeyCode,nModifiers);
        }

        return null;
    }	

    /** The modifier flags of an entry: ctrl (1), alt (2) and shift (4). */
    private static final int kModifierMask = 7;

    /**
     * The command of the entry whose key (on this platform) and modifiers match, 0 if none.
     *
     * @param nKey the key of the entries to find
     * @param awtModifiers the AWT modifiers of the key event
     */
    private int findCommandID(int nKey, int awtModifiers)
    {
        int modifiers = convertModifiers(awtModifiers);
        for (int c = 0; c + 4 < m_rscAccelerator.length(); c += 5)
        {
            int flags = m_rscAccelerator.charAt(c + 2);
            if ((flags & kModifierMask) == modifiers
                    && m_rscAccelerator.charAt(c + 3 + m_ePlatform) == nKey)
                return getInt(m_rscAccelerator, c);
        }
        return 0;
    }

    /** The command bound to a typed character with the given AWT modifiers, 0 if none. */
    protected int getCommandID(char keyChar, int awtModifiers)
    {
        return findCommandID(keyChar, awtModifiers);
    }

    /** The command bound to a virtual key with the given AWT modifiers, 0 if none. */
    protected int getCommandID(int keyCode, int awtModifiers)
    {
        return findCommandID(keyCode, awtModifiers);
    }

    /**
     * Converts AWT modifiers to resource modifier flags
     */
    protected int convertModifiers(int modifiers)
    {
        // Inverse of awtModifiers: AWT bit 8 becomes 2, bit 2 becomes 1, bit 1 becomes 4.
        int resultModifiers = 0;

        if (   (modifiers&8) != 0 ) 
            resultModifiers |= 2;
        if (   (modifiers&2) != 0 ) 
            resultModifiers |= 1;
        if (   (modifiers&1) != 0 ) 
            resultModifiers |= 4;

        return resultModifiers;
    }

    /**
     * Converts resource modifier flags to AWT modifiers
     */
    protected int awtModifiers(int chModifiers)
    {
        int nModifiers = 0;

        if (   (chModifiers&2) != 0 ) 
            nModifiers |= 8;
        if (   (chModifiers&1) != 0 ) 
            nModifiers |= 2;
        if (   (chModifiers&4) != 0 ) 
            nModifiers |= 1;

        return nModifiers;
    }

    /**
     * Gets the text describing a text accelerator for display.
     */
    protected void getAcceleratorText(CharBuffer chb, char key, int modifiers)
    {        
        // Produces text like the modifier names followed by "+" and the key.
        chb.init(KeyEvent.getKeyModifiersText(awtModifiers(modifiers)));
        chb.append('+');
        chb.append(key);
    }

    
    /**
     * Gets the text describing a text accelerator for display.
     */
    protected void getAcceleratorText(CharBuffer chsAccelerator, int nVirtualKey, int modifiers)
    {
		chsAccelerator.init(KeyEvent.getKeyModifiersText(awtModifiers(modifiers)));
        chsAccelerator.append('+');
        chsAccelerator.append(KeyEvent.getKeyText(nVirtualKey));
    }

    /**
     * Processes all of the AWT key events that occur while the component
     * has the input focus. Invoked when a component is enabled and has 
     * the input focus.
     *
     * @param event KeyEvent to process
     * @return <code>true</code> if the event was processed, otherwise <code>false</code>.
     */
    public boolean processKeyEvent(KeyEvent event) {
        boolean fret = false;
        if (m_listener != null)
        {
			CommandUI ui = null;
			int command = 0;
			// Character accelerators are tried first; virtual key codes are tried only if no
			// character match is found.
			int modifiers = event.getModifiers();
			
			// first try to process as a character
            if (!fret && event.getID() == KeyEvent.KEY_PRESSED) {
                char keyChar = event.getKeyChar();

				if ( keyChar != KeyEvent.CHAR_UNDEFINED ) {
					// Control characters below space are never matched as characters.
					if ( keyChar >= ' ' )
						command = getCommandID(keyChar, modifiers);
					// A matched accelerator consumes the event even when the command is disabled.
					if ( command != 0 )	{
						if ( m_listener != null ) {
							// Check if command enabled
							ui = m_listener == null ? null : new CommandUI();
							ui.m_nID = command;
							ui.m_strText = "";
							ui.m_chMnemonic = '\0';
							// Starts disabled, so the command runs only if updateCommandUI enables
							// it.
							ui.m_bEnabled = false;
							ui.m_bVisible = true;
							m_listener.updateCommandUI(ui, null);
							// If enabled, do it
							if (ui.m_bEnabled)
								m_listener.onCommand(command, 0, null);
							
						}
                        // Character accelerator successfully found
						fret = true;
					}
				}

	            // Try to handle virtual keys (non chars) if a character accelerator wasn't found
				if (!fret) {
					int keyCode = event.getKeyCode(); 
					if ( keyCode != KeyEvent.VK_UNDEFINED ) {
						command = getCommandID(keyCode, modifiers);
						if ( command == 0 ) {	// If a command wasn't found for a virtual key,
							// Check if the same command may be bound with character accelerator
                            if ( keyCode < KeyEvent.VK_A || keyCode > 95
								|| ((modifiers & KeyEvent.CTRL_MASK) != 0) ) {
								command = getCommandID((char)keyCode, modifiers);
                            }
						}
						if ( command != 0 ) {
							if ( m_listener != null ) {
								// Check if command enabled
								ui = m_listener == null ? null : new CommandUI();
								ui.m_nID = command;
								ui.m_strText = "";
								ui.m_chMnemonic = '\0';
								ui.m_bEnabled = false;
								ui.m_bVisible = true;
								m_listener.updateCommandUI(ui, null);
								// If enabled, do it
								if (ui.m_bEnabled)
									m_listener.onCommand(command, 0, null);
								
							}
	                        // Accelerator successfully found
							fret = true;
						}
					}
				}
            }

        }
        return fret;
    }
}
