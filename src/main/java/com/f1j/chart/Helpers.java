/*
 * Holds the chart package's numeric settings: defaults, inclusive Min/Max limits, enumerated
 * codes, and the static methods that test or bound property values against those limits. Each
 * check method returns true only when its argument lies inside a fixed range, and each
 * checkXxxBounds method passes the same range to com.f1j.math.Math.bound. Limits for 3D elevation
 * and rotation depend on chart type, and one rotation range wraps past 360. The auto-assignment
 * methods turn a series index into a marker style or palette index by taking it modulo the length
 * of a fixed table. The class keeps no mutable state.
 */
package com.f1j.chart;

import com.f1j.mvc.MouseConstants;

/**
 * Implementing Constants and MouseConstants lets code that names this class reach those
 * interfaces' constants as well as the ones declared here.
 */
public class Helpers extends com.f1j.util.Helpers implements Constants, MouseConstants {
	// default values
	public static final int kDefault3DDepthRatio = 100;
	public static final int kDefault3DDistance = 30;
	public static final int kDefault3DElevation = 15;
	public static final int kDefault3DHeightRatio = 100;
	public static final int kDefault3DNumSides = 4;
	public static final int kDefault3DRotation = 20;
	public static final int kDefault3DTopRatio = 100;
	public static final int kDefault3DZGapRatio = 100;
	/**
	 * Equals kAxisLengthRatioMin, so the default sits at the bottom of the range that
	 * checkAxisLengthRatio accepts.
	 */
	public static final int kDefaultAxisLengthRatio = 1;
	public static final int kDefaultBarGapRatio = 0;
	public static final int kDefaultTimeUnitInterval = 1;
	public static final int kDefaultBOPSplitPosition = 2;
	public static final int kDefaultBOPSplitPercent = 33;
	public static final int kDefaultBOPSplitValue = 0;
	public static final int kDefaultBOPSizePercent = 75;
	public static final int kDefaultBOPGapRatio = 100;
	public static final int kDefaultBubbleSize = 100;
	public static final int kDefaultCategoryFrequency = 1;
	public static final int kDefaultDoughnutHole = 50;
	/**
	 * Equals kDPExplosionMin, so checkDataPointExplosion accepts this default.
	 */
	public static final int kDefaultDPExplosion = -1;
	public static final int kDefaultFixedPieWidth = -1;
	public static final int kDefaultFontColorIndex = -1;
	public static final int kDefaultFontHeight = -1;
	public static final int kDefaultMarkerSize = 100;
	public static final int kDefaultMaxPieShrinkPercent = 35;
	public static final int kDefaultPenWeight = 0;
	public static final int kDefaultPlotExplosion = 0;
	public static final int kDefaultReduceFontHeight = -1;
	public static final int kDefaultScaleIntersection = 0;
	public static final int kDefaultScaleCatIntersection = 1;
	public static final int kDefaultStartAngle = 0;
	public static final int kDefaultTeeTopSize = 100;
	public static final int kDefaultTrendLineForecast = 0;
	public static final int kDefaultTrendLineOrder = 2;
	public static final int kDefaultTrendLinePeriod = 2;
	public static final int kDefaultXGapRatio = 100;
	public static final int kDefaultYAxisCount = 1;
	public static final int kDefaultYAxisIndex = 0;
	public static final float kDefaultOpacity = (float)1.0;
	// data limits
	public static final int k3DDepthRatioMin = 20;
	public static final int k3DDepthRatioMax = 2000;
	public static final int k3DDistanceMin = 0;
	public static final int k3DDistanceMax = 100;
	public static final int k3DHeightRatioMin = 5;
	public static final int k3DHeightRatioMax = 500;
	public static final int k3DZGapRatioMin = 0;
	public static final int k3DZGapRatioMax = 500;
	public static final int k3DNumSidesMin = 2;
	public static final int k3DNumSidesMax = 360;
	public static final int k3DTopRatioMin = 1;
	public static final int k3DTopRatioMax = 100;
	public static final int kAxisLengthRatioMin = 1;
	public static final int kAxisLengthRatioMax = 100;
	public static final int kCategoryFrequencyMin = 1;
	public static final int kCategoryFrequencyMax = 31999;
	public static final int kTimeUnitIntervalMin = 1;
	public static final int kTimeUnitIntervalMax = 31999;
	public static final int kBOPSplitPositionMin = 0;
	public static final int kBOPSplitPositionMax = 32000;
	public static final int kBOPSplitPercentMin = 0;
	public static final int kBOPSplitPercentMax = 100;
	public static final int kBOPSizePercentMin = 5;
	public static final int kBOPSizePercentMax = 200;
	public static final int kBOPGapRatioMin = 0;
	public static final int kBOPGapRatioMax = 200;
	public static final int kStartAngleMin = 0;
	public static final int kStartAngleMax = 360;
	public static final int kBarGapRatioMin = -100;
	public static final int kBarGapRatioMax = 100;
	public static final int kBubbleSizeMin = 0;
	public static final int kBubbleSizeMax = 300;
	public static final int kDPExplosionMin = -1;
	public static final int kDPExplosionMax = 0x7FFF;
	public static final int kDoughnutHoleMin = 10;
	public static final int kDoughnutHoleMax = 90;
	public static final int kMarkerSizeTwipsMin = 40;
	public static final int kMarkerSizeTwipsMax = 1440;
	public static final int kOrientationMin = -90;
	/**
	 * The range is not symmetric: checkOrientation accepts -90 through 92.
	 */
	public static final int kOrientationMax = 92;
	public static final int kPenWeightTwipsMin = 0;
	public static final int kPenWeightTwipsMax = 1440;
	public static final int kPrintScaleMin = 10;
	public static final int kPrintScaleMax = 400;
	public static final int kPlotExplosionMin = 0;
	public static final int kPlotExplosionMax = 1000;
	public static final int kTrendLineForecastMin = 0;
	public static final int kTrendLineOrderMin = 2;
	public static final int kTrendLineOrderMax = 6;
	public static final int kTrendLinePeriodMin = 0x2;
	/**
	 * Using Integer.MAX_VALUE as the maximum means any int of 2 or more is within this range.
	 */
	public static final int kTrendLinePeriodMax = Integer.MAX_VALUE;
	public static final int kValueScaleDivsMin = 1;
	public static final int kValueScaleDivsMax = 500;
	public static final int kViewScaleMin = 10;
	public static final int kViewScaleMax = 400;
	public static final int kYAxisCountMin = 1;
	public static final int kYAxisCountMax = 100;
	public static final int kYAxisIndexMin = 0;
	/**
	 * One less than kYAxisCountMax, so indices 0..99 cover the largest allowed axis count of 100.
	 */
	public static final int kYAxisIndexMax = 99;
	public static final int kXGapRatioMin = 0;
	public static final int kXGapRatioMax = 500;
	public static final int kMaxPieShrinkPercentMin = 0;
	public static final int kMaxPieShrinkPercentMax = 100;
	// data size limits
	public static final int kMaxSeriesSimulated = 100;
	public static final int kMaxDataPointsPerSeriesSimulated = 100;

