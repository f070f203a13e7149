/*
 * Wraps a report server's SOAP interface so deployment code can log in, list and create folders,
 * move items, upload files as attachments and check whether a file exists. Each public operation
 * first calls login(), which goes through the shared ServerSession in m_session. The session keeps
 * the connection details, the generated SOAP proxy and an ActuateAPILocatorEx. Once logged in, the
 * locator holds an auth id that is attached as a header to every later call. Changing the
 * connection info through setConnectInfo clears that auth id and the proxy, so the next operation
 * connects and logs in again.
 */
package com.f1j.deploy.v8;

import com.obvivio.schemas.v8.ActuateSoapPort;
import com.obvivio.schemas.v8.AdminOperation;
import com.obvivio.schemas.v8.Administrate;
import com.obvivio.schemas.v8.ArrayOfString;
import com.obvivio.schemas.v8.Attachment;
import com.obvivio.schemas.v8.CreateFolder;
import com.obvivio.schemas.v8.File;
import com.obvivio.schemas.v8.FileCondition;
import com.obvivio.schemas.v8.FileField;
import com.obvivio.schemas.v8.FileSearch;
import com.obvivio.schemas.v8.GetFileDetails;
import com.obvivio.schemas.v8.GetFolderItems;
import com.obvivio.schemas.v8.GetFolderItemsResponse;
import com.obvivio.schemas.v8.Login;
import com.obvivio.schemas.v8.LoginResponse;
import com.obvivio.schemas.v8.MoveFile;
import com.obvivio.schemas.v8.NewFile;
import com.obvivio.schemas.v8.UploadFile;
import com.obvivio.schemas.v8.UploadFileResponse;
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

/**
 * A class to manage an active connection to an Actuate report server.
 */
public class AcServerImpl implements AcServer {

    /**
     * A null profile leaves the session without a server name, so the first login() then fails
     * with IllegalStateException until setConnectInfo supplies a profile.
     */
    public AcServerImpl(ReportServerProfile profile) {
        if (profile != null)
            setConnectInfo(profile);
    }

    /** Authenticate with report server. */
    protected void login()
            throws ServiceException, RemoteException, DeployException {
        // Contacts the server only when the locator holds no auth id, so repeated calls within one
        // session reuse the existing login.
        m_session.login();
    }

    public void test()
            throws RemoteException, ServiceException, DeployException {
        // Succeeds exactly when a login succeeds, which makes it usable as a connection check for
        // a profile.
        login();
    }

    /**
     * Get a list of all the directories in the given folder.
     */
    public List getSubFolderList(String baseFolder)
            throws RemoteException, ServiceException, DeployException {
        login();

        // The result definition limits each returned item to its type, name and ID; only the name
        // is read below.
        ArrayOfString resultType = new ArrayOfString();
        {
            String[] strings = { "FileType", "Name", "ID" };
            resultType.setString(strings);
        }

        GetFolderItems getFolderItems = new GetFolderItems();
        {
            getFolderItems.setFolderName(baseFolder);
            getFolderItems.setLatestVersionOnly(Boolean.TRUE);
            getFolderItems.setResultDef(resultType);

            FileSearch searchFilter = new FileSearch();
            {
                FileCondition matchCondition = new FileCondition();
                {
                    // The filter matches on the file type field, so only entries whose type is
                    // "Directory" come back.
                    matchCondition.setField(FileField.FileType);
                    matchCondition.setMatch("Directory");
                    searchFilter.setCondition(matchCondition);
                }
                searchFilter.setFetchDirection(Boolean.TRUE);
                getFolderItems.setSearch(searchFilter);
            }
        }

        GetFolderItemsResponse gotItems =
                m_session.proxy.getFolderItems(getFolderItems);
        File[] subFolders = gotItems.getItemList().getFile();
        // A response whose file array is null is treated as zero folders, which yields an empty
        // list instead of a NullPointerException.
        int nFolders = subFolders != null ? subFolders.length : 0;
        List result = new ArrayList(nFolders);
        // The loop body is empty; adding each name and advancing the index both happen in the
        // update clause.
        for (int loop = 0; loop < nFolders;
             result.add(subFolders[loop++].getName()));
        return result;
    }

