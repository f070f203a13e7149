/*
 * Carries one of three EType codes, each built from the pivot Resources class and a resource key,
 * to report an inconsistent pivot state. The Resources class is looked up once through loadClass
 * and cached in resourcesClass, which all three constants share.
 */
package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

//---------------------------------------------------------------------------
//  This exception is thrown to indicate when the pivot state
//  is inconsistent.
//---------------------------------------------------------------------------
public class IllegalPivotException extends DataConflictException {
   public IllegalPivotException(F1Exception.EType etype) {
      super(etype);
   }
   //------------------------------------------------------------------------
   public final static F1Exception.EType eGeneric = new F1Exception.EType(IllegalPivotException.resourcesClass == null
         ? IllegalPivotException.resourcesClass = loadClass("com.f1j.ss.pivot.Resources")
         : IllegalPivotException.resourcesClass, Resources.rscIllegalPivot);

   public final static F1Exception.EType eDataFieldNotAvailable = new F1Exception.EType(IllegalPivotException.resourcesClass == null
         ? IllegalPivotException.resourcesClass = loadClass("com.f1j.ss.pivot.Resources")
         : IllegalPivotException.resourcesClass, Resources.rscDataFieldNotAvailable);

   public final static F1Exception.EType eCannotMoveDataToPage = new F1Exception.EType(IllegalPivotException.resourcesClass == null
         ? IllegalPivotException.resourcesClass = loadClass("com.f1j.ss.pivot.Resources")
         : IllegalPivotException.resourcesClass, Resources.rscCannotMoveDataToPage);

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
         // A missing resource class surfaces as NoClassDefFoundError while the constants are being
         // initialized.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class resourcesClass;
}
