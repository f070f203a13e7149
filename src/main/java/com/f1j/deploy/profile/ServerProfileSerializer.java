/*
 * Converts a ServerProfiles collection to and from XML: a Config root element holding one
 * ServerProfile element per profile, with child elements for the name, servers, ports, paths,
 * credentials and URL. write builds the DOM tree through profiles2xml and profile2xml, then
 * serializes it with a Transformer as UTF-8 with no XML declaration. read parses with a builder
 * that refuses doctypes, and xml2profiles and xml2profile copy element text into new profiles.
 * Parser, DOM and transformer exceptions are rethrown as F1Exception with the same code.
 */
package com.f1j.deploy.profile;

import com.f1j.util.F1Exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for reading and writing application server deployment
 * profiles.  Typical use: either
 * 
 * <pre>
 * ServerProfiles profiles = ServerProfileSerializer.read(inputStream);
 *             or
 * ServerProfileSerializer.write(profiles, outputStream);
 * </pre>
 * <p>
 * Note that a new ServerProfiles instance can be retrieved from 
 * <code>ServerProfilesFactory</code>
 */
public class ServerProfileSerializer
{
  public static void write(ServerProfiles profiles, OutputStream out) 
    throws IOException, F1Exception
  {
    try
    {
      Document doc = getDocBuilder().newDocument();
      // Appending a fragment moves its children into the document, so the Config element becomes
      // the document root.
      doc.appendChild(profiles2xml(profiles, doc));

      Transformer trans = TransformerFactory.newInstance().newTransformer();
      trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // The stream is only flushed, in the finally block, and never closed here, so closing it is
      // left to the caller.
      trans.transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (ParserConfigurationException pce)
    {
      throw new F1Exception((short) 75);
    }
    catch (DOMException e)
    {
      throw new F1Exception((short) 75);
    }
    catch (TransformerException e)
    {
      throw new F1Exception((short) 75);
    }
    finally
    {
      // This runs on both success and failure; an IOException thrown here replaces any F1Exception
      // already being thrown.
      out.flush();
    }
  }

  public static ServerProfiles read(InputStream in) 
    throws IOException, F1Exception
  {
    try
    {
      ServerProfiles profiles = new ServerProfiles();
      // An IOException from the parser is not caught and reaches the caller unchanged.
      Document doc = getDocBuilder().parse(in);
      Element elem = doc.getDocumentElement();
      // If the root element is not Config, nothing is added and an empty collection is returned.
      xml2profiles(elem, profiles);
      return profiles;
    }
    catch (SAXException se)
    {
      throw new F1Exception((short) 75);
    }
    catch (ParserConfigurationException pce)
    {
      throw new F1Exception((short) 75);
    }
  }

  private static DocumentBuilder getDocBuilder() 
    throws ParserConfigurationException
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Profile files carry no DTD; refuse doctypes so no external entities get resolved
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbf.setExpandEntityReferences(false);
    return dbf.newDocumentBuilder();
  }
  
  /**
   * Profiles are written in the collection's iteration order, which is insertion order.
   */
  private static DocumentFragment profiles2xml(ServerProfiles profiles, Document doc)
  {
    Element elemConfig = doc.createElement("Config");
    
    for (Iterator itor = profiles.iterator(); itor.hasNext();)
    {
      ServerProfile profile = (ServerProfile)itor.next();      
      elemConfig.appendChild(profile2xml(profile, doc));    
    }
    
    DocumentFragment fragment = doc.createDocumentFragment();
    fragment.appendChild(elemConfig);
    return fragment;
  }

  
  private static DocumentFragment profile2xml(ServerProfile profile, Document doc)
  {
    Element elemProfile = doc.createElement("ServerProfile");

    appendChildElementTextNode(elemProfile, doc.createElement("ProfileName"), profile.getName());
    
    appendChildElementTextNode(elemProfile, doc.createElement("AppServer"), profile.getAppServer());
    // Ports go through the int overload, so they are written as decimal text; a port that getInt
    // could not parse is written as -1.
    appendChildElementTextNode(elemProfile, doc.createElement("AppServerPort"), profile.getAppServerPort());
    appendChildElementTextNode(elemProfile, doc.createElement("ReportServer"), profile.getReportServer());
    appendChildElementTextNode(elemProfile, doc.createElement("ReportServerPort"), profile.getReportServerPort());
    
    appendChildElementTextNode(elemProfile, doc.createElement("ContextPath"), profile.getAppServerCtxPath());
    appendChildElementTextNode(elemProfile, doc.createElement("VolumeName"), profile.getVolumeName());
    appendChildElementTextNode(elemProfile, doc.createElement("FolderName"), profile.getReportServerPath());
    
    appendChildElementTextNode(elemProfile, doc.createElement("UserName"), profile.getUsername());
    appendChildElementTextNode(elemProfile, doc.createElement("Password"), profile.getEncryptedPassword());
    
    // The URL element carries a fixed custom="false" attribute, and its text comes from the
    // profile URL's toString.
    Element elemURL = doc.createElement("URL");
    elemURL.setAttribute("custom", "false");
    appendChildElementTextNode(elemProfile, elemURL, profile.getUrl().toString());
    
    DocumentFragment fragment = doc.createDocumentFragment();
    fragment.appendChild(elemProfile);
    return fragment;
  }
  