    /**
     * Create a new folder in the archive.
     */
    public void createFolder(String folder)
            throws RemoteException, ServiceException, DeployException {
        login();
        CreateFolder createFolder = new CreateFolder();
        {
            createFolder.setFolderName(folder);
            // Sets the ignore-duplicate flag on the request, so asking for a folder that already
            // exists is meant to pass without a fault.
            createFolder.setIgnoreDup(Boolean.TRUE);

            AdminOperation aop = new AdminOperation();
            aop.setCreateFolder(createFolder);
            runAdminOperation(aop);
        }
    }

    /**
     * Move a file or folder in the Actuate archive repository.
     * @param file - the file or folder to move
     * @param newParent - the new parent folder of the file to be moved
     */
    public void moveFileOrFolder(String file, String newParent)
            throws RemoteException, ServiceException, DeployException {
        login();
        MoveFile fmove = new MoveFile();
        {
            fmove.setName(file);
            fmove.setTarget(newParent);

            AdminOperation aop = new AdminOperation();
            aop.setMoveFile(fmove);
            runAdminOperation(aop);
        }
    }

    /** Upload a file into the repository. */
    public void uploadFile(String fileName, byte[] contents, boolean replace,
            boolean copyLatest) 
            throws RemoteException, ServiceException, DeployException {
        login();
        NewFile newFileDef = new NewFile();
        {
            newFileDef.setName(fileName);
            // The primitive flag is boxed because the request field takes a Boolean object.
            newFileDef.setReplaceExisting(
                    Helpers.getBooleanInstance(replace));

            // Prepare the file contents for transport.
            DataHandler dh = new DataHandler(
                    new ByteArrayDataSource(contents,
                            "application/octet-stream"));
            Attachment filebase64 = new Attachment();
            {
                // The SOAP body refers to the file content by content id, so this id must equal
                // the id set on the attachment part below or the server cannot link the two.
                filebase64.setContentId(dh.getName());
            }

            UploadFile uploadRequest = new UploadFile();
            {
                uploadRequest.setNewFile(newFileDef);
                uploadRequest.setContent(filebase64);
                // When requested, the description, archive rules and permissions are copied from
                // the latest existing version of the file instead of starting empty.
                if (copyLatest) {
                    ArrayOfString specials = new ArrayOfString();
                    {
                        String[] strings =
                                { "Description", "ArchiveRules", "Permissions" };
                        specials.setString(strings);
                        uploadRequest.setCopyFromLatestVersion(specials);
                    }
                }
            }

            AttachmentPart apart = new AttachmentPart();
            {
                apart.setDataHandler(dh);
                apart.setContentId(dh.getName());
            }
            // Sent through the hand-built call instead of the generated proxy, because the content
            // has to travel as a MIME attachment alongside the request.
            uploadFile(uploadRequest, apart);
        }
    }

    /** Create an ArrayOfString object constructed from string[]. */
    private static ArrayOfString newArrayOfString(String[] initial) {
        ArrayOfString result = new ArrayOfString();
        {
            result.setString(initial);
        }
        return result;
    }

    /**
     * Check to see if the given file exists on server.
     * @param filename - absolute path of the file
     * @return true if the given file exists
     * @throws RemoteException
     * @throws ServiceException
     * @throws F1Exception
     * @throws DeployException
     */
    public boolean fileExists(String filename)
            throws RemoteException, ServiceException, F1Exception, DeployException {
        login();
        GetFileDetails get = new GetFileDetails();
        {
            get.setFileName(filename);
        }

        // Any successful details lookup means the file exists; the response itself is not
        // inspected.
        try {
            m_session.proxy.getFileDetails(get);
        } catch (AxisFault af) {
            // Scans the fault detail for ErrorCode elements; only the not-found code turns into
            // false, and every other fault, including one with no matching code, is rethrown
            // unchanged.
            Element[] detail = af.getFaultDetails();
            for (int loop = 0; loop < detail.length; loop++) {
                Element elem = detail[loop];
                if (!elem.getLocalName().equals("ErrorCode"))
                    continue;
                // 3072: the file was not found
                if (elem.getFirstChild().getNodeValue().equals("3072"))
                    return false;
            }
            throw af;
        }
        return true;
    }

