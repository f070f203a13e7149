package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* An exception for problems with a pivot selection.
*/
public class SelectionException extends com.f1j.ss.SelectionException
{
    /**
     * Each type pairs the Resources class with a message key, so the same key must stay in step
     * with the resource table.
     */
    public static final F1Exception.EType eNoMultipleFields = new F1Exception.EType(Resources.class, 1073741851);
    public static final F1Exception.EType eFieldRequired = new F1Exception.EType(Resources.class, 1073741852);
    public static final F1Exception.EType eCannotGroup = new F1Exception.EType(Resources.class, 1073741855);
    public static final F1Exception.EType eCannotUngroup= new F1Exception.EType(Resources.class, 1073741856);
    public static final F1Exception.EType eCannotShowHideDetail = new F1Exception.EType(Resources.class, 1073741857);
    public static final F1Exception.EType eCannotReorder = new F1Exception.EType(Resources.class, 1073741858);
    public static final F1Exception.EType eCannotHide = new F1Exception.EType(Resources.class, 1073741859);
    
    /**
     * Takes one of the types declared here.
     */
    public SelectionException(F1Exception.EType type)
    {
        super(type);
    }
}
