package com.f1j.io.ole;

import com.f1j.io.Constants;
import com.f1j.io.Storage;
import com.f1j.io.Stream;
import com.f1j.util.CharBuffer;
import com.f1j.util.GUID;
import com.f1j.util.Obj;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

final class StorageImpl extends Obj implements Storage, Element, Container
{

  StorageImpl(Container a_parent, Fat a_fat, int a_sidRoot, 
              boolean a_bRead, boolean a_bWrite) throws IOException 
  {

    //register with fat
    m_fat = a_fat;
    m_dirChain = m_fat.m_dirChain;
    
    //register with parent and hold a reference to it
    m_parent = a_parent;
    // The parent is held with an extra reference and linked as our sibling-list head before
    // validation; cleanupAfterError reverses both steps if the entry turns out not to be a
    // storage.
    m_parent.addRef();
    m_parent.addChild(this);
    	
    //if an exception is thrown, we remove ourselves from the
    //parent's chain, release the parent, and rethrow.

    try {

  	  //set the data
    	m_sidRoot = a_sidRoot;
    	m_bRead = a_bRead;
    	m_bWrite = a_bWrite;

    	//read the directory entry, validate (a storage or the root)
    	m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);
    	if (m_entry.m_type != DirEntry.kStgtyStorage) {
    		if (m_entry.m_type != DirEntry.kStgtyRoot) {
    			throwNotAStorage();
    		}
    	}

     } catch (RuntimeException ex) {
          // Both exception kinds are caught so the parent link and reference are undone before
          // rethrowing; otherwise the parent would keep a dead child, and later opens of this sid
          // would be refused.
          cleanupAfterError();
          throw ex;
     } catch (IOException ex) {
          cleanupAfterError();
          throw ex;
     }

  }


  private void cleanupAfterError() throws IOException
  {

        //drop our reference count
        m_nRefCount = 0;

        //detach from the parent
        m_parent.removeChild(this);
        m_parent.release();
  
  }


  int m_nRefCount = 1;

  @Override
  public int addRef()
  {
  	return ++m_nRefCount;
  }

  @Override
  public int release() throws IOException
  {
  	// Only the last release flushes and detaches; until then the fields stay valid for other
  	// holders.
  	if (--m_nRefCount == 0) { 
  		
  		if (m_bWrite) {
                flush();
            }

  		//remove from parent's list
  		m_parent.removeChild(this);

  		//release refcounted things
  		m_fat = null;
  		m_dirChain = null;
  		m_entry = null;
  		// The parent is released after removeChild so that it is still usable while we unlink from
  		// it.
  		m_parent.release();
  		m_parent = null;
  	}
  	return m_nRefCount;

  }

  @Override
  protected void finalize() throws Throwable
  {
        super.finalize();
  }

  //implement Element
  Element m_firstChild;

  @Override
  public void addChild(Element a_child)
  {
  	a_child.setNextSibling(m_firstChild);
  	m_firstChild = a_child;
  }

  @Override
  public Element getFirstChild()
  {
  	return m_firstChild;
  }


  //remove a child from the list
  @Override
  public void removeChild(Element a_child)
  {
  	//remove the thing from the sibling list
  	if (m_firstChild == a_child) 
        {
            // setNextSibling returns the old link, so the head moves on and the removed child is
            // unlinked in one step.
            m_firstChild = m_firstChild.setNextSibling(null);
            return;
        }
  
  	Element child = m_firstChild;
  	while (child != null) {
            Element sib = child.getNextSibling();
            if (sib == a_child) {
                // The removed element's next sibling is spliced onto its predecessor, and its own
                // link is cleared.
                sib = sib.setNextSibling(null);
                child.setNextSibling(sib);
                return;
            }
            child = sib;
  	}
  }

  Element m_nextSibling;

  @Override
  public Element getNextSibling()
  {
  	return m_nextSibling;
  }

  @Override
  public int getSid()
  {
  	return m_sidRoot;
  }

  @Override
  public Element setNextSibling(Element a_sibling)
  {
  	Element old = m_nextSibling;
  	m_nextSibling = a_sibling;
  	return old;
  }

  //helpers for implementing storage interface

  //fields
  Fat m_fat;
  DirChain m_dirChain;
  int m_sidRoot;
  boolean m_bRead, m_bWrite;
  //mutable
  DirEntry m_entry;
  Container m_parent;

  //EXTERNAL METHODS

  @Override
  public void copyTo(Storage a_stgParent) throws Exception
  {

  	//copy this thing to the dest thing
  	String[] stringArray = getElementNames();
  	for (int i = 0; i < stringArray.length; i += 1) {
  		// Each element is copied under its own name into the destination; mode 1 is the only mode
  		// moveElementTo supports.
  		moveElementTo(stringArray[i], a_stgParent, stringArray[i], 1);
  	}

  }

  @Override
  public Storage createStorage(String a_strName, int a_grfMode) throws IOException
  {
  	// Bit 0 set means write-only, so read access needs both low bits clear; mode 0x10 gives
  	// read-only, 0x12 read-write, and 0x11 write-only.
  	boolean bRead = (a_grfMode & Constants.STGM_WRITE) == 0;
  	boolean bWrite = (a_grfMode & 3) != 0;

  	//don't try to upgrade capabilities
  	if ((bRead & !m_bRead) || !m_bWrite) 
        {
            throwAccessDenied();
        }

  	//mode bit 0x10 is required
  	if ((a_grfMode & Constants.STGM_SHARE_EXCLUSIVE) == 0) 
        {
            throwNotSupported();
        }

  	return new StorageImpl(this, m_fat, addEntry(a_strName, DirEntry.kStgtyStorage, a_grfMode), bRead, bWrite);
  }

  @Override
  public Stream createStream(String a_strName, int a_grfMode) throws IOException
  {
  	boolean bRead = (a_grfMode & Constants.STGM_WRITE) == 0;
  	boolean bWrite = (a_grfMode & 3) != 0;

  	//don't try to upgrade capabilities
  	if ((bRead && !m_bRead) || !m_bWrite) 
        {
            throwAccessDenied();
        }

  	//mode bit 0x10 is required
  	if ((a_grfMode & Constants.STGM_SHARE_EXCLUSIVE) == 0) 
        {
            throwNotSupported();
        }

  	return new StreamImpl(this, m_fat, addEntry(a_strName, DirEntry.kStgtyStream, a_grfMode), bRead, bWrite);
  }

  @Override
  public void flush() throws IOException
  {
  	if (!m_bWrite) throwAccessDenied();
        m_fat.flush();
  }  

  //flush the 'clean' bit through the hierarchy
  @Override
  public void _flush() throws IOException
  {
      
        // Read-only storages skip the walk, so their children are not reached through here.
        if (!m_bWrite) return;
  
  	//who are our children?
  	Element child = getFirstChild();
  	while (child != null) 
        {
            child._flush();
            child = child.getNextSibling();
  	}

  }

  @Override
  public String[] getElementNames() throws Exception
  {

  	//return the names of all the elements
  	String[] stringArray = new String[getEntryCount()];
  	getEntryNames(stringArray);
  	return stringArray;


  }

  @Override
  public void moveElementTo(String a_name, Storage a_stgParent, String a_newName, int a_grfMode) throws Exception
  {

  	//for now, only support copy
  	if (a_grfMode != 1)
        {
            throwNotSupported();
        }

  	//see if we can find the dude
  	if (findEntry(a_name) < 0)
        {
            throwNotFound();
        }

  	//copy according to the entry type
  	if (m_entry.m_type == DirEntry.kStgtyStream) 
        {

  		// The source is opened read-only and the destination below is created read-write.
  		Stream src = openStream(a_name, Constants.STGM_READ | Constants.STGM_SHARE_EXCLUSIVE);
  		try {
  			Stream dest = a_stgParent.createStream(a_newName, Constants.STGM_READWRITE | Constants.STGM_SHARE_EXCLUSIVE);
  			try {
  			long remaining = src.length();
  			// The buffer is at most 4096 bytes and never larger than the stream, so a 10000-byte
  			// stream is copied in chunks of 4096, 4096 and 1808.
  			byte[] data = new byte[(int)Math.max(0, Math.min(remaining, 4096))];
  			while (remaining > 0) {
  				int n = (int)Math.min(remaining, data.length);
  				src.read(data, 0, n);
  				dest.write(data, 0, n);
  				remaining -= n;
  			}
  			} finally {
  			dest.release();
  			}
  		} finally {
  			src.release();
  		}

  	} else if (m_entry.m_type == DirEntry.kStgtyStorage) {
  		//do this recursively, similar to above
  		Storage src = openStorage(a_name, Constants.STGM_READ | Constants.STGM_SHARE_EXCLUSIVE);
  		try {
  		  Storage dest = a_stgParent.createStorage(a_newName, Constants.STGM_READWRITE | Constants.STGM_SHARE_EXCLUSIVE);
  		  try {
  		  	src.copyTo(dest);
  		  } finally {
  			dest.release();
  		  }
  		} finally {
  			src.release();
  		}
  	} else {
  		throwNotSupported();
  	}

  }


  @Override
  public Storage openStorage(String a_name, int a_grfMode) throws IOException
  {

  	boolean bRead = (a_grfMode & Constants.STGM_WRITE) == 0;
  	boolean bWrite = (a_grfMode & 3) != 0;

  	//don't try to upgrade capabilities
  	if ((bRead & !m_bRead) || (bWrite && !m_bWrite)) 
        {
            throwAccessDenied();
        }

  	//mode bit 0x10 is required
  	if ((a_grfMode & Constants.STGM_SHARE_EXCLUSIVE) == 0)
        {
            throwNotSupported();
        }

  	//see if we can find that guy
  	int sid = findEntry(a_name);

  	//a sid of -1 means the element does not exist
  	if (sid < 0)
        {
            throwNotFound();
        }

  	//determine if already open
  	if (isOpen(sid))
        {
            throwAccessDenied();
        }

  	//return a new thing representing this dude
  	return new StorageImpl(this, m_fat, sid, bRead, bWrite);

  }

  @Override
  public Stream openStream(String a_name, int a_grfMode) throws IOException
  {

  	boolean bRead = (a_grfMode & Constants.STGM_WRITE) == 0;
  	boolean bWrite = (a_grfMode & 3) != 0;

  	//don't try to upgrade capabilities
  	if ((bRead && !m_bRead) || (bWrite && !m_bWrite)) 
        {
            throwAccessDenied();
        }

  	//mode bit 0x10 is required
  	if ((a_grfMode & Constants.STGM_SHARE_EXCLUSIVE) == 0) 
        {
            throwNotSupported();
        }

  	//see if we can find that guy
  	int sid = findEntry(a_name);

  	//a sid of -1 means the element does not exist
  	if (sid < 0)
        {
            throwNotFound();
        }

  	//determine if already open
  	if (isOpen(sid))
        {
            throwAccessDenied();
        }

  	//return a new thing representing this dude
  	return new StreamImpl(this, m_fat, sid, bRead, bWrite);

  }

  @Override
  public void setClass(GUID a_clsid) throws IOException
  {

        if (!m_bWrite) throwAccessDenied();
        // The entry is reread before editing because m_entry is shared scratch space overwritten
        // by every lookup.
        m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);
        // Only the class id is changed; the rest of the entry is written back as it was read.
        m_entry.m_clsid.copy(a_clsid);
        m_dirChain.writeEntry(m_sidRoot, m_entry);
  }

  //HELPERS
  private void throwNotAStorage() throws IOException
  {
  	throw new IOException ("Not a storage");
  }

  private void throwNotSupported() throws IOException
  {
  	throw new IOException ("Unsupported feature");
  }
  private void throwAccessDenied() throws IOException
  {
  	throw new IOException ("Access denied");
  }

  private void throwAlreadyExists() throws IOException
  {
  	throw new IOException("Element already exists");
  }

  private void throwNameTooLong() throws IOException
  {
  	throw new IOException("Name too long");
  }

  private void throwNotFound() throws IOException
  {
  	throw new IOException("Element not found");
  }

  private void throwInvalidDirectory() throws IOException
  {
  	throw new IOException("Invalid directory structure");
  }

  private int addEntry(String a_strName, byte a_type, int a_grfMode) throws IOException
  {

  	if ((a_grfMode & Constants.STGM_CREATE) != 0)
        {
            throwNotSupported();
        }        

  	// Names longer than 31 characters are rejected before the directory is read or modified, so a
  	// failed create leaves the tree untouched.
  	if (a_strName.length() > 31) throwNameTooLong();

  	//read our entry
    int addAt = m_sidRoot;
  	m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);

  	int sid = m_entry.m_sidChild;
  	int sidEmpty = 0;
  	if (sid >= 0) {
  		//insert a new sid, according to the name
  		boolean bLess = false;
  		Set<Integer> visited = new HashSet<Integer>();
  		// Sid 0 ends the walk just like -1 because the test is sid > 0, so an entry whose link is
  		// 0 is treated as having no neighbour there.
  		while (sid > 0) {

  			// A sid seen twice means the sibling links form a cycle; the visited set turns that
  			// into an error instead of an endless loop.
  			if (!visited.add(sid)) throwInvalidDirectory();

  			//get the entry
  			m_entry = m_dirChain.readEntry(sid, m_entry);

  			//see if the thing is less; equal indicates already here
  			int lResult = compare(m_entry.m_cbName, a_strName);
  			// bLess is true when the existing entry sorts after the new name, so the walk descends
  			// left; after the loop it tells which empty link of addAt receives the new sid.
  			bLess = lResult > 0;

  			//see if we are the guy
  			if (lResult == 0) 
                        {
                            throwAlreadyExists();
                        }

  			//get next object
  			addAt = sid;
  			sid = bLess ? m_entry.m_sidLeftSib : m_entry.m_sidRightSib;
  		}

  		//insert into the list at addAt, either left or right depending on bLess
  		sidEmpty = m_dirChain.findEmpty();
  		if (bLess)
                    m_entry.m_sidLeftSib = sidEmpty;
                else
                    m_entry.m_sidRightSib = sidEmpty;

  	} else {
  		//first element
  		m_entry.m_sidChild = sidEmpty = m_dirChain.findEmpty();
  	}

  	//write the updated parent entry, then the new entry
  	m_dirChain.writeEntry(addAt, m_entry);


  	//fill in the data for the entry
  	m_entry.m_cbName.m_nLength = 0; //otherwise append on the old data!
  	m_entry.m_cbName.append(a_strName);
  	m_entry.m_type = a_type;
  	m_entry.m_color = DirEntry.kDeBlack;

  	// A new entry starts with no children or siblings; -1 marks an absent link, matching the sid >
  	// 0 checks used by every walk.
  	m_entry.m_sidChild = m_entry.m_sidRightSib = m_entry.m_sidLeftSib = -1;

  	m_entry.m_clsid.clear();
  	m_entry.m_nUserFlags = 0;
  	m_entry.m_nSectStart = Fat.kEndOfChain;
  	m_entry.m_nSize = 0;

  	//write the new entry
  	m_dirChain.writeEntry(sidEmpty, m_entry);
  	return sidEmpty;
  }

  private boolean isOpen(int a_sid)
  {
  	//an open entry is one of our children with the sid
  	Element child = getFirstChild();
  	while (child != null) 
        {
            if (child.getSid() == a_sid)
            {
                return true;
            }
            child = child.getNextSibling();
  	}
  	return false;
  }

  private void getEntryNames(String[] a_str) throws IOException
  {
  	//assuming array is big enough, traverse, construct array entries
  	m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);
  	getEntryNames(m_entry.m_sidChild, a_str, 0);
  }

  private int getEntryNames(int a_sid, String[] a_str, int at) throws IOException
  {
  	Set<Integer> visited = new HashSet<Integer>();
  	Deque<Integer> pending = new ArrayDeque<Integer>();
  	if (a_sid > 0) pending.push(a_sid);
  	while (!pending.isEmpty()) {
  		int sid = pending.pop();
  		// Finding more entries than the array holds means the tree changed or is corrupt after
  		// getEntryCount sized the array; both cases raise an invalid-directory error.
  		if (!visited.add(sid) || at >= a_str.length) throwInvalidDirectory();
  		m_entry = m_dirChain.readEntry(sid, m_entry);
  		a_str[at] = m_entry.m_cbName.toString();
  		at += 1;

  		//write out the tree (right subtree first, then left)
  		if (m_entry.m_sidLeftSib > 0) pending.push(m_entry.m_sidLeftSib);
  		if (m_entry.m_sidRightSib > 0) pending.push(m_entry.m_sidRightSib);
  	}
  	return at;
  }

  private int getEntryCount() throws IOException
  {
  	m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);
  	return getEntryCount(m_entry.m_sidChild);
  }

  private int getEntryCount(int a_sid) throws IOException
  {
  	int count = 0;
  	Set<Integer> visited = new HashSet<Integer>();
  	Deque<Integer> pending = new ArrayDeque<Integer>();
  	if (a_sid > 0) pending.push(a_sid);
  	while (!pending.isEmpty()) 
        {
            int sid = pending.pop();
            if (!visited.add(sid)) throwInvalidDirectory();
            m_entry = m_dirChain.readEntry(sid, m_entry);
            count += 1;
            int sidLeft = m_entry.m_sidLeftSib;
            int sidRight = m_entry.m_sidRightSib;
            if (sidLeft > 0) pending.push(sidLeft);
            if (sidRight > 0) pending.push(sidRight);
  	}
  	return count;
  }

  private int findEntry(String a_name) throws IOException
  {
  	m_entry = m_dirChain.readEntry(m_sidRoot, m_entry);

  	int sid = m_entry.m_sidChild;
  	Set<Integer> visited = new HashSet<Integer>();
  	while (sid > 0) 
        {
            if (!visited.add(sid)) throwInvalidDirectory();
            m_entry = m_dirChain.readEntry(sid, m_entry);

            //compare the name
            int lResult = compare(m_entry.m_cbName, a_name); //constant order neccessary!
            if (lResult == 0) 
            {
                //found, get the data
                return sid;
            }

            //get next object
            sid = lResult > 0 ? m_entry.m_sidLeftSib : m_entry.m_sidRightSib;
  	}
  	return -1;
  }

  /**
   * Shorter names always order first: the length difference decides before any character is
   * compared, so "B" sorts before "AA". Characters are compared case-insensitively, so "abc" and
   * "ABC" count as equal and the second create fails as already existing.
   */
  private int compare(CharBuffer a_str1, String a_str2) {
  	//CONSTANT ORDER!
  	int length = a_str1.m_nLength;
  	int lDiff = length - a_str2.length();
  	for (int i=0; lDiff == 0 && i < length; i += 1) {
  		lDiff = Character.toUpperCase(a_str1.charAt(i)) - Character.toUpperCase(a_str2.charAt(i));
  	}
  	return lDiff;
  }

}
