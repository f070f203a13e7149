package com.f1j.chart;

import com.f1j.util.F1Exception;
import com.f1j.util.ObjConst;

/**
 * The 3-D view settings of a plot. The public view (getAPI) takes the chart lock on each call
 * and checks its arguments before it does.
 */
public class ThreedImpl implements Threed
{
	/**
	 * Writing these fields directly skips both the chart lock and the relayout that the API
	 * setters perform.
	 */
	public int m_iRotation;
	public int m_iElevation;
	public int m_iDistance;
	public int m_iHeightRatio;
	public int m_iDepthRatio;
	public int m_iZGapRatio;
	public boolean m_bUsePerspective;
	public boolean m_bClustered;
	public boolean m_bAutoScaling;
	public boolean m_b2DWallsGridLines;

	private PlotImpl m_plot;
	private API m_api;

	ThreedImpl(PlotImpl plot)
	{
		m_plot = plot;
		init();
	}

	void init()
	{
		m_iRotation = Helpers.kDefault3DRotation;
		m_iElevation = Helpers.kDefault3DElevation;
		m_iDistance = Helpers.kDefault3DDistance;
		m_iHeightRatio = Helpers.kDefault3DHeightRatio;
		m_iDepthRatio = Helpers.kDefault3DDepthRatio;
		m_iZGapRatio = Helpers.kDefault3DZGapRatio;
		m_bUsePerspective = false;
		m_bClustered = false;
		m_bAutoScaling = true;
		m_b2DWallsGridLines = false;
	}

	void copy(ThreedImpl src)
	{
		m_iRotation = src.m_iRotation;
		m_iElevation = src.m_iElevation;
		m_iDistance = src.m_iDistance;
		m_iHeightRatio = src.m_iHeightRatio;
		m_iDepthRatio = src.m_iDepthRatio;
		m_iZGapRatio = src.m_iZGapRatio;
		m_bUsePerspective = src.m_bUsePerspective;
		m_bClustered = src.m_bClustered;
		m_bAutoScaling = src.m_bAutoScaling;
		m_b2DWallsGridLines = src.m_b2DWallsGridLines;
	}

	/**
	 * Keeps elevation and rotation within the limits of the new chart type.
	 */
	void update4ChartType(short sOldType, short sNewType, boolean bApply)
	{
		// With bApply false the view keeps its elevation and rotation unchanged.
		if (!bApply)
			return;
		// The rotation bounds depend on whether the chart is a surface chart as well as on the new
		// type.
		boolean bSurface = m_plot.m_chart.isSurface();
		m_iElevation = Helpers.checkElevationBounds(m_iElevation, sNewType);
		m_iRotation = Helpers.checkRotationBounds(m_iRotation, sNewType, bSurface);
	}

	private ChartImpl getChart()
	{
		return m_plot.m_chart;
	}

	public boolean doAutoScaling()
	{
		// m_bAutoScaling can be true while this is false, when the chart type does not use 3-D
		// auto scaling.
		return m_bAutoScaling && getChart().uses3DAutoScaling();
	}

	public boolean doClustered()
	{
		return m_bClustered && getChart().uses3DClustering();
	}

	public boolean doUsePerspective()
	{
		return m_bUsePerspective && getChart().uses3DPerspective();
	}

	/**
	 * An auto scaled chart seen at a right angle fills the whole plot area.
	 */
	public boolean doWorldFillPlot()
	{
		return doAutoScaling() && !doUsePerspective();
	}

	public int getDepthRatio()
	{
		return m_iDepthRatio;
	}

	public int getDistance()
	{
		return m_iDistance;
	}

	public int getElevation()
	{
		return m_iElevation;
	}

	public int getHeightRatio()
	{
		return m_iHeightRatio;
	}

	public int getRotation()
	{
		return m_iRotation;
	}

	public int getZGapRatio()
	{
		return m_iZGapRatio;
	}

