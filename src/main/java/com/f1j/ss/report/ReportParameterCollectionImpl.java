package com.f1j.ss.report;

import com.obvivio.ers.util.AcReportParameterCollectionImpl_8;
import com.obvivio.ers.util.AcReportParameterCollection_8;
import com.obvivio.ers.util.AcReportParameter_8;
import com.obvivio.util.Collections;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.paint.PreferencesImpl;
import com.f1j.ss.BookImpl;
import com.f1j.ss.DefinedName;
import com.f1j.ss.Resources;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.ObjectArray;
import com.f1j.util.Reader;
import com.f1j.util.SharedConst;
import com.f1j.util.SharedObj;
import com.f1j.util.StringHelpers;
import com.f1j.util.Value;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Represents a collection of report parameters sharing the same
 * name space.  Holds ReportParameters
 */
public class ReportParameterCollectionImpl
	extends SharedObj
	implements ReportParameterCollection
{
	private String 					m_prefixName; 
	private boolean 				m_bSystemParamsCreated;
	private boolean  				m_needsUpdate = true;
	
	private int 					m_lastUnnamedParamNum;
	private boolean  				m_bLocked;
	private boolean  				m_bTimeParamChanged;
	private IndexArray				m_reportParameters = new IndexArray(this, ReportParameterImpl.class);
	private final BookImpl 			m_book;
	
	/**
	 * Index of AC_LAST_REPORT_RUN_TIME in m_systemParamNames; it must move if an entry is inserted
	 * or removed before it, since the time update and reset look the name up through it.
	 */
	private static final int eTimeIndex = 14;

	/**
	 * The three system parameter tables are parallel: entry i of names, types and default values
	 * describe the same parameter, so all three must keep the same length and order.
	 * AC_ENCYC_VOLUME_NAME appears twice; the second factory call fails as a duplicate and is
	 * skipped.
	 */
	public static final String[] m_systemParamNames =
	{
		"AC_DRIVER_POLLING_INTERVAL",
		"AC_DRIVER_TIMEOUT",
		"AC_ENCYC_VOLUME_NAME",
		"AC_EXECUTABLE_ENCYCLOPEDIA_PATH",
		"AC_EXECUTABLE_FILE_PATH",
		"AC_EXECUTABLE_FILE_ROTP_PATH",
		"AC_EXECUTABLE_FILE_TYPE",
		"AC_EXECUTABLE_LOCAL_FILE_EXTENSION",
		"AC_EXECUTABLE_LOCAL_FILE_PATH",
		"AC_FACTORY_TIME",
		"AC_HOST_IP_ADDRESS",
		"AC_HOST_NAME",
		"AC_JDRV_PORT",
		"AC_KEEP_WORKSPACE_DIRECTORY",
		"AC_LAST_REPORT_RUN_TIME",
		"AC_OPEN_SERVER_LOCALEMAP_FILE_PATH",
		"AC_REPORT_HEADLINE",
		"AC_REPORT_OUTPUT_FILE_TYPE",
		"AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION",
		"AC_REPORT_OUTPUT_MODE",
		"AC_REPORT_OUTPUT_PATH",
		"AC_REPORT_OUTPUT_ROTP_PATH",
		"AC_REPORT_OUTPUT_VERSION_NAME",
		"AC_REQUEST_ID",
		"AC_REQUEST_LOCALE_CODE",
		"AC_REQUEST_LOCALE_ID",
		"AC_REQUEST_TYPE",
		"AC_SERVER_HOME",
		"AC_SERVER_VERSION",
		"AC_TRIGGER_TIME",
		"AC_USER",
		"AC_WORKSPACE_DIRECTORY",
		"AC_SERVER_AUTH_ID",
		"AC_ENCYC_VOLUME_NAME",

		"AC_SERVERSOAP_IPADDRESS",
		"AC_SERVERSOAP_PORTNUMBER",
		"AC_SERVER_REQ_ID"
	};
	
	/**
	 * Types used when system parameters are created; position i matches m_systemParamNames[i].
	 */
	private static final ReportParameter.EType m_systemParamTypes[] = 
	{
		ReportParameter.EType.EInteger	,
		ReportParameter.EType.EInteger	,
		ReportParameter.EType.EString		,
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_ENCYCLOPEDIA_PATH
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_FILE_PATH
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_FILE_ROTP_PATH
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_FILE_TYPE
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_LOCAL_FILE_EXTENSION
		ReportParameter.EType.EString		,				//AC_EXECUTABLE_LOCAL_FILE_PATH
		ReportParameter.EType.EInteger	,				//AC_FACTORY_TIME
		ReportParameter.EType.EString		,				//AC_HOST_IP_ADDRESS
		ReportParameter.EType.EString		,				//AC_HOST_NAME
		ReportParameter.EType.EInteger	,				// AC_JDRV_PORT
		ReportParameter.EType.EString		,				//AC_KEEP_WORKSPACE_DIRECTORY
		ReportParameter.EType.ETimeStamp	,				//AC_LAST_REPORT_RUN_TIME
		ReportParameter.EType.EString		,				//AC_OPEN_SERVER_LOCALEMAP_FILE_PATH
		ReportParameter.EType.EString		,				//AC_REPORT_HEADLINE
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_FILE_TYPE
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_MODE
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_PATH
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_ROTP_PATH
		ReportParameter.EType.EString		,				//AC_REPORT_OUTPUT_VERSION_NAME
		ReportParameter.EType.EString		,				//AC_REQUEST_ID
		ReportParameter.EType.EString		,				//AC_REQUEST_LOCALE_CODE
		ReportParameter.EType.EString		,				//AC_REQUEST_LOCALE_ID
		ReportParameter.EType.EString		,				//AC_REQUEST_TYPE
		ReportParameter.EType.EString		,				//AC_SERVER_HOME
		ReportParameter.EType.EString		,				//AC_SERVER_VERSION
		ReportParameter.EType.EInteger	,				//AC_TRIGGER_TIME
		ReportParameter.EType.EString		,				//AC_USER
		ReportParameter.EType.EString		,				//AC_WORKSPACE_DIRECTORY
		ReportParameter.EType.EString		,				//AC_SERVER_AUTH_ID
		ReportParameter.EType.EString		,                //AC_ENCYC_VOLUME_NAME
		ReportParameter.EType.EString		,                //AC_SERVERSOAP_IPADDRESS
		ReportParameter.EType.EInteger	,                   //AC_SERVERSOAP_PORTNUMBER
		ReportParameter.EType.EString		,                   //AC_SERVER_REQ_ID
	};
	
	/**
	 * Default text values passed to factory at creation; position i matches m_systemParamNames[i]
	 * and may be replaced later by entries from the properties file.
	 */
	private static final String m_systemParamDefaultValues[] = 
	{
		"5",		//DRIVER_POLLING_INTERVAL
		"-1",		//DRIVER_TIMEOUT;
		"",			//ENCYC_VOLUME_NAME;
		"",			//AC_EXECUTABLE_ENCYCLOPEDIA_PATH
		"",			//AC_EXECUTABLE_FILE_PATH
		"",			//AC_EXECUTABLE_FILE_ROTP_PATH
		"vtf",		//AC_EXECUTABLE_FILE_TYPE
		"vtf",		//AC_EXECUTABLE_LOCAL_FILE_EXTENSION
		"C:/Program Files/Actuate8/iServer/encyc/file/10.dat",		//AC_EXECUTABLE_LOCAL_FILE_PATH
		"-1091888601",		//AC_FACTORY_TIME
		"",		//AC_HOST_IP_ADDRESS
		"",					//AC_HOST_NAME
		"1570",		// AC_JDRV_PORT
		"YES",		//AC_KEEP_WORKSPACE_DIRECTORY
		"0",				//AC_LAST_REPORT_RUN_TIME
		"C:\\Program Files\\Actuate8\\iServer/etc/localemap.xml",		//AC_OPEN_SERVER_LOCALEMAP_FILE_PATH
		"",		//AC_REPORT_HEADLINE
		"xls",		//AC_REPORT_OUTPUT_FILE_TYPE
		"XLS",		//AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION
		"VERSION",		//AC_REPORT_OUTPUT_MODE
		"",			//AC_REPORT_OUTPUT_PATH
		"",			//AC_REPORT_OUTPUT_ROTP_PATH
		"",			//AC_REPORT_OUTPUT_VERSION_NAME
		"5",		//AC_REQUEST_ID
		"en_US",	//AC_REQUEST_LOCALE_CODE
		"en_US",	//AC_REQUEST_LOCALE_ID
		"EXECUTE_JOB",	//AC_REQUEST_TYPE
		"C:\\Program Files\\Actuate8\\iServer",	//AC_SERVER_HOME
		"8",				//AC_SERVER_VERSION
		"-1091888601",		//AC_TRIGGER_TIME
		"Administrator",	//AC_USER
		"C:\\Program Files\\Actuate8\\iServer\\tmp\\Workspace_5_4b_fffefdfc_bedcb469_5bc",	//AC_WORKSPACE_DIRECTORY
		"",					//AC_SERVER_AUTH_ID
		"",				//AC_ENCYC_VOLUME_NAME;
		"",				//AC_SERVERSOAP_IPADDRESS;
		"",				//AC_SERVERSOAP_PORTNUMBER;
		"",				//AC_SERVER_REQ_ID;
	};
	
	/**
	 * Index array that remembers its owning collection and hands out public ReportParameter
	 * objects when iterated.
	 */
	static class IndexArray
		extends com.f1j.util.IndexArray
	{
		private final ReportParameterCollectionImpl owner;

		public IndexArray(ReportParameterCollectionImpl owner, Class itemClass)
		{
			super(itemClass);
			this.owner = owner;
		}

		/**
		 * Callers of iterator() see getAPI() wrappers, never ReportParameterImpl instances.
		 */
		public java.util.Iterator iterator()
		{
			// iterates over the public ReportParameter objects instead of the implementations
			return new ObjectArray.Iterator()
			{
				public Object next()
				{
					return ((ReportParameterImpl)super.next()).getAPI();
				}

			};
		}

	}

//* Shared Object Implementation ***********************************

	/**
	 * Copy Constructor called for Copy.
	 * @param source
	 * @param info
	 */
	protected ReportParameterCollectionImpl(ReportParameterCollectionImpl source,
			CopyInfo info)
	{
		super(source, info);
		// The book reference is mapped to its copy in the same copy operation, so the new
		// collection points at the copied book, not the source book.
		m_book = (BookImpl)Helpers.getDstCopy(source.m_book, info);
	}
    public ReportParameterCollectionImpl(BookImpl aBook)
	{
    	this.m_book = aBook;
	}

	/**
	 * Deep copy: each parameter is cloned against this collection's book. The copy is locked, so
	 * later factory calls never define permanent names and convertToDefinedNames does nothing.
	 */
	public ReportParameterCollectionImpl(ReportParameterCollectionImpl src)
	{
		this(src.m_book);
		m_bLocked = true;
		int last = src.getParameterCount();
		for(int i = 0; i < last; i++)
		{
			ReportParameterImpl srcParamImpl = src.getParameterImpl(i).clone(m_book);
			m_reportParameters.add(srcParamImpl);
		}
	}

	/** Part of the SharedObj implementation which copies <code>src</code> into this object */
	public void sharedCopy(Const src, CopyInfo info)
	{
		ReportParameterCollectionImpl srcCollection = (ReportParameterCollectionImpl) src;
		// The parameter array is copied first; the flags follow and the base class copy runs last.
		m_reportParameters.copy(srcCollection.m_reportParameters, info);
		m_bSystemParamsCreated = srcCollection.m_bSystemParamsCreated;
		m_needsUpdate = srcCollection.m_needsUpdate;
		m_lastUnnamedParamNum = srcCollection.m_lastUnnamedParamNum; 
		m_bLocked = srcCollection.m_bLocked;
		m_bTimeParamChanged = srcCollection.m_bTimeParamChanged;
		super.sharedCopy(src, info);
		
	}

	/** @see com.f1j.util.SharedObj#sharedNewInstance(com.f1j.util.CopyInfo)  */
	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new ReportParameterCollectionImpl(this, info);
	}

	/** Part of the SharedObj implementation which is used by shared object methods. */
	protected void onSetDstCopy(SharedConst obj, CopyInfo info,
			boolean isDstCopy)
	{
		// copy the parameter array
		if (isDstCopy)
		{
			// The parameter array's destination copy is set before the base class runs.
			this.m_reportParameters.setDstCopy(
					((ReportParameterCollectionImpl) obj).m_reportParameters, info);
		}

		// do base last
		super.onSetDstCopy(obj, info, isDstCopy);
	}

