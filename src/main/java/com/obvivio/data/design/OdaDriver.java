package com.obvivio.data.design;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class is a broker for a particular ODA driver. It loads the driver
 * configuration from the driver folder and provides a way for a client to
 * invoke the driver for the creation of an OdaDataSource instance.
 */
public class OdaDriver
{

	/**
	 * Constructor. Creates a driver object for a particular driver.
	 * 
	 * @param strDriverFolder
	 *            The driver folder, where driver configuration is located.
	 * @throws IOException
	 *             In case the configuration XML file cannot be accessed.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public OdaDriver(final String strDriverFolder) throws IOException,
			ParserConfigurationException, SAXException
	{
		if (strDriverFolder == null || strDriverFolder.length() == 0)
			throw new IllegalArgumentException();

		m_driverFolder = new File(strDriverFolder);
		m_xPathEvaluator = new XPathEvaluator();

		// load driver configuration
		refresh();
	}

	/**
	 * Reloads driver configuration from the configuration XML file, unless
	 * the file is unchanged since the last load.
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public void refresh() throws IOException, ParserConfigurationException,
			SAXException
	{
		// The config file must exist, be a readable regular file and be non-empty; otherwise
		// FileNotFoundException names its absolute path.
		final File configFile = new File(m_driverFolder, s_strConfigFileName);
		if (!(configFile.exists() && configFile.isFile() && configFile
				.canRead())
				|| configFile.length() == 0L)
			throw new FileNotFoundException(configFile.getAbsolutePath());

		final long lConfigLastModified = configFile.lastModified();
		final long lConfigFileSize = configFile.length();

		// Check if something in configuration has changed.
		if (lConfigLastModified == m_lConfigLastModified
				&& lConfigFileSize == m_lConfigLastFileSize)
			return;

		// Reset before parsing so a failure partway leaves the stamps at -1, which forces a full
		// reload on the next refresh instead of matching stale values.
		clear();

		// Parse the config file without resolving external entities.
		final DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// Both external entity features are off, so the parser does not fetch content referenced
		// from outside the config file.
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		final org.w3c.dom.Document config = factory.newDocumentBuilder()
				.parse(configFile);

		// Iterpret the config data and load it.
		m_xPathEvaluator.setContextNode(config.getDocumentElement());

		// The declared DriverName must equal the folder name exactly, for example folder "xyz"
		// needs DriverName "xyz"; a mismatch aborts the load with IOException.
		m_name = m_xPathEvaluator.evalStringExpr(s_strDriverNameXPathExpr);
		// Check if directory name matches name.
		if (!m_name.equals(m_driverFolder.getName()))
			throw new IOException();

		// The number is narrowed to float, so fractional versions keep only float precision.
		m_odaVersion = (float) m_xPathEvaluator
				.evalNumberExpr(s_strVersionXPathExpr);
		m_designTimeExe = m_xPathEvaluator
				.evalStringExpr(s_strDesignTimeInterfaceExePathXPathExpr);
		m_designTimeExeArgs = m_xPathEvaluator
				.evalStringExpr(s_strDesignTimeInterfaceArgsXPathExpr);
		m_conn = new NamedPropertiesContainer(
				m_xPathEvaluator.evalElementExpr(s_strConnectionXPathExpr));

		// Data sources.
		for (Iterator it = m_xPathEvaluator
				.evalNodeIterator(s_strDataSourceXPathExpr); it.hasNext();)
		{
			// Data sources are keyed by name; a later DataSource with a duplicate name replaces
			// the earlier one in the map.
			final OdaDataSource dataSource = new OdaDataSource(this,
					(Element) it.next());
			m_dataSources.put(dataSource.getName(), dataSource);
		}

		// Stamps are recorded only after every step succeeded, so a partial load is never treated
		// as current.
		m_lConfigLastModified = lConfigLastModified;
		m_lConfigLastFileSize = lConfigFileSize;
	}

	/**
	 * Gets an iterator over the data sources of the driver.
	 * 
	 * @see com.obvivio.data.design.OdaDataSource
	 * @return An iterator for OdaDataSource objects represented by the driver in
	 *         the config.
	 */
	public Iterator getDataSourceIterator()
	{
		return m_dataSources.values().iterator();
	}

