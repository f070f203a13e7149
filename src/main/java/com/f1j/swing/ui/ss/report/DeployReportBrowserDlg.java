package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.DeployException;
import com.f1j.deploy.FolderModel;
import com.f1j.deploy.FolderModel.Folder;
import com.f1j.deploy.profile.ServerProfile;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.RscImageFactory;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.rpc.ServiceException;

class DeployReportBrowserDlg extends DeployReportDlgBase implements TreeSelectionListener
{

   DeployReportBrowserDlg(Component target, JBook book, String path, ServerProfile profile)
   throws RemoteException, ServiceException, F1Exception,
   DeployException
   {
      super(target, book, Resources.rscDeployReportBrowserDlg);

      // Set the connection information
      DeployReportTool.setConnectInfo(profile);

      // The server connection must be set before the model is built, because the model reads
      // DeployReportTool.getServer().
      m_modFolder = new FolderModel(DeployReportTool.getServer());
      m_strRootName = m_modFolder.getRootFolder().getFolderName();

      m_strPath = path;
   }

   private JScrollPane m_pnePath = null;
   private BrowserTree m_trePath;
   private DefaultTreeModel m_datPath;
   private BrowserTreeNode m_nodRoot;
   private Label m_lblFolder;
   private JButton m_btnCreate;
   private JButton m_btnRename;
   private JButton m_btnRefresh;

   private FolderModel m_modFolder;
   private String m_strWorking;
   private String m_strRootName;


   // get the root folder from the model
   private Folder getRootFolder()
   {
      try
      {
         // Any failure yields null, and the root node then shows as the error placeholder instead
         // of making dialog creation fail.
         return m_modFolder.getRootFolder();
      }
      catch (Throwable t)
      {
         return null;
      }
   }


   // get the sub-folders of the specified folder
   private void getSubFolders(BrowserTreeNode parent)
   {
      // make sure the folder not already gotten its children
      if (!parent.hasGottenChildren())
      {
         // delete any children first
         parent.removeAllNodes();
         try
         {
            // get the sub-folders (folder names only) and add them
            for (Iterator iter = parent.getFolder().getSubFolders(true).getSubFoldersIterator(); iter.hasNext();)
            {
               Folder folder = (Folder) iter.next();
               parent.addNode(folder);
            }
            // set that this node has gotten all its children
            parent.setGottenChildren();

         }
         catch (Throwable t)
         {
            // A failed server call leaves a single placeholder child and does not mark the node as
            // loaded, so the next expansion tries the server again.
            parent.addNode(null);
         }
      }
   }


   // recursively get all the expanded nodes
   private void getAllExpandedNodes(BrowserTreeNode parent, Vector v, StringArray sa)
   {
      // if node not expanded, then stop seaching down in this node
      if (parent.hasGottenChildren() && m_trePath.isExpanded(parent) && parent.getChildCount() > 0)
      {
         // save the path of the expanded item
         sa.add(parent.toString());
         // Only nodes that are expanded and already loaded are saved, and a collapsed node prunes
         // its whole subtree, so collapsed branches are not reloaded from the server on refresh.
         v.addElement(sa.getArray());
         // recursively go through children
         for (int i = 0; i < parent.getChildCount(); i++)
         {
            getAllExpandedNodes((BrowserTreeNode) parent.getChildAt(i), v, sa);
         }
         // Pops this node's name after its subtree is visited, so sa always holds the path from
         // the starting child down to the current node; each saved array is a snapshot taken
         // before the recursion.
         sa.remove(sa.getSize() - 1);
      }
   }


