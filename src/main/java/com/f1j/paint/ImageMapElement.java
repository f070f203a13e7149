package com.f1j.paint;

import java.util.Vector;

/**
 * One element of an image map: a typed node with attributes (index, name, value), the coordinates
 * of the area it covers, custom XML nodes and child elements. The painter builds the tree while
 * drawing (see DC.setImageMap); the coordinates are in layout units until toDevice scales them.
 */
public class ImageMapElement
{
 /**
  * Kind of an element; compared by identity.
  */
 public static class EElementType
  {
   private final String m_name;

   public EElementType(String name) {m_name = name;}

   public String getName() {return m_name;}

   public String toString() {return m_name;}
  }

 /**
  * Named coordinate pair; a position is moved by the offset and scaled, a size only scaled.
  */
 public static class Coordinates
  {
   public String m_name;
   public int m_x;
   public int m_y;
   public boolean m_bPosition;

   Coordinates(int x, int y, String name, boolean bPosition)
    {
     m_x = x;
     m_y = y;
     m_name = name;
     m_bPosition = bPosition;
    }
  }

 private EElementType m_type;
 private ImageMapElement m_parent;
 private final Vector m_children = new Vector();
 private final Vector m_customNodes = new Vector();
 private final Vector m_namedCoordinates = new Vector();
 private int[] m_xCoords;
 private int[] m_yCoords;
 private boolean m_bRect;
 /**
  * -1 until setIndexAttribute is called.
  */
 private int m_index = -1;
 private String m_name;
 private String m_value;
 private int m_offsetX;
 private int m_offsetY;

 public ImageMapElement() {}

 public ImageMapElement(EElementType eType) {m_type = eType;}

 public EElementType getType() {return m_type;}

 public void setType(EElementType eType) {m_type = eType;}

 public ImageMapElement getParent() {return m_parent;}

 /** Adds a child of the given type and returns it. */
 public ImageMapElement addChild(EElementType eType)
  {
   return addChild(new ImageMapElement(eType));
  }

 public ImageMapElement addChild(ImageMapElement child)
  {
   // Duplicates are not checked. A child added twice is listed twice, and toDevice then scales it
   // twice.
   child.m_parent = this;
   m_children.addElement(child);
   return child;
  }

 public int getChildCount() {return m_children.size();}

 public ImageMapElement getChild(int i) {return (ImageMapElement) m_children.elementAt(i);}

 /** Whether the element is written to the XML description; every element is, by default. */
 public boolean isXMLSupported() {return true;}

 /** Adds a node (for example a com.f1j.xml.dom.Node) to be copied into the description; null is skipped. */
 public void addCustomNode(Object node)
  {
   if (node != null)
     m_customNodes.addElement(node);
  }

 public int getCustomNodeCount() {return m_customNodes.size();}

 public Object getCustomNode(int i) {return m_customNodes.elementAt(i);}

 public void setIndexAttribute(int index) {m_index = index;}

 public int getIndexAttribute() {return m_index;}

 public void setNameAttribute(String name) {m_name = name;}

 public String getNameAttribute() {return m_name;}

 public void setValueAttribute(String value) {m_value = value;}

 public String getValueAttribute() {return m_value;}

 /** The area is the rectangle. */
 public void setCoordinates(Rectangle r)
  {
   // Stored as two corners. For example, x 10, y 20, width 30, height 40 gives x {10, 40} and y
   // {20, 60}.
   m_xCoords = new int[] {r.x, r.x + r.width};
   m_yCoords = new int[] {r.y, r.y + r.height};
   m_bRect = true;
  }

 /** The area is the polygon. */
 public void setCoordinates(Polygon p)
  {
   // Only the first npoints entries are copied, so later changes to the Polygon do not reach the
   // element.
   m_xCoords = new int[p.npoints];
   m_yCoords = new int[p.npoints];
   System.arraycopy(p.xpoints, 0, m_xCoords, 0, p.npoints);
   System.arraycopy(p.ypoints, 0, m_yCoords, 0, p.npoints);
   m_bRect = false;
  }

 /** True when the coordinates are two corners of a rectangle, false for a polygon. */
 public boolean isRect() {return m_bRect;}

 /**
  * 0 before any setCoordinates call; getX and getY then throw NullPointerException.
  */
 public int getCoordinateCount() {return m_xCoords == null ? 0 : m_xCoords.length;}

 public int getX(int i) {return m_xCoords[i];}

 public int getY(int i) {return m_yCoords[i];}

 /** Adds a named pair of values; bPosition tells a point (offset and scaled) from a size (scaled only). */
 public void addCoordinates(int x, int y, String name, boolean bPosition)
  {
   m_namedCoordinates.addElement(new Coordinates(x, y, name, bPosition));
  }

 public int getNamedCoordinateCount() {return m_namedCoordinates.size();}

 public Coordinates getNamedCoordinates(int i) {return (Coordinates) m_namedCoordinates.elementAt(i);}

 /** Offset added to every position of this element and its children by toDevice. */
 public void setOffset(int x, int y)
  {
   m_offsetX = x;
   m_offsetY = y;
  }

 /**
  * Moves every position of the tree by the offset and scales it and every size by the factors.
  */
 public void toDevice(double dScaleX, double dScaleY)
  {
   // Only this element's offset is used. It is passed down unchanged, and offsets set on children
   // are ignored.
   toDevice(dScaleX, dScaleY, m_offsetX, m_offsetY);
  }

 private void toDevice(double dScaleX, double dScaleY, int offX, int offY)
  {
   for (int i = 0; i < getCoordinateCount(); i++)
    {
     // Changed in place: offset first, then scaled and rounded. For example, x 10 with offset 5 at
     // scale 1.5 gives round(22.5) = 23. A second call scales again.
     m_xCoords[i] = (int) Math.round((m_xCoords[i] + offX) * dScaleX);
     m_yCoords[i] = (int) Math.round((m_yCoords[i] + offY) * dScaleY);
    }
   for (int i = 0; i < m_namedCoordinates.size(); i++)
    {
     Coordinates c = getNamedCoordinates(i);
     if (c.m_bPosition)
      {
       c.m_x = (int) Math.round((c.m_x + offX) * dScaleX);
       c.m_y = (int) Math.round((c.m_y + offY) * dScaleY);
      }
     else
      {
       // Sizes are only scaled; for example, width 10 at 1.5 gives 15.
       c.m_x = (int) Math.round(c.m_x * dScaleX);
       c.m_y = (int) Math.round(c.m_y * dScaleY);
      }
    }
   // Children get the same offset and factors.
   for (int i = 0; i < m_children.size(); i++)
     getChild(i).toDevice(dScaleX, dScaleY, offX, offY);
  }
}
