package com.f1j.data.wizard;

import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * What the layouts and the styles of the range wizard share: a name and a picture, both taken
 * from the resources by id, for the list the wizard offers them in.
 */
public class LayoutStyleBase {
	private final RscBase m_rsc;
	private final Group m_group;
	private final int m_nameId;
	private final int m_pictureId;

	public LayoutStyleBase(RscBase rsc, Group group, int nameId, int pictureId) {
		m_rsc = rsc;
		m_group = group;
		m_nameId = nameId;
		m_pictureId = pictureId;
	}

	public String getName() {
		// Without resources the name is empty, so lists still get one entry for each item.
		return m_rsc == null ? "" : m_rsc.getString(m_nameId);
	}

	/** The picture shown for the selection in the wizard, or null when the resources have none. */
	public Image getPicture() {
		byte[] data = m_rsc == null ? null : m_rsc.getImageData(m_pictureId);
		// Missing or empty image data gives null rather than an empty image.
		if (data == null || data.length == 0) {
			return null;
		}
		return Toolkit.getDefaultToolkit().createImage(data);
	}

	protected Group getGroup() {
		return m_group;
	}

	protected RscBase getResources() {
		return m_rsc;
	}
}
