/*
 * Shows a tree of named properties, each with its own editor components, in a scrollable
 * tree-table, and reads their values back as text, boolean, int or double. A property is a path of
 * names: intermediate names become plain tree nodes, and the last becomes a leaf row whose
 * components fill the columns after the tree column. Adding a property does four things in order:
 * it builds missing cell editors, inserts the nodes into TreeModel, registers this panel as a
 * listener on each component, and records an Item in ItemList so later lookups by dotted name,
 * node array or item index find the same components. Any action, document or change event from a
 * component sets the modified flag and sends a ModifiedEvent to registered listeners, naming the
 * component and its node path. clear detaches listeners, empties the tree and forgets all items
 * together.
 */
package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.ListenerList;
import com.f1j.util.RscBase;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 *  <code>PropertiesPanel</code> is a viewport for Dlg property trees.
 *  It is a scrollPane containing a treeTable and some text fields and
 *  buttons.
 */
public class PropertiesPanel extends JScrollPane
            implements   ActionListener, FocusListener,
                         DocumentListener, ChangeListener {
    /**
     * Used only to hand the book to EPropertyEditorType when it builds an editor component.
     */
    private final JBook m_jBook;
    /**
     * One Item per add call, in add order, so the index returned by addProperty/addItem is the
     * item's position here; nothing is removed except by clear.
     */
    private final ItemList m_lstItems = new ItemList();

    /**
     *  Create the panel with the given column headings.
     */
    public PropertiesPanel(JBook jBook, String[] strHeadings) {
        // The viewport view is the Tree built here, and getTree/getTreeModel cast it back.
        // Replacing the viewport view would break every later call. The book's group is passed to
        // the tree renderer, which locks resources with it.
        super(new Tree(new TreeModel(strHeadings), jBook.getBook().getGroup()));
        m_jBook = jBook;
    }

    private Tree getTree() {
        return (Tree)getViewport().getView();
    }

    private TreeModel getTreeModel() {
        return (TreeModel)getTree().getTreeTableModel();
    }

    /**
     *  Get the number of properties in the table.
     */
    public int getPropertyCount() {
        return m_lstItems.getItemCount();
    }

    /**
     * Fills only the null slots of edtTableCon, creating the array when null, so a caller-supplied
     * array is filled in place and its non-null editors are kept. The loop runs over edtTableCon's
     * length, so a supplied array must not be longer than jComponents. A component of any other
     * type keeps a null editor, and Tree.getCellEditor then falls back to the table's default
     * editor. RadioButtons is tested before JButton.
     */
    private static TableCellEditor[] getTableCellEditors(JComponent[] jComponents, TableCellEditor[] edtTableCon) {
        if (edtTableCon == null) {
            edtTableCon = new TableCellEditor[jComponents.length];
        }
        for (int i = 0; i < edtTableCon.length; i++) {
            if (edtTableCon[i] == null) {
                if (jComponents[i] instanceof JCheckBox) {
                    edtTableCon[i] = new DefaultCellEditor((JCheckBox)jComponents[i]);
                } else if (jComponents[i] instanceof JComboBox) {
                    edtTableCon[i] = new DefaultCellEditor((JComboBox)jComponents[i]);
                } else if (jComponents[i] instanceof JTextField) {
                    edtTableCon[i] = new DefaultCellEditor((JTextField)jComponents[i]);
                } else if (jComponents[i] instanceof EPropertyEditorType.RadioButtons) {
                    edtTableCon[i] = new RadioButtonsCellEditor((EPropertyEditorType.RadioButtons)jComponents[i]);
                } else if (jComponents[i] instanceof JButton) {
                    edtTableCon[i] = new ButtonCellEditor((JButton)jComponents[i]);
                }
            }
        }
        return edtTableCon;
    }

    /**
     * RadioButtons panels get this panel as an action listener directly. Every other component
     * goes through GridManager. removeListeners mirrors this split exactly, so clear can undo the
     * same registrations.
     */
    private void addListeners(JComponent[] jComponents) {
        for (int i = 0; i < jComponents.length; i++) {
            if (jComponents[i] instanceof EPropertyEditorType.RadioButtons) {
                ((EPropertyEditorType.RadioButtons)jComponents[i]).addActionListener(this);
            } else {
                GridManager.addListener(this, jComponents[i]);
            }
        }
    }
    
    private void removeListeners(JComponent[] jComponents) {
        for (int i = 0; i < jComponents.length; i++) {
            if (jComponents[i] instanceof EPropertyEditorType.RadioButtons) {
                ((EPropertyEditorType.RadioButtons)jComponents[i]).removeActionListener(this);
            } else {
                GridManager.removeListener(this, jComponents[i]);
            }
        }
    }

    /**
     *  Add a property named by a dot-separated node path.
     */
    public int addProperty(String strNode, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
        // Editors are resolved first so that the very same array is shared by the tree's
        // PropertyNode and the Item. Listeners are attached only after the node is in the tree, so
        // an event can already find its path.
        edtTableCon = getTableCellEditors(jComponents, edtTableCon);
        // A dotted name such as "Font.Size" is split into {"Font", "Size"} before it reaches the
        // tree; the Item still keeps the dotted string for lookups by name.
        getTreeModel().addProperty(getNodeStrs(strNode), jComponents, edtTableCon);
        addListeners(jComponents);
        // Returns the new item's index, which the int overloads of getCtrl, getItemText and the
        // typed getters accept.
        return m_lstItems.addItem(strNode, jComponents, edtTableCon);
    }

    /**
     *  Add a property named by an array of nodes.
     */
    public int addProperty(String[] strNodes, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
        edtTableCon = getTableCellEditors(jComponents, edtTableCon);
        getTreeModel().addProperty(strNodes, jComponents, edtTableCon);
        addListeners(jComponents);
        // An item added by node array has no dotted name, so getItemNode returns null for it. A
        // lookup by string matches it only when the array has a single element.
        return m_lstItems.addItem(strNodes, jComponents, edtTableCon);
    }

    /**
     *  Removes all properties.
     */
    public void clear() {
        // Listeners are detached using the components stored in the items, so this must run before
        // m_lstItems is cleared.
        for (int i = m_lstItems.size()-1; i >= 0; i--) {
            removeListeners(m_lstItems.getItem(i).m_components);
        }
        getTreeModel().clear();
        m_lstItems.clear();
    }

    /**
     * Splits on each '.', tracing "Font.Size": the dot at 4 adds "Font" and leaves "Size", which
     * has no dot, so it is added and the loop ends. "a..b" gives {"a", "", "b"}. "a." gives {"a"}
     * because the remainder becomes empty. An empty string gives an empty array, and null throws
     * NullPointerException.
     */
    private static String[] getNodeStrs(String strNode) {
        StringArray strNodes = new StringArray();
        while (strNode.length() > 0) {
            int index = strNode.indexOf('.');
            if (index < 0) {
                strNodes.add(strNode);
                strNode = "";
            } else {
                strNodes.add(strNode.substring(0, index));
                strNode = strNode.substring(index+1);
            }
        }
        return strNodes.getArray();
    }

    /**
     * Wraps a single component and passes a null editor array, so its editor is always built from
     * the component's type.
     */
    private int addProperty(String strNode, JComponent jComponent) {
        JComponent[] jComponents = new JComponent[1];
        jComponents[0] = jComponent;
        return addProperty(strNode, jComponents, null);
    }

    private int addProperty(String[] strNodes, JComponent jComponent) {
        JComponent[] jComponents = new JComponent[1];
        jComponents[0] = jComponent;
        return addProperty(strNodes, jComponents, null);
    }

    /**
     * Returns true for the String "true" or a non-zero number.
     */
    private static boolean getBoolean(String strText) {
        // Null text counts as false, so a component with no text reads as unchecked.
        if (strText == null) {
            return false;
        }
        // Examples: "TRUE" gives true; "2" parses as an int and gives true; "0.5" fails as an int,
        // parses as a double and gives true; "0.0" gives false; "abc" fails both parses and gives
        // false.
        if (strText.equalsIgnoreCase("true")) {
            return true;
        } else {
            try {
                // An int that parses as zero falls straight through to false without trying the
                // double parse.
                int nInt = Integer.parseInt(strText);
                if (nInt != 0) {
                    return true;
                }
            } catch (NumberFormatException u) {
                try {
                    double dDbl = Double.parseDouble(strText);
                    if (dDbl == 0.) {
                        return false;
                    }
                    return true;
                } catch (NumberFormatException y) {
                }
            }
        }
        return false;        
    }

    /**
     *  Add a PropertyRow to the table.
     *  @param strNode string of property.
     *  @param editorType property's editorType.
     *  @param strValue property's text value (or int value as string)
     *  @param strSelections used to fill pull-down list.
     */
    public int addItem(String strNode, EPropertyEditorType editorType, String strValue, String[] strSelections) {
        // The editor type builds one component from the initial value and selections; that
        // component fills column 1 of the new row.
        return addProperty(strNode, editorType.getEditorComponent(m_jBook, strValue, strSelections));
    }

    /**
     *  Add a PropertyRow to the table.
     *  @param strNodes array of property names.
     *  @param jComponent the user interface to edit this property.
     *  @see <code>EPropertyEditorType</code>
     */
    public int addItem(String[] strNodes, JComponent jComponent) {
        return addProperty(strNodes, jComponent);
    }

    /**
     *  Add a PropertyRow to the table.
     *  @param strNodes array of property names.
     *  @param editorType property's editorType.
     *  @param strValue property's text value (or int value as string)
     *  @param strSelections used to fill pull-down list.
     */
    public int addItem(String[] strNodes, EPropertyEditorType editorType, String strValue, String[] strSelections) {
        return addProperty(strNodes, editorType.getEditorComponent(m_jBook, strValue, strSelections));
    }

    /**
     *  Find the most recently added item with the given node array.
     */
    public Item findItem(String[] strNodes) {
        // Searches from the newest item back, so a node array added twice resolves to the later
        // item. The result is null when nothing matches.
        return m_lstItems.getItem(strNodes);
    }

    private JComponent getCtrl(String strNodeName, int nIndex) {
        // When no item has this name, getItem returns null and this throws NullPointerException;
        // an nIndex past the item's components throws ArrayIndexOutOfBoundsException.
        return m_lstItems.getItem(strNodeName).m_components[nIndex];
    }

    /**
     *  Get the first component for the property name.
     */
    public JComponent getCtrl(String strNodeName) {
        return getCtrl(strNodeName, 0);
    }

    private JComponent getCtrl(String[] strNodes, int nIndex) {
        return m_lstItems.getItem(strNodes).m_components[nIndex];
    }

    /**
     *  Get the first component for the node array.
     */
    private JComponent getCtrl(String[] strNodes) {
        return getCtrl(strNodes, 0);
    }

    private JComponent getCtrl(int nItem, int nIndex) {
        // nItem is the position returned when the item was added; out of range throws
        // IndexOutOfBoundsException from the list.
        return m_lstItems.getItem(nItem).m_components[nIndex];
    }

    /**
     *  Get the first component of the item at the given index.
     */
    public JComponent getCtrl(int nIndex) {
        return getCtrl(nIndex, 0);
    }

    /**
     *  Get text from the indexed component field.
     */
    public String getItemText(String strNodeName, int nIndex) {
        return getText(getCtrl(strNodeName, nIndex));
    }

    /**
     *  Get text from the first component field.
     */
    public String getItemText(String strNodeName) {
        return getText(getCtrl(strNodeName));
    }

    /**
     *  Get text from the indexed component field.
     */
    public String getItemText(String[] strNodes, int nIndex) {
        return getText(getCtrl(strNodes, nIndex));
    }

    /**
     *  Get text from the first component field.
     */
    public String getItemText(String[] strNodes) {
        return getText(getCtrl(strNodes));
    }

    /**
     *  Get text from the first component field used by index.
     */
    public String getItemText(int nIndex) {
        // nIndex here is an item index, not a component index; the item's first component is read.
        return getText(getCtrl(nIndex));
    }

    /**
     *  Get text from the component field used by index.
     */
    public String getItemText(int nItem, int nIndex) {
        return getText(getCtrl(nItem, nIndex));
    }

    /**
     *  Retrive a string, converting all widget types to text -- even Booleans
     */
    private static String getText(JComponent jComponent) {
        // A checkbox is written as "1" or "0", which setText reads back through getBoolean, so
        // text round-trips. A combo's selected item is cast to String, so a non-String item throws
        // ClassCastException. Any other component type, buttons included, and null give null.
        if (jComponent != null) {
            if (jComponent instanceof JTextField) {
                return ((JTextField)jComponent).getText();
            } else if (jComponent instanceof JComboBox) {
                return (String)((JComboBox)jComponent).getSelectedItem();
            } else if (jComponent instanceof JCheckBox) {
                return ((JCheckBox)jComponent).isSelected() ? "1" : "0";
            } else if (jComponent instanceof EPropertyEditorType.RadioButtons) {
                return ((EPropertyEditorType.RadioButtons)jComponent).getSelectedItem();
            }
        }
        return null;
    }

    /**
     * Mirror of getText: a checkbox is selected when getBoolean accepts the text ("true", "1",
     * "0.5"), and unsupported component types are left unchanged.
     */
    public static void setText(JComponent jComponent, String strText) {
        if (jComponent != null) {
            if (jComponent instanceof JTextField) {
                ((JTextField)jComponent).setText(strText);
            } else if (jComponent instanceof JComboBox) {
                ((JComboBox)jComponent).setSelectedItem(strText);
            } else if (jComponent instanceof JCheckBox) {
                ((JCheckBox)jComponent).setSelected(getBoolean(strText));
            } else if (jComponent instanceof EPropertyEditorType.RadioButtons) {
                ((EPropertyEditorType.RadioButtons)jComponent).setSelectedItem(strText);
            }
        }
    }

    /**
     *  Get the boolean value of the Item with the given strNode name for the indexed component.
     */
    public boolean getItemBoolean(String strNodeName, int nIndex) {
        // Reads the checkbox state directly, or parses the component's text with the rules of
        // getBoolean(String).
        return getBoolean(getCtrl(strNodeName, nIndex));
    }

    /**
     *  Get the first component value from a Property
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    public boolean getItemBoolean(String strNodeName) {
        return getBoolean(getCtrl(strNodeName));
    }

    /**
     *  Get the boolean value of the indexed component field.
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    public boolean getItemBoolean(String[] strNodes, int nIndex) {
        return getBoolean(getCtrl(strNodes, nIndex));
    }

    /**
     *  Get the boolean value of the first component of the Property.
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    public boolean getItemBoolean(String[] strNodes) {
        return getBoolean(getCtrl(strNodes));
    }

    /**
     *  Get the boolean value of the component field used by index.
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    public boolean getItemBoolean(int nIndex) {
        return getBoolean(getCtrl(nIndex));
    }

    /**
     *  Get the boolean value of the component field used by index.
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    public boolean getItemBoolean(int nItem, int nIndex) {
        return getBoolean(getCtrl(nItem, nIndex));
    }

    /**
     *  Convert to boolean according to type:
     *  Returns boolean true of Integer non-zero or String equal "true".
     */
    private static boolean getBoolean(JComponent jComponent) {
        // Only checkboxes are read by state. Any other component goes through its text, so a combo
        // showing "true" or "3" is true, and a button, whose text is null, is false.
        if (jComponent != null) {
            if (jComponent instanceof JCheckBox) {
                return ((JCheckBox)jComponent).isSelected();
            } else {
                return getBoolean(getText(jComponent));
            }
        }
        return false;
    }

    /**
     * Returns int
     */
    public int getItemInt(String strNodeName, int nIndex)
                                throws DialogDataException {
        // Combo boxes and radio buttons give their selected index rather than their text; see
        // getInt.
        return getInt(getCtrl(strNodeName, nIndex));
    }

    /**
     * Returns int
     */
    public int getItemInt(String strNodeName)
                                throws DialogDataException {
        return getInt(getCtrl(strNodeName));
    }

    public int getItemInt(String[] strNodes, int nIndex)
                                throws DialogDataException {
        return getInt(getCtrl(strNodes, nIndex));
    }

    public int getItemInt(String[] strNodes)
                                throws DialogDataException {
        return getInt(getCtrl(strNodes));
    }

    public int getItemInt(int nItem, int nIndex)
                                throws DialogDataException {
        return getInt(getCtrl(nItem, nIndex));
    }

    /**
     *  Get the int value of the component field used by index.
     */
    public int getItemInt(int nIndex)
                                throws DialogDataException {
        return getInt(getCtrl(nIndex));
    }

    /**
     *  Convert the component's value to an int according to its type.
     *  Returns Integer.MIN_VALUE for a null component.
     */
    private int getInt(JComponent jComponent)
                                throws DialogDataException {
        // Type decides the meaning. For a combo listing "10" and "20" with "20" selected, this
        // returns 1, not 20, and JComboBox gives -1 when nothing is selected. Only components
        // matching none of the listed types fall through to parsing their text.
        if (jComponent != null) {
            if (jComponent instanceof NumberTextField) {
                return ((NumberTextField)jComponent).getInt();
            } else if (jComponent instanceof JCheckBox) {
                return ((JCheckBox)jComponent).isSelected() ? 1 : 0;
            } else if (jComponent instanceof JComboBox) {
                return ((JComboBox)jComponent).getSelectedIndex();
            } else if (jComponent instanceof EPropertyEditorType.RadioButtons) {
                return ((EPropertyEditorType.RadioButtons)jComponent).getSelectedIndex();
            }
            // A plain JTextField reaches this parse: "12" gives 12, while "12.5" or an empty field
            // fails and ends in the exception below.
            String strText = getText(jComponent);
            if (strText != null) {
                try {
                    return Integer.parseInt(strText);
                } catch (NumberFormatException u) {
                }
            }
            // Unparseable or null text is reported as an invalid value instead of returning a
            // sentinel.
            throw new DialogDataException(this, Resources.class,
                                          Resources.rscErrInvalidValue);
        }
        // Integer.MIN_VALUE marks an absent component, as distinct from a bad value, which throws.
        return Integer.MIN_VALUE;
    }

    /**
     * Returns double
     */
    public double getItemDouble(String strNodeName, int nIndex)
                                throws DialogDataException {
        return getDouble(getCtrl(strNodeName, nIndex));
    }

    /**
     * Returns double
     */
    public double getItemDouble(String strNodeName)
                                throws DialogDataException {
        return getDouble(getCtrl(strNodeName));
    }

    public double getItemDouble(String[] strNodes, int nIndex)
                                throws DialogDataException {
        return getDouble(getCtrl(strNodes, nIndex));
    }

    public double getItemDouble(String[] strNodes)
                                throws DialogDataException {
        return getDouble(getCtrl(strNodes));
    }

    public double getItemDouble(int nItem, int nIndex)
                                throws DialogDataException {
        return getDouble(getCtrl(nItem, nIndex));
    }

    /**
     *  Get the double value of the component field used by index.
     */
    public double getItemDouble(int nIndex)
                                throws DialogDataException {
        return getDouble(getCtrl(nIndex));
    }

    /**
     *  Convert the component's value to a double according to its type.
     *  Returns NaN for a null component.
     */
    private double getDouble(JComponent jComponent)
                                throws DialogDataException {
        // Same type order as getInt: combo and radio selections give their index as a double, and
        // a checkbox gives 1.0 or 0.0.
        if (jComponent != null) {
            if (jComponent instanceof NumberTextField) {
                return ((NumberTextField)jComponent).getDouble();
            } else if (jComponent instanceof JCheckBox) {
                return ((JCheckBox)jComponent).isSelected() ? 1 : 0;
            } else if (jComponent instanceof JComboBox) {
                return ((JComboBox)jComponent).getSelectedIndex();
            } else if (jComponent instanceof EPropertyEditorType.RadioButtons) {
                return ((EPropertyEditorType.RadioButtons)jComponent).getSelectedIndex();
            }
            String strText = getText(jComponent);
            if (strText != null) {
                try {
                    // A plain text field holding "1.5" gives 1.5. "abc" or an empty field fails
                    // and reaches the exception below.
                    return Double.parseDouble(strText);
                } catch (NumberFormatException u) {
                }
            }
            throw new DialogDataException(this, Resources.class,
                                          Resources.rscErrInvalidValue);
        }
        // NaN marks an absent component, the double counterpart of getInt's Integer.MIN_VALUE.
        return Double.NaN;
    }

    public boolean isModified() {
        return m_bModified;
    }

    /**
     * A public call with true still notifies listeners, but with no event, so the ModifiedEvent's
     * source is this panel and its node path is null.
     */
    public void setModified(boolean bModified) {
        setModified(bModified, null);
    }

    /**
     * Only a change to true fires listeners. Setting false, for example after saving, resets the
     * flag quietly.
     */
    private void setModified(boolean bModified, Object event) {
        m_bModified = bModified;
        if (bModified) {
            fireModifiedEvent(event);
        }
    }
    /**
     * Set by any listened-to component event; stays true until setModified(false).
     */
    private boolean m_bModified = false;

    //
    //  Focus changes are ignored
    //
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Reaches here from RadioButtons panels and from whatever GridManager registered; every such
     * event counts as a modification.
     */
    public void actionPerformed(ActionEvent e) {
        setModified(true, e);
    }

    /**
     * Document events carry no component source, so fireModifiedEvent finds the component by
     * searching the tree for the document.
     */
    public void changedUpdate(DocumentEvent e) {
        setModified(true, e);
    }

    public void insertUpdate(DocumentEvent e) {
        setModified(true, e);
    }

    public void removeUpdate(DocumentEvent e) {
        setModified(true, e);
    }

    /**
     * Change events mark the panel modified just as action and document events do.
     */
    public void stateChanged(ChangeEvent e) {
        setModified(true, e);
    }

    /**
     * Compares documents by identity. For a combo it checks the text field that
     * Dialog.getJTextField returns, and only when that is non-null. A null component is neither
     * type, so the result is false.
     */
    private static boolean containsDocument(JComponent jComponent, Document doc) {
        if (jComponent instanceof JTextField) {
            return ((JTextField)jComponent).getDocument() == doc;
        } else if (jComponent instanceof JComboBox) {
            JTextField jTextField = Dialog.getJTextField((JComboBox)jComponent);
            if (jTextField != null) {
                return jTextField.getDocument() == doc;
            }
        }
        return false;
    }

    //
    //  Add a listener 
    //  When this object sends an event, the source object is the component, or this panel
    //  when none is known.
    //
    public void addModifiedListener(ModifiedListener listener) {
        // Listeners are notified in ListenerList order on each modification made while the
        // modified flag is being set to true.
        m_listeners.addListener(listener);
    }
    /**
     * Casts each listener to ModifiedListener and each event to ModifiedEvent; addModifiedListener
     * only ever adds ModifiedListeners and fireModifiedEvent only sends ModifiedEvents.
     */
    private final ListenerList m_listeners = new ListenerList() {
        protected void notifyListener(EventListener listener, EventObject event) {
            ((ModifiedListener)listener).onModified((ModifiedEvent)event);
        }
    };

    /**
     * Finds the edited component first: from the document for document events, otherwise from the
     * event source when it is a JComponent. The tree model then maps it to its node path, and both
     * are null when the component is unknown.
     */
    private void fireModifiedEvent(Object event) {
        JComponent jComponent = null;
        if (event instanceof DocumentEvent) {
            jComponent = getTreeModel().getComponent(((DocumentEvent)event).getDocument());
        } else if (event instanceof EventObject) {
            Object source = ((EventObject)event).getSource();
            jComponent = (source instanceof JComponent) ? (JComponent)source : null;
        }
        try {
            // F1Exception from a listener is caught here and not rethrown, so it never reaches the
            // component that raised the edit event.
            m_listeners.notifyAll(new ModifiedEvent(this, event, jComponent,
                                        getTreeModel().getNodes(jComponent)));
        } catch (F1Exception u) {
        }
    }

    /**
     * One added property. Exactly one of m_strNode and m_strNodes is set, depending on which
     * addProperty overload created it, and that decides which lookups can match it.
     */
    public static class Item {
        private Item(String strNode, JComponent[] jComponents, TableCellEditor[] edtTCs) {
            m_strNode = strNode;
            m_components = jComponents;
            m_editors = edtTCs;
            m_strNodes = null;
        }
        private Item(String[] strNodes, JComponent[] jComponents, TableCellEditor[] edtTCs) {
            m_strNodes = strNodes;
            m_components = jComponents;
            m_editors = edtTCs;
            m_strNode = null;
        }
        /**
         * Examples: an item added as "Font.Size" matches only that exact string; one added as
         * {"Size"} matches "Size"; one added as {"Font", "Size"} never matches "Font.Size". A null
         * argument matches any item added by string, through the second clause.
         */
        private boolean equals(String strNode) {
            return StringHelpers.equals(m_strNode, strNode)
                   || (strNode == null && m_strNodes == null)
                   || (m_strNodes != null && m_strNodes.length == 1
                        && StringHelpers.equals(m_strNodes[0], strNode));
        }
        /**
         * Element-wise comparison with equal lengths required. An item added by dotted string has
         * a null array, so it never matches a non-null array.
         */
        private boolean equals(String[] strNodes) {
            if (strNodes == m_strNodes) {
                return true;
            }
            if (strNodes == null || m_strNodes == null || strNodes.length != m_strNodes.length) {
                return false;
            }
            for (int i = 0; i < strNodes.length; i++) {
                if (!StringHelpers.equals(strNodes[i], m_strNodes[i])) {
                    return false;
                }
            }
            return true;
        }
        private final String m_strNode;
        private final String[] m_strNodes;
        private final TableCellEditor[]  m_editors;
        private final JComponent[] m_components;
    }

    /**
     * User object of a property's leaf tree node. It renders columns 1 and up, column c showing
     * component c-1, and holds the editor for each component at the same index.
     */
    private static class PropertyNode implements TableCellRenderer {
        private PropertyNode(String strNode, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
            m_strProperty = strNode;
            m_components = jComponents;
            m_edts = edtTableCon;
        }

        private JComponent getComponent(int nIndex) {
            return m_components[nIndex];
        }

        public String toString() {
            return m_strProperty;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                boolean bSelected, boolean bFocused, int nRow, int nCol) {
            // Column 0 is the tree column, so column 1 maps to component 0. The model must not
            // have more columns than components plus one, or this throws
            // ArrayIndexOutOfBoundsException.
            return m_components[nCol - 1];
        }

        /**
         * The tallest component's preferred height, computed once and cached. If every component
         * reports height 0 the cache stays 0 and is recomputed on each call, and a later change in
         * a component's preferred size is not picked up.
         */
        public int getHeight() {
            if (m_height <= 0) {
                for (int i = 0; i < m_components.length; i++) {
                    m_height = Math.max(m_height, m_components[i].getPreferredSize().height);
                }
            }
            return m_height;
        }

        private TableCellEditor getCellEditor(int nIndex) {
            return m_edts[nIndex];
        }

        //
        //  Return the index of the requested component
        //
        private int find(JComponent jComponent) {
            // Matches by identity, since the same component object is stored in the node and in
            // its Item.
            for (int i = 0; i < m_components.length; i++) {
                if (m_components[i] == jComponent) {
                    return i;
                }
            }
            return -1;
        }

        private final String          m_strProperty;
        private final TableCellEditor[]   m_edts;
        private final JComponent[]        m_components;
        private transient int         m_height = -1;

        //
        //  Find the component that uses the given document
        //
        private JComponent getComponent(Document doc) {
            // First component whose document (or combo's text field document) is doc, or null.
            for (int i = 0; i < m_components.length; i++) {
                if (containsDocument(m_components[i], doc)) {
                    return m_components[i];
                }
            }
            return null;
        }
    }

    //
    //  TreeModel adds a new PropertyNode per property
    //
    private static class TreeModel extends AbstractTreeTableModel implements TreeTableModel {
        /**
         * The root carries the string "ROOT". getNodes drops it from the paths it returns, so only
         * the property names appear.
         */
        public TreeModel(String[] strHeadings) {
            super(new DefaultMutableTreeNode("ROOT"));
            m_strHeadings = strHeadings;
        }

        private TableCellRenderer getCellRenderer(Object node) {
            Object userObj = getUserObject(node);
            return userObj instanceof PropertyNode ? (PropertyNode)userObj : null;
        }

        /**
         * Table column 1 maps to the property's editor 0; non-property rows have no editor here.
         */
        private TableCellEditor getCellEditor(Object node, int nColumn) {
            Object userObj = getUserObject(node);
            return userObj instanceof PropertyNode ? ((PropertyNode)userObj).getCellEditor(nColumn-1) : null;
        }

        private Object getUserObject(Object node) {
            return ((DefaultMutableTreeNode)node).getUserObject();
        }

        /**
         * Column 0 shows the node's text: the property name for leaves, and the plain string for
         * intermediate nodes. Later columns show the component's text via getText, or "" on
         * intermediate rows.
         */
        public Object getValueAt(Object node, int nColumn) {
            if (nColumn == 0) {
                return node.toString();
            }
            PropertyNode propertyNode = getPropertyNode((DefaultMutableTreeNode)node);
            return propertyNode == null ? "" : getText(propertyNode.getComponent(nColumn-1));
        }

        /**
         * On property rows the value is pushed into the component with setText, so the component
         * stays the single store of the value. value must be non-null there because toString is
         * called on it.
         */
        public void setValueAt(Object value, Object node, int nColumn) {
            if (nColumn == 0) {
                super.setValueAt(value, node, nColumn);
            } else {
                PropertyNode propertyNode = getPropertyNode((DefaultMutableTreeNode)node);
                if (propertyNode == null) {
                    super.setValueAt(value, node, nColumn);
                } else {
                    setText(propertyNode.getComponent(nColumn-1), value.toString());
                }
            }
        }

        /**
         * The headings include the tree column, so n headings give n-1 component columns per
         * property.
         */
        public int getColumnCount() {
            return m_strHeadings.length;
        }

        public Object getChild(Object parent, int index) {
            return ((DefaultMutableTreeNode)parent).getChildAt(index);
        }

        public int getChildCount(Object parent) {
            return ((DefaultMutableTreeNode)parent).getChildCount();
        }

        public String getColumnName(int column) {
            return m_strHeadings[column];
        }

        /**
         * Column 0 is always editable. Later columns are editable only on property rows, which are
         * the rows with components and editors.
         */
        public boolean isCellEditable(Object node, int column) {
            return column == 0 ? true : getUserObject(node) instanceof PropertyNode;
        }

        public Class getColumnClass(int column) {
            return column == 0
                        ? TreeTableModel.class
                        : String.class;
        }

        //
        //  Get the node path of the property holding a component
        //
        private String[] getNodes(DefaultMutableTreeNode treeNode, JComponent jComponent) {
            // Depth-first through intermediate nodes, checking each property leaf for the
            // component. For "Font.Size" the leaf's path [ROOT, Font, Size] has the root skipped,
            // giving {"Font", "Size"}. Returns null when no property holds the component.
            for (int i = 0; i < treeNode.getChildCount(); i++) {
                DefaultMutableTreeNode child = getChildNode(treeNode, i);
                PropertyNode propertyNode = getPropertyNode(child);
                if (propertyNode == null) {
                    String[] strNodes = getNodes(child, jComponent);
                    if (strNodes != null) {
                        return strNodes;
                    }
                } else {
                    if (propertyNode.find(jComponent) >= 0) {
                        TreeNode[] parents = child.getPath();
                        int nSkip = parents[0] == getRoot() ? 1 : 0;
                        String[] strNodes = new String[parents.length-nSkip];
                        for (int a = nSkip, b = 0; a < parents.length; a++, b++) {
                            strNodes[b] = parents[a].toString();
                        }
                        return strNodes;
                    }
                }
            }
            return null;
        }

        /**
         * Remembers the last component looked up and its path, so a burst of events from one
         * component, such as typing, walks the tree only once.
         */
        private JComponent m_cmpLast = null;
        private String[] m_nodesLast = null;
        private String[] getNodes(JComponent jComponent) {
            if (jComponent == null) {
                return null;
            }
            if (m_cmpLast == jComponent) {
                return m_nodesLast;
            }
            m_cmpLast = jComponent;
            m_nodesLast = getNodes(getRootNode(), jComponent);
            return m_nodesLast;
        }

        private static PropertyNode getPropertyNode(DefaultMutableTreeNode node) {
            Object userObj = node.getUserObject();
            return userObj instanceof PropertyNode ? (PropertyNode)userObj : null;
        }

        /**
         * Checks each child's own components, then recurses into the child. A leaf has no
         * children, so the recursion returns null at once.
         */
        private JComponent getComponent(DefaultMutableTreeNode treeNode, Document doc) {
            for (int i = 0; i < treeNode.getChildCount(); i++) {
                DefaultMutableTreeNode child = getChildNode(treeNode, i);
                PropertyNode propertyNode = getPropertyNode(child);
                if (propertyNode != null) {
                    JComponent jComponent = propertyNode.getComponent(doc);
                    if (jComponent != null) {
                        return jComponent;
                    }
                }
                JComponent jComponent = getComponent(child, doc);
                if (jComponent != null) {
                    return jComponent;
                }
            }
            return null;
        }

        /**
         * Last component found for a document; a null cache makes containsDocument false, forcing
         * a search.
         */
        private JComponent m_tfLast = null;
        private JComponent getComponent(Document doc) {
            if (doc == null) {
                return null;
            }
            if (containsDocument(m_tfLast, doc)) {
                return m_tfLast;
            }
            m_tfLast = getComponent(getRootNode(), doc);
            return m_tfLast;
        }

        private static DefaultMutableTreeNode getChildNode(DefaultMutableTreeNode node, int index) {
            return (DefaultMutableTreeNode)node.getChildAt(index);
        }

        //
        //  Get the name of the TreeNode
        //
        private String getString(Object value) {
            // Intermediate nodes carry a plain String and leaves a PropertyNode, so both give the
            // name that addProperty matched against.
            Object userObj = getUserObject(value);
            return userObj instanceof PropertyNode ? ((PropertyNode)userObj).toString()
                                               : (String)userObj;
        }

        //
        //  Get the child with given name; return null if not found
        //
        private DefaultMutableTreeNode find(DefaultMutableTreeNode nodeParent, String strChild) {
            // Scans children from last to first and returns the first whose name equals strChild;
            // null when the parent is null or no child matches.
            if (nodeParent != null) {
                for (int i = nodeParent.getChildCount()-1; i >= 0; i--) {
                    DefaultMutableTreeNode child =
                            (DefaultMutableTreeNode)nodeParent.getChildAt(i);
                    if (strChild.equals(getString(child))) {
                        return child;
                    }
                }
            }
            return null;
        }

        private DefaultMutableTreeNode getRootNode() {
            return (DefaultMutableTreeNode)getRoot();
        }

        /**
         * Counts the node plus each ancestor, then fills the array from the end. For Font directly
         * under ROOT, depth is 2, paths[1] is Font and paths[0] is ROOT.
         */
        private DefaultMutableTreeNode[] getPathToRoot(DefaultMutableTreeNode node) {
            //
            //  Build the path from the root down to the node
            //
            int nDepth = 1;
            for (DefaultMutableTreeNode aNode = node;
                 aNode.getParent() != null;
                 aNode = (DefaultMutableTreeNode)aNode.getParent()) {
                nDepth++;
            }
            DefaultMutableTreeNode aNode = node;
            DefaultMutableTreeNode[] paths = new DefaultMutableTreeNode[nDepth];
            for (int i = 0; i < nDepth; i++) {
                paths[nDepth-1-i] = aNode;
                aNode = (DefaultMutableTreeNode)aNode.getParent();
            }
            return paths;
        }

        //
        //  Append property to tree -- but don't append nodes that already exist
        //
        private void addProperty(String[] strNodes, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
            // Walks down one name at a time, reusing a child with the same name. Adding
            // "Font.Size" and then "Font.Name" creates Font and Size the first time, and only Name
            // the second time. New nodes start childless, and a parent is opened to children as
            // soon as it receives one.
            DefaultMutableTreeNode nodeParent = getRootNode();
            for (int i = 0; i < strNodes.length; i++) {
                DefaultMutableTreeNode node = find(nodeParent, strNodes[i]);
                if (node == null) {
                    // Only the last name gets a PropertyNode. When a node of that name already
                    // exists, including an earlier property leaf, nothing is created and the tree
                    // keeps the existing row and components.
                    if (i == strNodes.length-1) {
                        node = new DefaultMutableTreeNode(
                                   new PropertyNode(strNodes[i], jComponents, edtTableCon));
                    } else {
                        node = new DefaultMutableTreeNode(strNodes[i]);
                    }
                    node.setAllowsChildren(false);
                    nodeParent.setAllowsChildren(true);
                    nodeParent.add(node);
                    // Fired once per inserted node with the path from the root to its parent, so
                    // the table rows are rebuilt for that branch.
                    fireTreeStructureChanged(this, getPathToRoot(nodeParent), null, null);
                }
                nodeParent = node;
            }
        }

        /**
         * The root itself stays. One structure-changed event at the root refreshes every row.
         */
        private void clear() {
            getRootNode().removeAllChildren();
            fireTreeStructureChanged(this, getPathToRoot(getRootNode()), null, null);
        }

        /**
         * Index 0 names the tree column; the rest name the component columns.
         */
        private final String[] m_strHeadings;   // Name of each column
    }

    //
    //  Associate rows & components for rendering/editing.
    //
    private static class ItemList extends ArrayList  {
        /**
         * The returned index is the new size minus one, and it stays valid until clear, since
         * items are only ever appended.
         */
        private int addItem(String strNode, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
            add(new Item(strNode, jComponents, edtTableCon));
            return getItemCount()-1;
        }

        private int addItem(String[] strProperty, JComponent[] jComponents, TableCellEditor[] edtTableCon) {
            add(new Item(strProperty, jComponents, edtTableCon));
            return getItemCount()-1;
        }

        private int getItemCount() {
            return size();
        }

        private Item getItem(int nIndex) {
            return (Item)get(nIndex);
        }

        /**
         * Newest first, so adding a name again shadows the earlier item for every lookup by that
         * name.
         */
        private Item getItem(String strNode) {
            //
            //  Get the last match
            //
            for (int i = getItemCount()-1; i >= 0; i--) {
                if (getItem(i).equals(strNode)) {
                    return getItem(i);
                }
            }
            return null;
        }

        private Item getItem(String[] strNodes) {
            //
            //  Get the last match
            //
            for (int i = getItemCount()-1; i >= 0; i--) {
                if (getItem(i).equals(strNodes)) {
                    return getItem(i);
                }
            }
            return null;
        }
    }

    //
    //  Renderer for the tree column.
    //
    private static class Renderer extends DefaultTreeCellRenderer {
        public Renderer(Group group) {
            m_rscBase = Resources.lockAndGetResources(group);
        }

        /**
         * Takes the height of the table cell in column 1 of the same row, so the tree text lines
         * up with the property's components. A negative row gives a zero-height rectangle, and
         * TreeCell then keeps its own preferred height.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected,
                                                      boolean bExpanded, boolean bLeaf, int nRow, boolean bFocused) {
            Rectangle rc = null;
            if (nRow >= 0) {
                // m_tree must already be set by setTreeTable; the Tree constructor does this right
                // after creating its renderer.
                rc = m_tree.getCellRect(nRow, 1, true);
            } else {
                rc = new Rectangle(0, 0);
            }
            return TreeCell.factory(tree, value, bSelected, bExpanded, bLeaf, nRow, bFocused, rc.height);
        }

        void setTreeTable(Tree tree) {
            m_tree = tree;
        }
        private RscBase m_rscBase = null;
        private Tree m_tree = null;

        /**
         * The component drawing one node of the tree column: the node's text, as tall as the
         * table row beside it.
         */
        private static class TreeCell extends DefaultTreeCellRenderer {
            private int m_nHeight;

            /**
             * Builds a new cell on each call; the base renderer method configures the cell's text
             * and icons from the node before the height is stored.
             */
            static Component factory(JTree tree, Object value, boolean bSelected, boolean bExpanded,
                                     boolean bLeaf, int nRow, boolean bFocused, int nHeight) {
                TreeCell cell = new TreeCell();
                cell.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, nRow, bFocused);
                cell.m_nHeight = nHeight;
                return cell;
            }

            /**
             * Keeps the base width and replaces only the height, and only when a positive row
             * height was supplied.
             */
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                if (d != null && m_nHeight > 0)
                    d = new Dimension(d.width, m_nHeight);
                return d;
            }
        }
    }

    //
    //  The implementing treeTable
    //
    private static class Tree extends TreeTable implements TreeTable.OffsetCalculator {
        /**
         * The renderer is created before this table exists, so its back reference to the table is
         * set right after super returns.
         */
        private Tree(TreeModel model, Group group) {
            super(model, new Renderer(group), false);
            setOffsetCalculator(this);
            ((Renderer)getTree().getCellRenderer()).setTreeTable(this);
            setRowHeight(0);
        }

        /**
         * Only column 1 looks up a property editor, and the model maps it to editor 0. Other
         * columns, intermediate rows and components without an editor use the table's default
         * editor.
         */
        public TableCellEditor getCellEditor(int row, int column) {
            TableCellEditor cellEditor = null;
            if (column == 1) {
                cellEditor = ((TreeModel)getTreeTableModel()).getCellEditor(nodeForRow(row), column);
            }
            return cellEditor == null ? super.getCellEditor(row, column) : cellEditor;
        }

        /**
         * Row heights are corrected lazily here: when a row's height differs from its preferred
         * height, it is set and the tree is updated before the renderer is chosen.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            TableCellRenderer cellRenderer = null;
            int nPreferredRowHeight = getPreferredRowHeight(row);
            if (getRowHeight(row) != nPreferredRowHeight) {
                setRowHeight(row, getPreferredRowHeight(row));
                updateTree();
            }
            if (column >= 1) {
                cellRenderer = ((TreeModel)getTreeTableModel()).getCellRenderer(nodeForRow(row));
            }
            return cellRenderer == null ? super.getCellRenderer(row, column) : cellRenderer;
        }

        /**
         * The tallest component on a property row, with a floor of 16. Heights 22 and 18 give 22;
         * a single component of 12 gives 16; intermediate rows always give 16.
         */
        int getPreferredRowHeight(int row) {
            int result = 0;
            Object node = nodeForRow(row);
            if (node instanceof DefaultMutableTreeNode) {
                Object userObj = ((DefaultMutableTreeNode)node).getUserObject();
                if (userObj instanceof PropertyNode) {
                    result = ((PropertyNode)userObj).getHeight();
                }
            }
            return result > 16 ? result
                               : 16;
        }

        /**
         * Sum of the preferred heights of all rows above nRow. Rows of 16, 22 and 16 give
         * getOffset(3) = 54, and getOffset(0) = 0.
         */
        public int getOffset(int nRow) {
            int nOffset = 0;
            while (--nRow >= 0) {
                nOffset += getPreferredRowHeight(nRow);
            }
            return nOffset;
        }
    }

    /**
     * Edits by showing the button itself; the value reported back to the table is the button's
     * label.
     */
    private static class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor {
        private ButtonCellEditor(JButton btn) {
            m_btn = btn;
        }

        public Object getCellEditorValue() {
            return m_btn.getText();
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean bSelected, int row, int column) {
            return m_btn;
        }

        final JButton m_btn;
    }

    /**
     * Edits by showing the RadioButtons panel itself; the value reported is its selected item's
     * text.
     */
    private static class RadioButtonsCellEditor extends AbstractCellEditor implements TableCellEditor {
        private RadioButtonsCellEditor(EPropertyEditorType.RadioButtons rdbPanel) {
            m_rdbPanel = rdbPanel;
        }

        public Object getCellEditorValue() {
            return m_rdbPanel.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean bSelected, int row, int column) {
            return m_rdbPanel;
        }

        final EPropertyEditorType.RadioButtons m_rdbPanel;
    }

    //
    //  Event sent when a property is modified
    //
    public static class ModifiedEvent extends EventObject {
        /**
         * Carries the raw event that caused the change and the property's node path, so a listener
         * can tell which property changed without searching.
         */
        public ModifiedEvent(PropertiesPanel propertiesPanel, Object event,
                             JComponent jComponent, String[] strNodes) {
            // The event's source is the edited component, or the panel when no component is known;
            // the panel itself is available through getPropertiesPanel.
            super(jComponent != null ? (Object)jComponent : propertiesPanel);
            m_panel = propertiesPanel;
            m_event = event;
            m_strNodes = strNodes;
        }
        public PropertiesPanel getPropertiesPanel() {
            return m_panel;
        }
        /**
         * The action, document or change event that triggered the notification, or null after
         * setModified(true).
         */
        public Object getEvent() {
            return m_event;
        }
        /**
         * Node path of the edited property without the root, or null when no component was
         * identified.
         */
        public String[] getNodes() {
            return m_strNodes;
        }
        private final PropertiesPanel m_panel;
        private final Object m_event;
        private final String[] m_strNodes;
    }

    //
    //  User's listener for ModifiedEvent
    public interface ModifiedListener extends EventListener {
        /**
         * Called once for each modification notification, after the panel's modified flag is
         * already true.
         */
        public void onModified(ModifiedEvent event);
    }

    //  Get the dot-separated name of the item at the given index,
    //  or null if the item was added with a node array.
    public String getItemNode(int valNth) {
        // valNth is the position returned when the item was added; out of range throws
        // IndexOutOfBoundsException.
        return ((Item)m_lstItems.get(valNth)).m_strNode;
    }
}
