package com.f1j.chart.threed.paint;

import com.f1j.paint.Rectangle;

/**
 * The projection of the 3-D world of a chart onto the device. The world is turned by the rotation
 * (about the vertical axis) and the elevation (about the horizontal axis), moved away from the
 * eye by the distance, seen in perspective or at a right angle, and scaled into the viewport.
 * The matrices are pushed on a model stack, which updateModelStack combines. Device y grows
 * downwards; the depth of a projected point is its distance along the view.
 */
public class Transform
{
	private int m_iRotation;
	private int m_iElevation;
	private boolean m_bUsePerspective;
	private boolean m_bVertical = true;
	private boolean m_bAxes;

	private double[] m_rotation = identity();
	private double[] m_distance = identity();
	private double[] m_model = identity();
	/**
	 * Doubles in push when full; only clearModelStack empties it.
	 */
	private double[][] m_stack = new double[4][];
	private int m_nStack;

	// perspective
	private double m_dEye;
	private double m_dPerspective;

	// viewport
	private double m_dScale = 1.0;
	private double m_dOffsetX;
	private double m_dOffsetY;

	/**
	 * @param rotation        the rotation in degrees (0 to 360)
	 * @param elevation       the elevation in degrees (-90 to 90)
	 * @param bUsePerspective whether the world is seen in perspective
	 * @param bVertical       whether the values run up (else across, as in bar charts)
	 * @param bAxes           whether the world has axes (else a pie)
	 */
	public void init(int rotation, int elevation, boolean bUsePerspective, boolean bVertical, boolean bAxes)
	{
		m_iRotation = rotation;
		m_iElevation = elevation;
		m_bUsePerspective = bUsePerspective;
		m_bVertical = bVertical;
		m_bAxes = bAxes;
		clearModelStack();
	}

	public int getRotation()
	{
		return m_iRotation;
	}

	public int getElevation()
	{
		return m_iElevation;
	}

	public boolean isUsePerspective()
	{
		return m_bUsePerspective;
	}

	/**
	 * @param bOmitTiltCheck true for the eighth of the turn the rotation lies in (1 for 0 to 44
	 *                       degrees up to 8 for 315 to 359), false for the quarter (1 to 4)
	 * @return the sector of the rotation, counted from 1
	 */
	public short getRotationQuadrant(boolean bOmitTiltCheck)
	{
		// Normalises negative and large rotations: -30 becomes 330, which is quarter 4 and eighth
		// 8.
		int rotation = ((m_iRotation % 360) + 360) % 360;
		return (short) (rotation / (bOmitTiltCheck ? 45 : 90) + 1);
	}