	/**
	 * Gets a data source by data source name. Once returned, the data source
	 * can be used to retrieve and update its properties; query-related
	 * information and metadata; and to get to the data source's capabilities.
	 * 
	 * @param strDataSourceName
	 *            The name of a data source.
	 * @return Returns the reference to a data source specified by the name in
	 *         the argument. A null reference if no data source with the
	 *         specified name is found.
	 * @see com.obvivio.data.design.OdaDataSource
	 */
	public OdaDataSource getDataSource(final String strDataSourceName)
	{
		return (OdaDataSource) m_dataSources.get(strDataSourceName);
	}

	/**
	 * Get the name of the driver. This name is same as the driver folder name.
	 * This is the identifier for the driver which client application can use
	 * to select the driver.
	 * 
	 * @return The name of the ODA driver.
	 * @see #getFolder()
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Get the display name of the driver connection for use in client UI.
	 * 
	 * @return The display name of the driver connection.
	 */
	public String getConnectionDisplayName()
	{
		return m_conn.getDisplayName();
	}

	/**
	 * Returns the connection name read from the Connection element of the config.
	 */
	public String getConnectionName()
	{
		return m_conn.getName();
	}

	/**
	 * Get the ODA interface version declared in the driver configuration.
	 * 
	 * @return The version number of the ODA interface.
	 */
	public float getOdaVersion()
	{
		return m_odaVersion;
	}

	/**
	 * Get the connection properties for this driver, as declared in the
	 * driver configuration.
	 * 
	 * @return The collection of the driver connection properties.
	 */
	public Properties getConnectionProperties()
	{
		return m_conn.getProperties();
	}

	/**
	 * 
	 * @return The folder of the driver.
	 */
	public File getFolder()
	{
		return m_driverFolder;
	}

