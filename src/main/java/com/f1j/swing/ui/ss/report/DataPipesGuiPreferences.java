/*
 * Holds the data-query GUI settings, such as recent drivers and their URLs, deployment options and
 * warning flags, and moves them to and from a properties stream. load reads the stream through
 * AcProperties into the fields; on a read or parse failure it calls init to reset the defaults
 * before reporting the error. toProperties writes the same keys and store serializes them. Recent
 * drivers sit in one MruList, and each driver name maps to its own MruList of URLs in a Hashtable.
 * URLs can only be added or read for a driver in the driver list, so drivers are restored before
 * their URLs, and drivers bumped from that list have their URL lists emptied.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.util.AcProperties;
import com.f1j.swing.tools.Preferences;
import com.f1j.util.F1Exception;
import com.f1j.util.MruList;
import com.f1j.util.StringArray;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * DataPipes collateral GUI preferences.
 */
public class DataPipesGuiPreferences extends Preferences
{
	// Database-related preference property keys
	//
	private static final String
		kRecentDbDrivers       = "f1j.datapipes.RecentDatabaseDrivers",
		kRecentDbDriverMaxCount= "f1j.datapipes.RecentDatabaseDriverMaxCount",
		kRecentDbUrlPrefix     = "f1j.datapipes.RecentDatabaseURL.",	// unique per driver
		kRecentDbUrlMaxCount   = "f1j.datapipes.RecentDatabaseURLMaxCount",
		kQueryEditorBounds     = "f1j.datapipes.QueryEditorBounds";
	//
	// Query dialog preference property keys
	//
	private static final String
		kRecentDSN  = "f1j.datapipes.RecentDSN",
		kRecentType = "f1j.datapipes.RecentType",
		kRecentEditorType = "f1j.datapipes.RecentEditorType",
		kRecentEditorTab = "f1j.datapipes.RecentEditorTab";

	// Deployment-related preference property keys
	private static final String
		kDeployDefaultDestination = "f1j.deploy.DefaultDestination",
		kDeployCurrentProfile     = "f1j.deploy.CurrentProfile",
		kDeployOption   = "f1j.deploy.Option",
		kDeployVersion  = "f1j.deploy.Version",
		kDeployWarning  = "f1j.deploy.Warning",
		kDeployCopy     = "f1j.deploy.CopyPrivileges",
		kDeployLocale   = "f1j.deploy.Locale";
	//
	// ODBC Wizard ShowAgain preference property key
	private static final String
		kODBCWarning = "f1j.rangewizard.ShowODBCWarning";
	//
	// Remove Bands warning preference property key
	private static final String
		kRemoveBandsWarning = "f1j.reportrange.ShowRemoveBandsWarning";
	//
	// SQLGeneration Suppressors
	//
	private static final String
		kSuppressCatalogs   = "f1j.SQLGeneration.SuppressCatalogs";
	private static final String
		kSuppressSchemas   = "f1j.SQLGeneration.SuppressSchemas";
	private static final String
		kSuppressTables   = "f1j.SQLGeneration.SuppressTables";
	private static final String
		kSuppressPackages   = "f1j.SQLGeneration.SuppressPackages";


	//**************************************************************************
	//* DataPipesGuiPreferences: Constructor
	//**************************************************************************
	//	Inits all vars.
	//
	public DataPipesGuiPreferences()
	{
		// init runs after the field initializers below, so its values win where they differ:
		// m_bDeployCopy is declared false but ends up true. Any F1Exception from init is dropped,
		// so construction itself never throws it.
		try {
			init();
		} catch (F1Exception excp) {
			// Do nothing
		}

	}


