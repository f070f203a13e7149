/*
 * Part of the stand-in for the report server (its SOAP types are in com.obvivio.schemas.v7
 * and v8): a small replacement server that stores folders and files on this machine.
 */
package com.obvivio.schemas.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One volume of the replacement server, kept in a directory: a folder of the volume is a
 * directory there and a file is a file, so "/Reports/Sales.vtf" is ROOT/Reports/Sales.vtf.
 * Earlier versions of a file are kept under ROOT/.versions. Every user has a home folder
 * /home/USER, which paths that do not start with '/' (and "~") are taken relative to.
 */
public class Repository
{
	/** Error codes, as the deploy code reads them. */
	public static final int BAD_AUTH_INFO = 3009;
	public static final int FILE_NOT_FOUND = 3072;
	public static final int BAD_VOLUME_NAME = 8007;
	/** Error codes of this replacement only. */
	public static final int NOT_LOGGED_IN = 3001;
	public static final int BAD_NAME = 3004;
	public static final int ALREADY_EXISTS = 3015;
	public static final int IO_ERROR = 3099;

	/** The file type of a folder. */
	public static final String DIRECTORY = "Directory";

	private static final String VERSIONS = ".versions";

	private final java.io.File m_root;
	private final String m_volume;
	private final Map m_passwords;
	private final Map m_sessions = Collections.synchronizedMap(new HashMap());
	private final SecureRandom m_random = new SecureRandom();

	/**
	 * @param root the directory that holds the volume; made when missing
	 * @param volume the volume's name
	 * @param passwords the users' passwords by user name
	 */
	public Repository(java.io.File root, String volume, Map passwords) throws IOException
	{
		m_root = root.getCanonicalFile();
		m_volume = volume;
		m_passwords = new HashMap(passwords);
		if (!m_root.isDirectory() && !m_root.mkdirs())
		{
			throw new IOException(m_root.toString());
		}
	}

	public java.io.File getRoot()
	{
		return m_root;
	}

	public String getVolume()
	{
		return m_volume;
	}

