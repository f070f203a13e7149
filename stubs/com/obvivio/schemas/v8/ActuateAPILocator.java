/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC service locator.
 */
package com.obvivio.schemas.v8;


import java.net.URL;

import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * The client side service of the report server's API: it makes the stub of the SOAP port,
 * and Calls that know the API's types.
 */
public class ActuateAPILocator extends org.apache.axis.client.Service
{
	public ActuateAPILocator()
	{
	}

	/** Returns the SOAP port at the given address. */
	public ActuateSoapPort getActuateSoapPort(URL portAddress) throws ServiceException
	{
		try
		{
			return new ActuateSoapBindingStub(portAddress, this);
		}
		catch (AxisFault e)
		{
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns a document/literal Call on which the API's types are registered, so a Call
	 * made by hand (as for UploadFile) can send and read them too.
	 */
	public Call createCall() throws ServiceException
	{
		org.apache.axis.client.Call call = (org.apache.axis.client.Call)super.createCall();
		call.setEncodingStyle(null);
		Schema.registerTypes(call);
		return call;
	}
}
