/*
 * Turns image bytes, or resource image data, into fully loaded images and icons by blocking the
 * caller until the toolkit finishes loading. A single shared instance acts as observer:
 * finishImage records the image being awaited and waits, and imageUpdate wakes it on completion or
 * clears the record on failure so null is returned. Because both are synchronized on that
 * instance, one image is awaited at a time.
 */
package com.f1j.swing.tools;

import com.f1j.util.RscBase;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * a class that wraps loading images of resource files.<p>
 *
 * It loads image data synchronously.
 */

public class RscImageFactory implements ImageObserver {
	private static RscImageFactory m_imageFactory = new RscImageFactory();
	private Image m_image;
	private Component m_imageComponent = new java.awt.Panel();

	/**
	 * Blocks until the image, or a complete frame of it, is loaded; returns null if loading
	 * aborts or fails, since imageUpdate then clears m_image.
	 */
	private synchronized Image finishImage(Image image) {
		m_image = image;
		try {
			// The monitor is held from here until wait releases it, so an imageUpdate from a
			// loader thread cannot notify before the wait begins; a true result means the image is
			// already complete.
			if (m_imageComponent.prepareImage(image, this))
			{
				System.out.println("finishImage not waiting");
				return m_image;
			}
			try {
				wait();
			} catch (Throwable e) {
			}
			return m_image;
		} finally {
			// Cleared so later updates for this image fail the identity check in imageUpdate.
			m_image = null;
		}
	}

	public synchronized boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if (img != m_image)
			return false;
		if ((flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
			notify();
			return false;
		}
		if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
			m_image = null;
			notify();
			return false;
		}
		// Returning true asks for further updates while loading continues; each false return above
		// ends them.
		return true;
	}

	public  static Image getImage(byte[] imageData) {
		return m_imageFactory.finishImage(Toolkit.getDefaultToolkit().createImage(imageData));
	}

	public  static Image getImage(RscBase rsc, int iImgID) {
		byte[] imageData = rsc.getImageData(iImgID);
		return imageData == null ? null : getImage(imageData);
	}

	public  static ImageIcon getImageIcon(byte[] imageData) {
		Image img = getImage(imageData);
		return img != null ? new ImageIcon(img) : null;
	}

	public  static ImageIcon getImageIcon(RscBase rsc, int iImgID) {
		byte[] imageData = rsc.getImageData(iImgID);
		return imageData == null ? null : getImageIcon(imageData);
	}

	public  static Icon makeDisabledIcon(AbstractButton btn) {
        return new ImageIcon(m_imageFactory.finishImage(
            GrayFilter.createDisabledImage(((ImageIcon)btn.getIcon()).getImage())));
	}

	public  static Icon makeDisabledSelectedIcon(AbstractButton btn) {
		Icon iconSelected = btn.getSelectedIcon();
		// Without a selected icon, the button's existing disabled icon is used instead.
		return iconSelected != null ? new ImageIcon(m_imageFactory.finishImage(
			GrayFilter.createDisabledImage(((ImageIcon)iconSelected).getImage())))
			: btn.getDisabledIcon();
	}
}