	//**************************************************************************
	//* init:
	//**************************************************************************
	//	Initializes the vars
	//
	private void init() throws F1Exception
	{
		// The driver list starts with room for 10 entries; load later replaces this with the
		// stored RecentDatabaseDriverMaxCount, which also defaults to 10.
		m_mruDatabaseDrivers      = new MruList( 10 );
		m_strDSN = null;
		m_strType = null;
		m_iEditorType = 0;
		m_iEditorTab = 0;
		m_strDeployDefaultDestination = null;
		m_strDeployCurrentProfile     = null;
		m_iDeployOption  = 1;
		m_iDeployVersion = 1;
		m_bDeployWarning = false;
		m_bDeployCopy    = true;
		m_strDeployLocale     = null;

		m_bShowODBCWarning = true;
		m_bShowRemoveBandsWarning = true;

		// Per-driver URL lists are created lazily with this size in addRecentDatabaseUrl, so it
		// must be set before any URL is added.
		m_nRecentDatabaseUrlMaxCount = 10;

		// A fresh map drops any URL lists left from a failed load, since load calls init on each
		// error path.
		m_mapMruDatabaseUrls = new Hashtable();

		m_arrPlugIns = new StringArray();
		// Disable duplicates
		m_arrPlugIns.setAllowDuplicates(false);

		// Def. data query bounds rect
		//
		m_qedRect = new Rectangle(0,0,0,0);
	}


	//**************************************************************************
	//* load:
	//**************************************************************************
	public void load( InputStream is ) throws F1Exception, IOException
	{
		// Every failure path below calls init before rethrowing, so a failed load leaves defaults
		// rather than a mix of loaded and earlier values; init does not assign the four SQL
		// suppressor flags, which keep whatever they held.
		try {

			AcProperties props = new AcProperties();
			props.load( is );

			// Both limits are read before any list content, so the driver list is trimmed to the
			// stored size and the URL loop below knows how many numbered keys to try.
			m_mruDatabaseDrivers.setMaxSize( props.getInteger(kRecentDbDriverMaxCount,10) );
			m_nRecentDatabaseUrlMaxCount = props.getInteger(kRecentDbUrlMaxCount,10);

			// m_mruDatabaseDrivers:
			// The Mru is stored bottom-to-top
			//
			String[] recentDrivers = props.getStrings( kRecentDbDrivers );
			// Walking from the last element down to index 0 means element 0 is pushed last; each
			// push may bump an older driver and empty its URL list.
			for( int i=recentDrivers.length-1; i >= 0; --i )
				addRecentDatabaseDriver( recentDrivers[i] );

			// m_mapMruDatabaseUrls:
			// The Mru is stored bottom-to-top
			//
			if ( ! m_mruDatabaseDrivers.isEmpty() ) {
				// Drivers are restored before any URL because addRecentDatabaseUrl throws
				// F1Exception for a driver not in the driver list.
				String[] driverNames = (String[])m_mruDatabaseDrivers.toArray( new String[0] );
				for( int i=0; i < driverNames.length; ++i ) {
					String driverName = driverNames[i];
					// Keys are tried from the highest number down so that suffix 1 is pushed last:
					// with a limit of 10 and driver d, the keys read are
					// f1j.datapipes.RecentDatabaseURL.d.10 through
					// f1j.datapipes.RecentDatabaseURL.d.1, and numbers above the limit are never
					// read.
					for( int j=m_nRecentDatabaseUrlMaxCount; j > 0; --j ) {
						String url = props.getString( kRecentDbUrlPrefix + driverName + "." + String.valueOf(j) );
						// Missing numbers are skipped, so gaps in the stored numbering do not stop
						// the scan.
						if ( url != null ) {
							addRecentDatabaseUrl( driverName, url );
						}
					}
				}
			}

			// m_qedRect
			//
			setBounds( props.getIntegers(kQueryEditorBounds),m_qedRect );

			// Recent DSN, Recent Type, Recent Editor Type and Recent Tab
			//
			m_strDSN        = props.getString( kRecentDSN );
			m_strType 		= props.getString( kRecentType );
			// The editor type and tab are taken as stored, without the 0..2 and 0..1 clamping that
			// their setters apply.
			m_iEditorType 	= props.getInteger( kRecentEditorType, 0 );
			m_iEditorTab	= props.getInteger( kRecentEditorTab, 0 );

			// Deployment
			//
			m_strDeployDefaultDestination = props.getString( kDeployDefaultDestination );
			m_strDeployCurrentProfile     = props.getString( kDeployCurrentProfile     );
			// These defaults match init: option and version 1, warning off, copy on.
			m_iDeployOption  = props.getInteger( kDeployOption, 1 );
			m_iDeployVersion = props.getInteger( kDeployVersion, 1 );
			m_bDeployWarning = props.getBoolean( kDeployWarning, false );
			m_bDeployCopy    = props.getBoolean( kDeployCopy, true );
			m_strDeployLocale     = props.getString( kDeployLocale );

			// ODBC ShowAgain warning
			//
			m_bShowODBCWarning = props.getBoolean( kODBCWarning, true );

			// Remove bands warning
			//
			m_bShowRemoveBandsWarning = props.getBoolean( kRemoveBandsWarning, true );

			// SQLGeneration suppressors
			//
			m_bSuppressCatalogs = props.getBoolean( kSuppressCatalogs, false );
			m_bSuppressSchemas = props.getBoolean( kSuppressSchemas, false );
			m_bSuppressTables = props.getBoolean( kSuppressTables, false );
			m_bSuppressPackages = props.getBoolean( kSuppressPackages, false );

    	} catch( IOException ioexcp ) {
    		// Reset to defaults, then rethrow the same exception to the caller.
    		init();
    		throw ioexcp;
    	} catch( F1Exception excp ) {
			init();
        	throw excp;
        } catch( NumberFormatException nfe ) {
        	// A NumberFormatException raised while reading values is reported as F1Exception code
        	// 1, after the same reset.
        	init();
			throw new F1Exception( (short) 1 );
        }
	}


