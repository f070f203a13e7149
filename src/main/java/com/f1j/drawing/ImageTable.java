/*
 * Holds Image objects in an IndexArray, fetched by position. Reference counts can be reset
 * together, and compact trims unused or broken images from the tail while blanking unused ones
 * elsewhere in place.
 */
package com.f1j.drawing;

import com.f1j.util.CopyInfo;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;

public class ImageTable extends IndexArray {
  static Class imageClass;
  
  public ImageTable() {
    // The Image class is looked up by name once and cached in imageClass.
    super(imageClass == null ? (imageClass = loadClass("com.f1j.drawing.Image")) : imageClass);
  }

  protected Mutable sharedNewInstance(CopyInfo info) {
    return new ImageTable();
  }

  public Image getImage(int iImage) {
    return (Image) getObject(iImage);
  }

  public boolean hasImages() {
    return m_nSize > 0;
  }
  
  public String toString() {
    return super.toString();
  }

  public void clearRefCounts() {

    for (int i = 0; i < m_nSize; i++) {
      getImage(i).clearRefCount();
    }
  }

  protected boolean isObjectEmpty(Mutable obj) {
    // Images in the error format also count as empty slots.
    return super.isObjectEmpty(obj) || ((Image) obj).isFormatError();
  }

  // compact removes trailing images with zero reference counts or a format error,
  // then clears the remaining images with zero reference counts
  void compact() {

    // start at the end and remove blank entries
    for (int i = m_nSize; i-- > 0; ) {
      // Deletion stops at the first image still in use, so every earlier image keeps its index.
      if (getImage(i).m_nRefs == 0 || getImage(i).isFormatError()) {
        delete(i, 1);
      } else {
        break;
      }
    }

    for (int i = 0; i < m_nSize; i++) {
      Image img = getImage(i);
      if (img.m_nRefs == 0) {
        // Unused images before that point are cleared rather than deleted, which keeps later
        // indexes fixed.
        img.clear();
      }
    }
  }
 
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
