package com.f1j.swing.common;

import com.f1j.util.RscBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads Images, Icons and Cursors from .rsc resource data.
 */
public class RscImageFactory 
                         implements ImageObserver {
	
    /**
     * Shared instance through which all static loads wait for images; finishImage is synchronized,
     * so only one load waits at a time.
     */
    private static RscImageFactory m_imageFactory = new RscImageFactory();

    protected java.awt.Image m_image;

     /** Only used to call prepareImage with this object as ImageObserver. */
    protected Component m_imageComponent;

	/** The standard background color used for cursors */
    public static final Color standardBackground = Color.white;

    public RscImageFactory() {
        m_imageComponent = new java.awt.Panel();
    }

    protected synchronized java.awt.Image finishImage(java.awt.Image image) {
        m_image = image;
        try {
            // True means the image is already fully loaded and no callback is awaited.
            if (m_imageComponent.prepareImage(m_image, this)) {
                // prepareImage returned true, image is synchronously loaded
                System.out.println("finishImage not waiting");
                return(m_image);
            }
            // prepareImage returned false, image is being asynch loaded. Waits for
            // it by using the ImageObserver interface.
            try {
                // Waits until imageUpdate signals completion or failure; m_image is null after a
                // failure, so null is returned.
                wait(0);
            } catch (Throwable t) {}
            return(m_image);
        } finally {
            // Cleared so later callbacks no longer match and the image is not kept.
            m_image = null;
        }
    }
    
    /*
     * Load ImageIcon from RscBase object.
     */
    public static ImageIcon getImageIcon(RscBase rscBase, 
                                         int    resNum,
                                         Color  background) {

        byte[] imageData = rscBase.getImageData(resNum);
        return(imageData == null ? null : 
                                   getImageIcon(imageData, background));

    } 

    /*
     * Load ImageIcon from array of bytes.
     */
    public static ImageIcon getImageIcon(byte[] imageData, 
                                         Color  background) {
        // get the image
        java.awt.Image img = getImage(imageData, background);

        // create the Icon and return it
        return (img != null) ? new ImageIcon(img)
				             : null;
    } 
    /*
     * Gets called back asynchronously by the Java AWT. Called if we called
     * prepareImage and if it returned and the image isn't fully loaded yet.
     * We get the resultFlags here that tell us what's going on. Returns true
     * to call back again, false when we're done.
     */
    public synchronized boolean imageUpdate(java.awt.Image image, 
                                            int    resultFlags,
                                            int    x, 
                                            int    y,
                                            int    width, 
                                            int    height) {

        // If the image we're waiting for is the one we got ...
        if(image == m_image) {
            // If either bit is set then the image, or a complete frame of it, is loaded.
            if ((resultFlags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
                // OK the notify the finishImage method and return false
                notify();
                // Return false to indicate an asynch loading completion
			    return(false);
            }
            // Loading was aborted or failed, this can't be recovered from.
            if((resultFlags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
                // Image is hosed so null it out.
                m_image = null;
                // Notify the finishImage method so it returns
                notify();
                // Return false to indicate an asynch loading completion
                return(false);
            }
            // Still waiting for this one, return true.
            return(true);
        }
        // I got a callback on an image that wasn't the one I wondered about,
        // just ignore this one.
        return(false);
    }

    public static Cursor getCursor(byte[] crsrdata, 
                                   int xoffset,
                                   int yoffset,
                                   String name) {
	
		// The hotspot is in image pixels of the loaded cursor image.
		return Toolkit.getDefaultToolkit().createCustomCursor(
						getImage(crsrdata, standardBackground), 
                        new Point(xoffset, yoffset),
						name);
    }

    /**
     * Creates a custom java cursor, given the information from the rsc file 
     */
    public static Cursor getCursor(RscBase rscBase, int resId) {
        // Load the crsr string
        String crsr = rscBase.getResourceData((short)11, resId);

        if (crsr == null)
            return null;
        
        // The hotspot offsets are stored in the first two characters,
        // the image data follows them.
        int xoffset = crsr.charAt(0) & 0xffff;
        int yoffset = crsr.charAt(1) & 0xffff;

        return getCursor(rscBase.getImageData(crsr, 2), 
                         xoffset, 
                         yoffset,
                         rscBase.getString(resId));

    }
    
    public static java.awt.Image getImage(byte[] imageData, 
                                          Color  background) {
        // the raw image may not be loaded yet; finishImage waits until it
        // is completely loaded before it gets filtered.

        java.awt.Image image = Toolkit.getDefaultToolkit().createImage(imageData);

        // filter if required
        image = ContrastFilter.createFilteredImage(m_imageFactory.finishImage(image), 
									               background);
		return image;
    } 

    /**
     * Creates the image, possibly filtering it to the contrast level specified.  
     */
	public static java.awt.Image getImage(RscBase rscBase, 
                                          int resNum, 
                                          Color background) {
        // return the filtered image 
        byte[] imageData = rscBase.getImageData(resNum);
        return (imageData == null) ? null : getImage(imageData, background);
		
	} 

	/**
	 * Assumes the button's icon is an ImageIcon; other icon types fail the cast.
	 */
	public static Icon makeDisabledIcon(AbstractButton b) {
        // return the disabled icon, preferred icon is actually an ImageIcon
        return new ImageIcon(m_imageFactory.finishImage(
                GrayFilter.createDisabledImage(((ImageIcon)b.getIcon()).getImage())));

    }
    
    /**
     * Without a selected icon the button's disabled icon is used instead.
     */
    public static Icon makeDisabledSelectedIcon(AbstractButton b) {
        Icon ico = b.getSelectedIcon();

        // return the disabled selected icon, preferred icon is an ImageIcon
        return (ico != null) ? new ImageIcon(m_imageFactory.finishImage(
				      GrayFilter.createDisabledImage(((ImageIcon)ico).getImage())))
        					 : b.getDisabledIcon();

    }    
}