	public static final int kMaxSeries = 255;
	/**
	 * 0x7D00 is 32000, the same value as kBOPSplitPositionMax.
	 */
	public static final int kMaxDataPointsPerSeries2D = 0x7D00;
	public static final int kMaxDataPointsPerSeries3D = 4000;
	public static final int kMaxDataPointsTotal = 256000;
	/**
	 * 0xFF is 255, the same value as kMaxSeries.
	 */
	public static final int kMaxTextCharacters = 0xFF;
	// other constants
	public static final short kValueScaleMinAutoDivs = 1;
	/**
	 * The automatic division count range 1..10 lies inside the 1..500 range that
	 * checkValueScaleDivisions accepts.
	 */
	public static final short kValueScaleMaxAutoDivs = 10;
	public static final short kModelUnits4000 = 4000;
	public static final short kModelUnits1000 = 1000;
	// legend type
	public static final short eLegendTypeSeries = 0;
	public static final short eLegendTypeDataPoint = 1;
	public static final short eLegendTypeSurface = 2;
	public static final short eLegendTypeTrendLine = 3;
	public static final short eLegendTypeAxisLine = 4;
	// PivotField tags
	public static final short ePivotFieldCategory = 0;
	public static final short ePivotFieldData = 1;
	public static final short ePivotFieldPage = 2;
	public static final short ePivotFieldSeries = 3;
	// Data validation tags
	public static final short eDataValidateNone = 0;
	public static final short eDataValidateValid = 1;
	public static final short eDataValidateOverMax = 2;
	// marker styles
	public static final short eMarkerNone = 0;
	public static final short eMarkerSquare = 1;
	public static final short eMarkerDiamond = 2;
	public static final short eMarkerTriangle = 3;
	public static final short eMarkerX = 4;
	public static final short eMarkerStar = 5;
	public static final short eMarkerDowJonesClose = 6;
	public static final short eMarkerStdDeviation = 7;
	public static final short eMarkerCircle = 8;
	public static final short eMarkerPlus = 9;
	public static final short eMarkerDownTriangle = 10;
	public static final short eMarkerDowJonesOpen = 11;
	// data label positions
	public static final short eDataLabelPositionDefault = 0;
	public static final short eDataLabelPositionOutside = 1;
	public static final short eDataLabelPositionInside = 2;
	public static final short eDataLabelPositionCenter = 3;
	public static final short eDataLabelPositionAxis = 4;
	public static final short eDataLabelPositionAbove = 5;
	public static final short eDataLabelPositionBelow = 6;
	public static final short eDataLabelPositionLeft = 7;
	public static final short eDataLabelPositionRight = 8;
	public static final short eDataLabelPositionAuto = 9;
	public static final short eDataLabelPositionMoved = 10;
	/**
	 * Moved and Stacked have codes above eDataLabelPositionAuto, so checkDataLabelPosition returns
	 * false for them.
	 */
	public static final short eDataLabelPositionStacked = 11;
	// selection
	public static final int kSelectionDefaultIndex = -1;
	// internal
	static final int eUpdateGUIMaskCheckSelection = 1 << 0;
	static final int eUpdateGUIMaskPaintSelection = 1 << 1;
	static final int eUpdateGUIMaskFromCheckEvent = 1 << 2;
	static final int kLegendItemMaxWeight = 45;
	static final short kSelectionHandleOffset = 2;
	static final short kSelectionHandleSize = 5;
	/**
	 * The selection mode codes have package access only, unlike the public codes above.
	 */
	static final short eSelectionModeAPI = 0;
	static final short eSelectionModeTips = 1;
	static final short eSelectionModeGUI = 2;
	// debug control
	public static final boolean s_bDebugImageMap = false;
	public static final boolean s_bDebugFrameRect = false;
	public static final boolean s_bDebugJavaCharts = false;
	public static final boolean s_bDebugTruePerspective = false;
	public static final boolean s_bDebugDrawFramework = false;

