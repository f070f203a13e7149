/*
 * Lets a user move items between a tree of available items and an ordered list of shown items, and
 * reorder the shown list. initLayout fetches the labels, buttons and list from the dialog
 * resources, while createCustomControl builds the tree, its scroll pane and the two move buttons;
 * setSizes runs from both, so the tree and list get equal sizes once both exist. Each item is a
 * chain of TreeChooserItem links from getTop down through getChild, mapped level by level onto
 * tree nodes, with the last link as a leaf node. Button clicks and double clicks move items,
 * refresh button states through enableItems and mark the container modified.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.Container;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.RscImageFactory;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Chooser that moves items between a tree of available items and a list of shown items.
 * 
 * @see Dialog
 * @see ScrollList
 */
public class TreeChooser extends ContainerImpl implements TreeSelectionListener, MouseListener {
    /**
     * Listeners added through addListSelectionListener and called, in registration order, by
     * fireListEvent.
     */
    private final Vector m_vctListListeners;

    private Label m_lblAvailable;
    private JButton m_btnAvailable;
    private Label m_lblShown;
    protected ScrollList m_lstShown;
    private JButton m_btnShown;

    protected JButton m_btnMoveUp, m_btnMoveDown;

    /**
     * The tree, its model and its hidden root are created in createCustomControl; clear swaps in a
     * new root on the same model.
     */
    protected JTree m_treeAvailable;
    protected DefaultTreeModel m_treeModel;
    protected DefaultMutableTreeNode m_nodeRoot;

    public TreeChooser(Container parent, int aRsrcAvailId, int aRsrcShownId) {
        // Resources for the parent's group are locked and fetched before any id is resolved; the
        // Dialog overloads pass -1 for an id to get the default.
        super(parent, Resources.lockAndGetResources(parent.getGroup()));
        m_vctListListeners = new Vector();

        // negative ids fall back to the default chooser resource
        if (aRsrcAvailId < 0)
            aRsrcAvailId = Resources.rscTreeChooser;
        if (aRsrcShownId < 0)
            aRsrcShownId = Resources.rscTreeChooser;
        setResources(aRsrcAvailId, aRsrcShownId);
    }

    public TreeChooser(Dialog parent, int aRsrcShownId) {
        this(parent, -1, aRsrcShownId);
    }

    public TreeChooser(Dialog parent) {
        this(parent, -1, -1);
    }

    public void set() {
    }

    @Override
    public void initLayout() {
        super.initLayout();
        DialogResourceManager rscDlg = getResourceManager();

        // Available group
        m_lblAvailable = rscDlg.getLabel(Resources.lblAvailable);
        m_btnAvailable = rscDlg.getJButton(Resources.btnAvailable);

        // Shown group
        m_lblShown = rscDlg.getLabel(Resources.lblShown);
        m_lstShown = rscDlg.getScrollList(Resources.lstShown);
        m_btnShown = rscDlg.getJButton(Resources.btnShown);

        m_lstShown.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        m_lstShown.getList().addMouseListener(this);

        // setSizes is also called from createCustomControl; whichever of the two runs last sees
        // both panes and sets the sizes.
        setSizes();

        Font fnt = getDialog().getFont();
        setFont(fnt);
    }

    protected void setSizes() {
        // Both panes are needed for the average, so this does nothing until initLayout and
        // createCustomControl have both run.
        if ((m_paneTree == null) || (m_lstShown == null))
            return;

        Dimension dimTree = m_paneTree.getPreferredSize();
        Dimension dimList = m_lstShown.getPreferredSize();
        // Averaging the two preferred sizes gives both panes the same size: a tree of 200x150 and
        // a list of 100x250 both become 150x200.
        Dimension dim =
                new Dimension((dimTree.width + dimList.width) / 2, (dimTree.height + dimList.height) / 2);

        m_paneTree.setPreferredSize(dim);
        m_lstShown.setPreferredSize(dim);

        m_paneTree.setMinimumSize(dim);
        m_lstShown.setMinimumSize(dim);

    }