   // reset the sub-folders of the specified node
   private void resetSubFolders(BrowserTreeNode node)
   {
      // only proceed if we've gotten the children
      if (node.hasGottenChildren())
      {
         // get the currently selected item
         String[] item = getPathStrings((BrowserTreeNode) m_trePath.getLastSelectedPathComponent());
         // contains all the expanded nodes
         Vector vExpanded = null;
         // if this node is expanded
         if (m_trePath.isExpanded(node) && node.getChildCount() > 0)
         {
            // indicate we want to save the expanded nodes
            vExpanded = new Vector();
            StringArray sa = new StringArray(null, false, false, false);
            // save the expanded nodes
            for (int i = 0; i < node.getChildCount(); i++)
            {
               // The saved paths start at the children of node and do not include node itself,
               // which is why the restore loop below begins its walk at node.
               getAllExpandedNodes((BrowserTreeNode) node.getChildAt(i), vExpanded, sa);
            }
         }
         // delete all the nodes
         node.removeAllNodes();
         // if we're to re-expand the nodes
         if ((vExpanded == null) == false && vExpanded.size() > 0)
         {
            // Each saved path is replayed from node, loading and expanding each level before
            // looking up the next name; a folder that vanished on the server ends that path with
            // curNode null.
            BrowserTreeNode curNode;
            // first re-expand the nodes
            for (int i = 0; i < vExpanded.size(); i++)
            {
               curNode = node;
               // get the current path to be expanded
               String[] path = (String[]) vExpanded.elementAt(i);
               // get the node from the path
               for (int j = 0; j < path.length && curNode != null; j++)
               {
                  // expand the current node
                  getSubFolders(curNode);
                  m_trePath.expandNode(curNode);
                  // get the next node in the tree
                  curNode = findNode(curNode, path[j]);
               }
               if (curNode != null)
               {
                  // expand the current node
                  getSubFolders(curNode);
                  m_trePath.expandNode(curNode);
               }
            }
         }
         else
         {
            // expand the node
            m_trePath.expandNode(node);
            getSubFolders(node);
         }
         // now re-select the original selected item
         // re-select first item
         m_trePath.selectNode(m_nodRoot);
         // get the root
         BrowserTreeNode curNode = m_nodRoot;
         // only re-expand and select previous item, if > 0 elements
         if (item != null)
         {
            // re-expand starting below the root node
            for (int j = 1; j < item.length && curNode != null; j++)
            {
               // expand the current item
               m_trePath.expandNode(curNode);
               // select it
               m_trePath.selectNode(curNode);
               // get the next node in the tree
               curNode = findNode(curNode, item[j]);
            }
            if (curNode != null)
            {
               // select the node
               m_trePath.selectNode(curNode);
            }
         }
      }
   }

   /**
    *  creates custom control for each component on this dialog and returns it to JDialog.
    *  The custom components is a tree of folders which are gotten lazily from the server.
    */
   public JComponent createCustomControl(RscDialog dlg)
   {
      switch (dlg.m_nID)
      {
         case 1073873114:
            // create the root node
            m_nodRoot = new BrowserTreeNode(this, getRootFolder());
            // create data model
            m_datPath = new DefaultTreeModel(m_nodRoot);
            // create the tree
            m_trePath = new BrowserTree(this, m_datPath);
            // set the number of lines visible
            m_trePath.setVisibleRowCount(8);
            // show the root folder
            m_trePath.setRootVisible(true);
            // make items selectable individually
            m_trePath.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // specify the new renderer for the tree
            m_trePath.setCellRenderer(new BrowserRenderer(this, dlg.m_rscBase));
            // indicate we want notification of new selection
            m_trePath.addTreeSelectionListener(this);
            // place in scroll pane
            m_pnePath = new JScrollPane(m_trePath);
            m_pnePath.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // return the result
            return (m_pnePath);
      }
      return null;
   }


   protected void initLayout()
   {
      super.initLayout();
      // get handles to the labels
      m_lblFolder = getLabel(Resources.lblFolder2);

      m_btnCreate = getJButton(Resources.btnCreate);
      m_btnRename = getJButton(Resources.btnRename);
      m_btnRefresh = getJButton(Resources.btnRefresh);

      // make the folder larger so we have room for a path
      Dimension size = m_lblFolder.getPreferredSize();
      size.width = 300;
      m_lblFolder.setPreferredSize(size);
      m_lblFolder.setMinimumSize(size);

      // get work string
      m_strWorking = getImplString(Resources.rscDeployReportBrowserWorking);
   }