	//**************************************************************************
	//* store:
	//**************************************************************************
	public void store( OutputStream os ) throws F1Exception, IOException
	{
		// toProperties builds the same keys that load reads; Properties.store with a null comment
		// writes only its timestamp header line before the entries.
		Properties props = toProperties();
		props.store( os, null );
	}


	//**************************************************************************
	//* toProperties:
	//**************************************************************************
	public Properties toProperties() throws F1Exception
	{
		// Each call builds a new object from the current fields; it is returned as a plain
		// Properties, which store then serializes.
		AcProperties props = new AcProperties();

		// m_mruDatabaseDrivers:
		// The Mru is stored bottom-to-top
		//
		String[] recentDrivers = (String[])m_mruDatabaseDrivers.toArray( new String[0] );
		props.setStrings( kRecentDbDrivers, recentDrivers );
		// The driver limit is read back from the driver list itself, so it reflects any earlier
		// setMaxSize call.
		props.setInteger( kRecentDbDriverMaxCount, getRecentDatabaseDriverMaxCount() );
		props.setInteger( kRecentDbUrlMaxCount, m_nRecentDatabaseUrlMaxCount );

		// m_mapMruDatabaseUrls:
		// The Mru is stored bottom-to-top
		//
		if ( recentDrivers != null ) {
			// Every driver name here comes from the driver list, so getRecentDatabaseUrls does not
			// hit its not-found error; it returns null for a driver without URLs, and then no URL
			// keys are written for it.
			for( int i=0; i < recentDrivers.length; ++i ) {
				String driverName = recentDrivers[i];
				String[] recentUrls = getRecentDatabaseUrls( driverName );
				if ( recentUrls != null ) {
					for( int j=0; j < recentUrls.length; ++j ) {
						// Numbering starts at 1: the URL at array index 0 is written with suffix
						// 1, which load pushes last. For example, three URLs for driver d become
						// keys ending d.1, d.2 and d.3.
						props.setString( kRecentDbUrlPrefix + driverName + "." + String.valueOf(j+1), recentUrls[j] );
					}
				}
			}
		}

		// m_qedRect
		//
		props.setIntegers( kQueryEditorBounds, getIntArray(m_qedRect) );

		// Recent DSN, Recent Type, Recent Editor Type and Recent Tab
		//
		props.setString( kRecentDSN,  m_strDSN );
		props.setString( kRecentType, m_strType );
		props.setInteger( kRecentEditorType, m_iEditorType );
		props.setInteger( kRecentEditorTab, m_iEditorTab );

		// Deployment
		//
		props.setString( kDeployDefaultDestination, m_strDeployDefaultDestination );
		props.setString( kDeployCurrentProfile,     m_strDeployCurrentProfile     );
		props.setInteger( kDeployOption,  m_iDeployOption  );
		props.setInteger( kDeployVersion, m_iDeployVersion );
		props.setBoolean( kDeployWarning, m_bDeployWarning );
		props.setBoolean( kDeployCopy   , m_bDeployCopy    );
		props.setString( kDeployLocale,   m_strDeployLocale     );

		// ODBC ShowAgain warning
		//
		props.setBoolean( kODBCWarning, m_bShowODBCWarning );

		// Remove bands warning
		//
		props.setBoolean( kRemoveBandsWarning, m_bShowRemoveBandsWarning );

		// SQLGeneration suppressors
		//
		props.setBoolean( kSuppressCatalogs, m_bSuppressCatalogs );
		props.setBoolean( kSuppressSchemas, m_bSuppressSchemas );
		props.setBoolean( kSuppressTables, m_bSuppressTables );
		props.setBoolean( kSuppressPackages, m_bSuppressPackages );

		return( props );
	}


