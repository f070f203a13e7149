/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC port interface.
 */
package com.obvivio.schemas.v7;


import java.rmi.RemoteException;

/**
 * The operations of the report server's SOAP port that the deploy code calls through the
 * generated-style stub. (UploadFile, which sends an attachment, is called through a Call
 * of its own.)
 */
public interface ActuateSoapPort extends java.rmi.Remote
{
	public LoginResponse login(Login request) throws RemoteException;

	public GetFolderItemsResponse getFolderItems(GetFolderItems request) throws RemoteException;

	public GetFileDetailsResponse getFileDetails(GetFileDetails request) throws RemoteException;

	public AdministrateResponse administrate(Administrate request) throws RemoteException;
}