   public void init()
   {
      // expand the root by default
      m_trePath.expandNode(m_nodRoot);

      // the node to select, starting with the root
      BrowserTreeNode curNode = m_nodRoot;
      // dld we specify an initial path
      if (m_strPath != null)
      {
         String[] item = getPathStrings(m_strPath, m_strRootName);
         // only re-expand and select previous item, if > 0 elements
         if (item != null)
         {
            int off = 0;
            // find out if the first item is the root
            String item0 = m_nodRoot.toString();
            if (item0 != null)
            {
               item0 = remove(item0.trim());
            }
            if (StringHelpers.isNullOrEmpty(item0) == false)
            {
               // make non-root
               off = 1;
            }
            // A path whose first segment does not name the root leaves curNode at the root, so the
            // dialog opens with the root selected instead of a partial match.
            if (off == 0 || equalNode(m_nodRoot, item[0]))
            {
               // re-expand starting with the root node (ignore if first item is not the root)
               BrowserTreeNode node = m_nodRoot;
               for (int j = off; node != null && j < item.length; j++)
               {
                  // make sure folder gets all its children
                  getSubFolders(node);
                  // get the next node in the path
                  node = findNode(node, item[j]);
                  // Segments that don't match stop the walk, but the deepest node already found
                  // stays selected, e.g. "Root/A/Missing/B" selects A.
                  if (node != null)
                  {
                     // remember node that was found
                     curNode = node;
                  }
               }
            }
         }
         // clear out the path
         m_strPath = null;
      }
      m_trePath.selectNode(curNode);
   }


   private boolean equalNode(BrowserTreeNode node, String fname)
   {
      // Names are compared after stripping leading and trailing separators, so "A", "/A" and "A\"
      // all match the same node.
      return (StringHelpers.equals(remove(node.toString()), remove(fname), true, false, true));
   }


   private BrowserTreeNode findNode(BrowserTreeNode parent, String folder)
   {
      BrowserTreeNode node = null;

      folder = remove(folder);

      // make sure folder got its children first
      if (parent.hasGottenChildren())
      {
         for (int i = 0; i < parent.getChildCount(); i++)
         {
            if (equalNode(parent.getNode(i), folder))
            {
               node = parent.getNode(i);
               break;
            }
         }
      }
      // return the node (may be null)
      return node;
   }

   // the full path that was chosen by the user
   private String m_strPath = null;


   public void set() throws Throwable
   {
      // get the path that was selected when user press "OK"
      m_strPath = getFullPath((BrowserTreeNode) m_trePath.getLastSelectedPathComponent());
   }


   // get the path that was chosen (may be null)
   String getPath()
   {
      return m_strPath;
   }


   public void actionPerformed(ActionEvent e)
   {
      // get the selected node
      BrowserTreeNode node = (BrowserTreeNode) m_trePath.getLastSelectedPathComponent();
      // process the create and rename buttons
      if (node != null)
      {
         if (e.getSource() == m_btnCreate)
         {
            // display the create dialog
            DeployReportBrowserCreateRenameDlg dlg =
                  new DeployReportBrowserCreateRenameDlg(this, getJBook(), (Folder) node.getUserObject(), true);
            dlg.show();
            // get the path created by the user
            String[] createdFolders = dlg.getPaths();
            if (createdFolders != null)
            {
               // reset children and get the new created folder
               resetSubFolders(node);
               // The create dialog returns a list of names relative to the selected folder; each
               // one is looked up under the previous, and a name not found leaves node null before
               // selectNode.
               for (int i = 0; i < createdFolders.length; i++)
               {
                  // expand each node
                  m_trePath.expandNode(node);
                  // get the next node in the path
                  node = findNode(node, createdFolders[i]);
               }
               // select the new node
               m_trePath.selectNode(node);
            }
         }
         else if (e.getSource() == m_btnRename)
         {
            // Rename changes the Folder object in place, so only nodeChanged is needed to repaint
            // the text; the children are not reloaded.
            new DeployReportBrowserCreateRenameDlg(this, getJBook(), (Folder) node.getUserObject(), false).show();
            // tell model of changes
            m_datPath.nodeChanged(node);
            // re-select the node
            m_trePath.selectNode(node);
            // update the label
            m_lblFolder.setText(getFullPath(node));
         }
         else if (e.getSource() == m_btnRefresh)
         {
            // refresh the whole tree
            resetSubFolders(m_nodRoot);
         }
      }
      // The base class still handles the other buttons, such as OK and Cancel, after this method's
      // own buttons are processed.
      super.actionPerformed(e);
   }