    /**
     * setFont can run while some controls are still null, before initLayout or createCustomControl
     * has created them, so null components are skipped.
     */
    private void setFont(JComponent aComponent, Font aFont) {
        if (aComponent != null)
            aComponent.setFont(aFont);
    }

    @Override
    public void setFont(Font aFont) {
        super.setFont(aFont);

        setFont(m_lblAvailable, aFont);
        setFont(m_btnAvailable, aFont);
        setFont(m_lblShown, aFont);
        setFont(m_lstShown, aFont);
        setFont(m_btnShown, aFont);
        setFont(m_paneTree, aFont);
        setFont(m_treeAvailable, aFont);
    }

    public void addListSelectionListener(ListSelectionListener aL) {
        m_vctListListeners.addElement(aL);
    }

    public void removeListSelectionListener(ListSelectionListener aL) {
        m_vctListListeners.removeElement(aL);
    }

    /**
     * Precondition: a tree node is selected; its user object is returned cast to TreeChooserItem.
     */
    public TreeChooserItem getSelectedItem() {
        return (TreeChooserItem) ((DefaultMutableTreeNode) m_treeAvailable
                .getLastSelectedPathComponent()).getUserObject();
    }

    /**
     * Sends one event whose first and last index are both aIndex, with this chooser as source, and
     * skips null entries in the listener vector.
     */
    public void fireListEvent(int aIndex, boolean aIsAdj) {
        if (m_vctListListeners != null && m_vctListListeners.size() > 0) {
            ListSelectionEvent evt = new ListSelectionEvent(this, aIndex, aIndex, aIsAdj);
            for (int i = 0; i < m_vctListListeners.size(); i++)
                if (m_vctListListeners.elementAt(i) != null)
                    ((ListSelectionListener) m_vctListListeners.elementAt(i)).valueChanged(evt);
        }
    }

    /**
     * javax.swing.JButton used to move the shown items up or down.
     *
     * This button cannot receive focus.
     * 
     * @see JButton
     */
    public static class UpDownButton extends JButton {
        private final TreeChooser chooser;

        /**
         * Construct a move button for this chooser.
         * <p>
         * 
         * @param chooser
         *            the owning chooser
         * @param icon
         *            an Icon
         */
        public UpDownButton(TreeChooser chooser, ImageIcon icon) {
            super(icon);
            this.chooser = chooser;
        }

        @Override
        public boolean isFocusTraversable() {
            return false;
        }

        @Override
        public boolean isFocusable() {
            return false;
        }
    }

    /**
     * Builds a non-focusable arrow button from the image resource resID and pins preferred,
     * minimum and maximum sizes to 16x12 so the layout cannot stretch it.
     */
    protected JButton getButton(RscDialog rsc, int resID) {
        JButton btn = new UpDownButton(this, (RscImageFactory.getImageIcon(rsc.m_rscBase, resID)));
        Dimension dim = new Dimension(16, 12);
        btn.setPreferredSize(dim);
        btn.setMinimumSize(dim);
        btn.setMaximumSize(dim);
        return btn;
    }

    protected JScrollPane m_paneTree = null;

    @Override
    public JComponent createCustomControl(RscDialog rsc) {
        // Builds the controls the resource layout cannot build itself, chosen by the resource id;
        // any other id returns null.
        switch (rsc.m_nID) {
            case Resources.btnMoveUp:
                m_btnMoveUp = getButton(rsc, 1073741916);
                return m_btnMoveUp;

            case Resources.btnMoveDown:
                m_btnMoveDown = getButton(rsc, Resources.rscDownArrow1);
                return m_btnMoveDown;

            case Resources.treAvailable:
                // The root node is hidden, so top-level items appear as roots; single selection
                // keeps getLastSelectedPathComponent to one node for doAvailable and
                // getSelectedItem.
                m_nodeRoot = new DefaultMutableTreeNode("Available");
                m_treeModel = new DefaultTreeModel(m_nodeRoot);
                m_treeAvailable = new JTree(m_treeModel);
                m_treeAvailable.setVisibleRowCount(8);
                m_treeAvailable.setRootVisible(false);
                m_treeAvailable.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                m_treeAvailable.addTreeSelectionListener(this);
                // The renderer is given this chooser so that, when it loads the open icon, it can
                // report that icon's width for the expand and collapse click zone in mouseClicked.
                m_treeAvailable.setCellRenderer(new TreeChooserRenderer(this, rsc.m_rscBase));
                m_treeAvailable.addMouseListener(this);

                m_paneTree = new JScrollPane(m_treeAvailable);
                m_paneTree.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                setSizes();
                return m_paneTree;
        }
        return null;
    }

