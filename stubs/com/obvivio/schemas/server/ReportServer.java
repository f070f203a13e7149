/*
 * Part of the stand-in for the report server (its SOAP types are in com.obvivio.schemas.v7
 * and v8): a small replacement server that stores folders and files on this machine.
 */
package com.obvivio.schemas.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * A small replacement of the report server: Axis's SimpleAxisServer answering the SOAP
 * calls of the version 7 and 8 APIs (login, folder listing, folder creation and moves,
 * uploads with an attachment, file details) on HTTP at a host and port, and storing the
 * volume's folders and files in a directory.
 * <p>
 * A request is sent to the service of its body's namespace, so the server answers at any
 * path, as "http://localhost:8000". Started as
 * <pre>
 * java com.obvivio.schemas.server.ReportServer [--host localhost] [--port 8000]
 *     [--root repository] [--volume Default] [--user Administrator] [--password ""]
 * </pre>
 * and stopped with Ctrl-C.
 */
public class ReportServer
{
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 8000;
	public static final String DEFAULT_ROOT = "repository";
	public static final String DEFAULT_VOLUME = "Default";
	public static final String DEFAULT_USER = "Administrator";

	private final String m_host;
	private int m_port;
	private final Repository m_repository;
	private SimpleAxisServer m_server;

	/**
	 * @param host the host name or address to listen at
	 * @param port the port to listen at; 0 for a free one
	 */
	public ReportServer(String host, int port, Repository repository)
	{
		m_host = host;
		m_port = port;
		m_repository = repository;
	}

	public Repository getRepository()
	{
		return m_repository;
	}

	public String getHost()
	{
		return m_host;
	}

	/** The port listened at (once started, the one chosen for port 0). */
	public int getPort()
	{
		return m_port;
	}

	/**
	 * Starts listening.
	 * @param daemon true to serve on daemon threads, which do not keep the process alive
	 */
	public synchronized void start(boolean daemon) throws Exception
	{
		final SimpleProvider config = new SimpleProvider();
		config.deployService(com.obvivio.schemas.v8.Schema.NS, V8Service.newService(m_repository));
		config.deployService(com.obvivio.schemas.v7.Schema.NS, V7Service.newService(m_repository));

		ServerSocket socket = new ServerSocket(m_port, 50, InetAddress.getByName(m_host));
		m_port = socket.getLocalPort();
		// SimpleAxisServer keeps one engine for the whole process; each server here has its own
		m_server = new SimpleAxisServer()
		{
			private AxisServer m_engine;

			public synchronized AxisServer getAxisServer()
			{
				if (m_engine == null)
				{
					m_engine = new AxisServer(config);
				}
				return m_engine;
			}
		};
		m_server.setMyConfig(config);
		m_server.setServerSocket(socket);
		m_server.start(daemon);
	}

	public synchronized void stop()
	{
		if (m_server != null)
		{
			m_server.stop();
			m_server = null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		String host = DEFAULT_HOST;
		int port = DEFAULT_PORT;
		String root = DEFAULT_ROOT;
		String volume = DEFAULT_VOLUME;
		String user = DEFAULT_USER;
		String password = "";
		for (int i = 0; i < args.length; i++)
		{
			String value = i + 1 < args.length ? args[i + 1] : null;
			if (value == null)
			{
				usage();
			}
			else if (args[i].equals("--host"))
			{
				host = value;
			}
			else if (args[i].equals("--port"))
			{
				port = Integer.parseInt(value);
			}
			else if (args[i].equals("--root"))
			{
				root = value;
			}
			else if (args[i].equals("--volume"))
			{
				volume = value;
			}
			else if (args[i].equals("--user"))
			{
				user = value;
			}
			else if (args[i].equals("--password"))
			{
				password = value;
			}
			else
			{
				usage();
			}
			i++;
		}
		Map passwords = new HashMap();
		passwords.put(user, password);
		ReportServer server = new ReportServer(host, port,
				new Repository(new File(root), volume, passwords));
		server.start(false);
		System.out.println("Report server at http://" + host + ":" + server.getPort()
				+ ", volume " + volume + " in " + server.getRepository().getRoot());
	}

	private static void usage()
	{
		System.err.println("usage: ReportServer [--host HOST] [--port PORT] [--root DIR]"
				+ " [--volume NAME] [--user NAME] [--password PASSWORD]");
		System.exit(2);
	}
}