   // when new selection occurs
   public void valueChanged(TreeSelectionEvent e)
   {
      // Selection changes can leave no node selected, and then the path label is cleared and all
      // three folder buttons are disabled.
      if (e.getSource() == m_pnePath ||
            e.getSource() == m_trePath)
      {
         BrowserTreeNode node = (BrowserTreeNode) m_trePath.getLastSelectedPathComponent();
         m_lblFolder.setText(getFullPath(node));
         m_btnCreate.setEnabled(node != null);
         m_btnRename.setEnabled(node != null);
         m_btnRefresh.setEnabled(node != null);
      }
   }

   // get the path strings for the given tree node
   private String[] getPathStrings(BrowserTreeNode node)
   {
      BrowserTreeNode[] path = m_trePath.getNodes(node);

      if (path == null)
      {
         return null;
      }
      String[] ret = new String[path.length];
      for (int i = 0; i < path.length; i++)
      {
         ret[i] = remove(path[i].toString());
      }
      // return it
      return ret;
   }

   // get the full path for the current tree node
   private String getFullPath(BrowserTreeNode node)
   {
      String ret = "";
      // if node OK, then get full name
      if (node != null && node.getFolder() != null)
      {
         // get the complete name
         ret = node.getFolder().getCompleteName();
      }
      // return it
      return ret;
   }