    /**
     * True if the subtree under aNode holds at least one leaf-type node, one that does not allow
     * children; folders that are empty or hold only empty folders give false, as does null.
     */
    private boolean hasChild(DefaultMutableTreeNode aNode) {
        if (aNode != null) {
            int cnt = aNode.getChildCount();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++)
                    if (hasChild((DefaultMutableTreeNode) aNode.getChildAt(i)))
                        return true;
                return false;
            } else if (!aNode.getAllowsChildren())
                return true;
        }
        return false;
    }

    /**
     * Calls setEnabled only when the state actually changes.
     */
    private static void setEnabled(JButton aButton, boolean aIsEnable) {
        if (aButton.isEnabled() != aIsEnable)
            aButton.setEnabled(aIsEnable);
    }

    /**
     * The add button is enabled only when the tree holds at least one leaf and a node is selected.
     */
    private void enableItems() {
        if (hasChild(m_nodeRoot))
            m_btnAvailable.setEnabled(m_treeAvailable.getLastSelectedPathComponent() != null);
        else
            m_btnAvailable.setEnabled(false);

        // Up needs the smallest selected index above 0 and down needs the largest below the last
        // row: with 5 items and selection {1,4}, up is enabled and down is not.
        int[] sel;
        int nCnt = m_lstShown.getItemCount();
        if (nCnt > 0) {
            sel = getListSelections();
            if (sel == null) {
                setEnabled(m_btnShown, false);
                setEnabled(m_btnMoveUp, false);
                setEnabled(m_btnMoveDown, false);
            } else {
                setEnabled(m_btnShown, true);
                setEnabled(m_btnMoveUp, sel[0] > 0);
                setEnabled(m_btnMoveDown, sel[sel.length - 1] < nCnt - 1);
            }
        } else {
            setEnabled(m_btnShown, false);
            setEnabled(m_btnMoveUp, false);
            setEnabled(m_btnMoveDown, false);
        }
    }

    /**
     * Searches only the direct children of aParent, matching by aItem.equals on each node's user
     * object; a null parent gives null.
     */
    private DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode aParent, TreeChooserItem aItem) {
        if (aParent == null)
            return null;
        for (int i = 0; i < aParent.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) aParent.getChildAt(i);
            if (aItem.equals(node.getUserObject()))
                return node;
        }
        return null;
    }

    /**
     * Returns null for no selection, including a single -1 entry, otherwise the indices sorted
     * ascending so callers can rely on sel[0] being the smallest and the last entry the largest.
     */
    private int[] getListSelections() {
        int[] sel = m_lstShown.getSelectedIndices();
        if ((sel == null) || (sel.length == 0) || ((sel.length == 1) && (sel[0] < 0)))
            return null;
        // Sort sel array
        for (int i = 0; i < sel.length - 1; i++) {
            int nMin = i;
            for (int j = i + 1; j < sel.length; j++)
                if (sel[nMin] > sel[j])
                    nMin = j;
            if (nMin != i) {
                int nTemp = sel[nMin];
                sel[nMin] = sel[i];
                sel[i] = nTemp;
            }
        }
        return sel;
    }

    /**
     * Shifts every selected row by aDir positions, where -1 is up and 1 is down, only if the whole
     * block fits within the list.
     */
    private void move(int aDir) {
        int[] sel = getListSelections();
        if ((sel == null) || (sel.length <= 0))
            return;
        int i, i2, i3;
        TreeChooserItem item;
        boolean bProceed;
        if (aDir < 0) {// up
            // For aDir -1 this is sel[0] > 0; the down branch requires sel[last] < count - aDir,
            // that is below the last row for aDir 1.
            bProceed = (sel[0] > Math.abs(aDir) - 1);
            i = 0;
            i2 = sel.length;
            i3 = 1;
        } else {// down
            bProceed = (sel[sel.length - 1] < m_lstShown.getItemCount() - aDir);
            i = sel.length - 1;
            i2 = -1;
            i3 = -1;
        }
        if (bProceed) {
            // Moving up goes from the first selected row forward and moving down from the last row
            // backward, so each row steps into a slot a moved row has vacated: up with {2,3} moves
            // row 2 to 1, then row 3 to 2, giving {1,2}.
            while (i != i2) {
                item = (TreeChooserItem) m_lstShown.getModel().elementAt(sel[i]);
                m_lstShown.getModel().removeElementAt(sel[i]);
                sel[i] += aDir;
                m_lstShown.getModel().add(sel[i], item);
                i += i3;
            }
            // sel now holds the shifted indices, so the same items stay selected and the leading
            // edge of the block is scrolled into view.
            m_lstShown.setSelectedIndices(sel);
            m_lstShown.getList().ensureIndexIsVisible((aDir < 0) ? sel[0] : sel[sel.length - 1]);
            enableItems();
            m_lstShown.requestFocus();
        }
    }

    /**
     * Moves the selected tree node's leaf items into the shown list; a folder node moves every
     * leaf under it.
     */
    private void doAvailable() {
        DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) m_treeAvailable.getLastSelectedPathComponent();
        if (node != null) {
            DefaultMutableTreeNode nodeNext = null;
            // For a leaf, the node to select afterwards is found before the removal: the next
            // sibling, else the previous sibling, else the parent.
            if (!node.getAllowsChildren()) {
                nodeNext = node.getNextSibling();
                if (nodeNext == null)
                    nodeNext = node.getPreviousSibling();
                if (nodeNext == null)
                    nodeNext = (DefaultMutableTreeNode) node.getParent();
            }
            Vector v = new Vector();
            // A leaf contributes only itself; each collected item is appended to the shown list
            // and then its node is removed from the tree.
            getAvailableItems(node, v);
            for (int i = 0; i < v.size(); i++) {
                TreeChooserItem item = (TreeChooserItem) v.elementAt(i);
                addShownItem(item);
                removeAvailableItem(item);
            }

            // After a folder node moves, the selection is not changed here.
            if (!node.getAllowsChildren()) {
                if (nodeNext == null)
                    m_treeAvailable.setSelectionPath(null);
                else {
                    TreePath path = new TreePath(nodeNext.getPath());
                    m_treeAvailable.setSelectionPath(path);
                    m_treeAvailable.scrollPathToVisible(path);
                }
            }
            enableItems();
        }
    }

    /**
     * Returns the selected shown items to the tree, then re-selects the row at the old first
     * selected index, clamped to the new end of the list.
     */
    private void doShown() {
        TreeChooserItem[] itms = getSelectedShownItems();
        if (itms != null) {
            int nIdx = m_lstShown.getSelectedIndex();
            for (int i = itms.length - 1; i >= 0; i--) {
                removeShownItem(itms[i]);
                addAvailableItem(itms[i]);
            }
            // Clamp example: with 3 rows and row 2 removed, 2 rows remain, so row 1 is selected;
            // an emptied list gives -1, which clears the selection.
            if (nIdx >= m_lstShown.getItemCount())
                nIdx = m_lstShown.getItemCount() - 1;
            m_lstShown.setSelectedIndex(nIdx);
            enableItems();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the source button; sources other than the four buttons return without
        // marking the container modified.
        if (e.getSource() == m_btnAvailable)
            doAvailable();
        else if (e.getSource() == m_btnShown)
            doShown();
        else if (e.getSource() == m_btnMoveUp)
            move(-1);
        else if (e.getSource() == m_btnMoveDown)
            move(1);
        else
            return;

        setModified(true);
    }

    /**
     * Guard shared by both valueChanged handlers: each changes the other control's selection,
     * which fires the other handler, and this flag stops that handler from undoing the change.
     */
    private boolean m_bInValueChanged = false;

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Accepts events from the shown scroll list or from its inner list.
        if (!m_bInValueChanged && ((e.getSource() == m_lstShown)
                || (e.getSource() == m_lstShown.getList()))) {
            m_bInValueChanged = true;
            // Choosing in the shown list clears the tree selection, so only one side has a
            // selection at a time.
            if (m_treeAvailable.getLastSelectedPathComponent() != null) {
                m_treeAvailable.setSelectionPath(null);
            }
            enableItems();
            setModified(true);
            m_bInValueChanged = false;
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Accepts events from the tree or its scroll pane.
        if (!m_bInValueChanged && ((e.getSource() == m_paneTree)
                || (e.getSource() == m_treeAvailable))) {
            m_bInValueChanged = true;
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) m_treeAvailable.getLastSelectedPathComponent();
            // Selecting the hidden root is ignored; any other node notifies the chooser's
            // listeners with index 0, adjusting while the tree has focus, and clears the shown
            // selection.
            if ((node != null) && !(node == m_nodeRoot)) {
                fireListEvent(0, m_treeAvailable.hasFocus());
                m_lstShown.setSelectedIndex(-1);
                enableItems();
            }
            m_bInValueChanged = false;
        }
    }

    /**
     * Walks the item chain from getTop down through getChild, matching one child level at a time;
     * returns the node for the last link, or null once any level is missing.
     */
    private DefaultMutableTreeNode findNode(TreeChooserItem aItem) {
        DefaultMutableTreeNode nodeParent = m_nodeRoot;
        TreeChooserItem item = aItem.getTop();
        while ((item != null) && (nodeParent != null)) {
            nodeParent = findChildNode(nodeParent, item);
            item = item.getChild();
        }
        return nodeParent;
    }

    /**
     * When true, new tree nodes are inserted in compareTo order; setSorted affects only later
     * insertions, not nodes already in the tree.
     */
    private boolean m_bSorted = true;

    public void setSorted(boolean aIsSorted) {
        m_bSorted = aIsSorted;
    }

    /**
     * Sorted insertion goes before the first child whose item compares greater or equal: with
     * children A and C, B goes to index 1. Unsorted insertion appends, and a null parent gives 0.
     */
    protected int getChildNodePosition(DefaultMutableTreeNode aParent, TreeChooserItem aObj) {
        if (aParent != null) {
            if (m_bSorted)
                for (int i = 0; i < aParent.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) aParent.getChildAt(i);
                    TreeChooserItem item = (TreeChooserItem) node.getUserObject();
                    if (item.compareTo(aObj) >= 0)
                        return i;
                }
            return aParent.getChildCount();
        }
        return 0;
    }

    // --- Public utility methods ---
    public void clear() {
        // Setting a new root on the same model keeps the tree and its listeners attached while
        // discarding every available node.
        m_lstShown.removeAllItems();
        m_nodeRoot = new DefaultMutableTreeNode("Available");
        m_treeModel.setRoot(m_nodeRoot);
    }

    /**
     * Returns the leaf items in depth-first tree order, or an empty array when there are none.
     */
    public TreeChooserItem[] getAvailableItems() {
        Vector v = new Vector();
        getAvailableItems(m_nodeRoot, v);
        return vectorToItemArray(v);
    }

    private void getAvailableItems(DefaultMutableTreeNode aParent, Vector aVector) {
        if (aParent != null) {
            // Folder nodes recurse into their children; leaf-type nodes add their user object when
            // it is not null.
            if (aParent.getAllowsChildren())
                for (int i = 0; i < aParent.getChildCount(); i++)
                    getAvailableItems((DefaultMutableTreeNode) aParent.getChildAt(i), aVector);
            else {
                TreeChooserItem item = (TreeChooserItem) aParent.getUserObject();
                if (item != null)
                    aVector.add(item);
            }
        }
    }

    /**
     * Linear search by aItem.equals; returns the index or -1.
     */
    private int findItem(TreeChooserItem[] aItems, TreeChooserItem aItem) {
        for (int i = 0; i < aItems.length; i++)
            if (aItem.equals(aItems[i]))
                return i;
        return -1;
    }

    /**
     * Brings the tree in line with aItems: adds the items the tree lacks, then removes the leaves
     * that are not in aItems. A null array changes nothing.
     */
    public void setAvailableItems(TreeChooserItem[] aItems) {
        if (aItems == null)
            return;

        TreeChooserItem[] itms = getAvailableItems();

        // add new items to the list
        for (int i = 0; i < aItems.length; i++)
            if ((itms == null) || (findItem(itms, aItems[i]) < 0))
                addAvailableItem(aItems[i]);

        if (itms != null) {
            // remove nodes which are not in aItems
            for (int i = 0; i < itms.length; i++)
                if (findItem(aItems, itms[i]) < 0) {
                    DefaultMutableTreeNode node = findNode(itms[i]);
                    // The loop keeps climbing while the current node is a leaf or now has no
                    // children: removing C from A/B/C also removes B and A if they hold nothing
                    // else.
                    while (((!node.getAllowsChildren()) || (node.getChildCount() == 0))
                            && !(node == m_nodeRoot)) {
                        DefaultMutableTreeNode nodePrev = (DefaultMutableTreeNode) node.getParent();
                        m_treeModel.removeNodeFromParent(node);
                        node = nodePrev;
                    }
                }
        }
        if (itms == null)
            m_treeModel.reload();
        update();
    }

    public void setShownItems(TreeChooserItem[] aItems) {
        // Replaces the shown list with aItems in the given order; a null array just empties it.
        TreeChooserItem[] itms = getAvailableItems();

        // clear shown list
        m_lstShown.removeAllItems();

        // add new items to the list
        if (aItems != null)
            for (int i = 0; i < aItems.length; i++)
                addShownItem(aItems[i]);

        if (itms == null)
            m_treeModel.reload();
        update();
    }

    /**
     * Subclasses can return another node type; allowsChildren is what every other method here uses
     * to tell folders from leaves.
     */
    protected DefaultMutableTreeNode createNode(TreeChooserItem aItem, boolean aAllowsChildren) {
        return new DefaultMutableTreeNode(aItem, aAllowsChildren);
    }

    /**
     * Walks the chain from getTop, reusing existing nodes and creating missing ones; a link with a
     * child becomes a folder node and the last link a leaf. Items sharing a prefix such as A/B
     * share those folder nodes.
     */
    protected void addAvailableItem(TreeChooserItem aItem) {
        DefaultMutableTreeNode nodeParent = m_nodeRoot;
        TreeChooserItem item = aItem.getTop();
        TreeChooserItem itemChild;
        while (item != null) {
            itemChild = item.getChild();
            DefaultMutableTreeNode node = findChildNode(nodeParent, item);
            if (node == null) {
                node = createNode(item, (itemChild != null));
                // Insertion goes through the model so the tree view is notified.
                m_treeModel.insertNodeInto(node, nodeParent, getChildNodePosition(nodeParent, item));
            }
            nodeParent = node;
            item = itemChild;
        }
    }

    /**
     * Removes only the node found for the item; parent folders stay even if they become empty.
     */
    private void removeAvailableItem(TreeChooserItem aItem) {
        if (aItem != null) {
            DefaultMutableTreeNode node = findNode(aItem);
            if (node != null)
                m_treeModel.removeNodeFromParent(node);
        }
    }

    protected void addShownItem(TreeChooserItem aItem, boolean aEnsureAvailable) {
        // If the item's parent path is absent from the tree, adding and then removing the item
        // leaves that folder path in place, so the item has somewhere to go when it is moved back.
        if (aEnsureAvailable && (findNode(aItem.getParent()) == null)) {
            addAvailableItem(aItem);
            removeAvailableItem(aItem);
        }
        m_lstShown.getModel().addElement(aItem);
    }

    public void addShownItem(TreeChooserItem aItem) {
        addShownItem(aItem, true);
    }

    /**
     * Removes the first shown element equal to aItem, if any.
     */
    protected void removeShownItem(TreeChooserItem aItem) {
        if (aItem != null) {
            m_lstShown.getModel().removeElement(aItem);
        }
    }

    private void update() {
        enableItems();
    }

    /**
     * Items are returned in ascending row order, or null when nothing is selected.
     */
    public TreeChooserItem[] getSelectedShownItems() {
        int[] sel = getListSelections();
        if ((sel == null) || (sel.length == 0) || ((sel.length == 1) && (sel[0] < 0)))
            return null;

        TreeChooserItem[] items = new TreeChooserItem[sel.length];
        for (int i = 0; i < items.length; i++)
            items[i] = (TreeChooserItem) m_lstShown.getModel().getElementAt(sel[i]);
        return items;
    }

    /**
     * Returns null, not an empty array, when the list has no rows.
     */
    public TreeChooserItem[] getShownItems() {
        if (m_lstShown.getItemCount() < 1)
            return null;

        TreeChooserItem[] items = new TreeChooserItem[m_lstShown.getItemCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = (TreeChooserItem) m_lstShown.getModel().getElementAt(i);
        return items;
    }

    /**
     * Returns the first row index whose item equals aItem, or -1.
     */
    public int findShownItem(TreeChooserItem aItem) {
        for (int i = 0; i < m_lstShown.getItemCount(); i++)
            if (aItem.equals(m_lstShown.getItem(i)))
                return i;
        return -1;
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        // Clicks on the tree count only when they hit a row.
        if ((ev.getSource() == m_treeAvailable)
                && (m_treeAvailable.getRowForLocation(ev.getX(), ev.getY()) != -1)) {
            // A click with x in (2, m_iIconWidth] toggles expansion of the row under the pointer
            // and consumes the event; other clicks fall to the double-click check.
            if ((ev.getX() > 2) && (ev.getX() <= m_iIconWidth)) {
                TreePath path = m_treeAvailable.getPathForLocation(ev.getX(), ev.getY());
                if (path != null) {
                    if (m_treeAvailable.isExpanded(path))
                        m_treeAvailable.collapsePath(path);
                    else
                        m_treeAvailable.expandPath(path);
                    ev.consume();
                }
            } else if (ev.getClickCount() > 1) {
                TreePath path = m_treeAvailable.getPathForLocation(ev.getX(), ev.getY());
                if (path != null) {
                    // The node acted on is the selected one, set by the first click of the double
                    // click; only leaves are moved.
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) m_treeAvailable.getLastSelectedPathComponent();
                    if ((node != null) && !node.getAllowsChildren()) {
                        doAvailable();
                        setModified(true);
                    }
                }
            }
        } else if ((ev.getSource() == m_lstShown.getList()) && (ev.getClickCount() > 1)
                && (m_lstShown.getSelectedIndex() != -1)) {
            doShown();
            setModified(true);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
    }

    @Override
    public void mouseExited(MouseEvent ev) {
    }

    @Override
    public void mousePressed(MouseEvent ev) {
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
    }

    /**
     * Width of the expand and collapse click zone; stays at 10 until the renderer loads its open
     * icon.
     */
    private int m_iIconWidth = 10;

    public void setIconWidth(int aIconWidth) {
        this.m_iIconWidth = aIconWidth;
    }

    /**
     * Cell renderer that draws nodes with the resource folder and leaf icons.
     */
    public static class TreeChooserRenderer extends DefaultTreeCellRenderer {
        private ImageIcon m_imgOpen, m_imgClosed, m_imgLeaf;
        private RscBase m_rscBase = null;

        /**
         * Loads the open icon on first use and also hands its width to the chooser for the click
         * zone in mouseClicked.
         */
        protected ImageIcon getOpenImageIcon() {
            if (m_imgOpen == null) {
                m_imgOpen = (RscImageFactory.getImageIcon(m_rscBase, Resources.imgTreeOpenIcon));
                chooser.setIconWidth(m_imgOpen.getIconWidth());
            }
            return m_imgOpen;
        }

        private ImageIcon getClosedImageIcon() {
            if (m_imgClosed == null)
                m_imgClosed = (RscImageFactory.getImageIcon(m_rscBase, Resources.imgTreeClosedIcon));
            return m_imgClosed;
        }

        private ImageIcon getLeafImageIcon() {
            if (m_imgLeaf == null)
                m_imgLeaf = (RscImageFactory.getImageIcon(m_rscBase, Resources.imgTreeLeafIcon));
            return m_imgLeaf;
        }

        private final TreeChooser chooser;

        /**
         * The chooser is assigned before getOpenImageIcon runs, because that call reports the icon
         * width to it.
         */
        public TreeChooserRenderer(TreeChooser chooser, RscBase rscBase) {
            this.chooser = chooser;
            m_imgOpen = m_imgClosed = m_imgLeaf = null;
            m_rscBase = rscBase;
            setOpenIcon(getOpenImageIcon());
            setClosedIcon(getClosedImageIcon());
            setLeafIcon(getLeafImageIcon());

            // Client property that asks the look and feel to draw no connecting lines.
            putClientProperty("JTree.lineStyle", "None");
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass applies the default icon first; empty folders then get the open icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // empty folders still show the open folder icon
            if (node.getAllowsChildren() && (node.getChildCount() == 0))
                setIcon(getOpenImageIcon());
            return this;
        }
    }

    // --- Interface for TreeChooser Item ---
    public interface TreeChooserItem {
        /**
         * Link one level up; addShownItem looks it up with findNode to check that the item's
         * folder path exists.
         */
        public TreeChooserItem getParent();

        /**
         * Next link down the chain, or null for the last link, which becomes a leaf node.
         */
        public TreeChooserItem getChild();

        /**
         * First link of the chain; walks that match or build tree nodes start here.
         */
        public TreeChooserItem getTop();

        /**
         * Orders siblings for sorted insertion; getChildNodePosition treats a result of 0 or more
         * as belongs at or before the compared child.
         */
        public int compareTo(TreeChooserItem anotherObject);
    }

    /**
     * A null vector gives null; an empty vector gives a zero-length array.
     */
    public static TreeChooserItem[] vectorToItemArray(Vector aVector) {
        TreeChooserItem[] items = null;
        if (aVector != null) {
            int nCnt = aVector.size();
            items = new TreeChooserItem[nCnt];
            for (int i = 0; i < nCnt; i++)
                items[i] = (TreeChooserItem) aVector.elementAt(i);
            return items;
        }
        return items;
    }

    /**
     * Two nulls or the same reference are equal; a single null is not; otherwise a1.equals(a2)
     * decides.
     */
    public static boolean equals(TreeChooserItem a1, TreeChooserItem a2) {
        if (a1 == a2)
            return true;
        if ((a1 != null) && (a2 != null))
            return a1.equals(a2);
        return false;
    }

    /**
     * Arrays are equal when both are null or the same reference, or when they have equal length
     * and each position matches under the item equals above.
     */
    public static boolean equals(TreeChooserItem[] a1, TreeChooserItem[] a2) {
        if (a1 == a2)
            return true;
        if ((a1 != null) && (a2 != null)) {
            if (a1.length != a2.length)
                return false;
            for (int i = 0; i < a1.length; i++)
                if (!equals(a1[i], a2[i]))
                    return false;
            return true;
        }
        return false;
    }
}
