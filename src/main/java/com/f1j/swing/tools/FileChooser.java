/*
 * Extends the Swing file chooser with titles read from resources, keyboard shortcuts, and checks
 * made before a selection is accepted. Construction sets the title, records whether the dialog
 * saves, and attaches the chooser as key listener to itself and every child. On approval,
 * getSelectedFileWithExtension canonicalizes the chosen file and fits its extension to the
 * selected filter, using the flag set by setSelectedFileAndCheckExtension; a save then confirms
 * overwriting, and an open rejects a missing file. The filter methods cast the current filter to
 * this package's FileFilter.
 */
package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

public class FileChooser extends JFileChooser implements KeyListener {
	
	public static final short kOpen   = 0;
    public static final short kSave   = 1;
    public static final short kSaveAs = 2;
    
    /**
     * True for kSave and kSaveAs, and decides which check approveSelection runs. The title-string
     * constructor never sets it, so that chooser checks like an open dialog.
     */
    private boolean   m_bIsSave;
    /**
     * When true, an extension that does not match the filter is swapped for the filter's first
     * extension instead of being kept.
     */
    private boolean   m_bDidUseF1JExtension;
    private Resources m_rsc;
    
    public FileChooser(int nResourceBase, File fileInit, int nType) {
        super(fileInit);

        m_rsc = Resources.getResources(null, nResourceBase);

        int nTitle = Resources.rscFileChooserOpenCaption;
        m_bIsSave = false;
        // Type values other than kSave and kSaveAs get the open caption and open behaviour.
        switch (nType) {
            case kSave :
                nTitle    = Resources.rscFileChooserSaveCaption;
                m_bIsSave = true;
                break;
            case kSaveAs :
                nTitle    = Resources.rscFileChooserSaveAsCaption;
                m_bIsSave = true;
                break;
            case kOpen :
            default :
                break;
        }
        setDialogTitle(m_rsc.getString(nTitle));

        // Runs after super has built the child components, so keys pressed in any of them reach
        // keyPressed; children added later do not get the listener.
        this.recurseComponents(this);
    }

    public FileChooser(int nResourceBase, File fileInit, boolean bIsSave) {
        this(nResourceBase, fileInit, bIsSave ? kSave : kOpen);
    }
	
    public FileChooser(int nResourceBase, File fileInit, String sTitle) {
        super(fileInit);

        m_rsc = Resources.getResources(null, nResourceBase);
        setDialogTitle(sTitle);

        this.recurseComponents(this);
    }

    public void addFilter(FileFilter filter) {
        this.addChoosableFileFilter(filter);
    }

    public void approveSelection() {
        // The checks use the adjusted file that carries the filter's extension, not the raw
        // selection.
        File file = this.getSelectedFileWithExtension();
        
        if (m_bIsSave) {
            int nResult;

            if ((file != null) && file.exists()) {
                Toolkit.getDefaultToolkit().beep();
                nResult = OptionPane.showConfirmDialog(this,
                        m_rsc.getString(Resources.rscFileChooserAlreadyExistsMessage),
                        m_rsc.getString(Resources.rscFileChooserSaveCaption),
                        0,
                        3);

                // Any answer other than 0 keeps the dialog open without approving.
                if (nResult != 0) {
                    return;
                }
            }
        } else {
            // An empty selection is reported with an empty path in the message, and the dialog
            // stays open.
            if ((file == null) || !file.exists()) {
                Toolkit
                    .getDefaultToolkit()
                    .beep();


                OptionPane.showMessageDialog(
                		this,
                		m_rsc.formatString(
                				Resources.rscMsgReadError,
                				(file != null) ? file.getAbsolutePath() : ""),
                        m_rsc.getString(Resources.rscFileChooserOpenCaption),
                        1);

                return;
            }
        }
        
        // Reached only when the checks above pass. The adjusted file is not stored, so callers
        // that want it call getSelectedFileWithExtension again.
        super.approveSelection();
    }

    public File getSelectedFile() {
        File file = super.getSelectedFile();

        if (file != null) {
            try {
                // Canonicalizing resolves "." and ".." parts; if it throws IOException, the file
                // as selected is returned.
                file = new File(file.getCanonicalPath());
            } catch (IOException ie1) {
            }
        }

        return (file);
    }

