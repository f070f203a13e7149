/*
 * Deploys files to a report server through SOAP calls made with Apache Axis: it lists subfolders,
 * creates folders, moves items, checks whether a file exists and uploads bytes as a MIME
 * attachment. Each public operation first calls login(), which goes through the inner
 * ServerSession. That session binds the SOAP port and stores an auth id only when none is held.
 * Requests then go either through the shared proxy or through an Axis Call whose headers
 * ActuateAPILocatorEx fills in. Changing the connect info clears the auth id and the proxy, so the
 * next operation logs in again. Login faults with known error codes become DeployException.
 */
package com.f1j.deploy.v7;

import com.obvivio.schemas.v7.ActuateSoapPort;
import com.obvivio.schemas.v7.AdminOperation;
import com.obvivio.schemas.v7.Administrate;
import com.obvivio.schemas.v7.ArrayOfString;
import com.obvivio.schemas.v7.Attachment;
import com.obvivio.schemas.v7.CreateFolder;
import com.obvivio.schemas.v7.File;
import com.obvivio.schemas.v7.FileCondition;
import com.obvivio.schemas.v7.FileField;
import com.obvivio.schemas.v7.FileSearch;
import com.obvivio.schemas.v7.GetFileDetails;
import com.obvivio.schemas.v7.GetFolderItems;
import com.obvivio.schemas.v7.Login;
import com.obvivio.schemas.v7.LoginResponse;
import com.obvivio.schemas.v7.MoveFile;
import com.obvivio.schemas.v7.NewFile;
import com.obvivio.schemas.v7.UploadFile;
import com.obvivio.schemas.v7.UploadFileResponse;
import com.f1j.deploy.AcServer;
import com.f1j.deploy.ByteArrayDataSource;
import com.f1j.deploy.DeployException;
import com.f1j.deploy.profile.ReportServerProfile;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Call;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Element;

public class AcServerImpl implements AcServer {
	
	/**
	 * Holds the connection settings, the auth state and the SOAP proxy. It starts with a null host
	 * and port -1 until setConnectInfo supplies a profile.
	 */
	protected ServerSession m_session = new ServerSession();
	
	/**
	 * With a null profile the session stays unconfigured, so a later login fails with
	 * IllegalStateException from establishSoapPort because no server name is set.
	 */
	public AcServerImpl(ReportServerProfile rsp) {
		if (rsp != null) {
			setConnectInfo(rsp);
		}
	}

	
	// <editor-fold desc="interface implementation">
	public List getSubFolderList(String startingFolder)
				throws RemoteException, ServiceException, DeployException {
		
		// Logs in if we're not currently authenticated
		login();

		// Find the names of all subdirectories
		
		ArrayOfString arrayOfString = newArrayOfString(
			new String[] { "FileType", "Name", "ID" }
		);
		// Asks for the latest version only, with the FileType, Name and ID fields, although only
		// Name is read back below.
		GetFolderItems folderItems = new GetFolderItems();
		folderItems.setFolderName(startingFolder);
		folderItems.setLatestVersionOnly(Boolean.TRUE);
		folderItems.setResultDef(arrayOfString);

		// Restrict the search to directories
		FileSearch fileSearch = new FileSearch();
		FileCondition fileCondition = new FileCondition();
		fileCondition.setField(FileField.FileType);
		fileCondition.setMatch("Directory");
		fileSearch.setCondition(fileCondition);
		fileSearch.setFetchDirection(Boolean.TRUE);
		folderItems.setSearch(fileSearch);
		
		// If getFile() returns null, n becomes 0 and the method returns an empty list rather than
		// null.
		File[] files = m_session.proxy.getFolderItems(folderItems).getItemList().getFile();
		
		int n = (files != null)?files.length : 0;
		List list = new ArrayList(n);
		for (int i = 0; i < n; i++) {
			// Only names are kept, in the order the server returned them; for example, subfolders
			// A and B give ["A", "B"].
			list.add(files[i].getName());
		}
		return list;
	}
	
	// </editor-fold>
	
	
	// <editor-fold desc="new interface functionality">
	