	public ChartModel3D getAPI()
	{
		// Made on first use; after that every call returns the same facade.
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	/**
	 * The plot is laid out again after a change of the view.
	 */
	private void invalidate()
	{
		m_plot.invalidate(true);
	}

	/**
	 * Public facade. Each call takes the chart lock and releases it in finally; setters check
	 * their ranges before locking.
	 */
	public class API implements ChartModel3D
	{
		/**
		 * The getters read the fields without taking the lock.
		 */
		private void getLock()
		{
			getChart().getLock();
		}

		private void releaseLock()
		{
			getChart().releaseLock();
		}

		public int getDepthRatio()
		{
			return m_iDepthRatio;
		}

		public void setDepthRatio(int ratio) throws F1Exception
		{
			// The range is checked before locking, so a bad argument throws without the lock ever
			// being taken.
			if (!Helpers.checkDepthRatio(ratio))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				m_iDepthRatio = ratio;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getDistance()
		{
			return m_iDistance;
		}

		public void setDistance(int distance) throws F1Exception
		{
			if (!Helpers.checkDistance(distance))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				m_iDistance = distance;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getElevation()
		{
			return m_iElevation;
		}

		public void setElevation(int elevation) throws F1Exception
		{
			// Checked inside the lock because the allowed elevation depends on the chart type,
			// which must not change between the check and the store.
			getLock();
			try
			{
				if (!Helpers.checkElevation(elevation, getChart().getChartType()))
					ObjConst.throwF1BadArgument();
				m_iElevation = elevation;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getHeightRatio()
		{
			return m_iHeightRatio;
		}

		public void setHeightRatio(int ratio) throws F1Exception
		{
			if (!Helpers.checkHeightRatio(ratio))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				m_iHeightRatio = ratio;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getRotation()
		{
			return m_iRotation;
		}

		public void setRotation(int rotation) throws F1Exception
		{
			// Checked inside the lock because the allowed rotation depends on the chart type and
			// on the surface flag.
			getLock();
			try
			{
				if (!Helpers.checkRotation(rotation, getChart().getChartType(), getChart().isSurface()))
					ObjConst.throwF1BadArgument();
				m_iRotation = rotation;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getZGapRatio()
		{
			return m_iZGapRatio;
		}

		public void setZGapRatio(int ratio) throws F1Exception
		{
			if (!Helpers.checkZGapRatio(ratio))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				m_iZGapRatio = ratio;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isAutoScaling()
		{
			return m_bAutoScaling;
		}

		/**
		 * Any boolean is accepted; whether it takes effect depends on the chart type (see
		 * doAutoScaling).
		 */
		public void setAutoScaling(boolean bAutoScaling)
		{
			getLock();
			try
			{
				m_bAutoScaling = bAutoScaling;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isClustered()
		{
			return m_bClustered;
		}

		public void setClustered(boolean bClustered)
		{
			getLock();
			try
			{
				m_bClustered = bClustered;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isPerspective()
		{
			return m_bUsePerspective;
		}

		public void setPerspective(boolean bPerspective)
		{
			getLock();
			try
			{
				m_bUsePerspective = bPerspective;
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Reports whether the chart type uses perspective, whatever the stored flag is.
		 */
		public boolean usesPerspective()
		{
			return getChart().uses3DPerspective();
		}

		public boolean usesAutoScaling()
		{
			return getChart().uses3DAutoScaling();
		}

		public void setFloorFormat(Format format) throws F1Exception
		{
			getLock();
			try
			{
				m_plot.m_floor.setFormat(format);
			}
			finally
			{
				releaseLock();
			}
		}

		public void toDefaults()
		{
			getLock();
			try
			{
				// Resets all ten settings, m_b2DWallsGridLines included; the defaults need no
				// range check.
				init();
				invalidate();
			}
			finally
			{
				releaseLock();
			}
		}
	}
}
