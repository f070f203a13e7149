/*
 * Evaluates a family of spreadsheet statistical and matrix functions, choosing the function from
 * the per-instance m_nInternalID. The no-argument constructor builds one instance per function
 * code, pairs it with an internal id and sets its write flags, keeping no reference to it. The
 * four-argument evaluate handles the variable-argument functions: the linear and logarithmic fits,
 * the trend fits (which re-enter that same method), rank, probability, mode, median, percent rank
 * and several list functions. The three-argument evaluate handles the fixed-arity ones, including
 * percentile, quartile, transpose and the Gauss-Jordan based determinant and inverse. Results are
 * written back into values[base], and the regression and matrix code reuse the argument arrays in
 * place, with extra rows as scratch space.
 */
package com.f1j.calc;

import com.f1j.util.ValueArray;

public class StatisticFuncs
  extends Func
{
  /**
   * Selects the case in whichever evaluate overload is called. The two id sets below overlap in
   * value (0 is both idIntercept and idLinEst), so the same number means a different function
   * depending on the overload. The TREND and GROWTH case rewrites this field for the length of one
   * nested call.
   */
  byte m_nInternalID;
  /**
   * Ids 0 to 20 are read by the three-argument evaluate.
   */
  static final byte idIntercept = 0;
  static final byte idSlope = 1;
  static final byte idForecast = 2;
  static final byte idSteYX = 3;
  static final byte idCorrel = 4;
  static final byte idCovar = 5;
  static final byte idPearson = 6;
  static final byte idRsq = 7;
  static final byte idLarge = 8;
  static final byte idSmall = 9;
  static final byte idTrimMean = 10;
  static final byte idPercentile = 11;
  static final byte idQuartile = 12;
  static final byte idFrequency = 13;
  static final byte idTranspose = 14;
  static final byte idMDeterm = 15;
  static final byte idMInverse = 16;
  static final byte idMMult = 17;
  static final byte idSumX2pY2 = 18;
  static final byte idSumX2mY2 = 19;
  static final byte idSumXmY2 = 20;
  /**
   * Ids 0 to 21 are read by the four-argument evaluate; only the four regression ids here are
   * public.
   */
  public static final byte idLinEst = 0;
  public static final byte idTrend = 1;
  public static final byte idLogEst = 2;
  public static final byte idGrowth = 3;
  static final byte idRank = 4;
  static final byte idProb = 5;
  static final byte idMode = 6;
  static final byte idGeoMean = 7;
  static final byte idHarMean = 8;
  static final byte idKurt = 9;
  static final byte idSkew = 10;
  static final byte idMedian = 11;
  static final byte idMaxA = 12;
  static final byte idMinA = 13;
  static final byte idAveDev = 14;
  static final byte idDevSq = 15;
  static final byte idAverageA = 16;
  static final byte idStDevPA = 17;
  static final byte idStDevA = 18;
  static final byte idVarPA = 19;
  static final byte idVarA = 20;
  static final byte idPercentRank = 21;
  
  /**
   * Each statement pairs a function code inherited from Func with the matching internal id. The
   * instances are not stored here, so any lasting effect of building them comes from the Func
   * constructor.
   */
  StatisticFuncs()
  {
    new StatisticFuncs(eLinEst, idLinEst).m_eWriteFlags = 4128;
    new StatisticFuncs(eIntercept, idIntercept).m_eWriteFlags = 4128;
    new StatisticFuncs(eSlope, idSlope).m_eWriteFlags = 4128;
    new StatisticFuncs(eForecast, idForecast).m_eWriteFlags = 4128;
    new StatisticFuncs(eSteYX, idSteYX).m_eWriteFlags = 4128;
    new StatisticFuncs(eCorrel, idCorrel).m_eWriteFlags = 4128;
    new StatisticFuncs(eCovar, idCovar).m_eWriteFlags = 4128;
    new StatisticFuncs(ePearson, idPearson).m_eWriteFlags = 4128;
    new StatisticFuncs(eRsq, idRsq).m_eWriteFlags = 4128;
    new StatisticFuncs(eLarge, idLarge).m_eWriteFlags = 4128;
    new StatisticFuncs(eSmall, idSmall).m_eWriteFlags = 4128;
    new StatisticFuncs(eTrimMean, idTrimMean).m_eWriteFlags = 4128;
    new StatisticFuncs(ePercentile, idPercentile).m_eWriteFlags = 4128;
    new StatisticFuncs(ePercentRank, idPercentRank).m_eWriteFlags = 4128;
    new StatisticFuncs(eQuartile, idQuartile).m_eWriteFlags = 4128;
    new StatisticFuncs(eFrequency, idFrequency).m_eWriteFlags = 4128;
    new StatisticFuncs(eTrend, idTrend).m_eWriteFlags = 4128;
    new StatisticFuncs(eLogEst, idLogEst).m_eWriteFlags = 4128;
    new StatisticFuncs(eGrowth, idGrowth).m_eWriteFlags = 4128;
    new StatisticFuncs(eRank, idRank).m_eWriteFlags = 4128;
    new StatisticFuncs(eProb, idProb).m_eWriteFlags = 4128;
    new StatisticFuncs(eMode, idMode).m_eWriteFlags = 4128;
    new StatisticFuncs(eGeoMean, idGeoMean).m_eWriteFlags = 4128;
    new StatisticFuncs(eHarMean, idHarMean).m_eWriteFlags = 4128;
    new StatisticFuncs(eKurt, idKurt).m_eWriteFlags = 4128;
    new StatisticFuncs(eSkew, idSkew).m_eWriteFlags = 4128;
    new StatisticFuncs(eMedian, idMedian).m_eWriteFlags = 4128;
    
    // MAXA, MINA, AVERAGEA, STDEVPA, STDEVA, VARPA and VARA get write flags 4144 and delete flags
    // 16; every other function gets 4128 and keeps its default delete flags.
    Func func = new StatisticFuncs(eMaxA, idMaxA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    
    func = new StatisticFuncs(eMinA, idMinA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    
    new StatisticFuncs(eAveDev, idAveDev).m_eWriteFlags = 4128;
    new StatisticFuncs(eDevSq, idDevSq).m_eWriteFlags = 4128;
    
    func = new StatisticFuncs(eAverageA, idAverageA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    func = new StatisticFuncs(eStDevPA, idStDevPA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    func = new StatisticFuncs(eStDevA, idStDevA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    func = new StatisticFuncs(eVarPA, idVarPA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    func = new StatisticFuncs(eVarA, idVarA);
    func.m_eWriteFlags = 4144;
    func.m_eWriteDeleteFlags = 16;
    
    new StatisticFuncs(eTranspose, idTranspose).m_eWriteFlags = 4128;
    new StatisticFuncs(eMDeterm, idMDeterm).m_eWriteFlags = 4128;
    new StatisticFuncs(eMInverse, idMInverse).m_eWriteFlags = 4128;
    new StatisticFuncs(eMMult, idMMult).m_eWriteFlags = 4128;
    
    new StatisticFuncs(eSumXmY2, idSumXmY2).m_eWriteFlags = 4128;
    new StatisticFuncs(eSumX2mY2, idSumX2mY2).m_eWriteFlags = 4128;
    new StatisticFuncs(eSumX2pY2, idSumX2pY2).m_eWriteFlags = 4128;
  }
  
  /**
   * Hands the function code to Func and keeps the internal id that both evaluate overloads switch
   * on.
   */
  public StatisticFuncs(short funcId, byte internalID)
  {
    super(funcId);
    this.m_nInternalID = internalID;
  }
  
  /**
   * Arguments sit in values[base] to values[base + argCount - 1], and the result replaces
   * values[base]. Slots past argCount are still read into locals but are used only when argCount
   * says the argument exists.
   */
  public void evaluate(Evaluator evaluator, Value[] values, int base, int argCount)
  {
    boolean exponential = false;
    switch (this.m_nInternalID)
    {
    // Falls through into case idLinEst with exponential set. The logarithmic fit is the linear fit
    // on ln(y), with coefficients exponentiated at the end.
    case idLogEst: 
      exponential = true;
    case idLinEst: 
      {
        Value knownYs = values[base];
        Value knownXs = values[base + 1];
        Value constArg = values[base + 2];
        Value statsArg = values[base + 3];
        // When known_y's cannot be made a writable array, the case ends and knownYs is left as
        // that check left it.
        if (!knownYs.checkRWArray()) {
          break;
        }
        // Each optional logical argument (const, stats) must pass one of the two
        // checkLogicalWithDefaultValue calls. If either fails, nothing is computed and the case
        // ends.
        if ((argCount < 3 || constArg.checkLogicalWithDefaultValue(evaluator, true, true) || constArg.checkLogicalWithDefaultValue(evaluator, false, false))
            && (argCount < 4 || statsArg.checkLogicalWithDefaultValue(evaluator, true, true) || statsArg.checkLogicalWithDefaultValue(evaluator, false, false)))
        {
          ValueArray yArray = knownYs.m_rwArray;
          int rowCount = yArray.getRowCount();
          int colCount = yArray.getColCount();
          // Row 0 first holds the flattened y values and later the coefficients, row 1 the
          // standard errors, and row 2 a copy of y.
          yArray.setSize(3, colCount * rowCount);
          int pointCount;
          // A column or grid of y values is laid out row-major in row 0, cell (row, col) going to
          // index col + row*colCount. For example, [[a,b],[c,d]] becomes a,b,c,d. A single row is
          // already in that order.
          if (rowCount > 1)
          {
            pointCount = rowCount;
            yArray.setSize(3, colCount * pointCount);
            com.f1j.util.Value[] firstRow = yArray.getRow(0);
            for (int col = 0; col < colCount; col++) {
              for (int row = 0; row < pointCount; row++) {
                firstRow[col + row * colCount].copy(yArray.getValue(row, col));
              }
            }
          }
          else
          {
            pointCount = colCount;
          }
          // row 2 keeps a copy of the y values
          com.f1j.util.Value[] yRow = yArray.m_rows[0];
          com.f1j.util.Value[] yCopy = yArray.m_rows[2];
          // Counts down over every cell of the original y shape, so row 2 matches row 0 cell for
          // cell.
          for (int k = colCount * rowCount; k-- > 0;) {
            yCopy[k].copy(yRow[k]);
          }
          ValueArray xArray;
          int xCols;
          // The values are written from the last row upwards, so a column of three y values is
          // paired with x = 1, 2, 3.
          if (argCount < 2 || knownXs.isEmpty())
          {
            // default x values are 1, 2, 3, ...
            xCols = 1;
            xArray = knownXs.makeRWArray(pointCount * colCount, 1);
            com.f1j.util.Value[][] xRows = xArray.m_rows;
            for (int k = pointCount * colCount; k > 0; k--) {
              xRows[k - 1][0].setValue((double)k);
            }
          }
          else
          {
            // Known x values that cannot be made a writable array give array error 3.
            if (!knownXs.checkRWArray())
            {
              setArrayError(knownYs, 3);
              break;
            }
            xArray = knownXs.m_rwArray;
            int xRowCount = xArray.getRowCount();
            xCols = xArray.getColCount();
            // A grid y needs the same cell count in x, a column y the same row count, and a row y
            // the same column count. Otherwise the result is array error 4. For example, five y
            // values in a column against a 4x2 x range fail because 5 differs from 4.
            if ((colCount > 1 && rowCount > 1 && xCols * xRowCount != colCount * rowCount)
                || (colCount == 1 && rowCount != xRowCount) || (rowCount == 1 && colCount != xCols))
            {
              setArrayError(knownYs, 4);
              break;
            }
            if ((colCount > 1 && rowCount > 1 && xCols > 1) || (colCount > 1 && rowCount == 1 && xRowCount == 1))
            {
              // flatten the x values into a single column
              xArray.setSize(xRowCount * xCols, 1);
              // Each cell (row, col) goes to row col + row*xCols of column 0. That destination is
              // never above the cell's own row, so walking backwards reads every cell before its
              // slot is overwritten. For example, [[a,b],[c,d]] becomes the column a,b,c,d.
              for (int row = xRowCount - 1; row >= 0; row--) {
                for (int col = xCols - 1; col >= 0; col--) {
                  xArray.getValue(col + row * xCols, 0).copy(xArray.getValue(row, col));
                }
              }
              xCols = 1;
            }
          }
          // pointCount now counts every y cell for a column or grid, and the column count for a
          // single row.
          if (rowCount > 1) {
            pointCount *= colCount;
          }
          // The constant is fitted when the argument is absent or exactly 1.0. Statistics are
          // produced only when the fourth argument is present and exactly 1.0.
          boolean hasConst = argCount < 3 || constArg.m_nNumber == 1.0;
          boolean wantStats = argCount < 4 ? false : statsArg.m_nNumber == 1.0;
          if (hasConst)
          {
            // a column of ones yields the constant term
            xArray.setSize(pointCount, xCols + 1);
            // The ones column sits at index xCols, after the predictors, so the constant's
            // coefficient comes out last.
            for (int k = 0; k < pointCount; k++) {
              xArray.getValue(k, xCols).setValue(1.0D);
            }
            xCols++;
          }
          // After svd, the code reads the singular values from row pointCount and V from rows
          // pointCount+1 to pointCount+xCols. The saved copy of the design matrix starts past
          // those rows and one spare row. With 4 points and 2 columns, the singular values are in
          // row 4, V in rows 5-6, and the copy in rows 8-11.
          int copyStart = pointCount + xCols + 2;
          // The array first grows to hold the copy area and then has its size set back to
          // pointCount by xCols. The later getRow calls reach rows beyond that size.
          xArray.setSize(copyStart + pointCount, xCols);
          xArray.setSize(pointCount, xCols);
          // Every y must be a number and every design cell must be a number, or the result is
          // array error 3. For LOGEST, a y at or below zero gives array error 6. The logarithm
          // replaces the value in row 2, which the statistics loop later reads as the observed y.
          for (int k = 0; k < pointCount; k++)
          {
            com.f1j.util.Value y = yArray.getValue(2, k);
            if (!y.isNumber())
            {
              setArrayError(knownYs, 3);
              return;
            }
            if (exponential)
            {
              if (y.m_nNumber <= 0.0D)
              {
                setArrayError(knownYs, 6);
                return;
              }
              y.m_nNumber = Math.log(y.m_nNumber);
            }
            com.f1j.util.Value[] xRow = xArray.getRow(k);
            // The untouched copy of each design row is kept, because the statistics loop needs the
            // original x values after svd has rewritten rows 0 to pointCount-1.
            com.f1j.util.Value[] xRowCopy = xArray.getRow(k + copyStart);
            for (int col = 0; col < xCols; col++)
            {
              if (!xRow[col].isNumber())
              {
                setArrayError(knownYs, 3);
                return;
              }
              xRowCopy[col].copy(xRow[col]);
            }
          }
          // A nonzero status from svd ends the fit with array error 6.
          if (com.f1j.math.Math.svd(xArray) != 0)
          {
            setArrayError(knownYs, 6);
            break;
          }
          // drop negligible singular values
          double maxSingular = 0.0D;
          com.f1j.util.Value[] singular = xArray.getRow(pointCount);
          for (int k = 0; k < xCols; k++)
          {
            double abs = Math.abs(singular[k].m_nNumber);
            if (abs > maxSingular) {
              maxSingular = abs;
            }
          }
          // The cutoff is relative to the largest singular value: if it is 5e3, any value below
          // 5e-9 becomes zero. The covariance loop below then skips that value instead of dividing
          // by it.
          double threshold = maxSingular * 1e-12D;
          for (int k = 0; k < xCols; k++) {
            if (Math.abs(singular[k].m_nNumber) < threshold) {
              singular[k].m_nNumber = 0.0D;
            }
          }
          // Afterwards the coefficients are read from row 0 of yArray, in design-column order with
          // the constant, if fitted, last.
          com.f1j.math.Math.svbksub(xArray, yArray);
          if (!wantStats)
          {
            // Without a constant, a zero is appended in the constant's place, so the output still
            // ends with the intercept.
            if (!hasConst) {
              xCols++;
            }
            yArray.setSize(1, xCols);
            if (!hasConst) {
              yArray.getValue(0, xCols - 1).setValue(0.0D);
            }
            com.f1j.util.Value[] coefficients = yArray.getRow(0);
            // the slopes are reported in reverse order
            int low = 0;
            // high starts at xCols-2, so the constant stays last. With xCols = 4, slots 0 and 2
            // swap and slot 1 stays, giving slope3, slope2, slope1, constant.
            for (int high = xCols - 2; low < high; high--, low++)
            {
              com.f1j.util.Value temp = coefficients[high];
              coefficients[high] = coefficients[low];
              coefficients[low] = temp;
            }
            // For LOGEST every entry is exponentiated, the constant included, so a constant forced
            // to zero comes out as 1.
            if (exponential) {
              for (int k = 0; k < xCols; k++)
              {
                com.f1j.util.Value coefficient = yArray.getValue(0, k);
                coefficient.m_nNumber = Math.exp(coefficient.m_nNumber);
              }
            }
            break;
          }
          double sumYFit = 0.0D;
          double sumFit = 0.0D;
          double sumY = 0.0D;
          double sumYSquared = 0.0D;
          double sumFitSquared = 0.0D;
          double residualSS = 0.0D;
          com.f1j.util.Value[] yValues = yArray.getRow(2);
          com.f1j.util.Value[] coefficients = yArray.getRow(0);
          // For each point, the fitted value is rebuilt from the saved design copy and the
          // coefficients still in design order, and the squared residual is accumulated.
          for (int k = 0; k < pointCount; k++)
          {
            double fit = 0.0D;
            double y = yValues[k].m_nNumber;
            com.f1j.util.Value[] xRow = xArray.getRow(copyStart + k);
            for (int col = 0; col < xCols; col++) {
              fit += xRow[col].m_nNumber * coefficients[col].m_nNumber;
            }
            sumYFit += y * fit;
            sumY += y;
            sumYSquared += y * y;
            sumFit += fit;
            sumFitSquared += fit * fit;
            
            double residual = y - fit;
            residualSS += residual * residual;
          }
          // The five-row result holds: row 0 the coefficients, row 1 their standard errors, row 2
          // r² and the standard error of y, row 3 the F value and degrees of freedom, row 4 the
          // regression and residual sums of squares.
          yArray.setSize(5, xCols);
          int vStart = pointCount + 1;
          // covariance matrix of the coefficients
          for (int r = 0; r < xCols; r++) {
            // Forms V·diag(1/w²)·Vᵀ from the V rows and the singular values w, skipping any w
            // zeroed above. Each entry is written to both (r,c) and (c,r) in the top of xArray,
            // overwriting the decomposition there.
            for (int c = 0; c <= r; c++)
            {
              double sum = 0.0D;
              for (int k = 0; k < xCols; k++) {
                if (singular[k].m_nNumber != 0.0D) {
                  sum += xArray.getValue(vStart + r, k).m_nNumber * xArray.getValue(vStart + c, k).m_nNumber / (singular[k].m_nNumber * singular[k].m_nNumber);
                }
              }
              com.f1j.util.Value lower = xArray.getValue(r, c);
              xArray.getValue(c, r).m_nNumber = sum;
              lower.m_nNumber = sum;
            }
          }
          // With a single fitted column, the array is widened to two, because column 1 carries the
          // standard error of y, the degrees of freedom and the residual sum of squares.
          if (xCols < 2) {
            yArray.setSize(5, 2);
          }
          // This is sqrt(residualSS / (n - k)). With 5 points, 2 columns and residualSS 6, it is
          // sqrt(2) ≈ 1.414. When n equals k, the double division yields infinity or NaN.
          double stdErrorY = Math.sqrt(residualSS / (pointCount - xCols));
          yArray.getValue(2, 1).setValue(stdErrorY);
          for (int k = 0; k < xCols; k++) {
            // Each coefficient's standard error is the square root of its diagonal covariance
            // entry, scaled by the standard error of y.
            yArray.getValue(1, k).setValue(Math.sqrt(xArray.getValue(k, k).m_nNumber) * stdErrorY);
          }
          yArray.getValue(3, 1).setValue(pointCount - xCols);
          
          // This is the centred total sum of squares Σy² − (Σy)²/n. For y = 1, 2, 3 it is 14 −
          // 36/3 = 2.
          double totalSS = sumYSquared - sumY * sumY / pointCount;
          yArray.getValue(4, 0).setValue(totalSS - residualSS);
          yArray.getValue(4, 1).setValue(residualSS);
          double rSquared = 1.0D - residualSS / totalSS;
          // When every y is equal, totalSS is zero and the ratio is infinite or NaN, so r² is
          // reported as 1.
          if ((Double.isInfinite(rSquared)) || (Double.isNaN(rSquared))) {
            rSquared = 1.0D;
          }
          yArray.getValue(2, 0).setValue(rSquared);
          // This is F = (r² / (k − const)) / ((1 − r²) / (n − k)). With r² = 0.8, two columns
          // including the constant, and 5 points, it is 0.8 / (0.2/3) = 12. An r² within 1e-12 of
          // 1 gives error 6 instead.
          if (Math.abs(1.0D - rSquared) > 1e-12D) {
            yArray.getValue(3, 0).setValue(rSquared / (xCols - (hasConst ? 1 : 0)) / ((1.0D - rSquared) / (pointCount - xCols)));
          } else {
            yArray.getValue(3, 0).setError((short)6);
          }
          // Without a constant, a zero coefficient is appended with error 7 as its standard error,
          // matching the layout when a constant is fitted.
          if (!hasConst)
          {
            xCols++;
            yArray.setSize(5, xCols);
            yArray.getValue(0, xCols - 1).setValue(0.0D);
            yArray.getValue(1, xCols - 1).setError((short)7);
          }
          com.f1j.util.Value[] coefficientRow = yArray.getRow(0);
          com.f1j.util.Value[] errorRow = yArray.getRow(1);
          int low = 0;
          // Reverses coefficients and standard errors with the same swaps, so each error stays
          // under its own coefficient.
          for (int high = xCols - 2; low < high; high--, low++)
          {
            com.f1j.util.Value temp = coefficientRow[high];
            coefficientRow[high] = coefficientRow[low];
            coefficientRow[low] = temp;
            
            com.f1j.util.Value tempError = errorRow[high];
            errorRow[high] = errorRow[low];
            errorRow[low] = tempError;
          }
          // Only row 0 is exponentiated, so for LOGEST the standard errors and statistics stay on
          // the logarithmic scale.
          if (exponential) {
            for (int k = 0; k < xCols; k++)
            {
              com.f1j.util.Value coefficient = yArray.getValue(0, k);
              coefficient.m_nNumber = Math.exp(coefficient.m_nNumber);
            }
          }
          // Rows 2 to 4 carry values only in columns 0 and 1, so their remaining cells are filled
          // with error 7.
          for (int col = 2; col < xCols; col++)
          {
            yArray.getValue(2, col).setError((short)7);
            yArray.getValue(3, col).setError((short)7);
            yArray.getValue(4, col).setError((short)7);
          }
        }
        break;
      }
    // Falls through into case idTrend with exponential set, so the exponential trend reuses the
    // linear path and the log fit.
    case idGrowth: 
      exponential = true;
    case idTrend: 
      {
        Value knownYs = values[base];
        Value knownXs = values[base + 1];
        Value newXs = values[base + 2];
        Value constArg = values[base + 3];
        // The fit goes ahead only when known_y's is a writable array and the optional const
        // argument passes the same logical check that LINEST uses.
        if (knownYs.checkRWArray() && (argCount < 4 || constArg.checkLogicalWithDefaultValue(evaluator, true, true) || constArg.checkLogicalWithDefaultValue(evaluator, false, false)))
        {
          ValueArray yArray = knownYs.m_rwArray;
          int rowCount = yArray.getRowCount();
          int colCount = yArray.getColCount();
          int xRows = 0;
          int xCols = 0;
          if (argCount >= 2 && !knownXs.isEmpty())
          {
            if (!knownXs.checkRWArray()) {
              break;
            }
            xRows = knownXs.m_rwArray.getRowCount();
            xCols = knownXs.m_rwArray.getColCount();
          }
          ValueArray xArray = knownXs.m_rwArray;
          // Default known x values are numbered row-major in the shape of y. A 2x3 y gets rows
          // 1,2,3 and 4,5,6.
          if (xRows == 0)
          {
            // default x values are 1, 2, 3, ...
            xArray = knownXs.makeRWArray(rowCount, colCount);
            for (int r = 0; r < rowCount; r++)
            {
              com.f1j.util.Value[] row = xArray.getRow(r);
              for (int c = 0; c < colCount; c++) {
                row[c].setValue((double)(r * colCount + c + 1));
              }
            }
            xRows = rowCount;
            xCols = colCount;
          }
          int newRows = 0;
          int newCols = 0;
          if (argCount >= 3 && !newXs.isEmpty())
          {
            if (!newXs.checkRWArray()) {
              break;
            }
            newRows = newXs.m_rwArray.getRowCount();
            newCols = newXs.m_rwArray.getColCount();
          }
          // When no new x values are given, the known x values are copied, so the fitted values
          // for the known points are returned.
          if (newRows == 0)
          {
            // new x values default to the known x values
            ValueArray newArray = newXs.makeRWArray(xRows, xCols);
            for (int r = 0; r < xRows; r++)
            {
              com.f1j.util.Value[] row = newArray.getRow(r);
              com.f1j.util.Value[] source = xArray.getRow(r);
              for (int c = 0; c < xCols; c++) {
                row[c].copy(source[c]);
              }
            }
            newRows = xRows;
            newCols = xCols;
          }
          // This reference is taken before the new-x slot is cleared below, so it still reaches
          // the new x values after that slot holds the const flag.
          ValueArray newXArray = newXs.m_rwArray;
          // A row y needs new x with as many rows as known x, and known x with as many columns as
          // y. A column y needs matching column counts and matching row counts. A grid y needs
          // known x with the same cell count. Any mismatch gives array error 4.
          if ((rowCount == 1 && (newRows != xRows || xCols != colCount))
              || (colCount == 1 && (newCols != xCols || xRows != rowCount))
              || (rowCount > 1 && colCount > 1 && colCount * rowCount != xCols * xRows))
          {
            setArrayError(knownYs, 4);
            break;
          }
          // Every new x must be a number, or the result is array error 6.
          for (int r = 0; r < newRows; r++)
          {
            com.f1j.util.Value[] row = newXArray.getRow(r);
            for (int c = 0; c < newCols; c++) {
              if (!row[c].isNumber())
              {
                setArrayError(knownYs, 6);
                return;
              }
            }
          }
          // the new x slot takes the const flag and the fit is done by LINEST or LOGEST
          newXs.m_rwArray = null;
          newXs.clear();
          // With four arguments, the const value moves into the third slot and argCount drops to
          // 3, so LINEST sees (y, x, const) and no stats flag. With three arguments, argCount
          // drops to 2. With two or fewer, it stays as it is.
          if (argCount == 4)
          {
            newXs.setValue(constArg.m_nNumber != 0.0);
            argCount = 3;
          }
          else if (argCount == 3)
          {
            argCount = 2;
          }
          // The id is switched to LINEST or LOGEST for the nested call, which leaves the
          // coefficient row in knownYs. The saved id is restored afterwards, so later calls on
          // this instance still run TREND or GROWTH.
          byte savedID = this.m_nInternalID;
          this.m_nInternalID = exponential ? idLogEst : idLinEst;
          evaluate(evaluator, values, base, argCount);
          this.m_nInternalID = savedID;
          // setArrayError puts its error in cell (0,0), so the trend values are computed only when
          // knownYs and that cell are both free of errors.
          if (!knownYs.isError() && (!knownYs.isEitherArray() || !knownYs.getEitherArray().getValue(0, 0).isError()))
          {
            // The coefficient array moves to knownXs's slot and stays reachable through the local
            // variable. knownYs takes knownXs's former array before makeRWArray builds the result
            // in knownYs.
            ValueArray coefficients = knownYs.m_rwArray;
            knownYs.m_rwArray = knownXs.m_rwArray;
            knownXs.m_rwArray = coefficients;
            // A row y yields one row of newCols values, a column y yields newRows values in one
            // column, and a grid y yields the full new-x shape.
            int resultRows = rowCount == 1 ? 1 : newRows;
            int resultCols = colCount == 1 ? 1 : newCols;
            ValueArray result = knownYs.makeRWArray(resultRows, resultCols);
            // A grid y had its x flattened to one predictor, so the coefficients are slope, then
            // intercept.
            boolean singleX = rowCount > 1 && colCount > 1;
            com.f1j.util.Value[] coefficientRow = coefficients.getRow(0);
            // last indexes the constant. Because the slopes are stored reversed, predictor k uses
            // slot last-(k+1): with three predictors, predictor 0 uses slot 2.
            int last = coefficients.getColCount() - 1;
            for (int r = 0; r < resultRows; r++) {
              for (int c = 0; c < resultCols; c++)
              {
                double sum = 0.0D;
                double fitted;
                if (exponential)
                {
                  double product = 1.0D;
                  if (singleX)
                  {
                    // For GROWTH, the fitted value is m^x · b. Both were exponentiated by LOGEST.
                    fitted = Math.pow(coefficientRow[0].m_nNumber, newXArray.getValue(r, c).m_nNumber) * coefficientRow[1].m_nNumber;
                  }
                  else
                  {
                    // For a column y, the predictors are the columns of new-x row r. For a row y,
                    // they are the rows of new-x column c.
                    if (colCount == 1) {
                      for (int k = 0; k < last; k++) {
                        product *= Math.pow(coefficientRow[last - (k + 1)].m_nNumber, newXArray.getValue(r, k).m_nNumber);
                      }
                    } else {
                      for (int k = 0; k < last; k++) {
                        product *= Math.pow(coefficientRow[last - (k + 1)].m_nNumber, newXArray.getValue(k, c).m_nNumber);
                      }
                    }
                    fitted = product * coefficientRow[last].m_nNumber;
                  }
                }
                else if (singleX)
                {
                  // For a single linear predictor, the fitted value is slope · x + intercept.
                  fitted = coefficientRow[0].m_nNumber * newXArray.getValue(r, c).m_nNumber + coefficientRow[1].m_nNumber;
                }
                else
                {
                  if (colCount == 1) {
                    for (int k = 0; k < last; k++) {
                      sum += coefficientRow[last - (k + 1)].m_nNumber * newXArray.getValue(r, k).m_nNumber;
                    }
                  } else {
                    for (int k = 0; k < last; k++) {
                      sum += coefficientRow[last - (k + 1)].m_nNumber * newXArray.getValue(k, c).m_nNumber;
                    }
                  }
                  fitted = sum + coefficientRow[last].m_nNumber;
                }
                result.getValue(r, c).setValue(fitted);
              }
            }
          }
        }
        break;
      }
    case idRank: 
      {
        // The vector builder is created once per evaluator and shared by RANK, MEDIAN,
        // PERCENTRANK, TRIMMEAN and the percentile code.
        if (evaluator.m_vectorFunc == null) {
          evaluator.m_vectorFunc = new VectorBuilderListFunc();
        }
        Value number = values[base];
        Value ref = values[base + 1];
        Value orderArg = values[base + 2];
        // The order defaults to descending, and any nonzero order value switches to ascending. A
        // non-numeric order pops the arguments and ends the case.
        boolean ascending = false;
        if (argCount == 3)
        {
          if (!orderArg.checkNumber(evaluator))
          {
            evaluator.pop(argCount);
            break;
          }
          ascending = orderArg.m_nNumber != 0.0;
        }
        ref.checkArrayRange();
        
        boolean isArray = number.isROArray() || number.isRWArray();
        ValueArray array = null;
        if (!isArray && !number.checkNumber(evaluator))
        {
          if (!number.checkNumber(evaluator))
          {
            evaluator.pop(argCount);
            break;
          }
        }
        else if (isArray)
        {
          // A read-only array is copied into a separate writable array (a new one when the two
          // slots are the same object or none exists), so ranks can be written without touching
          // the read-only data.
          if (number.isROArray())
          {
            if ((number.m_roArray == number.m_rwArray) || (number.m_rwArray == null)) {
              number.m_rwArray = new ValueArray();
            }
            number.m_rwArray.copy(number.m_roArray);
          }
          array = number.m_rwArray;
          for (int r = 0; r < array.getRowCount(); r++) {
            for (int c = 0; c < array.getColCount(); c++) {
              // Each requested number must pass checkNumber, or the whole result is error 6.
              if (!array.getValue(r, c).checkNumber(evaluator.m_sheet.getBook().getGroup()))
              {
                number.setError((short)6);
                return;
              }
            }
          }
          number.m_eType = 10;
        }
        else if (!number.isNumber())
        {
          number.setError((short)7);
          break;
        }
        ((VectorBuilderListFunc)evaluator.m_vectorFunc).evaluate(evaluator, values, base + 1, 1);
        if (ref.isError())
        {
          number.setError((short)ref.m_nNumber);
          break;
        }
        int count = ((VectorBuilderListFunc)evaluator.m_vectorFunc).m_nCount;
        if (count > 0)
        {
          com.f1j.util.Value[] sorted = ref.m_rwArray.getRow(0);
          // The sort direction passed is the negation of ascending, so the same scan yields ranks
          // for either order.
          Func.shellSort(sorted, count, !ascending);
          // The !isArray part of each bound makes a single number run the body exactly once and
          // return from it.
          for (int r = 0; !isArray || r < array.getRowCount(); r++) {
            for (int c = 0; !isArray || c < array.getColCount(); c++)
            {
              com.f1j.util.Value target = isArray ? array.getValue(r, c) : number;
              double x = target.m_nNumber;
              int position;
              // The scan stops at the first exact match, so duplicates share the rank of their
              // first occurrence. With sorted values 9,7,7,3 and x = 7, it stops at position 1 and
              // gives rank 2.
              for (position = 0; (position < count) && (sorted[position].m_nNumber != x); position++) {}
              // A value absent from the reference gets error 7. For an array, the scan goes on to
              // the next cell.
              if (position >= count)
              {
                target.setError((short)7);
                if (!isArray) {
                  return;
                }
              }
              else
              {
                target.setValue((double)(position + 1));
                if (!isArray) {
                  return;
                }
              }
            }
          }
          break;
        }
        if (ref.isError())
        {
          number.setError((short)ref.m_nNumber);
          break;
        }
        // An empty reference gives error 3, unless the reference itself carries an error, which is
        // passed through.
        number.setError((short)3);
        break;
      }
    case idProb: 
      {
        Value xRange = values[base];
        Value probRange = values[base + 1];
        Value lowerArg = values[base + 2];
        Value upperArg = values[base + 3];
        if (xRange.checkRWArray() && probRange.checkRWArray() && lowerArg.checkNumber(evaluator) && (argCount < 4 || upperArg.checkNumber(evaluator)))
        {
          ValueArray xArray = xRange.m_rwArray;
          ValueArray probArray = probRange.m_rwArray;
          int xRowCount = xArray.getRowCount();
          int probRowCount = probArray.getRowCount();
          int xColCount = xArray.getColCount();
          int probColCount = probArray.getColCount();
          // The two ranges need the same number of cells but not the same shape. Each is walked
          // row-major by its own pair of indices, so a 2x3 and a 3x2 range pair up cell by cell.
          if (xRowCount * xColCount != probRowCount * probColCount)
          {
            xRange.setError((short)7);
            break;
          }
          double lower = lowerArg.m_nNumber;
          // Without an upper limit, only x values exactly equal to the lower limit count.
          double upper = argCount == 4 ? upperArg.m_nNumber : lowerArg.m_nNumber;
          int xRow = 0;
          int xCol = 0;
          int probRow = 0;
          int probCol = 0;
          double total = 0.0D;
          double inRange = 0.0D;
          while (true)
          {
            com.f1j.util.Value x = xArray.getValue(xRow, xCol);
            com.f1j.util.Value prob = probArray.getValue(probRow, probCol);
            // A non-numeric x, a non-numeric probability, or a probability outside (0, 1] leaves
            // the loop and gives error 6 below.
            if (!x.isNumber() || !prob.isNumber() || prob.m_nNumber <= 0.0 || prob.m_nNumber > 1.0) {
              break;
            }
            double probability = probArray.getValue(probRow, probCol).m_nNumber;
            total += probability;
            double xValue = x.m_nNumber;
            if (xValue >= lower && xValue <= upper) {
              inRange += probability;
            }
            // The sum check happens after the last x cell, so the whole range has been accumulated
            // by then.
            if (++xCol >= xColCount)
            {
              xCol = 0;
              if (++xRow >= xRowCount)
              {
                // the probabilities must sum up to 1
                if (!(total < 0.99999999999999) && !(total > 1.00000000000001))
                {
                  xRange.setValue(inRange);
                  return;
                }
                xRange.setError((short)6);
                return;
              }
            }
            if (++probCol >= probColCount)
            {
              probCol = 0;
              probRow++;
            }
          }
          xRange.setError((short)6);
          break;
        }
        // Any failed argument check pops the arguments instead of producing a value.
        evaluator.pop(argCount, base);
        break;
      }
    case idMode: 
      {
        if (evaluator.m_modeVectorFunc == null) {
          evaluator.m_modeVectorFunc = new ModeVectorListFunc();
        }
        Value result = values[base];
        Value sortedHolder = values[base + 1];
        ((ModeVectorListFunc)evaluator.m_modeVectorFunc).evaluate(evaluator, values, base, argCount);
        if (result.isError()) {
          break;
        }
        int count = result.m_rwArray.getColCount();
        if (count > 0)
        {
          // Sorting a copy in the second slot keeps the original order in result, which the
          // tie-break below relies on.
          sortedHolder.makeRWArray().copy(result.m_rwArray);
          com.f1j.util.Value[] sorted = sortedHolder.m_rwArray.getRow(0);
          Func.shellSort(sorted, count, false);
          int modeCount = 0;
          int run = 0;
          int maxRun = 1;
          double candidate = 0.0D;
          // run is the length of the current run of equal values, maxRun the longest so far,
          // modeCount how many runs reach maxRun, and candidate the value of the run that last set
          // a new maximum. For sorted 1,2,2,3,3, maxRun ends at 2, modeCount at 2 and candidate at
          // 2.
          for (int k = 0; k < count; k++) {
            if ((k != 0) && (sorted[k].m_nNumber == sorted[(k - 1)].m_nNumber))
            {
              if (++run == maxRun)
              {
                modeCount++;
              }
              else if (run > maxRun)
              {
                maxRun = run;
                modeCount = 1;
                candidate = sorted[k].m_nNumber;
              }
            }
            else
            {
              run = 1;
            }
          }
          // maxRun of 1 means no value repeats, which falls through to error 7.
          if (maxRun > 1)
          {
            if (modeCount == 1)
            {
              result.setValue(candidate);
              break;
            }
            // several values share the highest count: take the one that occurs first
            com.f1j.util.Value[] original = result.m_rwArray.getRow(0);
            // A second pass finds each run reaching maxRun and records the smallest index at which
            // its value appears in the original order. For input 3,3,2,2 both runs have length 2,
            // value 2 first appears at index 2 and value 3 at index 0, so 3 is returned.
            int first = count - 1;
            for (int k = 0; k < count; k++) {
              if ((k != 0) && (sorted[k].m_nNumber == candidate))
              {
                if (++run == maxRun) {
                  for (int m = 0; m < count; m++) {
                    if (original[m].m_nNumber == candidate)
                    {
                      if (m < first) {
                        first = m;
                      }
                      break;
                    }
                  }
                }
              }
              else
              {
                candidate = sorted[k].m_nNumber;
                run = 1;
              }
            }
            result.setValue(result.m_rwArray.getValue(0, first).m_nNumber);
            break;
          }
        }
        result.setError((short)7);
        break;
      }
    // From here to VARA, each case creates its helper once per evaluator, caches it in a field,
    // and passes the arguments through unchanged.
    case idGeoMean: 
      if (evaluator.m_geomeanFunc == null) {
        evaluator.m_geomeanFunc = new GeoMeanListFunc();
      }
      ((GeoMeanListFunc)evaluator.m_geomeanFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idHarMean: 
      if (evaluator.m_harmeanFunc == null) {
        evaluator.m_harmeanFunc = new HarMeanListFunc();
      }
      ((HarMeanListFunc)evaluator.m_harmeanFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idKurt: 
      if (evaluator.m_kurtFunc == null) {
        evaluator.m_kurtFunc = new KurtListFunc();
      }
      ((KurtListFunc)evaluator.m_kurtFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idSkew: 
      if (evaluator.m_skewFunc == null) {
        evaluator.m_skewFunc = new SkewListFunc();
      }
      ((SkewListFunc)evaluator.m_skewFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idMedian: 
      {
        if (evaluator.m_vectorFunc == null) {
          evaluator.m_vectorFunc = new VectorBuilderListFunc();
        }
        Value result = values[base];
        ((VectorBuilderListFunc)evaluator.m_vectorFunc).evaluate(evaluator, values, base, argCount);
        if (result.isError()) {
          break;
        }
        int count = result.m_rwArray.getColCount();
        if (count > 0)
        {
          Func.shellSort(result.m_rwArray.getRow(0), count, false);
          // An odd count takes the middle value: with 5 values, index 2. An even count averages
          // indexes count/2 − 1 and count/2: for 1,3,5,9 that is (3 + 5)/2 = 4.
          if ((count & 0x1) == 1)
          {
            result.setValue(result.m_rwArray.getValue(0, count / 2).m_nNumber);
            break;
          }
          int middle = count / 2;
          result.setValue((result.m_rwArray.getValue(0, middle).m_nNumber + result.m_rwArray.getValue(0, middle - 1).m_nNumber) / 2.0D);
          break;
        }
        // An empty set of values gives error 6.
        if (!result.isError()) {
          result.setError((short)6);
        }
        break;
      }
    case idMaxA: 
      if (evaluator.m_maxAFunc == null) {
        evaluator.m_maxAFunc = new MaxAListArgsFunc();
      }
      ((MaxAListArgsFunc)evaluator.m_maxAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idMinA: 
      if (evaluator.m_minAFunc == null) {
        evaluator.m_minAFunc = new MinAListArgsFunc();
      }
      ((MinAListArgsFunc)evaluator.m_minAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idAveDev: 
      if (evaluator.m_avedevFunc == null) {
        evaluator.m_avedevFunc = new AvedevListFunc();
      }
      ((AvedevListFunc)evaluator.m_avedevFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idDevSq: 
      if (evaluator.m_devsqFunc == null) {
        evaluator.m_devsqFunc = new DevSqListFunc();
      }
      ((DevSqListFunc)evaluator.m_devsqFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idAverageA: 
      if (evaluator.m_averageAFunc == null) {
        evaluator.m_averageAFunc = new AverageAListArgsFunc();
      }
      ((AverageAListArgsFunc)evaluator.m_averageAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idStDevPA: 
      if (evaluator.m_stdevPAFunc == null) {
        evaluator.m_stdevPAFunc = new StdevPAListArgsFunc();
      }
      ((StdevPAListArgsFunc)evaluator.m_stdevPAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idStDevA: 
      if (evaluator.m_stdevAFunc == null) {
        evaluator.m_stdevAFunc = new StdevAListArgsFunc();
      }
      ((StdevAListArgsFunc)evaluator.m_stdevAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idVarPA: 
      if (evaluator.m_varPAFunc == null) {
        evaluator.m_varPAFunc = new VarPAListArgsFunc();
      }
      ((VarPAListArgsFunc)evaluator.m_varPAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idVarA: 
      if (evaluator.m_varAFunc == null) {
        evaluator.m_varAFunc = new VarAListArgsFunc();
      }
      ((VarAListArgsFunc)evaluator.m_varAFunc).evaluate(evaluator, values, base, argCount);
      break;
    case idPercentRank: 
      {
        if (evaluator.m_vectorFunc == null) {
          evaluator.m_vectorFunc = new VectorBuilderListFunc();
        }
        Value data = values[base];
        Value xArg = values[base + 1];
        Value significanceArg = values[base + 2];
        // By default the result is rounded to 3 decimal digits. An empty third argument keeps that
        // default, and a number given there is truncated, so 2.9 gives 2 digits.
        int significance = 3;
        if (argCount == 3)
        {
          significanceArg.checkValue(evaluator);
          if (!significanceArg.isEmpty())
          {
            if (!significanceArg.checkNumber(evaluator))
            {
              data.setError((short)3);
              break;
            }
            significance = (int)significanceArg.m_nNumber;
          }
        }
        data.checkArrayRange();
        boolean isArray = xArg.isROArray() || xArg.isRWArray();
        // A scalar x that is not a number gives error 3.
        if (!isArray && !xArg.checkNumber(evaluator))
        {
          data.setError((short)3);
          break;
        }
        ValueArray array = null;
        if (isArray)
        {
          if (xArg.isROArray())
          {
            if ((xArg.m_roArray == xArg.m_rwArray) || (xArg.m_rwArray == null)) {
              xArg.m_rwArray = new ValueArray();
            }
            xArg.m_rwArray.copy(xArg.m_roArray);
          }
          array = xArg.m_rwArray;
          for (int r = 0; r < array.getRowCount(); r++) {
            for (int c = 0; c < array.getColCount(); c++) {
              if (!array.getValue(r, c).checkNumber(evaluator.m_sheet.getBook().getGroup()))
              {
                data.setError((short)6);
                return;
              }
            }
          }
        }
        ((VectorBuilderListFunc)evaluator.m_vectorFunc).evaluate(evaluator, values, base, 1);
        if (data.isError()) {
          break;
        }
        int count = data.m_rwArray.getColCount();
        if (count > 0)
        {
          com.f1j.util.Value[] sorted = data.m_rwArray.getRow(0);
          Func.shellSort(sorted, count, false);
          for (int r = 0; !isArray || r < array.getRowCount(); r++)
          {
            int c = 0;
            while (!isArray || c < array.getColCount())
            {
              com.f1j.util.Value target = isArray ? array.getValue(r, c) : xArg;
              double x = target.m_nNumber;
              int position;
              // The scan finds the first sorted value at or above x. An x above every value runs
              // off the end, and an x below the smallest value stops at 0 with a larger value
              // there; both give error 7.
              for (position = 0; (position < count) && !(sorted[position].m_nNumber >= x); position++) {}
              if (position < count && (position != 0 || !(sorted[position].m_nNumber > x)))
              {
                double rank = position;
                if (sorted[position].m_nNumber != x) {
                  // interpolate between the neighbouring values
                  rank = position - (x - sorted[position].m_nNumber) / (sorted[position - 1].m_nNumber - sorted[position].m_nNumber);
                }
                double fraction;
                // With a single value the range count − 1 would be zero, so the fraction is fixed
                // at 1.
                if (count == 1) {
                  fraction = 1.0D;
                } else {
                  fraction = rank / (count - 1);
                }
                // The digit count is checked at the point of rounding. Zero or less gives error 6,
                // 309 or more gives error 2, and anything above 15 is treated as 15.
                if (significance <= 0)
                {
                  data.setError((short)6);
                  return;
                }
                if (significance >= 309)
                {
                  data.setError((short)2);
                  return;
                }
                if (significance > 15) {
                  significance = 15;
                }
                double scale = Math.pow(10.0D, significance);
                // Math.rint rounds halves to even. One third with 3 digits becomes 333/1000 =
                // 0.333.
                double rounded = Math.rint(fraction * scale) / scale;
                if (isArray)
                {
                  target.setValue(rounded);
                  c++;
                  continue;
                }
                data.setValue(rounded);
                return;
              }
              data.setError((short)7);
              return;
            }
          }
          // Array results were written into x's cells, and those cells are copied into data as the
          // returned array.
          data.makeRWArray();
          data.m_rwArray.copy(array);
          break;
        }
        // No data values gives error 3, unless collecting them already set an error.
        if (!data.isError()) {
          data.setError((short)3);
        }
        break;
      }
    default: 
      break;
    }
  }
  
  public void evaluate(Evaluator evaluator, Value[] values, int base)
  {
    // The ids here share their numbers with the other overload. This switch is reached through
    // this overload's callers, so 0 means INTERCEPT here, not LINEST.
    switch (this.m_nInternalID)
    {
    case idIntercept: 
      if (evaluator.m_interceptFunc == null) {
        evaluator.m_interceptFunc = new InterceptListArgsFunc();
      }
      ((InterceptListArgsFunc)evaluator.m_interceptFunc).evaluate(evaluator, values, base);
      break;
    case idSlope: 
      if (evaluator.m_slopeFunc == null) {
        evaluator.m_slopeFunc = new SlopeListArgsFunc();
      }
      ((SlopeListArgsFunc)evaluator.m_slopeFunc).evaluate(evaluator, values, base);
      break;
    case idForecast: 
      if (evaluator.m_forecastFunc == null) {
        evaluator.m_forecastFunc = new ForecastListArgsFunc();
      }
      ((ForecastListArgsFunc)evaluator.m_forecastFunc).evaluate(evaluator, values, base);
      break;
    case idSteYX: 
      if (evaluator.m_steyxFunc == null) {
        evaluator.m_steyxFunc = new SteyxListArgsFunc();
      }
      ((SteyxListArgsFunc)evaluator.m_steyxFunc).evaluate(evaluator, values, base);
      break;
    case idCorrel: 
    // idCorrel and idPearson share one implementation.
    case idPearson: 
      if (evaluator.m_pearsonFunc == null) {
        evaluator.m_pearsonFunc = new PearsonListArgsFunc();
      }
      ((PearsonListArgsFunc)evaluator.m_pearsonFunc).evaluate(evaluator, values, base);
      break;
    case idCovar: 
      if (evaluator.m_covarFunc == null) {
        evaluator.m_covarFunc = new CovarListArgsFunc();
      }
      ((CovarListArgsFunc)evaluator.m_covarFunc).evaluate(evaluator, values, base);
      break;
    case idRsq: 
      if (evaluator.m_rsqFunc == null) {
        evaluator.m_rsqFunc = new RsqListArgsFunc();
      }
      ((RsqListArgsFunc)evaluator.m_rsqFunc).evaluate(evaluator, values, base);
      break;
    case idLarge: 
      if (evaluator.m_largeFunc == null) {
        evaluator.m_largeFunc = new LargeListFunc();
      }
      ((LargeListFunc)evaluator.m_largeFunc).evaluate(evaluator, values, base);
      break;
    case idSmall: 
      if (evaluator.m_smallFunc == null) {
        evaluator.m_smallFunc = new SmallListFunc();
      }
      ((SmallListFunc)evaluator.m_smallFunc).evaluate(evaluator, values, base);
      break;
    case idTrimMean: 
      {
        if (evaluator.m_vectorFunc == null) {
          evaluator.m_vectorFunc = new VectorBuilderListFunc();
        }
        Value data = values[base];
        Value percentArg = values[base + 1];
        ((VectorBuilderListFunc)evaluator.m_vectorFunc).evaluate(evaluator, values, base, 1);
        if (!data.isError())
        {
          if (percentArg.checkNumber(evaluator))
          {
            double percent = percentArg.m_nNumber;
            int count = data.m_rwArray.getColCount();
            // A percentage outside 0 to 1 gives error 6.
            if (!(percent < 0.0D) && !(percent > 1.0D))
            {
              if (count > 0)
              {
                Func.shellSort(data.m_rwArray.getRow(0), count, false);
                // The number dropped from each end is (percent/2)·count truncated. With 10 values
                // and 0.25, that is 1.25 → 1 per end, averaging the middle 8.
                int trimmed = (int)(percent / 2.0D * count);
                int end = count - trimmed;
                double sum = 0.0D;
                
                com.f1j.util.Value[] sorted = data.m_rwArray.getRow(0);
                for (int k = trimmed; k < end; k++) {
                  sum += sorted[k].m_nNumber;
                }
                int remaining = end - trimmed;
                // Nothing is left only when everything is trimmed, for example 10 values at a
                // percentage of 1 (5 per end), which gives error 2, as an empty data set does.
                if (remaining <= 0)
                {
                  data.setError((short)2);
                  break;
                }
                data.setValue(sum / remaining);
                break;
              }
              data.setError((short)2);
              break;
            }
            data.setError((short)6);
            break;
          }
          // A percentage that is not a number pops both arguments.
          evaluator.pop(2, base);
          break;
        }
        if (!data.isError()) {
          data.setError((short)6);
        }
        break;
      }
    case idPercentile: 
      if (evaluator.m_vectorFunc == null) {
        evaluator.m_vectorFunc = new VectorBuilderListFunc();
      }
      evaluatePercentile(evaluator, values, base);
      break;
    case idQuartile: 
      {
        if (evaluator.m_vectorFunc == null) {
          evaluator.m_vectorFunc = new VectorBuilderListFunc();
        }
        Value quartArg = values[base + 1];
        if (quartArg.checkNumber(evaluator))
        {
          // the quartile maps onto a percentile
          quartArg.m_nNumber = (Math.floor(quartArg.m_nNumber) * 0.25D);
          evaluatePercentile(evaluator, values, base);
          break;
        }
        evaluator.pop(2, base);
        break;
      }
    case idFrequency: 
      if (evaluator.m_frequencyFunc == null) {
        evaluator.m_frequencyFunc = new FrequencyListFunc();
      }
      ((FrequencyListFunc)evaluator.m_frequencyFunc).evaluate(evaluator, values, base);
      break;
    case idTranspose: 
      {
        Value matrix = values[base];
        if (matrix.checkRWArray())
        {
          ValueArray array = matrix.m_rwArray;
          int rowCount = array.getRowCount();
          int colCount = array.getColCount();
          // After the resize, cell (r,c) is swapped with (c,r) for r below the smaller dimension
          // and c above r up to the larger one. This moves Value references, not contents.
          // [[a,b,c],[d,e,f]] becomes [[a,d],[b,e],[c,f]].
          array.setSize(colCount, rowCount);
          int larger = colCount > rowCount ? colCount : rowCount;
          int smaller = colCount > rowCount ? rowCount : colCount;
          for (int r = 0; r < smaller; r++)
          {
            com.f1j.util.Value[] row = array.getRow(r);
            for (int c = r + 1; c < larger; c++)
            {
              com.f1j.util.Value temp = row[c];
              com.f1j.util.Value[] other = array.getRow(c);
              row[c] = other[r];
              other[r] = temp;
            }
          }
        }
        break;
      }
    case idMDeterm: 
      {
        Value matrix = values[base];
        ValueArray solution = null;
        if (matrix.checkRWArray())
        {
          int colCount = matrix.m_rwArray.getColCount();
          int rowCount = matrix.m_rwArray.getRowCount();
          // A non-square matrix gives error 3. A non-numeric cell passes on its own error code, or
          // 3 if it is not an error.
          if (rowCount != colCount)
          {
            matrix.setError((short)3);
            break;
          }
          for (int r = 0; r < rowCount; r++)
          {
            com.f1j.util.Value[] row = matrix.m_rwArray.getRow(r);
            for (int c = 0; c < colCount; c++) {
              if (!row[c].isNumber())
              {
                if (row[c].isError()) {
                  matrix.setError((short)row[c].m_nNumber);
                } else {
                  matrix.setError((short)3);
                }
                return;
              }
            }
          }
          // Mode -2 makes gaussJordan return only the determinant without restoring the cell
          // order. Zero tolerance means only an exactly zero pivot ends it early.
          matrix.setValue(gaussJordan(evaluator, matrix.m_rwArray, solution, 0.0D, -2));
        }
        break;
      }
    case idMInverse: 
      {
        Value matrix = values[base];
        ValueArray solution = null;
        if (matrix.checkRWArray())
        {
          int colCount = matrix.m_rwArray.getColCount();
          int rowCount = matrix.m_rwArray.getRowCount();
          if (rowCount != colCount)
          {
            matrix.setError((short)3);
            break;
          }
          for (int r = 0; r < rowCount; r++)
          {
            com.f1j.util.Value[] row = matrix.m_rwArray.getRow(r);
            for (int c = 0; c < colCount; c++) {
              if (!row[c].isNumber())
              {
                if (row[c].isError()) {
                  setArrayError(matrix, (short)row[c].m_nNumber);
                } else {
                  setArrayError(matrix, 3);
                }
                return;
              }
            }
          }
          // Mode -1 leaves the inverse in the argument's own array, with its cells put back in
          // order. A return of 0 means a pivot at or below 1e-307 or an exactly zero determinant,
          // reported as array error 6.
          if (gaussJordan(evaluator, matrix.m_rwArray, solution, 1.0E-307D, -1) == 0.0D) {
            setArrayError(matrix, 6);
          }
        }
        break;
      }
    case idMMult: 
      {
        Value left = values[base];
        Value right = values[base + 1];
        if (left.checkRWArray() && right.checkRWArray())
        {
          ValueArray leftArray = left.m_rwArray;
          int rowCount = leftArray.getRowCount();
          int colCount = leftArray.getColCount();
          ValueArray rightArray = right.m_rwArray;
          // The left column count must equal the right row count, or the result is array error 3.
          if (colCount != rightArray.getRowCount())
          {
            setArrayError(left, 3);
            break;
          }
          int resultCols = rightArray.getColCount();
          // one extra row is scratch space for each product row
          leftArray.setSize(rowCount + 1, resultCols);
          leftArray.setSize(rowCount, resultCols);
          com.f1j.util.Value[] scratch = leftArray.getRow(rowCount);
          for (int k = 0; k < resultCols; k++) {
            scratch[k].setValue(0.0D);
          }
          // Every right-hand cell is checked before any product is written, so a bad cell stops
          // the call with that cell's error code, or 3.
          for (int r = 0; r < colCount; r++)
          {
            com.f1j.util.Value[] row = rightArray.getRow(r);
            for (int c = 0; c < resultCols; c++) {
              if (!row[c].isNumber())
              {
                if (row[c].isError()) {
                  setArrayError(left, (short)row[c].m_nNumber);
                } else {
                  setArrayError(left, 3);
                }
                return;
              }
            }
          }
          for (int r = 0; r < rowCount; r++)
          {
            com.f1j.util.Value[] row = leftArray.getRow(r);
            for (int c = 0; c < colCount; c++) {
              if (!row[c].isNumber())
              {
                if (row[c].isError()) {
                  setArrayError(left, (short)row[c].m_nNumber);
                } else {
                  setArrayError(left, 3);
                }
                return;
              }
            }
            // Products for a whole row go into the scratch row first, because row[k] still feeds
            // the remaining sums of that row. For example, [1,2] times [[3,4],[5,6]] fills scratch
            // with 13 and 16 before the row becomes [13,16].
            for (int c = 0; c < resultCols; c++)
            {
              double sum = 0.0D;
              for (int k = 0; k < colCount; k++) {
                sum += row[k].m_nNumber * rightArray.getValue(k, c).m_nNumber;
              }
              scratch[c].m_nNumber = sum;
            }
            for (int c = 0; c < resultCols; c++) {
              row[c].setValue(scratch[c].m_nNumber);
            }
          }
          break;
        }
        evaluator.pop(2, base);
        break;
      }
    case idSumX2pY2: 
      if (evaluator.m_sumx2py2Func == null) {
        evaluator.m_sumx2py2Func = new Sumx2py2ListArgsFunc();
      }
      ((Sumx2py2ListArgsFunc)evaluator.m_sumx2py2Func).evaluate(evaluator, values, base);
      break;
    case idSumX2mY2: 
      if (evaluator.m_sumx2my2Func == null) {
        evaluator.m_sumx2my2Func = new Sumx2my2ListArgsFunc();
      }
      ((Sumx2my2ListArgsFunc)evaluator.m_sumx2my2Func).evaluate(evaluator, values, base);
      break;
    case idSumXmY2: 
      if (evaluator.m_sumxmy2Func == null) {
        evaluator.m_sumxmy2Func = new Sumxmy2ListArgsFunc();
      }
      ((Sumxmy2ListArgsFunc)evaluator.m_sumxmy2Func).evaluate(evaluator, values, base);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Replaces the value's array with a single cell holding the error. The trend code tests exactly
   * that cell (0,0) to detect a failed fit.
   */
  private static void setArrayError(Value value, int error)
  {
    value.makeRWArray(1, 1).getValue(0, 0).setError(error);
  }
  
  /**
   * Shared by PERCENTILE and QUARTILE. The percentage may be a single number or an array, and an
   * array gives an array of results in data.
   */
  private static void evaluatePercentile(Evaluator evaluator, Value[] values, int base)
  {
    Value data = values[base];
    
    data.checkArrayRange();
    
    Value percentArg = values[base + 1];
    boolean isArray = percentArg.isROArray() || percentArg.isRWArray();
    ValueArray array = null;
    if (!isArray && !percentArg.checkNumber(evaluator))
    {
      evaluator.pop(2, base);
    }
    else
    {
      if (isArray)
      {
        if (percentArg.isROArray())
        {
          // A read-only percentage array is copied into a separate writable array, so the results
          // can be written into its cells.
          if ((percentArg.m_roArray == percentArg.m_rwArray) || (percentArg.m_rwArray == null)) {
            percentArg.m_rwArray = new ValueArray();
          }
          percentArg.m_rwArray.copy(percentArg.m_roArray);
        }
        array = percentArg.m_rwArray;
        for (int r = 0; r < array.getRowCount(); r++) {
          for (int c = 0; c < array.getColCount(); c++)
          {
            com.f1j.util.Value percent = array.getValue(r, c);
            // A cell failing checkNumber passes its m_nNumber on as the error code. A cell outside
            // 0 to 1 gives error 6.
            if (!percent.checkNumber(evaluator.m_sheet.getBook().getGroup()))
            {
              data.setError((short)percent.m_nNumber);
              return;
            }
            if ((percent.m_nNumber < 0.0D) || (percent.m_nNumber > 1.0D))
            {
              data.setError((short)6);
              return;
            }
          }
        }
      }
      else if ((percentArg.m_nNumber < 0.0D) || (percentArg.m_nNumber > 1.0D))
      {
        data.setError((short)6);
        return;
      }
      ((VectorBuilderListFunc)evaluator.m_vectorFunc).evaluate(evaluator, values, base, 1);
      if (data.isError()) {
        return;
      }
      int count = data.m_rwArray.getColCount();
      if (count > 0)
      {
        com.f1j.util.Value[] sorted = data.m_rwArray.getRow(0);
        Func.shellSort(sorted, count, false);
        
        for (int r = 0; !isArray || r < array.getRowCount(); r++) {
          for (int c = 0; !isArray || c < array.getColCount(); c++)
          {
            com.f1j.util.Value target = isArray ? array.getValue(r, c) : percentArg;
            // The position is p·(count − 1), and the result interpolates between its two
            // neighbours. For 10,20,30,40 and p = 0.5, the position is 1.5 and the result is 20 +
            // 0.5·10 = 25. At p = 1 the fraction is 0, so the slot past the end is not read.
            double position = target.m_nNumber * (count - 1);
            int index = (int)position;
            double fraction = position - index;
            if (!isArray)
            {
              data.setValue(sorted[index].m_nNumber + (fraction > 0.0D ? fraction * (sorted[(index + 1)].m_nNumber - sorted[index].m_nNumber) : 0.0D));
              return;
            }
            target.setValue(sorted[index].m_nNumber + (fraction > 0.0D ? fraction * (sorted[(index + 1)].m_nNumber - sorted[index].m_nNumber) : 0.0D));
          }
        }
        // The per-cell results are copied into data as the returned array.
        data.makeRWArray();
        data.m_rwArray.copy(array);
        return;
      }
      // An empty data set gives error 6.
      data.setError((short)6);
    }
  }
  
  /**
   * Full-pivot Gauss-Jordan elimination done in place, returning the determinant, or 0 on a shape
   * mismatch or a pivot at or below tolerance. Modes 0 and above expect one extra augmented
   * column: mode 0 writes the solution into solution, and mode 1 writes it into row 0. Modes 0 and
   * -1 put the inverse's cells back in order at the end.
   */
  private static double gaussJordan(Evaluator evaluator, ValueArray matrix, ValueArray solution, double tolerance, int mode)
  {
    int rowCount = matrix.getRowCount();
    int colCount = matrix.getColCount();
    if (((mode >= 0) && (colCount != rowCount + 1)) || ((mode < 0) && (colCount != rowCount))) {
      return 0.0D;
    }
    // The pivot bookkeeping arrays live on the evaluator and are reallocated only when a larger
    // matrix arrives.
    if (rowCount > evaluator.m_intArraySizes)
    {
      evaluator.m_irow = new int[rowCount];
      evaluator.m_jcol = new int[rowCount];
      evaluator.m_jord = new int[rowCount];
      evaluator.m_intArraySizes = rowCount;
    }
    if (mode == 0) {
      solution.setSize(1, rowCount);
    }
    double pivot = 0.0D;
    double determinant = 1.0D;
    com.f1j.util.Value[][] rows = matrix.m_rows;
    for (int step = 0; step < rowCount; step++)
    {
      pivot = 0.0D;
      // largest element outside the rows and columns pivoted so far
      for (int row = 0; row < rowCount; row++) {
        for (int col = 0; col < rowCount; col++)
        {
          boolean used = false;
          // A cell is skipped when its row was a pivot row or its column a pivot column in an
          // earlier step.
          if (step != 0) {
            for (int prevRow = 0; prevRow < step; prevRow++)
            {
              for (int prevCol = 0; prevCol < step; prevCol++) {
                if ((row == evaluator.m_irow[prevRow]) || (col == evaluator.m_jcol[prevCol]))
                {
                  used = true;
                  break;
                }
              }
              if (used) {
                break;
              }
            }
          }
          // Strict comparison keeps the first of equal maxima and never picks a zero, so the pivot
          // stays 0 when every remaining cell is zero.
          if (!used && (Math.abs(rows[row][col].m_nNumber) > Math.abs(pivot)))
          {
            pivot = rows[row][col].m_nNumber;
            evaluator.m_irow[step] = row;
            evaluator.m_jcol[step] = col;
          }
        }
      }
      determinant *= pivot;
      // The zero-determinant test also stops elimination when the running product of pivots
      // underflows to zero.
      if ((Math.abs(pivot) <= tolerance) || (determinant == 0.0D)) {
        return 0.0D;
      }
      int pivotRow = evaluator.m_irow[step];
      int pivotCol = evaluator.m_jcol[step];
      // The pivot row is divided by the pivot, then the pivot cell is set to 1/pivot. This lets
      // the inverse build up in the same cells.
      for (int col = 0; col < colCount; col++) {
        rows[pivotRow][col].m_nNumber /= pivot;
      }
      rows[pivotRow][pivotCol].m_nNumber = (1.0D / pivot);
      for (int row = 0; row < rowCount; row++)
      {
        double factor = rows[row][pivotCol].m_nNumber;
        if (row != pivotRow)
        {
          // The pivot-column entry of every other row becomes −factor/pivot, the matching inverse
          // entry, and the rest of that row is reduced by factor times the pivot row.
          rows[row][pivotCol].m_nNumber = (-factor / pivot);
          for (int col = 0; col < colCount; col++) {
            if (col != pivotCol) {
              rows[row][col].m_nNumber -= factor * rows[pivotRow][col].m_nNumber;
            }
          }
        }
      }
    }
    for (int step = 0; step < rowCount; step++)
    {
      // jord maps each pivot row to its pivot column, a permutation whose parity decides the
      // determinant's sign.
      evaluator.m_jord[evaluator.m_irow[step]] = evaluator.m_jcol[step];
      if (mode == 0) {
        solution.getValue(0, evaluator.m_jcol[step]).m_nNumber = rows[evaluator.m_irow[step]][(colCount - 1)].m_nNumber;
      } else if (mode == 1) {
        rows[0][evaluator.m_jcol[step]].m_nNumber = rows[evaluator.m_irow[step]][(colCount - 1)].m_nNumber;
      }
    }
    // the parity of the pivot permutation gives the sign of the determinant
    int swaps = 0;
    // This bubble sort counts the swaps needed to order jord; each swap is one transposition. For
    // [[0,1],[1,0]] the pivots give jord 1,0, which needs one swap, so the determinant is −1.
    for (int first = 0; first < rowCount - 1; first++) {
      for (int second = first + 1; second < rowCount; second++) {
        if (evaluator.m_jord[second] < evaluator.m_jord[first])
        {
          int temp = evaluator.m_jord[second];
          evaluator.m_jord[second] = evaluator.m_jord[first];
          evaluator.m_jord[first] = temp;
          swaps++;
        }
      }
    }
    if ((swaps & 0x1) == 1) {
      determinant *= -1.0D;
    }
    if ((mode == 0) || (mode == -1))
    {
      // undo the pivot permutation, using an extra column as scratch
      matrix.setSize(rowCount, rowCount + 1);
      // Each column is first gathered through the scratch column so that row irow[k] moves to row
      // jcol[k]. The second pass then moves column jcol[k] to column irow[k] for each row.
      for (int col = 0; col < rowCount; col++)
      {
        for (int k = 0; k < rowCount; k++) {
          rows[evaluator.m_jcol[k]][rowCount].m_nNumber = rows[evaluator.m_irow[k]][col].m_nNumber;
        }
        for (int k = 0; k < rowCount; k++) {
          rows[k][col].m_nNumber = rows[k][rowCount].m_nNumber;
        }
      }
      for (int row = 0; row < rowCount; row++)
      {
        for (int k = 0; k < rowCount; k++) {
          rows[evaluator.m_irow[k]][rowCount].m_nNumber = rows[row][evaluator.m_jcol[k]].m_nNumber;
        }
        for (int k = 0; k < rowCount; k++) {
          rows[row][k].m_nNumber = rows[k][rowCount].m_nNumber;
        }
      }
      // Dropping the scratch column returns the matrix to its square size.
      matrix.setSize(rowCount, rowCount);
    }
    return determinant;
  }
}