//* Private functions **********************************************


 	//Returns the parameter Impl at 'aIndex'
	private ReportParameterImpl getParameterImpl(int aIndex)
	{
				return (ReportParameterImpl) m_reportParameters.getObjectFast(aIndex);
	}
	
 	//Returns the parameter at 'aIndex'
	private ReportParameter getParameter(int aIndex)
	{
				return ((ReportParameterImpl) m_reportParameters.getObjectFast(aIndex)).getAPI();
	}
	
	/**
	 * Adds a clone of aParameter if no parameter of that name exists (case-insensitive); otherwise
	 * only links dqi to the existing one. A new clone that carried associations has them replaced
	 * by dqi alone.
	 */
	public void add(ReportParameter aParameter, DataQueryImpl dqi)
	{
		ReportParameter currentParm = get(aParameter.getName());
		
		if(currentParm == null)
		{
            BookImpl book = dqi.getBook();
            // Cloned against the query's book, which can differ from m_book.
            ReportParameterImpl m_reportParameterImpl = aParameter.getImpl().clone(book);
            
            m_reportParameters.add(m_reportParameterImpl);
            
			if(m_reportParameterImpl.hasAssociatedQueries())
			{
                m_reportParameterImpl.clearAssociatedQueries();	// Add clone and adjust
                m_reportParameterImpl.addQueryAssociation(dqi);
			}
		}
		else
		{
			if(currentParm.getImpl().hasAssociatedQueries())	// Update associated parm
			{
				currentParm.getImpl().addQueryAssociation(dqi);
			}
		}
	}
	
	/**
	 * Returns name unchanged if free, else appends _1, _2, ... until findParameter finds no match;
	 * for example, "P" and "P_1" taken gives "P_2".
	 */
	public String getUniqueName(String name)
	{
		
		int    counter = 1;
		String tempName = name;
		
		while(findParameter(tempName) != null){
			tempName = name + '_' + counter++;
	    }
		
		return(tempName);
	}
