package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when a report cannot be previewed.
*/
public class ReportPreviewException extends F1Exception
{
	/**
	 * This is the type this class adds; its message comes from the Resources entry.
	 */
	public static final F1Exception.EType eReportPreview = new F1Exception.EType(Resources.class, Resources.rscReportPreviewException);

	public ReportPreviewException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public ReportPreviewException(F1Exception.EType type)
	{
		super(type);
	}
}