   // returns true if the char is a file separator
   private static boolean isSeparator(char ch)
   {
      if (ch == File.separatorChar || ch == '\\' || ch == '/')
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   // remove leading and trailing file separators (white space is trimmed first)
   static String remove(String str)
   {
      if (str != null)
      {
         str = str.trim();
         int leng = str.length();
         if (leng > 0 && isSeparator(str.charAt(0)) == true)
         {
            str = str.substring(1);
            leng--;
         }
         if (leng > 0 && isSeparator(str.charAt(leng - 1)) == true)
         {
            leng--;
            str = str.substring(0, leng);
         }
      }
      return str;
   }


   // find the separator
   private static int findSeparator(String str)
   {
      // try File.separator first
      int nSep = str.indexOf(File.separatorChar);
      if (nSep < 0)
      {
         // try '/' next
         nSep = str.indexOf('/');
         if (nSep < 0)
         {
            // try '\' next
            nSep = str.indexOf('\\');
         }
         return nSep;
      }
      else
      {
         return nSep;
      }
   }


   private static int findSeparator(String str, int from)
   {
      // try File.separator first
      int nSep = str.indexOf(File.separatorChar, from);
      if (nSep < 0)
      {
         // try '/' next
         nSep = str.indexOf('/', from);
         if (nSep < 0)
         {
            // try '\' next
            nSep = str.indexOf('\\', from);
         }
         return nSep;
      }
      else
      {
         return nSep;
      }
   }


   // get the file name strings
   static String[] getPathStrings(String input, String root)
   {
      int i;
      String[] ret;
      int strLeng;

      // remove any file separators
      input = remove(input);

      if (input == null)
      {
         strLeng = 0;
      }
      else
      {
         strLeng = input.length();
      }

      // An empty or null input, or one that was only separators, gives a one-element array holding
      // root, so callers always receive at least one segment.
      if (strLeng == 0)
      {
         // default to top
         ret = new String[1];
         try
         {
            ret[0] = root;
         }
         catch (Throwable t)
         {
            ; // ignore
         }
      }
      else
      {
         int count = 1;

         // count the number of sub-folders
         int index = findSeparator(input);
         // The count is separators + 1, so "A/B\C" gives 3 and "A//B" gives 3 with an empty middle
         // segment.
         while (index >= 0)
         {
            count++;        // increment the counter
            index = findSeparator(input, index + 1);
         }
         ret = new String[count];
         // now parse the input into each folder
         int lastIndex = 0;
         for (i = 0; i < ret.length; i++)
         {
            index = findSeparator(input, lastIndex);
            if (index <= -1)
            {
               // get the rest of the path
               index = strLeng;
            }
            // get the path name
            ret[i] = remove(input.substring(lastIndex, index));
            // Parsing resumes just after the separator found; the last segment ends at strLeng
            // because no separator remains.
            lastIndex = index + 1;
         }
      }
      return ret;
   }


   // this class is used for displaying the nodes in the tree. If top of tree it uses a special
   // root icon. Otherwise it uses the default TreeCellRenderer icon
   private static class BrowserRenderer extends DefaultTreeCellRenderer
   {
      private ImageIcon m_imgRoot;
      private RscBase m_rscBase;
      private DefaultMutableTreeNode m_node;
      private final DeployReportBrowserDlg owner;


      private ImageIcon getRootImageIcon()
      {
         // load the image icon if hasn't already been loaded
         if (m_imgRoot == null)
         {
            // The root icon is loaded from resources on first use and then cached.
            m_imgRoot = RscImageFactory.getImageIcon(m_rscBase, Resources.imgRootNode);
         }
         return m_imgRoot;
      }


      public BrowserRenderer(DeployReportBrowserDlg owner, RscBase rscBase)
      {
         super();
         this.owner = owner;
         // do not load the image icon yet (lazy load)
         m_imgRoot = null;
         // get handle to the resources
         m_rscBase = rscBase;
      }


      //	return icon used for an expanded node
      public Icon getOpenIcon()
      {
         // if last item and is root, then use root icon
         return (m_node == owner.m_nodRoot ? getRootImageIcon() : super.getOpenIcon());
      }


      //	return icon used for an closed node
      public Icon getClosedIcon()
      {
         // if last item and is root, then use root icon
         return (m_node == owner.m_nodRoot ? getRootImageIcon() : super.getClosedIcon());
      }

      //	return icon used for lef
      public Icon getLeafIcon()
      {
         // if last item and is root, then use root icon
         return (m_node == owner.m_nodRoot ? getRootImageIcon() : super.getClosedIcon());
      }


      public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
      {
         // get handle to the default node
         m_node = (DefaultMutableTreeNode) value;
         // call default component
         return (super.getTreeCellRendererComponent(tree, value, sel, expanded,
               leaf, row, hasFocus));
      }
   }


   // an enhance version of a DefaultMutableTreeNode
   private static class BrowserTreeNode extends DefaultMutableTreeNode
   {
      private boolean m_bGottenChildren;
      private final DeployReportBrowserDlg owner;

      public BrowserTreeNode(DeployReportBrowserDlg owner, Folder folder)
      {
         super(folder);
         this.owner = owner;
         m_bGottenChildren = false;
         // only defined folders allow children
         setAllowsChildren(folder != null);
         // A node with no folder is the error or placeholder entry: it may not have children and
         // counts as already loaded, so it is never expanded against the server.
         m_bGottenChildren = (folder == null);
      }


      //	return string representation of the folder
      public String toString()
      {
         return (getFolder() == null ? owner.getImplString(Resources.rscDeployReportBrowserError) : getFolder().getFolderName());
      }


      // get pointer to the folder
      public Folder getFolder()
      {
         return (Folder) getUserObject();
      }


      // create and add a new sub-folder
      public void addNode(Folder folder)
      {
         // create the node
         BrowserTreeNode child = new BrowserTreeNode(owner, folder);
         // add this node
         setAllowsChildren(true);
         owner.m_datPath.insertNodeInto(child, this, getChildCount());
         // add an indeterminate node (one not used, just to indicate an item is below this)
         if (folder != null)
         {
            owner.m_datPath.insertNodeInto(new DefaultMutableTreeNode(owner.m_strWorking), child, 0);
         }
         // indicate that this node has at least one child
         m_bGottenChildren = true;
      }


      // remove a given node
      private void removeNode(DefaultMutableTreeNode child)
      {
         owner.m_datPath.removeNodeFromParent(child);
      }


      // get the given node
      private BrowserTreeNode getNode(int index)
      {
         return ((BrowserTreeNode) getChildAt(index));
      }


      // get the given node
      private DefaultMutableTreeNode getDefaultNode(int index)
      {
         return ((DefaultMutableTreeNode) getChildAt(index));
      }


      // remove all folders
      public void removeAllNodes()
      {
         // remove all sub-folders, searching backwards
         for (int i = getChildCount() - 1; i >= 0; i--)
         {
            // recurse
            if (getChildAt(i) instanceof BrowserTreeNode)
            {
               getNode(i).removeAllNodes();
            }
            removeNode(getDefaultNode(i));
         }
         // indicate that this node must get its children again
         m_bGottenChildren = false;
      }

      // indicate that this node has gotten all its children
      public void setGottenChildren()
      {
         m_bGottenChildren = true;
         // only allow children if there is at least one node
         setAllowsChildren(getChildCount() > 0);
      }


      // has this node already gotten its children?
      public boolean hasGottenChildren()
      {
         return m_bGottenChildren;
      }
   }


   // this class is used to provide lazy expansion of the tree folders
   private static class BrowserTree extends JTree
   {
      private final DeployReportBrowserDlg owner;

      public BrowserTree(DeployReportBrowserDlg owner, DefaultTreeModel model)
      {
         super(model);
         this.owner = owner;
      }


      // expands a given path
      public void expandPath(TreePath path)
      {
         // Every expansion, whether made by the user or by the code, goes through here so a
         // folder's children are loaded before Swing expands it.
         BrowserTreeNode curNode =
               (BrowserTreeNode) path.getLastPathComponent();
         // get the sub-folders of the folder
         owner.getSubFolders(curNode);
         // now expand the current path
         super.expandPath(path);
      }


      // expand only the given node
      private void expandNodeNoRecurse(BrowserTreeNode node)
      {
         expandPath(new TreePath(getNodes(node)));
      }


      // expand the given node
      public void expandNode(BrowserTreeNode node)
      {
         // expand if not already expanded
         if (!isExpanded(node))
         {
            // expand any non-expanded nodes in the path
            BrowserTreeNode[] path = getNodes(node);
            for (int i = 0; i < path.length - 1; i++)
            {
               // expand the nodes from root to last item (exclude last item)
               expandNodeNoRecurse(path[i]);
            }
            // expand the node
            expandPath(new TreePath(path));
         }
      }


      // return if the given node is expanded
      public boolean isExpanded(BrowserTreeNode node)
      {
         return (isExpanded(new TreePath(getNodes(node))));
      }


      // get the path of nodes
      public BrowserTreeNode[] getNodes(BrowserTreeNode node)
      {
         if (node == null)
         {
            return null;
         }

         // find the last node
         int deep = 0;
         BrowserTreeNode curNode = node;
         // find how deep we have to go
         while (curNode != null)
         {
            deep++;
            // The walk stops at m_nodRoot rather than at a null parent, so the returned array
            // always starts at the dialog's root.
            curNode = (curNode == owner.m_nodRoot)
                  ? null
                  : (BrowserTreeNode) curNode.getParent();
         }
         // get the file root
         BrowserTreeNode[] files = new BrowserTreeNode[deep];
         curNode = node;
         // get the file names
         for (int i = deep - 1; i >= 0; i--)
         {
            files[i] = curNode;
            curNode = (BrowserTreeNode) curNode.getParent();
         }
         return files;
      }


      public void selectNode(BrowserTreeNode node)
      {
         TreePath path = new TreePath(getNodes(node));
         requestFocus();
         // getRowForPath gives -1 when an ancestor is collapsed; setSelectionPath then selects the
         // path and expands the ancestors as needed.
         int row = getRowForPath(path);
         setSelectionInterval(row, row);
         setSelectionPath(path);
      }

   }

}