	//**************************************************************************
	//* getQueryEditorRect:
	//**************************************************************************
	public Rectangle getQueryEditorRect()
	{
		// Returns the held Rectangle itself, so changes a caller makes to it are what toProperties
		// later writes.
		return( m_qedRect );
	}


	//**************************************************************************
	//* setQueryEditorRect:
	//**************************************************************************
	public void setQueryEditorRect( Rectangle rect )
	{
		// Keeps the caller's object as given; toProperties reads its bounds through getIntArray at
		// store time.
		m_qedRect = rect;
	}


	//**************************************************************************
	//* getRecentDatabaseDriverMaxCount:
	//**************************************************************************
	/**
	 * Gets the recent database driver Mru max count.
	 */
	public int getRecentDatabaseDriverMaxCount()
	{
		return( m_mruDatabaseDrivers.getMaxSize() );
	}


	//**************************************************************************
	//* setRecentDatabaseDriverMaxCount:
	//**************************************************************************
	/**
	 * Sets the recent database driver Mru max count.
	 */
	public void setRecentDatabaseDriverMaxCount( int count ) throws F1Exception
	{
		// If setMaxSize leaves bumped drivers, the cleanup empties their URL lists so no URLs stay
		// behind for drivers that have left the list.
		m_mruDatabaseDrivers.setMaxSize( count );
		cleanUpAfterBumpedDrivers();
	}


	//**************************************************************************
	//* addRecentDatabaseDriver:
	//**************************************************************************
	/**
	 * Adds a database driver name to the recent database driver Mru list.
	 *
	 * @param driverName	Database driver name
	 */
	public void addRecentDatabaseDriver( String driverName ) throws F1Exception
	{
		// A push may bump another driver out of the list, which is why the cleanup must follow it.
		m_mruDatabaseDrivers.push( driverName );
		//	If bumped items, trash their associated URLs Mru lists.
		//
		cleanUpAfterBumpedDrivers();
	}


	//**************************************************************************
	//* setRecentDSN:
	//**************************************************************************
	/**
	 * Sets the most recently accessed odbc dsn.
	 */
	public void setRecentDSN( String dsn )
	{
		m_strDSN = dsn;
	}


	//**************************************************************************
	//* clearRecentDSN:
	//**************************************************************************
	/**
	 * Clears the most recently accessed odbc dsn.
	 */
	public void clearRecentDSN()
	{
		m_strDSN = null;
	}


	//**************************************************************************
	//* getRecentDSN:
	//**************************************************************************
	/**
	 * Gets the most recently accessed odbc dsn.
	 */
	public String getRecentDSN()
	{
		return( m_strDSN );
	}


	//**************************************************************************
	//* setRecentType:
	//**************************************************************************
	/**
	 * Sets the most recently accessed database type.
	 */
	public void setRecentType( String type )
	{
		m_strType = type;
	}


	/**
	 * Sets the most recently used editor type, clamped to 0..2.
	 */
	public void setRecentEditorType( int type )
	{
		// Example: 5 is stored as 2 and -3 as 0; values from 0 to 2 pass unchanged.
		if( type < 0 )
		{
			type = 0;
		} else if( type > 2 )
		{
			type = 2;
		}

		m_iEditorType = type;
	}

	//**************************************************************************
	//* getRecentEditorType:
	//**************************************************************************
	/**
	 * Gets the most recently used editor type.
	 */
	public int getRecentEditorType()
	{
		return( m_iEditorType );
	}

	/**
	 * Sets the most recently opened tab index, clamped to 0..1.
	 */
	public void setRecentEditorTab( int tab )
	{
		// Example: 4 is stored as 1 and -1 as 0.
		if( tab < 0 )
		{
			tab = 0;
		} else if( tab > 1 )
		{
			tab = 1;
		}

		m_iEditorTab = tab;
	}

