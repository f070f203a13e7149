/*
 * Stand-in for the report server's SOAP types (API version 8): the server maker's own
 * classes are served by no registry. Written from the calls the deploy code makes, as a
 * plain Axis 1.4 JAX-RPC bean.
 */
package com.obvivio.schemas.v8;

import org.apache.axis.description.TypeDesc;

/**
 * Reply to GetFolderItems.
 */
public class GetFolderItemsResponse implements java.io.Serializable
{
	private ArrayOfFile itemList;

	public GetFolderItemsResponse()
	{
	}

	public ArrayOfFile getItemList()
	{
		return itemList;
	}

	public void setItemList(ArrayOfFile itemList)
	{
		this.itemList = itemList;
	}

	private static final TypeDesc s_typeDesc = Schema.describe(GetFolderItemsResponse.class, new String[] {"itemList", "ItemList", "ArrayOfFile"});

	/** Tells Axis how the bean is written in XML. */
	public static TypeDesc getTypeDesc()
	{
		return s_typeDesc;
	}
}