	/**
	 * Checks the user's password and the volume (an empty volume means this one), makes the
	 * user's home folder, and returns a new id for the session.
	 */
	public String login(String user, String password, String volume) throws RepositoryException
	{
		if (volume != null && volume.length() > 0 && !volume.equalsIgnoreCase(m_volume))
		{
			throw new RepositoryException(BAD_VOLUME_NAME, volume);
		}
		String expected = user == null ? null : (String)m_passwords.get(user);
		if (expected == null || !expected.equals(password == null ? "" : password))
		{
			throw new RepositoryException(BAD_AUTH_INFO, String.valueOf(user));
		}
		java.io.File home = toFile(getHome(user));
		if (!home.isDirectory() && !home.mkdirs())
		{
			throw new RepositoryException(IO_ERROR, getHome(user));
		}
		byte[] bytes = new byte[16];
		m_random.nextBytes(bytes);
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			id.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
		}
		m_sessions.put(id.toString(), user);
		return id.toString();
	}

	/** Returns the user of a session. */
	public String getUser(String authId) throws RepositoryException
	{
		String user = authId == null ? null : (String)m_sessions.get(authId);
		if (user == null)
		{
			throw new RepositoryException(NOT_LOGGED_IN, String.valueOf(authId));
		}
		return user;
	}

	/**
	 * Returns the absolute path ("/a/b") of a path given by a user.
	 */
	public String resolve(String user, String path) throws RepositoryException
	{
		String p = path == null ? "" : path.trim().replace('\\', '/');
		if (p.equals("~") || p.startsWith("~/"))
		{
			p = getHome(user) + p.substring(1);
		}
		else if (!p.startsWith("/"))
		{
			p = getHome(user) + "/" + p;
		}
		List parts = new ArrayList();
		String[] names = p.split("/");
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].trim();
			if (name.length() == 0 || name.equals("."))
			{
				continue;
			}
			if (name.equals(".."))
			{
				if (!parts.isEmpty())
				{
					parts.remove(parts.size() - 1);
				}
				continue;
			}
			if (name.startsWith("."))
			{
				throw new RepositoryException(BAD_NAME, path);
			}
			parts.add(name);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
		{
			sb.append('/').append(parts.get(i));
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	/** The item at a path, or null. */
	public Entry getEntry(String user, String path) throws RepositoryException
	{
		String abs = resolve(user, path);
		java.io.File file = toFile(abs);
		return file.exists() ? new Entry(abs, file) : null;
	}

	/**
	 * Lists a folder's items, sorted by name.
	 * @param fileType only items of this type ("Directory" for folders, else an extension
	 * as "vtf"); null or "*" for all
	 */
	public List list(String user, String folder, String fileType) throws RepositoryException
	{
		String abs = resolve(user, folder);
		java.io.File dir = toFile(abs);
		if (!dir.isDirectory())
		{
			throw new RepositoryException(FILE_NOT_FOUND, abs);
		}
		String[] names = dir.list();
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		List result = new ArrayList();
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].startsWith("."))
			{
				continue;
			}
			Entry entry = new Entry(abs.equals("/") ? "/" + names[i] : abs + "/" + names[i],
					new java.io.File(dir, names[i]));
			if (fileType == null || fileType.equals("*") || fileType.equalsIgnoreCase(entry.getFileType()))
			{
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Makes a folder, and the folders above it that are missing.
	 * @param ignoreDup false to refuse an existing folder
	 */
	public void createFolder(String user, String folder, boolean ignoreDup) throws RepositoryException
	{
		String abs = resolve(user, folder);
		java.io.File dir = toFile(abs);
		if (dir.exists())
		{
			if (!dir.isDirectory() || !ignoreDup)
			{
				throw new RepositoryException(ALREADY_EXISTS, abs);
			}
			return;
		}
		if (!dir.mkdirs())
		{
			throw new RepositoryException(IO_ERROR, abs);
		}
	}

	/**
	 * Moves a file or folder: into target when that is a folder, else to the path target
	 * (a rename), whose folder must exist.
	 */
	public void move(String user, String name, String target) throws RepositoryException
	{
		String from = resolve(user, name);
		String to = resolve(user, target);
		java.io.File src = toFile(from);
		java.io.File dst = toFile(to);
		if (!src.exists() || from.equals("/"))
		{
			throw new RepositoryException(FILE_NOT_FOUND, from);
		}
		if (dst.isDirectory())
		{
			dst = new java.io.File(dst, src.getName());
			to = to.equals("/") ? "/" + src.getName() : to + "/" + src.getName();
		}
		if (dst.exists() || (to + "/").startsWith(from + "/"))
		{
			throw new RepositoryException(ALREADY_EXISTS, to);
		}
		if (!dst.getParentFile().isDirectory())
		{
			throw new RepositoryException(FILE_NOT_FOUND, to);
		}
		if (!src.renameTo(dst))
		{
			throw new RepositoryException(IO_ERROR, from);
		}
		java.io.File versions = toVersionDir(from);
		if (versions.exists())
		{
			java.io.File newVersions = toVersionDir(to);
			newVersions.getParentFile().mkdirs();
			versions.renameTo(newVersions);
		}
	}

	/**
	 * Stores a file; its folder is made when missing.
	 * @param replace true to overwrite the latest version, false to keep it as an earlier
	 * version
	 * @return the stored item
	 */
	public Entry store(String user, String path, InputStream contents, boolean replace)
			throws RepositoryException
	{
		String abs = resolve(user, path);
		if (abs.equals("/"))
		{
			throw new RepositoryException(BAD_NAME, path);
		}
		java.io.File file = toFile(abs);
		if (file.isDirectory())
		{
			throw new RepositoryException(ALREADY_EXISTS, abs);
		}
		java.io.File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new RepositoryException(IO_ERROR, abs);
		}
		if (file.exists() && !replace)
		{
			java.io.File versions = toVersionDir(abs);
			versions.mkdirs();
			int n = 1;
			while (new java.io.File(versions, Integer.toString(n)).exists())
			{
				n++;
			}
			if (!file.renameTo(new java.io.File(versions, Integer.toString(n))))
			{
				throw new RepositoryException(IO_ERROR, abs);
			}
		}
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[8192];
				for (int n; (n = contents.read(buf)) > 0;)
				{
					out.write(buf, 0, n);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RepositoryException(IO_ERROR, abs + ": " + e.getMessage());
		}
		return new Entry(abs, file);
	}

	/** The number of earlier versions kept of a file. */
	public int getVersionCount(String user, String path) throws RepositoryException
	{
		String[] names = toVersionDir(resolve(user, path)).list();
		return names == null ? 0 : names.length;
	}

	private static String getHome(String user)
	{
		return "/home/" + user;
	}

	private java.io.File toFile(String abs)
	{
		return abs.equals("/") ? m_root : new java.io.File(m_root, abs.substring(1));
	}

	private java.io.File toVersionDir(String abs)
	{
		return new java.io.File(new java.io.File(m_root, VERSIONS), abs.substring(1));
	}

	/**
	 * A file or folder of the volume.
	 */
	public static class Entry
	{
		private final String m_path;
		private final java.io.File m_file;

		Entry(String path, java.io.File file)
		{
			m_path = path;
			m_file = file;
		}

		/** The absolute path, which also serves as the item's id. */
		public String getPath()
		{
			return m_path;
		}

		public String getName()
		{
			return m_file.getName();
		}

		/** "Directory" for a folder, else the file's extension (as "vtf"). */
		public String getFileType()
		{
			if (m_file.isDirectory())
			{
				return DIRECTORY;
			}
			String name = m_file.getName();
			int dot = name.lastIndexOf('.');
			return dot < 0 ? "" : name.substring(dot + 1);
		}

		public java.io.File getFile()
		{
			return m_file;
		}
	}
}
