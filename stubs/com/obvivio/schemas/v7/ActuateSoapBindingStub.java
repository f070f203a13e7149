/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC stub.
 */
package com.obvivio.schemas.v7;


import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * The stub of the SOAP port: each operation sends its request bean as the body of a
 * document/literal message and returns the reply bean.
 */
public class ActuateSoapBindingStub extends org.apache.axis.client.Stub implements ActuateSoapPort
{
	public ActuateSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
	{
		if (service == null)
		{
			service = new org.apache.axis.client.Service();
		}
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	public LoginResponse login(Login request) throws RemoteException
	{
		return (LoginResponse)invoke("Login", request, LoginResponse.class);
	}

	public GetFolderItemsResponse getFolderItems(GetFolderItems request) throws RemoteException
	{
		return (GetFolderItemsResponse)invoke("GetFolderItems", request, GetFolderItemsResponse.class);
	}

	public GetFileDetailsResponse getFileDetails(GetFileDetails request) throws RemoteException
	{
		return (GetFileDetailsResponse)invoke("GetFileDetails", request, GetFileDetailsResponse.class);
	}

	public AdministrateResponse administrate(Administrate request) throws RemoteException
	{
		return (AdministrateResponse)invoke("Administrate", request, AdministrateResponse.class);
	}

	private Object invoke(String operation, Object request, Class responseClass) throws RemoteException
	{
		Call call;
		try
		{
			call = super._createCall();
		}
		catch (ServiceException e)
		{
			throw new AxisFault(e.getMessage(), e);
		}
		if (super.cachedEndpoint != null)
		{
			call.setTargetEndpointAddress(super.cachedEndpoint);
		}
		if (super.cachedTimeout != null)
		{
			call.setTimeout(super.cachedTimeout);
		}
		call.setEncodingStyle(null);
		Schema.registerTypes(call);
		call.setOperation(Schema.newOperation(operation, request.getClass(), responseClass));
		call.setUseSOAPAction(true);
		call.setSOAPActionURI("");
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		call.setOperationName(Schema.getQName(operation));
		setRequestHeaders(call);
		setAttachments(call);

		Object resp = call.invoke(new Object[] { request });
		if (resp instanceof RemoteException)
		{
			throw (RemoteException)resp;
		}
		extractAttachments(call);
		if (resp == null || responseClass.isInstance(resp))
		{
			return resp;
		}
		return JavaUtils.convert(resp, responseClass);
	}
}