    public File getSelectedFileWithExtension() {
        // With a filter whose first extension is ".xls": "report" becomes "report.xls",
        // "report.xls" is kept, "report.txt" becomes "report.xls" only when the flag is set and is
        // kept otherwise, and "report." becomes "report". endsWith is case-sensitive, so
        // "REPORT.XLS" counts as unmatched.
        File file = this.getSelectedFile();

        if (file != null) {
        	String name = file.getName();
        	if (!name.endsWith(".")) {
                boolean bMatchesExt = false;
                // Requires the current filter to be this package's FileFilter, since its
                // extensions drive the match.
                FileFilter fFilter = this.getSelectedFilter();
                
                for (int i = 0, nCount = fFilter.getExtensionCount(); i < nCount; i++) {
                    if (name.endsWith(fFilter.getExtension(i))) {
                        bMatchesExt = true;
                        break;
                    }
                }
            	
                if (!bMatchesExt) {
                	String sPath = file.getPath();
                	
                	 
                	// see if the filename has an extension
                	if (name.lastIndexOf(".") != -1) {
                		if (m_bDidUseF1JExtension) {
                			// The cut is at the path's last dot, which is the name's last dot
                			// because the name contains one.
                			String sPathNoExt = sPath.substring(0, sPath.lastIndexOf("."));
                			sPath = sPathNoExt + this.getSelectedFilterExtension(0);
                		}
                	} else {
                		// add the default one
                		sPath += this.getSelectedFilterExtension(0);
                	}
                	
                	// make a new File object
                    file = new File(sPath);
                }
        	} else {
        		// file ends with "."
            	String sPath = file.getPath();
            	// Only the final dot is removed, and no extension is added in this case.
            	file = new File(sPath.substring(0, sPath.length() - 1));
        	}
        }
            
        return (file);
    }

    public FileFilter getSelectedFilter() {
        return ((FileFilter)this.getFileFilter());
    }

    public String getSelectedFilterExtension(int nExtIndex) {
        return this.getSelectedFilter().getExtension(nExtIndex);
    }

    public short getSelectedFilterType() {
        return (this.getSelectedFilter().getType());
    }

    public void keyPressed(KeyEvent evt) {
        int key = evt.getKeyCode();

        if (key == KeyEvent.VK_ESCAPE) {
            this.cancelSelection();
        } else if (key == KeyEvent.VK_BACK_SPACE) {
            // If the source is a text field, have it handle the backspace.
            // If not, use BACK_SPACE as shortcut to UPDIR.

            if (!(evt.getSource() instanceof JTextComponent)) {
                this.changeToParentDirectory();
            }
        }
    }

    public void keyTyped(KeyEvent _evt) {
    }

    public void keyReleased(KeyEvent _evt) {
    }

    public void setSelectedFileAndCheckExtension(File file) {
    	if (file != null) {
            String name = file.getName();

            // The test is case-sensitive and covers only these five endings. A null file leaves
            // the previous flag as it was before setSelectedFile(null).
            m_bDidUseF1JExtension = (name.endsWith(".vts")
                    || name.endsWith(".xls") || name.endsWith(".txt")
                    || name.endsWith(".htm")
                    || name.endsWith(".html"));
        }

        this.setSelectedFile(file);
    }

    public void setSelectedFilterType(short sType) {
        javax.swing.filechooser.FileFilter[] fFilters = this.getChoosableFileFilters();

        // Only this package's filters can match, and the first one with sType wins.
        for (int i = 0; i < fFilters.length; i++) {
            if (fFilters[i] instanceof FileFilter) {
            	FileFilter fFilter = (FileFilter)fFilters[i];

                if (fFilter.getType() == sType) {
                    this.setFileFilter(fFilter);
                    break;
                }
            }
        }

        // If no type matched and no filter is current, the first choosable filter is picked so
        // that getSelectedFilter has one; a filter that is already current is kept.
        if ((this.getFileFilter() == null) && (fFilters.length > 0)) {
            this.setFileFilter(fFilters[0]);
        }
    }
    
    public javax.swing.filechooser.FileFilter getAcceptAllFileFilter() {
        // Returning null means no accept-all entry is offered, so the filter list holds just the
        // filters given through addFilter.
        return null;
    }

    private void recurseComponents(Component comp) {
        // Depth-first: the component itself first, then each child, so every descendant present at
        // this time gets the listener.
        comp.addKeyListener(this);

        if (comp instanceof java.awt.Container) {
        	java.awt.Container cont = (java.awt.Container)comp;

        	for (int i = 0, nCount = cont.getComponentCount(); i < nCount; i++) {
                this.recurseComponents(cont.getComponent(i));
            }
        }
    }
}