  private static void xml2profiles(Element elem, ServerProfiles profiles)
  {
    if (elem.getNodeName().equals("Config"))
    {
      // getElementsByTagName searches all descendants, not only direct children, so ServerProfile
      // elements at any depth are collected, in document order.
      NodeList nodeList = elem.getElementsByTagName("ServerProfile");
      for (int i = 0; i < nodeList.getLength(); ++i)
      {
        Element elemProfile = (Element)nodeList.item(i);
        ServerProfile profile = profiles.createProfile();
        xml2profile(elemProfile, profile);
        // add ignores only a profile instance that is already present, so two elements with the
        // same ProfileName produce two profiles.
        profiles.add(profile);
      }
    }
  }
    
    
  /**
   * Each setter takes the first matching descendant; a missing element gives a null node, which
   * becomes "" for text fields and -1 for ports.
   */
  private static void xml2profile(Element elem, ServerProfile profile)
  {
    profile.setName(getText(elem.getElementsByTagName("ProfileName").item(0)));
    
    profile.setAppServer(getText(elem.getElementsByTagName("AppServer").item(0)));
    profile.setAppServerPort(getInt(elem.getElementsByTagName("AppServerPort").item(0)));
    profile.setReportServer(getText(elem.getElementsByTagName("ReportServer").item(0)));
    profile.setReportServerPort(getInt(elem.getElementsByTagName("ReportServerPort").item(0)));
        
    profile.setAppServerCtxPath(getText(elem.getElementsByTagName("ContextPath").item(0)));
    profile.setVolumeName(getText(elem.getElementsByTagName("VolumeName").item(0)));
    profile.setReportServerPath(getText(elem.getElementsByTagName("FolderName").item(0)));
            
    profile.setUsername(getText(elem.getElementsByTagName("UserName").item(0)));
    profile.setEncryptedPassword(getText(elem.getElementsByTagName("Password").item(0)));
  }
  
  /**
   * The text is trimmed first. For example, " 8080 " gives 8080, while "", "abc" or "99999999999"
   * (which overflows int) all give -1.
   */
  private static int getInt(Node node)
  {
    int i = -1;
    String text = getText(node);
    try
    {
      i = Integer.parseInt(text);
    }
    catch (NumberFormatException e)
    {
    }
    return i;
  }
  
  private static String getText(Node node)
  {
    String s = "";
    
    // A null node or a node that is not an element yields the empty string.
    if ( node != null && node.getNodeType() == Node.ELEMENT_NODE)
    {
      NodeList nodeList = node.getChildNodes();
      
      for (int i = 0; i < nodeList.getLength(); ++i)
      {
        Node childNode = nodeList.item(i);
        // Only direct text children are joined; CDATA sections, comments and nested elements are
        // skipped. For example, <A> x <!--c--> y </A> gives " x  y ", which is trimmed to "x  y".
        if (childNode.getNodeType() == Node.TEXT_NODE)
        {
          s += childNode.getNodeValue();
        }
      }
    }
    return s.trim();
  }
  
  private static void appendChildElementTextNode(Node parent, Node child, int nValue)
  {
    appendChildElementTextNode(parent, child, Integer.toString(nValue));
  }
  
  /**
   * The child is attached before its text is added; it must come from the same document as the
   * parent, because its owner document creates the text node.
   */
  private static void appendChildElementTextNode(Node parent, Node child, String sValue)
  {
    parent.appendChild(child);
    child.appendChild(child.getOwnerDocument().createTextNode(sValue));
  }
}