	//**************************************************************************
	//* getRecentEditorTab:
	//**************************************************************************
	/**
	 * Gets the index of the tab in DataQueryDlg that was last opened.
	 */
	public int getRecentEditorTab()
	{
		return( m_iEditorTab );
	}

	//**************************************************************************
	//* clearRecentType:
	//**************************************************************************
	/**
	 * Clears the most recently accessed type.
	 */
	public void clearRecentType()
	{
		m_strType = null;
	}


	//**************************************************************************
	//* getRecentType:
	//**************************************************************************
	/**
	 * Gets the most recently accessed type.
	 */
	public String getRecentType()
	{
		return( m_strType );
	}


	//**************************************************************************
	//* clearRecentDatabaseDrivers:
	//**************************************************************************
	/**
	 * Clears all elements from recent database driver Mru list.
	 */
	public void clearRecentDatabaseDrivers()
	{
		// The whole URL map is emptied as well, so no per-driver URL list outlives the driver it
		// belongs to.
		clearRecentDatabaseUrls();
		m_mruDatabaseDrivers.clear();
	}


	//**************************************************************************
	//* getRecentDatabaseDrivers:
	//**************************************************************************
	/**
	 * Gets an array of recent database driver names.
	 */
	public String[] getRecentDatabaseDrivers()
	{
		String[] result = null;
		// Returns null rather than an empty array when there are no drivers, so callers must check
		// for null.
		if ( !m_mruDatabaseDrivers.isEmpty() ) {
			result = (String[])m_mruDatabaseDrivers.toArray( new String[0] );
		}
		return( result );
	}


	//**************************************************************************
	//***********|***********|***********|***********|***********|***********|
	//**************************************************************************
	//*                                                                        *
	//* DATABASE DRIVER URLs methods                                           *
	//*                                                                        *
	//* setRecentDatabaseUrlMaxCount                                           *
	//*                                                                        *
	//* addRecentDatabaseUrl                                                   *
	//* clearRecentDatabaseUrls( String )                                      *
	//* clearRecentDatabaseUrls()                                              *
	//* getRecentDatabaseUrls                                                  *
	//*                                                                        *
	//**************************************************************************
	//***********|***********|***********|***********|***********|***********|


	//**************************************************************************
	//* getRecentDatabaseUrlMaxCount:
	//**************************************************************************
	/**
	 * Gets the max number of database urls to store per driver, 0 to disable
	 */
	public int getRecentDatabaseUrlMaxCount()
	{
		return( m_nRecentDatabaseUrlMaxCount );
	}


	//**************************************************************************
	//* setRecentDatabaseUrlMaxCount:
	//**************************************************************************
	/**
	 * Sets the max number of database urls to store per driver, 0 to disable
	 */
	public void setRecentDatabaseUrlMaxCount( int count ) throws F1Exception
	{
		// Zero is accepted; only a negative count fails, with F1Exception code 2 and without
		// changing anything.
		if ( count < 0 ) {
			throw new F1Exception( (short) 2 );
		}

		// The new count is kept for lists created later and is also applied to every list already
		// in the map, including lists emptied by a clear.
		m_nRecentDatabaseUrlMaxCount = count;

		// Go through the entire map and tell its MruLists to alter their max counts
		Enumeration listItems = m_mapMruDatabaseUrls.elements();
		while ( listItems.hasMoreElements() ) {
			((MruList)listItems.nextElement()).setMaxSize( m_nRecentDatabaseUrlMaxCount );
		}
	}


	//**************************************************************************
	//* addRecentDatabaseUrl:
	//**************************************************************************
	/**
	 * Adds a recent database url.
	 */
	public void addRecentDatabaseUrl( String driverName, String newUrl ) throws F1Exception
	{
		// Only drivers in the driver list may own URLs, so a driver must first go through
		// addRecentDatabaseDriver; otherwise F1Exception code 2 is thrown.
		if ( ! m_mruDatabaseDrivers.contains( driverName ) ) {
			throw new F1Exception( (short) 2 );

		} else {
			MruList recentUrls = (MruList)m_mapMruDatabaseUrls.get( driverName );
			// The list is created on first use with the current per-driver limit.
			if( recentUrls == null ) {
				recentUrls = new MruList( m_nRecentDatabaseUrlMaxCount );
				m_mapMruDatabaseUrls.put( driverName, recentUrls );
			}
			recentUrls.push( newUrl );
		}
	}