//* Public functions ***********************************************

	public String getNextUnnamedParameter()
	{
		if (m_prefixName == null) 
		{
			//
			// Setup prefix name.
			//
			m_book.getLock(); // GetResources requires lock
			try
			{
				Resources rsrc = Resources.getResources(m_book.getGroup());
				m_prefixName = rsrc.getString(Resources.rscParameter);
			}
			finally
			{
				m_book.releaseLock();
			}
		}

		int i = m_lastUnnamedParamNum;
		
		String retval;
		do
		{
			i++;
			retval = new StringBuffer(m_prefixName).append(String.valueOf(i)).toString();
		}while(findParameter(retval) != null);
		
		m_lastUnnamedParamNum = i;
		
		return retval;
    }
	
	
	public void convertToDefinedNames()
		throws F1Exception
	{
		// A locked collection (built by the copy constructor, or copied from one) never writes
		// back to defined names.
		if (!m_bLocked)
		{
			for(int i = 0, last = getParameterCount(); i < last; i++)
			{
				getParameter(i).updateValueAndType();
				getParameter(i).updateDefinedName();
			}
		}
	}
	
	/** @see ReportParameterCollection#factory(String, short, String) */
	public ReportParameter factory(String aName, short aType, String aValue)
		throws F1PlugInException
	{
		try
		{
			return factory(aName,
					ReportParameter.EType.getType(aType), aValue,
					false, false, true, true);
		}
		catch (F1Exception e)
		{
			throw new F1PlugInException(e.getError());
		}
	}

	/**
	 * Holds the book lock for the whole check-and-add so the duplicate check and the add happen
	 * together. Throws error 31 for an invalid name when a permanent name is wanted, and 57 for a
	 * duplicate name.
	 */
	public ReportParameter factory(String aName, ReportParameter.EType aType, String aValue,
								   boolean isOutput, boolean isRequired, boolean isDefaultAllowed,
								   boolean definePermanentName)
		throws F1Exception
	{
		//
		// Just to Lock object so this request is thread safe
		//
		m_book.getLock();
		// Checked before the try block, so the lock taken above is still released by the finally
		// below.
		if (m_bLocked) 
			definePermanentName = false;
		try
		{
			//
			// Check input parameters.
			//
			if (definePermanentName && !DefinedName.isValidName(m_book.getGroup(), aName))
				throw new F1Exception((short) 31, aName);

			ReportParameterImpl result = null;

			if (findParameter(aName) != null)
				throw new F1Exception((short) 57);
			
			//
			// Factory new report parameter and add to internal list.
			//                      
			result = ReportParameterImpl.createReportParameter(m_book, aName, aType, aValue, isOutput, isRequired, isDefaultAllowed);

			m_reportParameters.add(result);

			//
			// Save name to database with correct scoping
			//
			result.setDefinedName(definePermanentName);

			return result.getAPI();
		}
		finally
		{
			m_book.releaseLock();
		}
	}

	/**
	 * Returns the existing parameter when the name is already present (case-insensitive);
	 * otherwise creates and adds one. It never throws for duplicates.
	 */
	public ReportParameter register(String aName, boolean isOutput,
									boolean isRequired, boolean isUserDefined)
		throws F1Exception 
	{		
		ReportParameter result = findParameter(aName);

		if (result == null)
		{
			ReportParameterImpl newReportParam = ReportParameterImpl.createReportParameter(m_book, aName, isOutput, isRequired, isUserDefined);
			
			m_reportParameters.add(newReportParam);			

			result = newReportParam.getAPI( );
		}

		return result;
	}

	public int getParameterCount()
	{
		return m_reportParameters.getSize();
	}


	/** Obtain implementation derived object for speed internal coding */
	public ReportParameterImpl findParameterImpl(String aName)
	{
		if (aName == null)
			return null;

		for (int i = 0, last = m_reportParameters.getSize(); i < last; i++)
		{
			ReportParameterImpl item = getParameterImpl(i); 
			// Search is not case sensitive.
			if (aName.equalsIgnoreCase(item.getName()))
				return item;
		}

		return null;
	}

	/** @see ReportParameterCollection#findParameter(String) */
	public ReportParameter findParameter(String aName)
	{
		if (aName == null)
			return null;

		for (int i = 0, last = m_reportParameters.getSize(); i < last; i++)
		{
			ReportParameter item = getParameter(i);
			// Search is not case sensitive.
			if (aName.equalsIgnoreCase(item.getName()))
				return item;
		}

		return null;
	}


	/** @see ReportParameterCollection#get() */
	public ReportParameter[] get()
	{
		int numItems = m_reportParameters.getSize();
		ReportParameter[] parameters = new ReportParameter[numItems];

		for (int i = 0; i < numItems; i += 1)
		{
		    parameters[i] = getParameter(i);
		}

		return(parameters);
	}

	/**
	 * Public Delete 
	 * @param aParam Parameter to be deleted
	 */
	public void delete(ReportParameter aParam)
	{
		if (aParam != null)
		{
			aParam.delete();
			m_reportParameters.remove(aParam.getImpl());
		}
	}


	public void delete(String aName)
	{
		delete(findParameter(aName));
	}

	/** internal function to determine whether parameters need to be 
	 * updated
	 * @return true if the parameters need to be updated
	 */
	public boolean needsUpdate()
	{
		return m_needsUpdate;
	}

	/**
	 * With F1PlugIn driver, this function is called to update a group 
	 * of parameters at report execution time
	 * @param dsc
	 * @throws F1Exception
	 */
	public void updateParameters(DataSourceCollection dsc)
		throws F1Exception
	{
		m_needsUpdate = false;
		
		convertToDefinedNames();
		
		if (!m_bSystemParamsCreated)
		{
			createAllSystemParams();
		}
		
		if (dsc != null)
		{
			dsc.refreshParameters();
		}
	}

	/**
	 * Removes parameters that are defined names but no longer have
	 * a matching defined name.
	 * @throws F1Exception
	 */
	public void purgeParameters()
		throws F1Exception
	{
		int size = m_reportParameters.getSize();

		// Walks backward so removing index i does not shift the entries still to be visited.
		for (int i = size-1; i >= 0; i--)
		{
			getParameter(i).clearUpdateValueAndType();

			if(getParameter(i).isDefinedName())
			{
				if(!getParameter(i).hasDefinedName())
				{
					m_reportParameters.remove(getParameterImpl(i));
				}
			}
		}
	}

	
	/**
	 * Sets the last report run time system parameter to the current time.
	 */
	public void updateTimeParameter()
	{
		if (m_bSystemParamsCreated)
		{
			ReportParameter timeParam = findParameter(m_systemParamNames[eTimeIndex]);
			try
			{
				if ((timeParam != null) &&
					(m_bTimeParamChanged || StringHelpers.isNullOrEmpty(timeParam.getValue(), true)))
				{
					m_bTimeParamChanged = true;
					Value aTempValue = new Value();
					aTempValue.setValue(DateTime.getCurrentExcelTime());
					FormatBuffer formatBuffer = new FormatBuffer();
					
					// Current time formatted with built-in value format 22 of the book.
					m_book.getValueFormat(22).format(m_book.getGroup(), aTempValue, formatBuffer);
					String time = formatBuffer.toString();
					
					timeParam.setValueLocal(time);
				}
			}
			catch (Throwable t)
			{
				
			}
		}
	}

	/**
	 * Clears only a time value this class wrote, then drops the flag so the next update writes
	 * again.
	 */
	public void resetTimeParameter()
	{
		if (m_bSystemParamsCreated && m_bTimeParamChanged)
		{
			ReportParameter timeParam = findParameter(m_systemParamNames[eTimeIndex]);
			try
			{
				if (timeParam != null)
				{
					timeParam.setValueLocal("");				
				}
			}
			catch (Throwable t)
			{
				
			}
			m_bTimeParamChanged = false;
		}
	}

	/** 
	 * Creates all system parameters that don't exist yet.
	 */
	public void createAllSystemParams()
	   throws F1Exception
	{
		int cNumParams = m_systemParamNames.length;
		
		for (int i = 0; i < cNumParams; i++)
		{
			try
			{
				factory(m_systemParamNames[i], m_systemParamTypes[i], m_systemParamDefaultValues[i], false, false, true, true);
			}
			catch (F1Exception e)
			{
				// ignore dup name messages
			}
		}
		
		//default values can be replaced by values read from a property file
		getSystemParamsFromProps();
		
		m_bSystemParamsCreated = true;
	}
	
	/**
	 * Reads user.home/.f1j/ReportParams.properties. Returns null when the home directory or the
	 * file is missing, or on any read error.
	 */
	private Properties getSystemParamsProperties()
	{
		try
		{
			String userDir = System.getProperty("user.home");
			
			if(userDir == null)
				return null;
			String filepath = userDir + File.separator + ".f1j" + File.separator + "ReportParams.properties";
			if(!(new File(filepath)).exists())
				return null;
			Properties props = new Properties();
			props.load(new FileInputStream(filepath));
			return props;
		}
		catch(Throwable t)
		{
			return null;
		}
	}
	
	/**
	 * Maps a type word, case-insensitive, to a type code: string 1, integer/int 2, double 3, date
	 * 4, currency 5, formula 6. Null or an unknown word gives 1.
	 */
	private static int getType(String type1)
	{
		short type = 1;
		if(type1 == null || type1.equalsIgnoreCase("string"))
			type = 1;
		else if(type1.equalsIgnoreCase("integer") || type1.equalsIgnoreCase("int"))
			type = 2;
		else if (type1.equalsIgnoreCase("double"))
			type = 3;
		else if(type1.equalsIgnoreCase("date"))
			type = 4;
		else if(type1.equalsIgnoreCase("currency"))
			type = 5;
		else if(type1.equalsIgnoreCase("formula"))
			type = 6;
		return type;
	}
	
	public void readParameter(Reader aReader)
    	throws Exception
    {

		// A parameter read here replaces one of the same name. The existing object keeps its
		// identity, takes the new contents, and moves to the end of the array.
		ReportParameterImpl aParameter = ReportParameterImpl.createParameter(m_book, aReader);
		/* Parameters read here override existing parameters 
		 * with the same names.
		 */
		ReportParameterImpl currParameterImpl = findParameterImpl(aParameter.getName());
		if(currParameterImpl == null)
			m_reportParameters.add(aParameter);
		else
		{
			//Replace the current parameter
			m_reportParameters.remove(currParameterImpl);
			currParameterImpl.copy(aParameter, null);
			m_reportParameters.add(currParameterImpl);
		}
    }
	
	//Whenever a connection name is renamed, all parameters associated to the connection name should be changed.
	//Loop through all parameters and find whether any parameter is being associated to the current connection
	public void updateAssociatedQueryConnectionName(String oldName, String newName)
	{
		if(!StringHelpers.equals(oldName, newName))
		{
			ReportParameter[] parameters = get();
			
			for(int i=0; i<parameters.length; i++)
			{
				parameters[i].updateAssociatedQueryConnectionName(oldName, newName);
			}
		}
	}
	
	// Whenever a query name is renamed, any parameters associated to the name
	// should be changed
	public void updateAssociatedQueryName(String connectionName, String oldName, String newName) {
		if (!StringHelpers.equals(oldName, newName)) {
			ReportParameter[] parameters = get();

			for (int i = 0; i < parameters.length; i++) {
				parameters[i].updateAssociatedQueryName(connectionName,
						oldName, newName);
			}
		}
	}
	
	public java.util.Iterator getAssociatedParameters(final DataQuery associatedQuery)
	{
		// Filters over a snapshot array, so deleting from the collection while iterating does not
		// disturb the iterator.
		return Collections.select(Arrays.asList(get()).iterator(), new Collections.Selector()
            {
				public boolean select(Object obj)
                {
					return ((ReportParameter)obj).isAssociatedWithQuery(associatedQuery);
                }
            });
	}
	
	public void removeQueryAssociation(DataQuery query)
	{
		java.util.Iterator affectedParameters = getAssociatedParameters(query);

		while(affectedParameters.hasNext())
		{
			ReportParameter rp = (ReportParameter)affectedParameters.next();

			// A parameter is deleted only when removeQueryAssociation returns true.
			if(rp.removeQueryAssociation(query))
				delete(rp);
		}
	}

	/**
	 * Gives back the room the parameter list holds beyond its parameters.
	 */
	public void shrink()
	{
		m_reportParameters.shrink();
	}

	/** internal
	 * WriteRop8 will write the parameter data to a stream in rop8 format
	 * @param stream the stream to write parameter information to
	 * @throws F1Exception
	 */
    public void writeRop8(OutputStream stream) throws F1Exception
	{
		ReportParameter[] params = get();
		AcReportParameterCollection_8 paramCollection;
		paramCollection = new AcReportParameterCollectionImpl_8();
				
		// Two hidden, optional parameters are written ahead of the user parameters: the UI locale
		// and the vertical screen resolution as the design DPI.
		AcReportParameter_8 param = paramCollection.addReportParameter("AC_JDRV_LCID_UI", 1);
		param.setValue(m_book.getGroup().getUILocale());
		param.setHidden(true);
		param.setRequired(false);
		
		// the design DPI comes from the Preferences
		PreferencesImpl prefs = PreferencesImpl.getPreferences(m_book.getGroup());
		param = paramCollection.addReportParameter("AC_SS_DESIGNDPI", 1);
		int dpi;

		dpi = prefs.getScreenResolutionY();

		param.setValue(dpi);
		param.setHidden(true);
		param.setRequired(false);

		for(int i = 0; i<params.length; ++i)
		{
            params[i].getImpl().addROP8(paramCollection);
		}
		try
		{
			paramCollection.write(stream);
		}
		catch(Exception e)
		{
            // Any write failure is rethrown as F1Exception code 1 carrying the original message.
            throw new F1Exception((short)1, e.getMessage());
		}
	}
    
    /**
     * Struct members are checked recursively. For tables, a null cell checks that column's
     * parameter definition. Then the parameter is valid if it is output, system, optional, or has
     * a value or a default.
     */
    private boolean hasValidValues(ReportParameter parm)
    {
        if (parm.getType().isStruct())
        {
            for (int i = 0, nLast = parm.getStructCount(); i < nLast; i++)
            {
                if (!hasValidValues(parm.getStructParameter(i)))
                {
                    return false;
                }
            }
        }
        else if (parm.getType().isTable())
        {
            for (int i = 0, nLast = parm.getTableRowCount(); i < nLast; i++)
            {
                for (int j = 0, jLast = parm.getTableColumnCount(); j < jLast; j++)
                {
                    if (parm.getTableValue(i, j) == null)
                    {
                        if (!hasValidValues(parm.getTableParameter(j)))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        
        return parm.isOutput() || parm.isSystem() || !parm.isRequired() ||
               parm.getValue() != null || parm.getDefaultValue() != null;
    }

    public boolean hasValidValues()
    {
        ReportParameter[] pa = get();

        for (int i = 0, rn = pa.length; i < rn; i++)
        {
            if (!hasValidValues(pa[i]))
            {
                return false;
            }
        }
        
        return true;
    }    
	/**
	 * Creates or updates the parameter for the given defined name.
	 * @param name DefineName, defined name could be of a sheet as well
	 */
	public void factory(DefinedName name)
	{
		
		try
		{
			// Looks up an existing parameter by the defined name, or creates an empty one bound to
			// it. F1Exception is swallowed.
			ReportParameterImpl paramImpl = ReportParameterImpl.fromAPI(get(name.getName()));
			if(paramImpl == null)
			{
				paramImpl = new ReportParameterImpl(m_book);
				m_reportParameters.add(paramImpl);
			}
			paramImpl.setDefinedName(name);
		}
		catch(F1Exception exc)
		{
			
		}

	}
	
	/**
	 * Reads entries system.parameter0.*, system.parameter1.*, ... and stops at the first missing
	 * or empty name, so the numbers must be contiguous. Names that are not already parameters are
	 * skipped.
	 */
	private void getSystemParamsFromProps()
		throws F1Exception
	{
		Properties props = getSystemParamsProperties();
		if(props == null)
			return;
		//Change the default values of system parameters from props.
		int count = 0;
		while(true)
		{
			String prefix = "system.parameter" + count + '.';
			String paramName = props.getProperty(prefix + "name", null);
			if(StringHelpers.isNullOrEmpty(paramName))
				break;
			ReportParameter param = findParameter(paramName);
			if(param != null)
			{
				ReportParameterImpl parmImpl = param.getImpl();
				String defaultV = props.getProperty(prefix + "default", "");
				short typeCode = (short)getType(props.getProperty(prefix + "type", "string"));
				ReportParameter.EType type = ReportParameter.EType.getType(typeCode);
				// The default text is validated against the new type before the type is applied.
				String value = ReportParameter.Value.validate(parmImpl.getBookImpl(), type, defaultV);
				
	            // null out value before changing type; 
	            // otherwise property adjust wont allow type change to an incompatible value type (like string->number)
	            parmImpl.setValue(null); 

	            parmImpl.setType(type);
				
				parmImpl.setValue(value);
			}
			++count;
		}
	}

    /**
     * Like the full factory, but it always checks the name as a defined name, even when locked,
     * and only writes the defined name when not locked. Throws 31 for an invalid name and 57 for a
     * duplicate.
     */
    public ReportParameter factory(String aName)
        throws F1Exception
    {
    	//
        // Just to Lock object so this request is thread safe
        //
        m_book.getLock();
        try
        {
            //
            // Check input parameters.
            //
            if (!DefinedName.isValidName(m_book.getGroup(), aName))
            {
                throw new F1Exception((short) 31, aName);
            }

            ReportParameterImpl result = null;

            if (findParameter(aName) != null)
                throw new F1Exception((short) 57);

            //
            // Factory new report parameter and add to internal list.
            //

            result = ReportParameterImpl.createReportParameter(m_book, aName, false, false, true);

            m_reportParameters.add(result);

            //
            // Save name to database with correct scoping
            //
            if(!m_bLocked)
            	result.updateDefinedName();
            
            return result.getAPI();
        }
        finally
        {
            m_book.releaseLock();
        }
    }

	/**
	 * Obtain a list iterator for this collection.
	 * @return Iterator a sequential list iterator of the parameters
	 */
	public java.util.Iterator iterator()
	{
		return this.m_reportParameters.iterator();
	}


	/**
	 * remove the parameter with the given name
	 * @param name the name of the parameter to be removed
	 * @throws F1Exception if the named parameter can't be removed
	 */
	public void remove(String name)
        throws F1Exception
	{
		ReportParameter parm = findParameter(name);
		if(parm != null)
		{
			// Error 77 when the parameter's name and type cannot be changed; a missing name is
			// ignored.
			if (parm.isNameAndTypeChangeable())
				delete(parm);
			else
				throw new F1Exception((short) 77);
		}	
	}


	/**
	 * Get a specific parameter given its name.
	 * @param name of a parameter
	 * @return the named parameter, 
	 */
	public ReportParameter get(String name)
	{
		return this.findParameter(name);
	}
}
