package com.f1j.chart.threed.paint;

/**
 * The light of a 3-D chart: a direction and the ambient and diffuse levels. A facet facing the
 * light gets the full diffuse light, one facing away only the ambient light.
 */
public class Light
{
	private float m_x;
	private float m_y;
	private float m_z;
	private float m_fAmbient;
	private float m_fDiffuse;

	/**
	 * Light from the eye, with a low ambient level.
	 */
	public void init()
	{
		setLightSource(0.0f, 0.0f, 1.0f, 0.5f, 1.0f);
	}

	/**
	 * @param x        the direction the light comes from
	 * @param fAmbient the light every facet gets (0 to 1)
	 * @param fDiffuse the light a facet facing the light gets in addition
	 */
	public void setLightSource(float x, float y, float z, float fAmbient, float fDiffuse)
	{
		// Normalised so that the dot product in getIntensity is a cosine. A zero direction stays
		// zero and then adds no diffuse light.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length > 0)
		{
			x /= length;
			y /= length;
			z /= length;
		}
		m_x = x;
		m_y = y;
		m_z = z;
		m_fAmbient = fAmbient;
		m_fDiffuse = fDiffuse;
	}

	/**
	 * @return the brightness (0 to 1) of a facet of the normal (in eye coordinates)
	 */
	public float getIntensity(float nx, float ny, float nz)
	{
		float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (length == 0)
			return Math.min(1.0f, m_fAmbient);
		float cos = (nx * m_x + ny * m_y + nz * m_z) / length;
		// Diffuse light fills only what the ambient level leaves. With ambient 0.5 and diffuse 1,
		// a facet facing the light gets 1, and one at 60 degrees (cos 0.5) gets 0.75.
		return Math.min(1.0f, m_fAmbient + m_fDiffuse * Math.max(0.0f, cos) * (1.0f - m_fAmbient));
	}
}
