/*
 * Part of the stand-in for the report server (its SOAP types are in com.obvivio.schemas.v7
 * and v8): a small replacement server that stores folders and files on this machine.
 */
package com.obvivio.schemas.server;

import com.obvivio.schemas.v7.AdminOperation;
import com.obvivio.schemas.v7.Administrate;
import com.obvivio.schemas.v7.AdministrateResponse;
import com.obvivio.schemas.v7.ArrayOfFile;
import com.obvivio.schemas.v7.CreateFolder;
import com.obvivio.schemas.v7.File;
import com.obvivio.schemas.v7.FileCondition;
import com.obvivio.schemas.v7.FileField;
import com.obvivio.schemas.v7.GetFileDetails;
import com.obvivio.schemas.v7.GetFileDetailsResponse;
import com.obvivio.schemas.v7.GetFolderItems;
import com.obvivio.schemas.v7.GetFolderItemsResponse;
import com.obvivio.schemas.v7.Login;
import com.obvivio.schemas.v7.LoginResponse;
import com.obvivio.schemas.v7.MoveFile;
import com.obvivio.schemas.v7.NewFile;
import com.obvivio.schemas.v7.Schema;
import com.obvivio.schemas.v7.UploadFile;
import com.obvivio.schemas.v7.UploadFileResponse;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;

/**
 * The replacement server's answers to the version 7 API: each request works on the
 * repository as the user of the request's session.
 */
public class V7Service
{
	/** The operations served, by element name. */
	private static final String[] OPERATIONS =
	{
		"Login", "GetFolderItems", "GetFileDetails", "Administrate", "UploadFile"
	};

	private final Repository m_repository;

	public V7Service(Repository repository)
	{
		m_repository = repository;
	}

	/** Makes the SOAP service that answers the API's namespace. */
	public static SOAPService newService(Repository repository)
	{
		V7Service impl = new V7Service(repository);
		Method[] methods = V7Service.class.getMethods();
		OperationDesc[] operations = new OperationDesc[OPERATIONS.length];
		for (int i = 0; i < OPERATIONS.length; i++)
		{
			String name = Character.toLowerCase(OPERATIONS[i].charAt(0)) + OPERATIONS[i].substring(1);
			for (int j = 0; j < methods.length; j++)
			{
				if (methods[j].getName().equals(name))
				{
					operations[i] = Schema.newOperation(OPERATIONS[i],
							methods[j].getParameterTypes()[0], methods[j].getReturnType());
					operations[i].setMethod(methods[j]);
				}
			}
		}
		SOAPService service = ServerRequest.newService(impl, Schema.NS, operations);
		Schema.registerTypes(ServerRequest.getTypeMapping(service));
		return service;
	}

	public LoginResponse login(Login request) throws AxisFault
	{
		try
		{
			LoginResponse response = new LoginResponse();
			response.setAuthId(m_repository.login(request.getUser(), request.getPassword(),
					request.getDomain()));
			return response;
		}
		catch (RepositoryException e)
		{
			throw ServerRequest.fault(e, Schema.NS);
		}
	}

	/** Lists a folder; a FileType condition keeps only the items of that type. */
	public GetFolderItemsResponse getFolderItems(GetFolderItems request) throws AxisFault
	{
		try
		{
			String user = ServerRequest.getUser(m_repository);
			String fileType = null;
			if (request.getSearch() != null)
			{
				FileCondition condition = request.getSearch().getCondition();
				if (condition != null && FileField.FileType.equals(condition.getField()))
				{
					fileType = condition.getMatch();
				}
			}
			List entries = m_repository.list(user, request.getFolderName(), fileType);
			File[] files = new File[entries.size()];
			for (int i = 0; i < files.length; i++)
			{
				files[i] = toFile((Repository.Entry)entries.get(i));
			}
			ArrayOfFile itemList = new ArrayOfFile();
			itemList.setFile(files);
			GetFolderItemsResponse response = new GetFolderItemsResponse();
			response.setItemList(itemList);
			return response;
		}
		catch (RepositoryException e)
		{
			throw ServerRequest.fault(e, Schema.NS);
		}
	}

	public GetFileDetailsResponse getFileDetails(GetFileDetails request) throws AxisFault
	{
		try
		{
			String user = ServerRequest.getUser(m_repository);
			Repository.Entry entry = m_repository.getEntry(user, request.getFileName());
			if (entry == null)
			{
				throw new RepositoryException(Repository.FILE_NOT_FOUND, request.getFileName());
			}
			GetFileDetailsResponse response = new GetFileDetailsResponse();
			response.setFile(toFile(entry));
			return response;
		}
		catch (RepositoryException e)
		{
			throw ServerRequest.fault(e, Schema.NS);
		}
	}

	/** Runs the operations in turn; the first that fails ends the request. */
	public AdministrateResponse administrate(Administrate request) throws AxisFault
	{
		try
		{
			String user = ServerRequest.getUser(m_repository);
			AdminOperation[] ops = request.getAdminOperation();
			for (int i = 0; ops != null && i < ops.length; i++)
			{
				CreateFolder createFolder = ops[i].getCreateFolder();
				if (createFolder != null)
				{
					m_repository.createFolder(user, createFolder.getFolderName(),
							Boolean.TRUE.equals(createFolder.getIgnoreDup()));
				}
				MoveFile moveFile = ops[i].getMoveFile();
				if (moveFile != null)
				{
					m_repository.move(user, moveFile.getName(), moveFile.getTarget());
				}
			}
			return new AdministrateResponse();
		}
		catch (RepositoryException e)
		{
			throw ServerRequest.fault(e, Schema.NS);
		}
	}

	/** Stores the file sent as the request's attachment. */
	public UploadFileResponse uploadFile(UploadFile request) throws AxisFault
	{
		try
		{
			String user = ServerRequest.getUser(m_repository);
			NewFile newFile = request.getNewFile();
			String contentId = request.getContent() == null ? null : request.getContent().getContentId();
			Repository.Entry entry = m_repository.store(user, newFile.getName(),
					ServerRequest.getAttachment(contentId),
					Boolean.TRUE.equals(newFile.getReplaceExisting()));
			UploadFileResponse response = new UploadFileResponse();
			response.setFileId(entry.getPath());
			return response;
		}
		catch (RepositoryException e)
		{
			throw ServerRequest.fault(e, Schema.NS);
		}
	}

	private static File toFile(Repository.Entry entry)
	{
		File file = new File();
		file.setName(entry.getName());
		file.setFileType(entry.getFileType());
		file.setId(entry.getPath());
		return file;
	}
}