    /** Upload a file, sending its contents as a SOAP attachment. */
    protected UploadFileResponse uploadFile(
            UploadFile request, AttachmentPart apart)
            throws RemoteException, ServiceException {
        // Starts from the session's call, which already carries the endpoint and the auth, locale
        // and volume headers. Calling this before login() throws IllegalStateException.
        Call call = createCall();
        {
            call.addParameter(new QName(
                            "http://schemas.obvivio.com/actuate8", 
                            "UploadFile"), 
                    new QName("http://schemas.obvivio.com/actuate8",
                            "UploadFile"),
                    (uploadFileClass == null ?
                            (uploadFileClass = classForName(
                    "com.obvivio.schemas.v8.UploadFile")) :
                                uploadFileClass),
                    ParameterMode.IN);
            call.setReturnType(
                    new QName("http://schemas.obvivio.com/actuate8",
                            "UploadFileResponse"));
            call.setUseSOAPAction(true);
            call.setSOAPActionURI("");
            // With no encoding style, no multi-refs, no type attributes and document style, the
            // request is serialized as plain literal XML.
            call.setEncodingStyle(null);
            call.setProperty("sendMultiRefs", Boolean.FALSE);
            call.setProperty("send_type_attr", Boolean.FALSE);
            call.setOperationStyle("document");
            call.setOperationName(new QName("http://schemas.obvivio.com/actuate8",
                    "UploadFile"));
            call.addAttachmentPart(apart);
        }

        // invoke it
        Object _resp = call.invoke(new Object[] { request });

        // Process the result.
        if (_resp instanceof RemoteException) {
            throw (RemoteException)_resp;
        } else {
            try {
                return ((UploadFileResponse)_resp);
            } catch (Exception _exception) {
                // Reached only when the direct cast fails; Axis then converts the deserialized
                // value into the response class, which is also loaded lazily and cached.
                return ((UploadFileResponse)JavaUtils.convert(_resp,
                        (uploadFileResponseClass == null ?
                                (uploadFileResponseClass = classForName(
                        "com.obvivio.schemas.v8.UploadFileResponse")) :
                            uploadFileResponseClass)));
            }
        }
    }

    /** Convenience method to run an admin operation. */
    protected void runAdminOperation(AdminOperation request)
            throws RemoteException {
        Administrate admOp = new Administrate();
        // The server call takes an array of operations; each helper here sends exactly one.
        admOp.setAdminOperation(new AdminOperation[] { request });
        m_session.proxy.administrate(admOp);
    }

    public void setConnectInfo(ReportServerProfile profile) {
        // Unlike the constructor, which skips a null profile, this rejects it outright.
        if (profile == null)
            throw new IllegalArgumentException();
        m_session.setConnectInfo(profile.getReportServer(),
                profile.getReportServerPort(), profile.getVolumeName(),
                profile.getUsername(), profile.getPassword());
    }

    public String getCurrentVolume() {
        return m_session.getVolume();
    }

    /**
     * Subclasses can override this to change how calls are built; the default needs an established
     * SOAP port.
     */
    protected Call createCall() throws ServiceException {
        return m_session.createCall();
    }

