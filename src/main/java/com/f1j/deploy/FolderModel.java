package com.f1j.deploy;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.ServiceException;

/**
 * The folder tree of a report server's volume, read from the server as it is browsed.
 * Creating and renaming a folder here does so on the server.
 */
public class FolderModel
{
	/** Separator of the parts of a path on the server. */
	public static final String SEPARATOR = "/";

	private final AcServer m_server;
	private final Folder m_root;

	/**
	 * Logs in to the server and starts the tree at the volume's top folder.
	 */
	public FolderModel(AcServer server)
			throws RemoteException, ServiceException, DeployException
	{
		m_server = server;
		// Runs before the tree exists, so a server that fails it leaves no model behind.
		m_server.test();
		// The top folder is the only one with no parent; getCompleteName and rename tell it apart
		// by that.
		m_root = new Folder(null, SEPARATOR);
	}

	/** The volume's top folder, named "/". */
	public Folder getRootFolder()
	{
		return m_root;
	}

	/**
	 * A folder on the server. Its sub-folders are read when first asked for.
	 */
	public class Folder
	{
		private Folder m_parent;
		private String m_name;
		/** The sub-folders, sorted by name; null until read. */
		private List m_subFolders;

		Folder(Folder parent, String name)
		{
			m_parent = parent;
			m_name = name;
		}

		/** The folder's own name ("/" for the top folder). */
		public String getFolderName()
		{
			return m_name;
		}

		/** The folder's path from the volume's top, as "/Reports/Sales". */
		public String getCompleteName()
		{
			if (m_parent == null)
			{
				return SEPARATOR;
			}
			String parent = m_parent.getCompleteName();
			// The top folder's path already ends in the separator, so its children get "/Reports"
			// and not "//Reports".
			return parent.endsWith(SEPARATOR) ? parent + m_name : parent + SEPARATOR + m_name;
		}

		/**
		 * Reads the sub-folders from the server, if not read yet or when bReload is true.
		 * @return this folder
		 */
		public Folder getSubFolders(boolean bReload)
				throws RemoteException, ServiceException, DeployException
		{
			if (m_subFolders == null || bReload)
			{
				List names = m_server.getSubFolderList(getCompleteName());
				List folders = new ArrayList(names.size());
				for (Iterator it = names.iterator(); it.hasNext();)
				{
					String name = (String)it.next();
					// A folder already read is reused, so it keeps its own loaded sub-folders and
					// the references callers hold. Only new names get new Folder objects.
					Folder old = findLoadedChild(name);
					folders.add(old != null ? old : new Folder(this, name));
				}
				// Sorted ignoring case, so "alpha" comes before "Beta".
				sort(folders);
				m_subFolders = folders;
			}
			return this;
		}

		/** Iterates over the sub-folders read so far (<code>Folder</code>s). */
		public Iterator getSubFoldersIterator()
		{
			List list = m_subFolders == null ? Collections.EMPTY_LIST : m_subFolders;
			return Collections.unmodifiableList(list).iterator();
		}

		/**
		 * Returns the sub-folder of that name, or null; the sub-folders are read first when
		 * not read yet.
		 */
		public Folder findChild(String name)
				throws RemoteException, ServiceException, DeployException
		{
			getSubFolders(false);
			return findLoadedChild(name);
		}

		/**
		 * Creates a sub-folder on the server.
		 * @return the new folder
		 */
		public Folder addChild(String name)
				throws RemoteException, ServiceException, DeployException
		{
			// Reads the sub-folders first, so m_subFolders is not null when the child is added
			// below.
			getSubFolders(false);
			Folder child = new Folder(this, name);
			// The server call comes first; if it throws, the tree is left as it was.
			m_server.createFolder(child.getCompleteName());
			// A name the server already listed is not added twice, but the new Folder is still the
			// one returned.
			if (findLoadedChild(name) == null)
			{
				m_subFolders.add(child);
				sort(m_subFolders);
			}
			return child;
		}

		/**
		 * Renames the folder on the server.
		 * @exception IllegalStateException for the top folder
		 */
		public void rename(String newName)
				throws RemoteException, ServiceException, DeployException
		{
			if (m_parent == null)
			{
				throw new IllegalStateException();
			}
			String parent = m_parent.getCompleteName();
			String target = parent.endsWith(SEPARATOR) ? parent + newName : parent + SEPARATOR + newName;
			// The name changes only after the server move returns, so a failed move leaves the
			// tree unchanged.
			m_server.moveFileOrFolder(getCompleteName(), target);
			m_name = newName;
			if (m_parent.m_subFolders != null)
			{
				// The new name may change the folder's place among its siblings.
				sort(m_parent.m_subFolders);
			}
		}

		private Folder findLoadedChild(String name)
		{
			if (m_subFolders != null)
			{
				for (Iterator it = m_subFolders.iterator(); it.hasNext();)
				{
					Folder folder = (Folder)it.next();
					if (folder.m_name.equals(name))
					{
						return folder;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Names equal but for case keep their order, since Collections.sort is stable.
	 */
	private static void sort(List folders)
	{
		Collections.sort(folders, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((Folder)a).m_name.compareToIgnoreCase(((Folder)b).m_name);
			}
		});
	}
}