	public static boolean checkAxisLengthRatio( int AxisLengthRatio ) {
		return ( AxisLengthRatio >= kAxisLengthRatioMin ) &&
				( AxisLengthRatio <= kAxisLengthRatioMax );
	}
	/**
	 * Both parts must pass: the unit must be 0..7 and the interval 1..31999. For example, (3, 0)
	 * returns false because the interval is below kTimeUnitIntervalMin.
	 */
	public static boolean checkTimeUnitAndInterval( short TimeUnit, int TimeUnitInterval ) {
		return ( TimeUnit >= 0 ) &&
				( TimeUnit <= 7 ) &&
				( TimeUnitInterval >= kTimeUnitIntervalMin ) &&
				( TimeUnitInterval <= kTimeUnitIntervalMax );
	}
	public static boolean checkCategoryScaleValue( int Value ) {
		return ( Value >= kCategoryFrequencyMin ) &&
				( Value <= kCategoryFrequencyMax );
	}
	public static boolean checkChartType( short ChartType ) {
		return ( ChartType >= 0 ) &&
				( ChartType <= 10 );
	}
	/**
	 * The mask ~0x0FFFFFFF keeps only the top four bits, so any bit set there fails the check. For
	 * example, 0x0FFFFFFF passes and 0x10000000 fails. Every negative value fails because its sign
	 * bit is set.
	 */
	public static boolean checkChartWizard( int WizardTabs ) {
			// check against upper bounds of bit field
		return ( WizardTabs & ~0x0FFFFFFF ) == 0;
	}
	public static boolean checkEmptyValuesType( short EmptyType ) {
		return ( EmptyType >= 0 ) &&
				( EmptyType <= 2 );
	}
	public static boolean checkErrorBarType( short ErrorBarType ) {
		return ( ErrorBarType >= 1 ) &&
				( ErrorBarType <= 4 );
	}
	public static boolean checkErrorBarSource( short ErrorBarSource ) {
		return ( ErrorBarSource >= 1 ) &&
				( ErrorBarSource <= 3 );
	}
	/**
	 * The lower and upper limits are both 0, so 0 is the only FileType accepted.
	 */
	public static boolean checkFileType( short FileType ) {
		return ( FileType >= 0 ) &&
			( FileType <= 0 );
	}
	public static boolean checkHorizontalAlignment( short HorizontalAlignment ) {
		return ( HorizontalAlignment >= 1 ) &&
				( HorizontalAlignment <= 5 );
	}
	public static boolean checkVerticalAlignment( short VerticalAlignment ) {
		return ( VerticalAlignment >= 0 ) &&
				( VerticalAlignment <= 3 );
	}
	/**
	 * Accepts 0..9 but excludes 7. For example, 6 and 8 pass and 7 fails.
	 */
	public static boolean checkLegendPlacement( short LegendPlacement ) {
		return ( LegendPlacement >= 0 ) &&
				( LegendPlacement <= 9 ) &&
				( LegendPlacement != 7 );
	}
	public static boolean checkBarGapRatio( int BarGapRatio ) {
		return ( BarGapRatio >= kBarGapRatioMin ) &&
				( BarGapRatio <= kBarGapRatioMax );
	}
	public static boolean checkBOPSplitType( short SplitType ) {
		return ( SplitType >= 0 ) &&
				( SplitType <= 3 );
	}
	public static boolean checkBOPSplitPosition( int SplitPosition ) {
		return ( SplitPosition >= kBOPSplitPositionMin ) &&
				( SplitPosition <= kBOPSplitPositionMax );
	}
	public static boolean checkBOPSplitPercent( int SplitPercent ) {
		return ( SplitPercent >= kBOPSplitPercentMin ) &&
				( SplitPercent <= kBOPSplitPercentMax );
	}
	public static boolean checkBOPSizePercent( int SizePercent ) {
		return ( SizePercent >= kBOPSizePercentMin ) &&
				( SizePercent <= kBOPSizePercentMax );
	}
	public static boolean checkBOPGapRatio( int GapRatio ) {
		return ( GapRatio >= kBOPGapRatioMin ) &&
				( GapRatio <= kBOPGapRatioMax );
	}
	public static boolean checkBubbleSize( int BubbleSize ) {
		return ( BubbleSize >= kBubbleSizeMin ) &&
				( BubbleSize <= kBubbleSizeMax );
	}
	/**
	 * The upper limit is eDataLabelPositionAuto (9), so codes 0..9 are accepted.
	 */
	public static boolean checkDataLabelPosition( short Position ) {
		return ( Position >= eDataLabelPositionDefault ) &&
				( Position <= eDataLabelPositionAuto );
	}
	/**
	 * Only the low five bits may be set, which allows 0..31. For example, 0x1F passes and 0x20
	 * fails.
	 */
	public static boolean checkDataLabelType( int Type ) {
		return ( ( Type & ~0x1F ) == 0 );
	}
	public static boolean checkDataPointExplosion( int Explosion ) {
		return ( Explosion >= kDPExplosionMin ) &&
				( Explosion <= kDPExplosionMax );
	}
	public static boolean checkDepthRatio( int DepthRatio ) {
		return ( DepthRatio >= k3DDepthRatioMin ) &&
				( DepthRatio <= k3DDepthRatioMax );
	}
	public static boolean checkDistance( int Distance ) {
		return ( Distance >= k3DDistanceMin ) &&
				( Distance <= k3DDistanceMax );
	}
	/**
	 * Instead of rejecting Value, hands Math.bound the 3D distance range 0..100, low limit first.
	 */
	public static int checkDistanceBounds( int Value ) {
		return com.f1j.math.Math.bound( k3DDistanceMin, Value, k3DDistanceMax );
	}
	public static boolean checkDoughnutPercent( int DoughnutPercent ) {
		return ( DoughnutPercent >= kDoughnutHoleMin ) &&
				( DoughnutPercent <= kDoughnutHoleMax );
	}
	/**
	 * The limits come from get3DElevationLimit. Type 6 allows 10..80, type 4 allows 0..44 (taken
	 * from the rotation limits), and every other type allows -90..90. For example, an elevation of
	 * 85 passes for type 0 but fails for type 6.
	 */
	public static boolean checkElevation( int Elevation, short ChartType ) {
		return (
			Elevation >= get3DElevationLimit( true, ChartType ) &&
			Elevation <= get3DElevationLimit( false, ChartType ) );
	}
	/**
	 * Uses the same chart-type limits as checkElevation, but passes them to Math.bound instead of
	 * returning a yes/no answer.
	 */
	public static int checkElevationBounds( int Value, short ChartType ) {
		final int Low = get3DElevationLimit( true, ChartType );
		final int High = get3DElevationLimit( false, ChartType );
		return com.f1j.math.Math.bound( Low, Value, High );
	}
	public static boolean checkExplosion( int Explosion ) {
		return ( Explosion >= kPlotExplosionMin ) &&
				( Explosion <= kPlotExplosionMax );
	}
	public static boolean checkHeightRatio( int HeightRatio ) {
		return ( HeightRatio >= k3DHeightRatioMin ) &&
				( HeightRatio <= k3DHeightRatioMax );
	}
	public static int checkHeightRatioBounds( int Value ) {
		return com.f1j.math.Math.bound( k3DHeightRatioMin, Value, k3DHeightRatioMax );
	}
	public static boolean checkLineWeight( int LineWeight ) {
		return ( LineWeight >= kPenWeightTwipsMin ) &&
				( LineWeight <= kPenWeightTwipsMax );
	}
	public static boolean checkMarkerSize( int MarkerSize ) {
		return ( MarkerSize >= kMarkerSizeTwipsMin ) &&
				( MarkerSize <= kMarkerSizeTwipsMax );
	}
	public static boolean checkMarkerStyle( short MarkerStyle ) {
		return ( MarkerStyle >= 0 ) &&
				( MarkerStyle <= 11 );
	}
	public static boolean checkNumSides( int NumSides ) {
		return ( NumSides >= k3DNumSidesMin ) &&
				( NumSides <= k3DNumSidesMax );
	}
	public static boolean checkPrintScale( int Scale ) {
		return ( Scale >= kPrintScaleMin ) &&
				( Scale <= kPrintScaleMax );
	}
	public static boolean checkPrintSize( int PrintSize ) {
		return ( PrintSize >= 1 ) &&
				( PrintSize <= 3 );
	}
	/**
	 * Low is greater than High only in the non-surface default case (315 and 44). There the
	 * allowed set wraps around as [315..360] plus [0..44]. For example, 350 and 10 pass but 100
	 * fails. In all other cases it is a plain range: 0..360 for type 6 and for surfaces, and 0..44
	 * for type 4.
	 */
	public static boolean checkRotation( int Rotation, short ChartType, boolean Surface ) {
		final int Low = get3DRotationLimit( true, ChartType, Surface );
		final int High = get3DRotationLimit( false, ChartType, Surface );
		if ( Low > High ) {
			return ( Rotation >= Low && Rotation <= 360 ) ||
					( Rotation >= 0 && Rotation <= High );
		} else {
			return Rotation >= Low && Rotation <= High;
		}
	}
	/**
	 * Takes the same limits as checkRotation.
	 */
	public static int checkRotationBounds( int Value, short ChartType, boolean Surface ) {
		// supports wrap-around
		final int Low = get3DRotationLimit( true, ChartType, Surface );
		final int High = get3DRotationLimit( false, ChartType, Surface );
		if ( Low > High ) {
			// value must lie within range [0..High] or [Low..360]
			if ( Value >= 0 && Value <= ( 180 ) ) {
				return com.f1j.math.Math.bound( 0, Value, High );
			} else {
				return com.f1j.math.Math.bound( Low, Value, 360 );
			}
		} else {
			return com.f1j.math.Math.bound( Low, Value, High );
		}
	}
	public static boolean checkScaleType( short ScaleOrientation ) {
		return ( ScaleOrientation >= 0 ) &&
				( ScaleOrientation <= 2 );
	}
	public static boolean checkSelectionType( short SelectionType ) {
		return ( SelectionType >= 0 ) &&
				( SelectionType <= 23 );
	}
	public static boolean checkSeriesYAxisIndex( int Index ) {
		return ( Index >= kYAxisIndexMin ) &&
				( Index <= kYAxisIndexMax );
	}
	public static boolean checkStartAngle( int StartAngle ) {
		return ( StartAngle >= kStartAngleMin ) &&
				( StartAngle <= kStartAngleMax );
	}
	public static boolean checkOrientation( int Angle ) {
		return ( Angle >= kOrientationMin ) &&
				( Angle <= kOrientationMax );
	}
	public static boolean checkTickLabelPosition( short Alignment ) {
		return ( Alignment >= 0 ) &&
				( Alignment <= 3 );
	}
	public static boolean checkTickStyle( short Alignment ) {
		return ( Alignment >= 0 ) &&
				( Alignment <= 3 );
	}
	public static boolean checkTopRatio( int TopRatio ) {
		return ( TopRatio >= k3DTopRatioMin ) &&
				( TopRatio <= k3DTopRatioMax );
	}
	/**
	 * Only a lower limit applies, so any Forecast of 0 or more passes. NaN fails because every
	 * comparison with NaN is false.
	 */
	public static boolean checkTrendLineForecast( double Forecast ) {
		return ( Forecast >= kTrendLineForecastMin );
	}
	public static boolean checkTrendLineOrder( int Order ) {
		return ( Order >= kTrendLineOrderMin ) &&
				( Order <= kTrendLineOrderMax );
	}
	/**
	 * Accepts -1 as well as 0..4.
	 */
	public static boolean checkTrendLineType( short TrendLineType ) {
		return ( TrendLineType >= -1 ) &&
				( TrendLineType <= 4 );
	}
	/**
	 * Only chart types 0, 1, 2 and 3 pass.
	 */
	public static boolean checkValidCombinationType( short ChartType ) {
		return ( ChartType == 0 ) ||
				( ChartType == 1 ) ||
				( ChartType == 2 ) ||
				( ChartType == 3 );
	}
	public static boolean checkValueScaleDivisions( int Number ) {
		return ( Number >= kValueScaleDivsMin ) &&
				( Number <= kValueScaleDivsMax );
	}
	public static boolean checkViewScale( int Scale ) {
		return ( Scale >= kViewScaleMin ) &&
				( Scale <= kViewScaleMax );
	}
	public static boolean checkXGapRatio( int XGapRatio ) {
		return ( XGapRatio >= kXGapRatioMin ) &&
				( XGapRatio <= kXGapRatioMax );
	}
	public static boolean checkZGapRatio( int ZGapRatio ) {
		return ( ZGapRatio >= k3DZGapRatioMin ) &&
				( ZGapRatio <= k3DZGapRatioMax );
	}
	public static boolean checkYAxisCount( int YAxisCount ) {
		return ( YAxisCount >= kYAxisCountMin ) &&
				( YAxisCount <= kYAxisCountMax );
	}
	// internal
	private static final int k3DAxesElevationMin = -90;
	private static final int k3DAxesElevationMax = 90;
	private static final int k3DAxesRotationRightAngleMin = 315;
	/**
	 * The maximum (44) is below the minimum (315), which makes this a wrapped range. checkRotation
	 * and checkRotationBounds detect this case by testing Low > High.
	 */
	private static final int k3DAxesRotationRightAngleMax = 44;
	private static final int k3DAxesRotationMin = 0;
	private static final int k3DAxesRotationMax = 360;
	/**
	 * For chart type 4, returns the type-4 rotation limits, so elevation and rotation both use
	 * 0..44 for that type.
	 */
	public static int get3DElevationLimit( boolean Min, short ChartType ) {
		switch ( ChartType ) {
		case 6:
			return Min ? k3DPieElevationMin : k3DPieElevationMax;
		case 4:
			return get3DRotationLimit( Min, ChartType, false );
		default:
			return Min ? k3DAxesElevationMin : k3DAxesElevationMax;
		}
	}
	/**
	 * Min chooses the lower or upper limit. Surface only matters for types other than 4 and 6:
	 * surfaces get the full 0..360, and other charts get the wrapped 315..44.
	 */
	public static int get3DRotationLimit( boolean Min, short ChartType, boolean Surface ) {
		switch ( ChartType ) {
		case 6:
			return Min ? 0 : 360;
		case 4:
			return Min ? k3DBarRotationMin : k3DBarRotationMax;
		default:
			if ( Surface ) {
				return Min ? k3DAxesRotationMin : k3DAxesRotationMax;
			} else {
				return Min ? k3DAxesRotationRightAngleMin : k3DAxesRotationRightAngleMax;
			}
		}
	}
	/**
	 * These fields are declared after the methods that read them. That is allowed because they are
	 * compile-time constants, and methods may use fields declared later in the class.
	 */
	private static final int k3DPieElevationMin = 10;
	private static final int k3DPieElevationMax = 80;
	private static final int k3DBarRotationMin = 0;
	private static final int k3DBarRotationMax = 44;
	// fixed color palettes
	public static final int kDownBarsAutoForeColor = 0;
	public static final int kDownBarsAutoBackColor = 1;
	public static final int kFloorAutoForeColor = 23;
	public static final int kFloorAutoBackColor = 9;
	public static final int kPlotDefaultForeColor = 22;
	public static final int kPlotDefaultBackColor = 8;
	public static final int kPlotDefaultLineColor = 23;
	public static final int kPlotDefaultLineWeight = 15;
	public static final int kPivotFieldLineColor = 12;
	public static final int kPivotFieldFontColor = 23;
	public static final int kPivotFieldLineWeight = 30;
	public static final int kMarkerNoColor = -1;
	// automatic line settings
	public static final int kAxisLineAutoLineWidth = 15;
	public static final int kAxisLineAutoLineColor = 0;
	public static final int kTrendLineAutoLineWidth = 30;
	public static final int kTrendLineAutoLineColor = 0;
	public static final int kSeriesAutoLineWidth = 15;
	public static final int kSeriesAutoBackColor = 9;
	// auto assignment arrays
	private final static byte[] kMarkerAutoStyles = { 2, 1, 3, 4, 5, 8, 9, 6, 7 };
	/**
	 * 56 palette indexes: 24..63 followed by 8..23.
	 */
	private final static byte[] kSeriesAutoForeColor = {
		24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
		40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55,
		56, 57, 58, 59, 60, 61, 62, 63, 8, 9, 10, 11, 12, 13, 14, 15,
		16, 17, 18, 19, 20, 21, 22, 23 };
	/**
	 * 55 palette indexes: 32..63 followed by 9..31. Its length differs from kSeriesAutoForeColor,
	 * so the two tables cycle out of step once the index is 55 or more.
	 */
	private final static byte[] kSeriesAutoLineColor = {
		32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
		9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
		25, 26, 27, 28, 29, 30, 31 };
	/**
	 * Indexes kCursors directly with no range check. Only 0..7 are valid, and any other value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static short getCursor( int Index ) {
		return kCursors[ Index ];
	}
		// object-related cursors
	private final static short[] kCursors = { 8, 1, 2, 7, 3, 6, 5, 4 };
	/**
	 * X, star and plus markers get kMarkerNoColor (-1). Every other style takes its color from the
	 * line palette. For example, index 3 maps to style 4 (X) and returns -1, while index 0 maps to
	 * style 2 and returns kSeriesAutoLineColor[0], which is 32.
	 */
	public static int getMarkerAutoBackground( int Index ) {
		switch ( getMarkerAutoStyle( Index ) ) {
		case eMarkerX:
		case eMarkerStar:
		case eMarkerPlus:
			return kMarkerNoColor;
		default:
			// shared palette
			return getSeriesAutoPaletteIndex( Index, true );
		}
	}
	/**
	 * Uses the same line palette and index as the background, so filled markers have matching
	 * foreground and background colors.
	 */
	public static int getMarkerAutoForeground( int Index ) {
		// shared palette
		return getSeriesAutoPaletteIndex( Index, true );
	}
	public static int getMarkerAutoSize( ) {
		return 100;	// same as kDefaultMarkerSize
	}
	/**
	 * Cycles through the table by remainder. For example, index 10 gives 10 % 9 = 1, which is
	 * style 1 (square). A negative Index gives a negative remainder and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static short getMarkerAutoStyle( int Index ) {
		return ( short ) ( kMarkerAutoStyles[ Index % kMarkerAutoStyles.length ] );
	}
	/**
	 * Builds a new LineStyle for each call, using the line palette entry for Index and
	 * kSeriesAutoLineWidth (15). The series line therefore gets the same color as the auto marker
	 * for the same index.
	 */
	public static LineStyle getSeriesAutoLineStyle( int Index ) {
		LineStyle p = new LineStyle( );
		p.set( 1, getSeriesAutoPaletteIndex( Index, true ), kSeriesAutoLineWidth, true );
		return p;
	}
	/**
	 * LineColor picks the table, and the remainder keeps the index in range. For example, Index 60
	 * gives kSeriesAutoForeColor[60 % 56 = 4], which is 28, or kSeriesAutoLineColor[60 % 55 = 5],
	 * which is 37.
	 */
	public static int getSeriesAutoPaletteIndex( int Index, boolean LineColor ) {
		final byte[] Palette = LineColor ? kSeriesAutoLineColor : kSeriesAutoForeColor;
		return Palette[ Index % Palette.length ];
	}
	/**
	 * Only infinities become 0.0. NaN and finite values come back unchanged, so a limit still
	 * holding its initLimit value comes out as 0.0.
	 */
	public static double getCheckedLimit( double Value ) {
		if ( Double.isInfinite( Value ) ) {
			Value = 0.0;
		}
		return Value;
	}
	/**
	 * A maximum starts at positive infinity and a minimum at negative infinity. If neither is ever
	 * changed, getCheckedLimit returns 0.0 for both.
	 */
	public static double initLimit( boolean Max ) {
		return ( Max ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY );
	}
}