	/**
	 * Invokes the Data Source Builder with the data of a design session.
	 * 
	 * @param req
	 *            A design session request.
	 * @return The design session response written by the design time
	 *         executable, or null if there is none or the invocation failed.
	 */
	public OdaDesignSessionResponse invokeDataSourceBuilder(
			final OdaDesignSessionRequest req)
	{
		OdaDesignSessionResponse response = null;
		try
		{
			// Both temp files are created before the executable runs; the executable receives
			// their paths as its last two arguments, request then response.
			final File requestFile = File.createTempFile("oda", ".xml");
			final File responseFile = File.createTempFile("oda", ".xml");

			// Write out request.
			serializeDom(req.toXml(), requestFile);

			// Resolution rewrites m_designTimeExe in place, so after the first call later
			// invocations use the resolved path.
			resolveDesignTimeExePath();

			// Built as one string, for example: exe "-v" "C:\Temp\oda1.xml" "C:\Temp\oda2.xml",
			// with paths containing spaces quoted.
			final String strExeCmd = getSuitablePathForCmdLineExecution(m_designTimeExe)
					+ (m_designTimeExeArgs.length() == 0 ? ""
							: (' ' + m_designTimeExeArgs))
					+ " "
					+ getSuitablePathForCmdLineExecution(getPath(requestFile))
					+ " "
					+ getSuitablePathForCmdLineExecution(getPath(responseFile));

			// The process runs with the driver folder as working directory and the inherited
			// environment.
			final Process process = Runtime.getRuntime().exec(strExeCmd, null,
					m_driverFolder);

			// Read executable console/error streams. Otherwise
			// exe hangs in case it writes out noticeable amount of data
			// to its console or error streams.
			Thread stdInReader = startReader(process.getInputStream());
			Thread errInReader = startReader(process.getErrorStream());

			// Wait for exit, then join the readers so both streams are fully drained before the
			// response file is read.
			process.waitFor();

			stdInReader.join();
			errInReader.join();

			// A missing or empty response file yields a null response rather than an error.
			if (responseFile.exists() && responseFile.length() > 0L)
				response = new OdaDesignSessionResponse(req
						.getDataStreamDefinition().getDataSource(), responseFile);

			// With -Doda.debug=true the request and response files are left on disk for
			// inspection.
			if (!Boolean.getBoolean("oda.debug"))
			{
				requestFile.delete();
				responseFile.delete();
			}

		} catch (Throwable e)
		{
			// Any failure, including a missing executable or interruption, is reported on stderr
			// and turns into a null response.
			response = null;
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Only a bare name that exists inside the driver folder is made absolute; anything else is
	 * left for the system to resolve.
	 */
	private void resolveDesignTimeExePath()
	{
		// If the path to the executable contains no path separator, try to
		// resolve it relative to the driver folder.
		if (m_designTimeExe.indexOf(File.pathSeparatorChar) == -1)
		{
			final File exe = new File(m_driverFolder, m_designTimeExe);
			if (exe.exists())
				m_designTimeExe = getPath(exe);
			// else -- do nothing and let the executable be resolved
			// by the system.
		}
	}

	/**
	 * Writes the request DOM to a file; the stream is closed only when transform succeeds.
	 */
	private void serializeDom(final org.w3c.dom.Document xmldom,
			final File targetFile) throws TransformerException, IOException
	{
		final Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		final DOMSource source = new DOMSource(xmldom.getDocumentElement());
		final OutputStream out = new FileOutputStream(targetFile);

		final StreamResult result = new StreamResult(out);

		transformer.transform(source, result);
		out.flush();
		out.close();
	}

	/**
	 * Discards a process stream line by line on its own thread so the child never blocks on a full
	 * pipe.
	 */
	private Thread startReader(final InputStream in)
	{
		Thread reader = new Thread(new Runnable() {
			public void run()
			{
				final BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				try
				{
					while (br.readLine() != null)
						;
				} catch (IOException ex)
				{
					// cannot read.
				}

				try
				{
					in.close();
				} catch (IOException ex)
				{
					// cannot close.
				}
			}
		});
		reader.start();
		return reader;
	}

	/**
	 * Prefers the canonical path and falls back to the absolute path when canonicalisation fails.
	 */
	static private String getPath(final File file)
	{
		String strPath = null;
		try
		{
			strPath = file.getCanonicalPath();
		} catch (IOException ex)
		{
			strPath = file.getAbsolutePath();
		}
		return strPath;
	}

	/**
	 * Only spaces trigger quoting; a path with quotes or other shell characters passes through
	 * unchanged.
	 */
	static private String getSuitablePathForCmdLineExecution(
			final String strPath)
	{
		// Enclose path with double quotes in case it contains spaces.
		return (strPath.indexOf(' ') == -1) ? strPath : ('"' + strPath + '"');
	}

	/**
	 * Stamps of -1 cannot match a real file's modified time and size pair, so the next refresh
	 * always reloads.
	 */
	private void clear()
	{
		m_name = null;
		m_lConfigLastModified = -1L;
		m_lConfigLastFileSize = -1L;

		m_odaVersion = -1.0F;
		m_designTimeExe = null;
		m_designTimeExeArgs = null;

		m_conn = null;
		m_dataSources = new HashMap();
	}

	private String m_name;
	private float m_odaVersion;
	private String m_designTimeExe;
	private String m_designTimeExeArgs;
	private NamedPropertiesContainer m_conn;
	private Map m_dataSources;
	private long m_lConfigLastModified;
	private long m_lConfigLastFileSize;

	private final File m_driverFolder;
	private final XPathEvaluator m_xPathEvaluator;

	// Special paths used for extracting data from configuration xml file.
	static final private String s_strConfigFileName = "odaconfig.xml";
	static final private String s_strDriverNameXPathExpr = "DriverName";
	static final private String s_strVersionXPathExpr = "OdaInterfaceVersion";
	// XPATH Expr to design time interface executable:
	static final private String s_strDesignTimeInterfaceExePathXPathExpr = "DesignTimeInterface/Executable";
	// XPATH Expr to design time interface executable arguments:
	static final private String s_strDesignTimeInterfaceArgsXPathExpr = "DesignTimeInterface/Arguments";
	static final private String s_strConnectionXPathExpr = "Connection";
	static final private String s_strDataSourceXPathExpr = "DataSources/DataSource";
}
