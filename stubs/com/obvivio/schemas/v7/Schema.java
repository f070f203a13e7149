/*
 * Stand-in for the report server's SOAP types (API version 7): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC type registry.
 */
package com.obvivio.schemas.v7;


import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;

/**
 * The XML names of the API's types and operations, shared by the client stub and the
 * replacement server. Every type and element is in the API's namespace and named as its
 * class; an operation's request and reply elements are named OPERATION and
 * OPERATIONResponse.
 */
public final class Schema
{
	/** The namespace of the API. */
	public static final String NS = "http://schemas.obvivio.com/actuate7";

	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The bean and enumeration types of the API. */
	public static final Class[] TYPES =
	{
		ArrayOfString.class, ArrayOfFile.class, File.class, FileField.class,
		FileCondition.class, FileSearch.class, GetFolderItems.class, GetFolderItemsResponse.class,
		CreateFolder.class, MoveFile.class, AdminOperation.class, Administrate.class,
		AdministrateResponse.class, NewFile.class, Attachment.class, UploadFile.class,
		UploadFileResponse.class, GetFileDetails.class, GetFileDetailsResponse.class,
		Login.class, LoginResponse.class
	};

	private Schema()
	{
	}

	public static QName getQName(String localPart)
	{
		return new QName(NS, localPart);
	}

	/** The XML type of one of the API's classes. */
	public static QName getXmlType(Class type)
	{
		String name = type.getName();
		return getQName(name.substring(name.lastIndexOf('.') + 1));
	}

	/**
	 * Registers the API's types on a Call, in the type mapping of its encoding style.
	 */
	public static void registerTypes(Call call)
	{
		for (int i = 0; i < TYPES.length; i++)
		{
			Class type = TYPES[i];
			boolean isEnum = type == FileField.class;
			call.registerTypeMapping(type, getXmlType(type),
					isEnum ? EnumSerializerFactory.class : BeanSerializerFactory.class,
					isEnum ? EnumDeserializerFactory.class : BeanDeserializerFactory.class,
					false);
		}
	}

	/** Registers the API's types in a type mapping (the server's). */
	public static void registerTypes(TypeMapping tm)
	{
		for (int i = 0; i < TYPES.length; i++)
		{
			Class type = TYPES[i];
			QName xmlType = getXmlType(type);
			if (type == FileField.class)
			{
				tm.register(type, xmlType, new EnumSerializerFactory(type, xmlType),
						new EnumDeserializerFactory(type, xmlType));
			}
			else
			{
				tm.register(type, xmlType, new BeanSerializerFactory(type, xmlType),
						new BeanDeserializerFactory(type, xmlType));
			}
		}
	}

	/**
	 * Describes a document/literal operation that takes the request bean as the body and
	 * answers with the reply bean.
	 */
	public static OperationDesc newOperation(String operation, Class requestClass, Class responseClass)
	{
		OperationDesc oper = new OperationDesc();
		oper.setName(operation);
		oper.addParameter(new ParameterDesc(getQName(operation), ParameterDesc.IN,
				getXmlType(requestClass), requestClass, false, false));
		oper.setReturnType(getXmlType(responseClass));
		oper.setReturnClass(responseClass);
		oper.setReturnQName(getQName(operation + "Response"));
		oper.setStyle(Style.DOCUMENT);
		oper.setUse(Use.LITERAL);
		return oper;
	}

	/**
	 * Describes a bean: fields holds, for each property, its name, its XML element name and
	 * its XML type ("string", "boolean" or one of the API's types), the type ending in "[]"
	 * for a repeated element.
	 */
	static TypeDesc describe(Class type, String[] fields)
	{
		TypeDesc td = new TypeDesc(type, true);
		td.setXmlType(getXmlType(type));
		for (int i = 0; i + 2 < fields.length; i += 3)
		{
			String xmlType = fields[i + 2];
			boolean array = xmlType.endsWith("[]");
			if (array)
			{
				xmlType = xmlType.substring(0, xmlType.length() - 2);
			}
			ElementDesc elem = new ElementDesc();
			elem.setFieldName(fields[i]);
			elem.setXmlName(getQName(fields[i + 1]));
			elem.setXmlType(xmlType.equals("string") || xmlType.equals("boolean")
					? new QName(XSD, xmlType) : getQName(xmlType));
			elem.setMinOccurs(0);
			elem.setNillable(false);
			elem.setMaxOccursUnbounded(array);
			td.addFieldDesc(elem);
		}
		return td;
	}
}