    static Class classForName(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException cnfe) {
            // Turns the checked lookup failure into an Error, so callers need no handler for a
            // class that is expected to be on the classpath.
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Holds the connection details for one server and volume together with the locator that stores
     * the auth id. The proxy stays null until login() establishes the port.
     */
    protected class ServerSession {
        String serverName, volume, username, pwd;
        int port;
        ActuateSoapPort proxy;
        protected ActuateAPILocatorEx m_api =
            new ActuateAPILocatorEx();

        ServerSession(ReportServerProfile rps) {
            this(rps.getReportServer(), rps.getReportServerPort(),
                 rps.getVolumeName(), rps.getUsername(), rps.getPassword());
        }
        ServerSession() {
            // A port of -1 and null strings mark an unconfigured session. login() then fails in
            // establishSoapPort.
            this(null, -1, null, null, null);
        }
        ServerSession(String serverName, int port, String volume,
                String username, String pwd) {
            setConnectInfo(serverName, port, volume, username, pwd);
        }

        boolean isAuthenticated() {
            return m_api.isAuthenticated();
        }

        public void setConnectInfo(String serverName, int port, String volume,
                                   String username, String pwd) {
            this.serverName = serverName;
            this.port = port;
            this.volume = volume;
            this.username = username;
            this.pwd = pwd;
            // Clearing the auth id and the proxy forces the next login() to reconnect with the new
            // details instead of reusing the old server's session.
            m_api.setAuthId(null);
            m_api.setTargetVolume(this.volume);
            proxy = null;
        }
        protected void establishSoapPort()
                throws ServiceException {
            try {
                if (serverName == null)
                    throw new IllegalStateException(); 

                // The URL has an empty path, so the server name and port alone select the
                // endpoint. The locator records this URL for the calls it builds later.
                URL url = new URL("http", serverName, port, "");
                proxy = m_api.getActuateSoapPort(url);
            } catch (MalformedURLException murke) {
                // should never happen.
            }
        }

        public Call createCall() throws ServiceException {
            if (proxy == null)
                throw new IllegalStateException();
            return (Call)(m_api.createCall());
        }
        public void login()
                throws ServiceException, RemoteException, DeployException {
            if (!isAuthenticated()) {
                establishSoapPort();
                Login la = new Login();
                {
                    la.setUser(username);
                    la.setPassword(pwd);
                    // The volume is sent as the login domain as well as the target volume header.
                    la.setDomain(volume);
                }
                try {
                    LoginResponse lar = proxy.login(la);
                    // Storing the auth id makes isAuthenticated() true, so later operations skip
                    // logging in and every call gets the AuthId header.
                    m_api.setAuthId(lar.getAuthId());
                } catch (RemoteException re) {
                    // This method always throws, so a failed login never returns normally.
                    throwBetterException(re);
                }
            }
        }
        public String getVolume() {
            return volume;
        }

        /**
         * Check the contents of the RemoteException and identify known error
         * conditions. If we have a recognized error condition, throw a
         * DeployException. Otherwise, throw the original exception.
         * @param re - "best guess" exception.
         * @exception java.rmi.RemoteException
         * @exception com.f1j.deploy.DeployException
         */
        private void throwBetterException(RemoteException re)
                throws RemoteException, DeployException {
            if (!(re instanceof AxisFault))
                throw re;
            AxisFault af = (AxisFault)re;

            // A transport-level IOException inside the fault is reported as a connection failure
            // for the configured server and port.
            if (af.detail != null && af.detail instanceof IOException)
                throw new DeployException(
                        DeployException.rscCannotConnect,
                        serverName, Integer.toString(port));
                
            Element[] detail = af.getFaultDetails();
            for (int loop = 0; loop < detail.length; loop++) {
                Element elem = detail[loop];
                if (elem.getLocalName().equals("ErrorCode")) {
                    // The error code is read as the text of the element's first child and parsed
                    // as a base-10 integer.
                    int ec = Integer.parseInt(elem.getChildNodes()
                                        .item(0).getNodeValue(), 10);
                    if (ec == BAD_VOLUME_NAME)
                        throw new DeployException(
                                DeployException.rscBadVolume, volume, serverName);
                    else if (ec == BAD_AUTH_INFO)
                        throw new DeployException(
                                DeployException.rscBadLogin, username);
                }
            }
            // Faults with no matching error code reach here and are rethrown as received.
            throw re;
        }

        private static final int
                BAD_VOLUME_NAME = 8007,
                BAD_AUTH_INFO = 3009;
    };

    /**
     * Created unconfigured; the constructor or setConnectInfo fills in the server details before
     * any operation can log in.
     */
    protected ServerSession m_session = new ServerSession();

    /**
     * Both start null and are filled in lazily by the upload method.
     */
    static Class uploadFileClass, uploadFileResponseClass;
}
