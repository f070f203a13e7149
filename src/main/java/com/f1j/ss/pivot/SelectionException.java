/*
 * Declares the exception for pivot selection problems, with one shared error type per kind of
 * failure; a caller picks one of these constants and passes it to the constructor, which hands it
 * unchanged to the spreadsheet engine's selection exception.
 */
package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* An exception for problems with a pivot selection.
*/
public class SelectionException extends com.f1j.ss.SelectionException
{
    /**
     * Each type is built once from the Resources class and one of its keys.
     */
    public static final F1Exception.EType eNoMultipleFields = new F1Exception.EType(Resources.class, Resources.rscNoMultipleFields);
    public static final F1Exception.EType eFieldRequired = new F1Exception.EType(Resources.class, Resources.rscFieldRequired);
    public static final F1Exception.EType eCannotGroup = new F1Exception.EType(Resources.class, Resources.rscCannotGroup);
    public static final F1Exception.EType eCannotUngroup= new F1Exception.EType(Resources.class, Resources.rscCannotUngroup);
    public static final F1Exception.EType eCannotShowHideDetail = new F1Exception.EType(Resources.class, Resources.rscCannotShowHideDetail);
    public static final F1Exception.EType eCannotReorder = new F1Exception.EType(Resources.class, Resources.rscCannotReorder);
    public static final F1Exception.EType eCannotHide = new F1Exception.EType(Resources.class, Resources.rscCannotHide);
    
    public SelectionException(F1Exception.EType type)
    {
        super(type);
    }
}