	//**************************************************************************
	//* clearRecentDatabaseUrls:
	//**************************************************************************
	/**
	 * Clears recent database urls.
	 */
	public void clearRecentDatabaseUrls( String driverName )
	{
		// Empties the list but keeps its map entry, so later URLs for this driver go into the same
		// list; an unknown driver name does nothing.
		MruList recentUrls = (MruList)m_mapMruDatabaseUrls.get( driverName );
		if( recentUrls != null ) {
			recentUrls.clear();
		}
	}


	//**************************************************************************
	//* clearRecentDatabaseUrls:
	//**************************************************************************
	/**
	 * Clears all recent database urls.
	 */
	public void clearRecentDatabaseUrls()
	{
		// Drops every list; later adds recreate them at the current per-driver limit.
		m_mapMruDatabaseUrls.clear();
	}


	//**************************************************************************
	//* getRecentDatabaseUrls:
	//**************************************************************************
	/**
	 * Gets recent database urls.
	 */
	public String[] getRecentDatabaseUrls( String driverName ) throws F1Exception
	{
		// Same membership check as addRecentDatabaseUrl, failing with F1Exception code 2.
		if ( ! m_mruDatabaseDrivers.contains( driverName ) ) {
			throw new F1Exception( (short) 2 );

		} else {
			String[] recentUrls = null;
			MruList recentUrlMru = (MruList)m_mapMruDatabaseUrls.get( driverName );
			// A missing list and an emptied one both give null instead of an empty array.
			if( recentUrlMru != null && !recentUrlMru.isEmpty() ) {
				recentUrls = (String[])recentUrlMru.toArray( new String[0] );
			}
			return( recentUrls );
		}
	}


	//**************************************************************************
	//* cleanUpAfterBumpedDrivers:
	//**************************************************************************
	private void cleanUpAfterBumpedDrivers()
	{
		//	If bumped items, trash their associated URLs Mru lists.
		//
		if( m_mruDatabaseDrivers.hasBumpedItems() )	{
			// Each bumped driver's URL list is emptied but its map entry stays; the driver list
			// itself is not changed here. This runs after both kinds of change that can bump
			// drivers: a push and a max-size change.
			Object[] bumpedDrivers = m_mruDatabaseDrivers.getBumpedItems();
			for( int i=0; i < bumpedDrivers.length; ++i ) {
				clearRecentDatabaseUrls( (String)bumpedDrivers[i] );
			}
		}
	}


	//**************************************************************************
	//***********|***********|***********|***********|***********|***********|
	//**************************************************************************
	//*                                                                        *
	//* DEPLOY METHODS                                                         *
	//*                                                                        *
	//* getDeployDefaultDestination       / setDeployDefaultDestination        *
	//* getDeployCurrentProfile           / setDeployCurrentProfile            *
	//* getDeployOption                   / setDeployOption                    *
	//* getDeployVersion                  / setDeployVersion                   *
	//* isDeployCopy                      / setDeployCopy                      *
	//* isDeployWarning                   / setDeployWarning                   *
	//* getDeployLocale                   / setDeployCurrentLocale             *
	//*                                                                        *
	//**************************************************************************
	//***********|***********|***********|***********|***********|***********|


	private String m_strDeployDefaultDestination = null;

	public String getDeployDefaultDestination()
	{
		return( m_strDeployDefaultDestination );
	}

	public void setDeployDefaultDestination( String s )
	{
		m_strDeployDefaultDestination = s;
	}

	private String m_strDeployCurrentProfile = null;

	public String getDeployCurrentProfile()
	{
		return( m_strDeployCurrentProfile );
	}

	public void setDeployCurrentProfile( String s )
	{
		m_strDeployCurrentProfile = s;
	}

	/**
	 * The 1 here matches the default used by init and by load when the key is absent.
	 */
	private int m_iDeployOption = 1;

    public int getDeployOption()
    {
         return( m_iDeployOption );
    }

    public void setDeployOption( int i )
    {
         m_iDeployOption = i;
    }

	private int m_iDeployVersion = 1;

	public int getDeployVersion()
	{
		return( m_iDeployVersion );
	}

