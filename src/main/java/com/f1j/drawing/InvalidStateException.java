/*
 * Drawing-package invalid-state exception carrying an F1Exception.EType, with one predefined type
 * for an unavailable regroup whose resources come from com.f1j.drawing.Resources.
 */
package com.f1j.drawing;

import com.f1j.util.F1Exception;

public class InvalidStateException extends com.f1j.util.InvalidStateException {

  public static final F1Exception.EType eRegroupUnavailable = new F1Exception.EType(InvalidStateException.resourcesClass == null ? (InvalidStateException.resourcesClass = loadClass("com.f1j.drawing.Resources")) : InvalidStateException.resourcesClass, 0x40000000+0x0E);
  static Class resourcesClass;

  public InvalidStateException(F1Exception.EType eType) {
    super(eType);
  }

  /**
   * A missing class becomes NoClassDefFoundError, raised while the type constant initializes.
   */
  static Class loadClass(String className) {
    Class result;
    
    try {
      result = Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return result;
  }

}