	private static double[] identity()
	{
		// Row major, so entries 3, 7 and 11 hold the translation.
		return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	/**
	 * @return a times b (4x4, row major)
	 */
	private static double[] multiply(double[] a, double[] b)
	{
		double[] r = new double[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
			{
				double s = 0;
				for (int k = 0; k < 4; k++)
					s += a[i * 4 + k] * b[k * 4 + j];
				r[i * 4 + j] = s;
			}
		return r;
	}

	public void clearModelStack()
	{
		m_nStack = 0;
		m_model = identity();
	}

	/**
	 * Computes the rotation matrix: first about the vertical axis by the rotation, then about the
	 * horizontal axis by the elevation.
	 */
	public void calcRotationMatrix()
	{
		double r = Math.toRadians(m_iRotation);
		double e = Math.toRadians(m_iElevation);
		// a positive rotation turns the right side of the world towards the eye
		double[] ry = { Math.cos(r), 0, -Math.sin(r), 0, 0, 1, 0, 0, Math.sin(r), 0, Math.cos(r), 0, 0, 0, 0, 1 };
		double[] rx = { 1, 0, 0, 0, 0, Math.cos(e), -Math.sin(e), 0, 0, Math.sin(e), Math.cos(e), 0, 0, 0, 0, 1 };
		// rx times ry: a point is turned about y first, then about x, because points are
		// multiplied on the right.
		m_rotation = multiply(rx, ry);
	}

	/**
	 * Computes the matrix that moves the world by the offsets (away from the eye along -z).
	 */
	public void calcDistanceMatrix(float x, float y, float z)
	{
		m_distance = identity();
		// The translation sits in the last column of the row-major matrix.
		m_distance[3] = x;
		m_distance[7] = y;
		m_distance[11] = z;
	}

	/**
	 * Sets up the perspective: the eye looks at the world from the distance set by the distance
	 * matrix; fMult widens the view as the distance grows.
	 */
	public void frustum(Point ptMin, Point ptMax, float fMult)
	{
		// The distance matrix must be set first, since the eye distance is read from its z. The
		// small floor keeps the eye distance positive.
		m_dEye = Math.max(1.0E-6, -m_distance[11]);
		m_dPerspective = fMult;
	}

	private void push(double[] matrix)
	{
		if (m_nStack == m_stack.length)
		{
			// Doubling when full, so a push always finds room.
			double[][] stack = new double[m_stack.length * 2][];
			System.arraycopy(m_stack, 0, stack, 0, m_nStack);
			m_stack = stack;
		}
		m_stack[m_nStack++] = matrix;
	}

	public void pushRotationMatrix()
	{
		push(m_rotation);
	}

	public void pushDistanceMatrix()
	{
		push(m_distance);
	}

	/**
	 * Combines the matrices pushed: the first pushed is applied last.
	 */
	public void updateModelStack()
	{
		double[] model = identity();
		// model is the first pushed times the next, and so on, so the last one pushed acts on a
		// point first.
		for (int i = 0; i < m_nStack; i++)
			model = multiply(model, m_stack[i]);
		m_model = model;
	}

	/**
	 * Fits the projection of the world box into the viewport, centred. The matrices pushed so far
	 * are combined first, so the fit holds for the view they give.
	 */
	public void viewport(Rectangle viewPort, Point worldMin, Point worldMax)
	{
		// Without this, project would still use the previous model.
		updateModelStack();
		// Reset so the corners are measured in unscaled view units, not by the previous fit.
		m_dScale = 1.0;
		m_dOffsetX = 0.0;
		m_dOffsetY = 0.0;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double[] out = new double[3];
		for (int i = 0; i < 8; i++)
		{
			project((i & 1) == 0 ? worldMin.x : worldMax.x, (i & 2) == 0 ? worldMin.y : worldMax.y,
					(i & 4) == 0 ? worldMin.z : worldMax.z, out);
			minX = Math.min(minX, out[0]);
			maxX = Math.max(maxX, out[0]);
			minY = Math.min(minY, out[1]);
			maxY = Math.max(maxY, out[1]);
		}
		double w = maxX - minX, h = maxY - minY;
		// The smaller ratio keeps the whole box inside; a flat extent falls back to 1. Example: an
		// extent of 4 by 2 in a 200 by 200 viewport gives scale 50.
		double scale = Math.min(w > 0 ? viewPort.width / w : 1.0, h > 0 ? viewPort.height / h : 1.0);
		m_dScale = scale;
		// Maps the middle of the box to the middle of the viewport.
		m_dOffsetX = viewPort.x + viewPort.width / 2.0 - scale * (minX + maxX) / 2.0;
		m_dOffsetY = viewPort.y + viewPort.height / 2.0 - scale * (minY + maxY) / 2.0;
	}

	/**
	 * Projects a world point: out gets the device x and y and the depth.
	 */
	private void project(double x, double y, double z, double[] out)
	{
		double[] m = m_model;
		double ex = m[0] * x + m[1] * y + m[2] * z + m[3];
		double ey = m[4] * x + m[5] * y + m[6] * z + m[7];
		double ez = m[8] * x + m[9] * y + m[10] * z + m[11];
		double px = ex, py = ey;
		// Orthographic when perspective is off or frustum has not yet set an eye distance.
		if (m_bUsePerspective && m_dEye > 0)
		{
			// The eye looks along -z. The floor keeps the divisor positive, even for points at or
			// behind the eye.
			double depth = Math.max(1.0E-6, -ez);
			// Example: with the eye at 10, a point 20 deep is drawn at half size.
			px = ex * m_dEye / depth;
			py = ey * m_dEye / depth;
		}
		out[0] = m_dOffsetX + m_dScale * px;
		// Minus, since device y grows downwards.
		out[1] = m_dOffsetY - m_dScale * py;
		// Larger means farther from the eye.
		out[2] = -ez;
	}

	public Point toDevice(float x, float y, float z, Point device)
	{
		double[] out = new double[3];
		project(x, y, z, out);
		device.set((float) out[0], (float) out[1], (float) out[2]);
		return device;
	}

	/**
	 * Projects a world point onto a device point.
	 */
	public void toDevice(Point source, com.f1j.paint.Point device)
	{
		double[] out = new double[3];
		project(source.x, source.y, source.z, out);
		// Rounded to whole device pixels.
		device.set((int) Math.round(out[0]), (int) Math.round(out[1]));
	}

	/**
	 * @return the distance of the world point from the eye
	 */
	public float viewDistance(float x, float y, float z)
	{
		double[] out = new double[3];
		project(x, y, z, out);
		return (float) out[2];
	}
}