	public void setDeployVersion( int i )
	{
		m_iDeployVersion = i;
	}

	private boolean m_bDeployWarning = false;

    public boolean isDeployWarning()
    {
         return( m_bDeployWarning );
    }

    public void setDeployWarning( boolean b )
    {
		m_bDeployWarning = b;
    }

	/**
	 * The false set here is replaced by true when the constructor runs init, and load also
	 * defaults this flag to true.
	 */
	private boolean m_bDeployCopy = false;

    public boolean isDeployCopy()
    {
		return( m_bDeployCopy );
    }

    public void setDeployCopy( boolean b )
    {
		 m_bDeployCopy = b;
	}

    /**
     * The flag starts true, and load sets it to true when its key is absent from the stream.
     */
    public boolean showODBCWarning()
    {
		return( m_bShowODBCWarning );
    }

    public void setODBCWarning( boolean b )
    {
		 m_bShowODBCWarning = b;
	}

	public boolean showRemoveBandsWarning() {
		return( m_bShowRemoveBandsWarning );
	}

	public void setRemoveBandsWarning( boolean b ) {
		 m_bShowRemoveBandsWarning = b;
	}

    private String m_strDeployLocale = null;

    public String getDeployLocale()
    {
         return( m_strDeployLocale );
    }

    /**
     * The name differs from the getter's, but it sets the same field that getDeployLocale returns
     * and toProperties writes under the deploy Locale key.
     */
    public void setDeployCurrentLocale( String s )
    {
         m_strDeployLocale = s;
    }

 	/**
	 * Sets whether DataHandlers should allow catalog suppression
	 */
	public void setSuppressCatalogs( boolean sc )
	{
		// Each suppressor flag is written by toProperties under its SQLGeneration key and read
		// back by load with a default of false.
		m_bSuppressCatalogs = sc;
	}

	/**
	 * Returns whether DataHandlers should allow catalog suppression
	 */
	public boolean isSuppressCatalogs()
	{
		return( m_bSuppressCatalogs );
	}

	/**
	 * Sets whether DataHandlers should allow schema suppression
	 */
	public void setSuppressSchemas( boolean ss )
	{
		m_bSuppressSchemas = ss;
	}

	/**
	 * Returns whether DataHandlers should allow schema suppression
	 */
	public boolean isSuppressSchemas()
	{
		return( m_bSuppressSchemas );
	}

	/**
	 * Sets whether DataHandlers should allow table suppression
	 */
	public void setSuppressTables( boolean st )
	{
		m_bSuppressTables = st;
	}

	/**
	 * Returns whether DataHandlers should allow table suppression
	 */
	public boolean isSuppressTables()
	{
		return( m_bSuppressTables );
	}

	/**
	 * Sets whether DataHandlers should allow package suppression
	 */
	public void setSuppressPackages( boolean sp )
	{
		m_bSuppressPackages = sp;
	}

	/**
	 * Returns whether DataHandlers should allow package suppression
	 */
	public boolean isSuppressPackages()
	{
		return( m_bSuppressPackages );
	}


	//**************************************************************************
	//* Vars
	//**************************************************************************
    private Rectangle    		    m_qedRect;
	/**
	 * Driver names in MRU order; its contents decide which drivers may hold URL lists.
	 */
	private MruList                 m_mruDatabaseDrivers;
	private String					m_strDSN;
	private String					m_strType;
	private int						m_iEditorType;
	private int						m_iEditorTab;
	/**
	 * Per-driver URL limit; 0 is allowed, and a negative value is refused by its setter.
	 */
	private int                     m_nRecentDatabaseUrlMaxCount;
	/**
	 * Maps a driver name to its MruList of URLs; entries are created lazily and can remain after
	 * being emptied.
	 */
	private Hashtable               m_mapMruDatabaseUrls;
	private StringArray				m_arrPlugIns;
	/**
	 * init overrides these initializers for the two warning flags, but the four suppressor flags
	 * get their starting false only from here.
	 */
	private boolean					m_bShowODBCWarning = true;
	private boolean					m_bShowRemoveBandsWarning = true;
	private boolean					m_bSuppressCatalogs = false;
	private boolean					m_bSuppressSchemas = false;
	private boolean					m_bSuppressTables = false;
	private boolean					m_bSuppressPackages = false;

}
