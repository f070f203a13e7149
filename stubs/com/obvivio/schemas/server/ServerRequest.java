/*
 * Part of the stand-in for the report server (its SOAP types are in com.obvivio.schemas.v7
 * and v8): a small replacement server that stores folders and files on this machine.
 */
package com.obvivio.schemas.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.providers.java.JavaProvider;
import org.apache.axis.providers.java.RPCProvider;

/**
 * What the services of the replacement server share: reading the request's session
 * header and attachments, reporting errors as faults, and setting up a service.
 */
public class ServerRequest
{
	private ServerRequest()
	{
	}

	/**
	 * Returns the text of the request's SOAP header of that local name, or null.
	 */
	public static String getHeader(String localName) throws AxisFault
	{
		SOAPEnvelope env = MessageContext.getCurrentContext().getRequestMessage().getSOAPEnvelope();
		for (Iterator it = env.getHeaders().iterator(); it.hasNext();)
		{
			SOAPHeaderElement header = (SOAPHeaderElement)it.next();
			if (localName.equals(header.getLocalName()))
			{
				return header.getValue();
			}
		}
		return null;
	}

	/** Returns the user of the session named by the request's AuthId header. */
	public static String getUser(Repository repository) throws RepositoryException, AxisFault
	{
		return repository.getUser(getHeader("AuthId"));
	}

	/**
	 * Returns the contents of the request's attachment with that content id.
	 */
	public static InputStream getAttachment(String contentId)
			throws RepositoryException, AxisFault
	{
		Message msg = MessageContext.getCurrentContext().getRequestMessage();
		String id = stripBrackets(contentId);
		for (Iterator it = msg.getAttachments(); it.hasNext();)
		{
			AttachmentPart part = (AttachmentPart)it.next();
			if (id != null && id.equals(stripBrackets(part.getContentId())))
			{
				try
				{
					return part.getDataHandler().getInputStream();
				}
				catch (SOAPException e)
				{
					throw new RepositoryException(Repository.IO_ERROR, e.getMessage());
				}
				catch (IOException e)
				{
					throw new RepositoryException(Repository.IO_ERROR, e.getMessage());
				}
			}
		}
		throw new RepositoryException(Repository.FILE_NOT_FOUND, "cid:" + contentId);
	}

	/**
	 * Returns the fault that reports the error: its detail holds the error code as the
	 * element ErrorCode of the API's namespace.
	 */
	public static AxisFault fault(RepositoryException e, String ns)
	{
		AxisFault fault = new AxisFault(e.getMessage());
		fault.addFaultDetail(new QName(ns, "ErrorCode"), Integer.toString(e.getCode()));
		return fault;
	}

	/**
	 * Makes a document/literal service that answers the given operations with the methods
	 * of impl, the object that serves every request.
	 */
	public static SOAPService newService(final Object impl, String ns, OperationDesc[] operations)
	{
		SOAPService service = new SOAPService(new RPCProvider()
		{
			protected Object makeNewServiceObject(MessageContext msgContext, String clsName)
			{
				return impl;
			}
		});
		service.setName(ns);
		service.setOption(JavaProvider.OPTION_CLASSNAME, impl.getClass().getName());
		StringBuffer methods = new StringBuffer();
		for (int i = 0; i < operations.length; i++)
		{
			methods.append(operations[i].getMethod().getName()).append(' ');
		}
		service.setOption(JavaProvider.OPTION_ALLOWEDMETHODS, methods.toString().trim());
		service.setStyle(Style.DOCUMENT);
		service.setUse(Use.LITERAL);
		JavaServiceDesc desc = (JavaServiceDesc)service.getServiceDescription();
		desc.setImplClass(impl.getClass());
		desc.setDefaultNamespace(ns);
		for (int i = 0; i < operations.length; i++)
		{
			desc.addOperationDesc(operations[i]);
		}
		return service;
	}

	/** The literal type mapping of a service, where its types are registered. */
	public static TypeMapping getTypeMapping(SOAPService service)
	{
		TypeMapping tm = service.getTypeMappingRegistry().getOrMakeTypeMapping("");
		((JavaServiceDesc)service.getServiceDescription()).setTypeMapping(tm);
		return tm;
	}

	private static String stripBrackets(String id)
	{
		if (id != null && id.startsWith("<") && id.endsWith(">"))
		{
			return id.substring(1, id.length() - 1);
		}
		return id;
	}
}