	public void createFolder(String folderPath)
				throws RemoteException, ServiceException, DeployException {
		
		// Logs in if we're not currently authenticated
		login();
		
		CreateFolder folder = new CreateFolder();
		folder.setFolderName(folderPath);
		// IgnoreDup is sent as TRUE, so asking for a folder that already exists is flagged to the
		// server as a duplicate to ignore.
		folder.setIgnoreDup(Boolean.TRUE);
		
		AdminOperation adminOp = new AdminOperation();
		adminOp.setCreateFolder(folder);
		// runAdminOperation wraps this in a one-element Administrate batch sent through the
		// session proxy.
		runAdminOperation(adminOp);
	}
	
	
	public void moveFileOrFolder(String from, String to)
				throws RemoteException, ServiceException, DeployException {
		
		// Logs in if we're not currently authenticated
		login();
		
		// Both paths are passed to the server as given, with from as the current name and to as
		// the target.
		MoveFile mf = new MoveFile();
		mf.setName(from);
		mf.setTarget(to);
		
		// Admin ops work on both folders and files
		AdminOperation adminOp = new AdminOperation();
		adminOp.setMoveFile(mf);
		runAdminOperation(adminOp);
	}

	
	/**
	 * Serves as a connection check: it succeeds only if login() completes, and it sends nothing
	 * when an auth id is already held.
	 */
	public void test() 
				throws RemoteException, ServiceException, DeployException {
		
		// Logs in if we're not currently authenticated
		login();
	}
	
	public void uploadFile(String path, byte[] theFile, boolean replace, boolean copyAlternates)
					throws RemoteException, ServiceException, DeployException {
		
		// Logs in if we're not currently authenticated
		login();
	    
		NewFile newFile = new NewFile();
		newFile.setName(path);
		newFile.setReplaceExisting(Helpers.getBooleanInstance(replace));

		// The raw bytes are labelled application/octet-stream, and the DataHandler's name becomes
		// the content id that links the body's Attachment element to the MIME part.
		DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(theFile,"application/octet-stream"));
		
		Attachment att = new Attachment();
		att.setContentId(dataHandler.getName());
		
	    UploadFile uploadFile = new UploadFile();
	    uploadFile.setNewFile(newFile);
	    uploadFile.setContent(att);
	    
	    // Keep description, archive rules and permissions of the previous version
	    if (copyAlternates) {
	    	uploadFile.setCopyFromLatestVersion(newArrayOfString(new String[] {
	    			"Description",
	    			"ArchiveRules",
	    			"Permissions"
	    	}));
	    }
	    
	    AttachmentPart ap = new AttachmentPart();
	    ap.setDataHandler(dataHandler);
	    // This id must equal the one set on att, which is why both take dataHandler.getName().
	    ap.setContentId(dataHandler.getName());
		
	    // The protected overload builds an Axis Call and attaches ap; its UploadFileResponse is
	    // discarded here.
	    uploadFile(uploadFile, ap);
	  }
	
	// </editor-fold>
	
	
	
	// <editor-fold desc="public utility methods and new utility methods">
	
	public void setConnectInfo(ReportServerProfile rsp) {
		if (rsp == null) {
			// A null profile is rejected here, whereas the constructor simply skips the call.
			throw new IllegalArgumentException();
		}
		// Resetting the session clears the auth id and the proxy, so the next operation logs in
		// against the new settings.
		m_session.setConnectInfo(rsp.getReportServer(), rsp.getReportServerPort(),
				rsp.getVolumeName(), rsp.getUsername(), rsp.getPassword());
	}
	
	public String getCurrentVolume() {
		// Returns the volume from the last setConnectInfo, even before any login.
		return m_session.getVolume();
	}

	public boolean fileExists(String path) 
				throws RemoteException, ServiceException, F1Exception, DeployException {
		
		// Logs in if we're not currently authenticated
		login();
		
		try {
		    GetFileDetails getFileDetails=new GetFileDetails();
			getFileDetails.setFileName(path);

			// Any successful response means the file exists; the returned details are not used.
			m_session.proxy.getFileDetails(getFileDetails);
			return true;
		} catch (AxisFault af) {
			// The fault details are scanned for an ErrorCode element. Code 3072 gives false, and
			// every other fault is rethrown unchanged.
			Element[] detail = af.getFaultDetails();
			for (int i=0; i < detail.length; i++) {
			   Element e = detail[i];
			   String key = e.getLocalName();
			   if (key.equals("ErrorCode")) {
				   // The code is read as text from the element's first child node.
				   String value = e.getFirstChild().getNodeValue();
				   if (value.equals("3072")) 	// file not found
					   return false;
			   }
			}
			throw af;
		}
	}
	
	// </editor-fold>
	
	
	// <editor-fold desc="protected utility methods">
	
	protected UploadFileResponse uploadFile(UploadFile uploadFile, AttachmentPart atta)
				throws RemoteException, ServiceException {
		
		// createCall throws IllegalStateException while no proxy is bound, so login() must have
		// run first, as the public uploadFile ensures.
		Call call = createCall();

		// Declares a single IN parameter for the UploadFile element in the actuate7 namespace. The
		// generated class is loaded once and cached in a static field.
		call.addParameter(
			new QName("http://schemas.obvivio.com/actuate7", "UploadFile"),
			new QName("http://schemas.obvivio.com/actuate7", "UploadFile"),
			(uploadFileClass == null)
				?(uploadFileClass = loadClass("com.obvivio.schemas.v7.UploadFile"))
				: uploadFileClass,
			ParameterMode.IN
		);
		
		call.setReturnType(new QName("http://schemas.obvivio.com/actuate7", "UploadFileResponse"));
		// Document style with no encoding, no multi-refs, no type attributes and an empty
		// SOAPAction, so the body carries the UploadFile element as is.
		call.setUseSOAPAction( true );
		call.setSOAPActionURI( "" );
		call.setEncodingStyle( null );
		call.setProperty( "sendMultiRefs", Boolean.FALSE );
		call.setProperty( "send_type_attr", Boolean.FALSE );
		call.setOperationStyle( "document" );
		call.setOperationName(new QName("http://schemas.obvivio.com/actuate7", "UploadFile") );
		// The attachment travels as a MIME part alongside the SOAP body.
		call.addAttachmentPart(atta);
		Object resp = call.invoke(new Object[] { uploadFile });
		
			// A fault may come back as the result instead of being thrown
		if (resp instanceof RemoteException) {
			throw (RemoteException)resp;
		}
		else {
			try {
				// If the cast throws, JavaUtils.convert is asked to turn the result into the
				// cached response class.
				return (UploadFileResponse)resp;
			}
			catch (Exception e) {
				return (UploadFileResponse)JavaUtils.convert(
					resp,
					(uploadFileResponseClass == null)
						?(uploadFileResponseClass = loadClass("com.obvivio.schemas.v7.UploadFileResponse"))
						: uploadFileResponseClass
				);
			}
		}
	}
	
	
	protected void runAdminOperation(AdminOperation adminOp)
				throws RemoteException {
		
		Administrate admin = new Administrate();
		// The batch holds exactly one operation, and the server's response is ignored.
		admin.setAdminOperation(new AdminOperation[] { adminOp });
		m_session.proxy.administrate(admin);
	}
	
	
	/** Logs in if we're not currently authenticated
	 */
	protected void login()
				throws ServiceException, RemoteException, DeployException {
		
		m_session.login();
	}
	
	
	protected Call createCall()
				throws ServiceException {
		
		return m_session.createCall();
	}
	
	private static ArrayOfString newArrayOfString(String[] items) {
		ArrayOfString aos = new ArrayOfString();
		aos.setString(items);
		return aos;
	}
	
	static Class loadClass(String className) {
		try {
			// Turns a missing class into NoClassDefFoundError, so callers have no checked
			// exception to handle.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// </editor-fold>
	
	
	// <editor-fold desc="protected inner class: ServerSession">
	
	protected class ServerSession {
		
		ServerSession(ReportServerProfile rsp) {
			this(rsp.getReportServer(), rsp.getReportServerPort(),
				 rsp.getVolumeName(), rsp.getUsername(), rsp.getPassword());
		}

		ServerSession() {
			// A null host and port -1 leave the session unusable until setConnectInfo supplies a
			// server.
			this(null, -1, null, null, null);
		}

		ServerSession(String host, int port, String volume, String username, String password) {
			setConnectInfo(host, port, volume, username, password);
		}
		
		
		boolean isAuthenticated() {
			// Authentication here only means the locator holds a non-null auth id.
			return m_api.isAuthenticated();
		}
		
		
		public void setConnectInfo(String host, int port, String volumeName,
									String username, String password) {
			
			serverName = host;
			this.port = port;
			volume = volumeName;
			this.username = username;
			pwd = password;
			
			// Clearing the auth id forces a fresh login, and dropping the proxy makes createCall
			// throw until login binds a port again. The volume goes to the locator, which sends it
			// as the TargetVolume header.
			m_api.setAuthId(null);
			m_api.setTargetVolume(volume);
			proxy = null;
		}
		
		/** Binds the SOAP port to the configured server.
		 */
		protected void establishSoapPort()
					throws ServiceException {
			
			try {
				if (serverName == null) {
					throw new IllegalStateException();
				}
				// Builds an http endpoint from host and port with an empty path; port -1 makes URL
				// use the protocol's default port.
				URL url = new URL("http", serverName, port, "");
				// The locator remembers this URL and targets it from every Call it creates.
				proxy = m_api.getActuateSoapPort(url);
			}
			catch (MalformedURLException e) {
				// cannot happen for the http protocol
			}
		}
		
		
		public Call createCall()
					throws ServiceException {
			
			if (proxy == null) {
				throw new IllegalStateException();
			}
			
			return (Call)m_api.createCall();
		}
		
		public void login()
					throws ServiceException, RemoteException, DeployException {
			
			// Does nothing while an auth id is held, so repeated public calls log in only once;
			// each fresh login binds the port anew.
			if (!isAuthenticated()) {
				establishSoapPort();
				
				Login login = new Login();
				login.setUser(username);
				login.setPassword(pwd);
				// The volume name is sent as the login domain.
				login.setDomain(volume);

				try {
					LoginResponse loginRes = proxy.login(login);
					// Once the id is stored, every later Call from the locator carries an AuthId
					// header.
					m_api.setAuthId(loginRes.getAuthId());
				}
				catch (RemoteException e) {
					// throwBetterException throws on every path, so a failed login never stores an
					// auth id.
					throwBetterException(e);
				}
			}
		}
		
		public String getVolume() {
			return volume;
		}

		private void throwBetterException(RemoteException e)
					throws RemoteException, DeployException {
			
			if (!(e instanceof AxisFault)) {
				// Faults that are not AxisFault pass through unchanged.
				throw e;
			}
			AxisFault af = (AxisFault)e;
			if(af.detail != null) {
				if(af.detail instanceof IOException) {
					// An IOException as the fault detail becomes rscCannotConnect, reported with
					// the host and port.
					throw new DeployException(DeployException.rscCannotConnect, serverName, Integer.toString(port));
				}
			}

			Element[] detail = af.getFaultDetails();

			for(int i=0; i < detail.length; i++) {
				Element elem = detail[i];
				if(elem.getLocalName().equals("ErrorCode")) {
					// Parses the first child's text as a base-10 integer; text that is not a
					// number would throw NumberFormatException.
					int ec = Integer.parseInt(elem.getChildNodes().item(0).getNodeValue(),10 );
					if(ec == BAD_VOLUME_NAME)
						throw new DeployException(DeployException.rscBadVolume, volume, serverName);
					if(ec == BAD_AUTH_INFO)
						throw new DeployException(DeployException.rscBadLogin, username);
				}
			}

			// Any fault without a recognised code is rethrown as received.
			throw e;
		}

		//---------- Connection state

		String serverName;
		int port;
		String volume;
		String username;
		String pwd;
		
		/**
		 * Null until establishSoapPort runs, and null again after setConnectInfo. getFolderItems,
		 * administrate, getFileDetails and login all go through it.
		 */
		ActuateSoapPort proxy;
		/**
		 * Holds the endpoint, auth id and volume that become the target and headers of each
		 * created Call.
		 */
		protected ActuateAPILocatorEx m_api = new ActuateAPILocatorEx();
		
		//-------------------- CONSTANTS --------------------
		
		/** Server error code for an unknown volume. */
		private static final int BAD_VOLUME_NAME = 8007;
		/** Server error code for invalid login credentials. */
		private static final int BAD_AUTH_INFO = 3009;
	}
	
	// </editor-fold>
	
	static Class uploadFileClass, uploadFileResponseClass; // cached classes for the Axis call
}
