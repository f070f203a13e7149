/*
 * Static numeric helpers: clamping, roundoff-tolerant ceiling, floor and comparison, sine and
 * cosine in degrees, powers of ten from lookup tables, packing a double into eight little-endian
 * bytes and back, decoding a packed 32-bit number, pixel hit-testing of points against lines and
 * polygons, and solving linear equations by singular value decomposition. ceil, floor and compare
 * take their tolerance from fudge, which gives a relative margin for moderate values and a fixed
 * margin just under 0.1 beyond maxFudgeable. isPointOnPolygon calls pointFromLine in fill mode and
 * isPointOnLine in outline mode, and roundUpDown calls roundUp and roundDown, which call ceil and
 * floor. svd rewrites a ValueArray in place into a fixed row layout that svbksub then reads, so
 * svd must run first, and its decomposition is complete only when it returns 0. The static final
 * constants at the end are the only shared state.
 */
package com.f1j.math;

import com.f1j.util.Obj;
import com.f1j.util.Value;
import com.f1j.util.ValueArray;

/**
 * Every member shown is static, so callers use these helpers without an instance.
 */
public class Math extends Obj
{
    /**
     * Clamps nValue into lb..ub: bound(0, 15, 10) gives 10 and bound(0, -3, 10) gives 0. Each
     * bound is tested on its own and the lower test runs first, so the result only makes sense
     * when lb <= ub.
     */
    static final public int bound(int lb, int nValue, int ub)
    {
        if (nValue < lb)
        {
            return lb;
        }
        if (nValue > ub)
        {
            return ub;
        }
        return nValue;
    }

    /**
     * Same clamp for doubles; a NaN dbVal fails both comparisons and comes back unchanged.
     */
    static final public double bound(double dbLB, double dbVal, double dbUB)
    {
        if (dbVal < dbLB)
        {
            dbVal = dbLB;
        }
        if (dbVal > dbUB)
        {
            dbVal = dbUB;
        }
        return dbVal;
    }

    /**
     * Reads eight bytes from nOffset as a little-endian IEEE 754 double, the layout doubleToBytes
     * writes; the buffer must hold nOffset + 8 bytes, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    static final public double bytesToDouble(byte[] pBuf, int nOffset)
    {
        long    bits = pBuf[nOffset++] & 0xff;
        bits |=  (long)(pBuf[nOffset++] & 0xff) << 8;
        bits |=  (long)(pBuf[nOffset++] & 0xff) << 16;
        // This byte is not masked, so a negative byte sign-extends into the upper half of the
        // long; the mask on the next line keeps only the four low-order bytes.
        bits |=  (long)(pBuf[nOffset++]) << 24;

        // Despite its name, hi holds the low-order 32 bits of the result; they are ORed back in
        // after the second group is shifted up.
        long hi = bits & 0xFFFFFFFFL;

        bits = (pBuf[nOffset++] & 0xff);
        bits |=  (long)(pBuf[nOffset++] & 0xff) << 8;
        bits |=  (long)(pBuf[nOffset++] & 0xff) << 16;
        // Sign extension from this unmasked byte is harmless, because the shift by 32 below pushes
        // the extended bits out of the long.
        bits |=  (long)(pBuf[nOffset++]) << 24;

        // Bytes 00 00 00 00 00 00 F0 3F give 0x3FF0000000000000 here, which is 1.0.
        bits = (bits << 32) | hi;

        return(Double.longBitsToDouble(bits));
    }

    /**
     * For positive values up to maxFudgeable, subtracting a relative 2.5e-16 lets a value a hair
     * above an integer count as that integer, and truncating plus one gives the ceiling: 2.3 gives
     * 3, while 2.0 becomes 1.9999999999999996, truncates to 1 and returns 2.
     */
    static final public double ceil(double dbValue)
    {
        if (dbValue > 0)
        {
            if (dbValue <= maxFudgeable)
            {
                return (long)(dbValue + dbValue * negFudge) + 1;
            }
            // Past maxFudgeable the fixed margin just under 0.1 is subtracted before the library
            // ceiling, so any value less than 0.1 above an integer rounds down to it.
            return java.lang.Math.ceil(dbValue + minFudge);
        }
        // Zero and negatives land here; fudge of a negative value is negative, nudging it away
        // from zero, and the cast to long truncates toward zero, which is the ceiling: -2.7 gives
        // -2, -2.0 stays -2 and zero stays 0.
        if (dbValue >= minFudgeable)
        {
            return (long)(dbValue + fudge(dbValue));
        }
        return java.lang.Math.ceil(dbValue + minFudge);
    }

    /**
     * Reports equality when the gap is within the tolerance fudge gives for dbNum1: inside
     * ±maxFudgeable that is 2.5e-16 times |dbNum1|, so 1.0 and the next double above it compare as
     * 0; beyond that range any gap under about 0.1 counts as equal. If either argument is NaN both
     * comparisons fail and the result is 0.
     */
    static final public int compare(double dbNum1, double dbNum2)
    {
        //  fudging gets very inaccurate for big numbers, so they could
        //  never really be considered equal
        if (dbNum1 < dbNum2)
        {
            if (dbNum2 - dbNum1 > fabs(fudge(dbNum1)))
            {
                return -1;
            }
        }
        else if (dbNum1 > dbNum2)
        {
            if (dbNum1 - dbNum2 > fabs(fudge(dbNum1)))
            {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Takes the angle in degrees and converts it to radians before the library cosine, so cos(60)
     * is about 0.5.
     */
    static final public double cos(double dbAngle)
    {
        return java.lang.Math.cos((java.lang.Math.PI * dbAngle) / 180.0);
    }

    /**
     * Writes the 64-bit pattern of dbValue into pBuf[nOffset] through pBuf[nOffset + 7], lowest
     * byte first, the layout bytesToDouble reads back; doubleToLongBits turns every NaN into the
     * one canonical NaN pattern.
     */
    static final public void doubleToBytes(double dbValue, byte[] pBuf, int nOffset)
    {
        long bits = Double.doubleToLongBits(dbValue);

        pBuf[  nOffset] = (byte)(bits);
        pBuf[1+nOffset] = (byte)(bits>>>8);
        pBuf[2+nOffset] = (byte)(bits>>>16);
        pBuf[3+nOffset] = (byte)(bits>>>24);
        pBuf[4+nOffset] = (byte)(bits>>>32);
        pBuf[5+nOffset] = (byte)(bits>>>40);
        pBuf[6+nOffset] = (byte)(bits>>>48);
        pBuf[7+nOffset] = (byte)(bits>>>56);
    }

    /**
     * A sign test rather than a library call; -0.0 is not below zero and comes back as -0.0, and
     * NaN comes back unchanged.
     */
    static final public double fabs(double dbValue)
    {
        if (dbValue < 0)
        {
            return -dbValue;
        }
        return dbValue;
    }

    /**
     * Truncates log10 toward zero and adds one when the value is at least 1: 1234 has log10 3.09,
     * giving 3 + 1 = 4; 0.05 has log10 -1.30, giving -1; 0.5 gives 0. The input must be positive,
     * since log of zero is -Infinity and log of a negative is NaN.
     */
    static final public int firstDigit(double dbValue)
    {
        int nFirstDigit = (int)(java.lang.Math.log(dbValue) / logOf10);

        if (dbValue >= 1)
        {
            nFirstDigit++;
        }
        return nFirstDigit;
    }

    /**
     * For non-negative values up to maxFudgeable, adding a relative 2.5e-16 lets a value a hair
     * below an integer count as that integer before truncation, so 2.9999999999999996 gives 3 and
     * 2.7 gives 2.
     */
    static final public double floor(double dbValue)
    {
        if (dbValue >= 0)
        {
            if (dbValue <= maxFudgeable)
            {
                return (long)(dbValue + fudge(dbValue));
            }
            // Above maxFudgeable the fixed margin just under 0.1 is added before the library
            // floor, so values within 0.1 below an integer round up to it.
            return java.lang.Math.floor(dbValue + maxFudge);
        }
        // For negatives, dbValue * negFudge is positive and moves the value toward zero;
        // truncating toward zero and subtracting one gives the floor: -2.3 gives -3, while -2.0
        // becomes -1.9999999999999996, truncates to -1 and returns -2.
        if (dbValue >= minFudgeable)
        {
            return (long)(dbValue + dbValue * negFudge) - 1;
        }
        return java.lang.Math.floor(dbValue + maxFudge);
    }

    /**
     * Returns the margin ceil, floor and compare add: a relative margin of 2.5e-16 times the value
     * inside ±maxFudgeable, which carries the value's sign and is 0 for zero, maxFudge above that
     * range and minFudge below it. NaN fails the first test and gets minFudge.
     */
    static final public double fudge(double dbValue)
    {
        // fudging gets very inaccurate for big numbers, so don't do it
        if (dbValue >= minFudgeable)
        {
            if (dbValue <= maxFudgeable)
            {
                return dbValue * fudge;
            }
            return maxFudge;
        }
        return minFudge;
    }

    /**
     * Uses the default tolerance kDrawingFudge.
     */
    final public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int xp, int yp)
    {
        return(isPointOnLine(x1, y1, x2, y2, xp, yp, kDrawingFudge));
    }

    //+-----------------------------------------------------------------------------------------
    //
    //  Function:   isPointOnLine
    //
    //  Sysnopsis:  Return true if a given point is on a given line
    //
    //  Arguments:
    //              int  x1, y1     Point of line
    //              int  x2, y2     Point of line
    //              int  xp, yp     Point
    //              int  fudge      Degree of fudging, added to this range
    //
    //------------------------------------------------------------------------------------------

    final public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int xp, int yp, int fudge)
    {
        int     ly1, ly2;
        int     lx1, lx2;
        int     mh1, mh2, mh3;
        double  ah1, ah2;

        /*
        **	The transformed coordinats are:
        **
        **	 mh1 = ymax - y1
        **	 mh2 = ymax - y2
        **	 mh3 =  ymax - yc
        **
        **				 	x2 - x1
        **		xx = x1 + ------- * ( ymax - yc - ( ymax - y1 ) )
        **					 y1 - y2
        **
        **				 	y1 - y2
        **		yy = ymax - y1 + ------- * ( xc - x1 )
        **					 x2 - x1
        */

        //  if point yp is out of the extremities, return false

        if(y1 <= y2)
        {
            // ly1..ly2 and lx1..lx2 become the sorted y and x ranges of the segment, so the
            // bounding-box test works whichever order the endpoints come in.
            ly1 = y1;
            ly2 = y2;
        }
        else
        {
            ly1 = y2;
            ly2 = y1;
        }

        if(x1 <= x2)
        {
            lx1 = x1;
            lx2 = x2;
        }
        else
        {
            lx1 = x2;
            lx2 = x1;
        }

        // Points outside the segment's bounding box, widened by fudge on every side, are rejected
        // at once; inside it, vertical and horizontal segments only need the distance along one
        // axis.
        if ((xp >= (lx1 - fudge)) && (xp <= (lx2 + fudge)) && (yp >= (ly1 - fudge)) && (yp <= (ly2 + fudge)))
        {
            //  equal coords

            if (x1 == x2)			// y-axis
            {
                return java.lang.Math.abs(xp - x1) <= fudge;
            }
            if (y1 == y2)			// x-axis
            {
                return java.lang.Math.abs(yp - y1) <= fudge;
            }

            // slope

            if(yp > ly2)
            {
                // Raising ly2 to yp keeps mh1, mh2 and mh3 non-negative; ly2 cancels out of every
                // difference used below, so the answer does not change.
                ly2 = yp;
            }

            // too expensive to compute all these terms over again:

            mh1 = ly2 - y1;
            mh2 = ly2 - y2;
            mh3 = ly2 - yp;

            // ah1 is the x of the line at row yp, x1 + (x2 - x1)(y1 - yp)/(y1 - y2), and ah2 - mh3
            // is yp minus the line's y at column xp. For segment (0,0)-(10,10), point (5,7) and
            // fudge 3: mh1 = 10, mh2 = 0, mh3 = 3, ah1 = 10 * (3 - 10) / (0 - 10) = 7, so |7 - 5|
            // = 2 and the point counts as on the line.
            ah1 = x1 + ((double)((x2 - x1) * (mh3 - mh1))) / (double)(mh2 - mh1);
            ah2 = (mh1 + ((double)((mh2 - mh1) * (xp - x1))) / 		(double)(x2 - x1));

            // Accepts when either the horizontal or the vertical gap is within fudge, so the
            // smaller of the two decides.
            return java.lang.Math.abs(ah1 - xp) <= fudge || java.lang.Math.abs(ah2 - mh3) <= fudge;
        }
        else
            return(false);
    }

    /**
     * Passes kDrawingFudge, which only the outline mode uses.
     */
    final public static boolean isPointOnPolygon(int[] pxs, int[] pys, int n, int x, int y, boolean fOutline)
    {
        return(isPointOnPolygon(pxs,  pys,  n,  x,  y,  fOutline, kDrawingFudge));
    }

    /**
     * With fOutline false and at least three points, counts how many edges cross the horizontal
     * line through (x, y) to the left of the point and returns true for an odd count. With
     * fOutline true, or fewer than three points, it tests each segment between consecutive points
     * within nFudge; in that mode no segment joins the last point back to the first.
     */
    final public static boolean isPointOnPolygon(int[] pxs, int[] pys, int nPoints, int x, int y, boolean fOutline, int nFudge)
    {
        int k,j;
        int xNew, yNew;
        int xOld, yOld;
        boolean nDir;
        boolean oddNodes = false;

        if (!fOutline && nPoints >= 3)
        {
            // a closing point that repeats the first one is not an extra vertex
            if (pxs[nPoints-1] == pxs[0] && pys[nPoints-1] == pys[0])
            {
                nPoints -- ;
            }

            // Starting from the last vertex makes the first edge run from it to vertex 0, which
            // closes the polygon.
            xOld = pxs[nPoints-1];
            yOld = pys[nPoints-1];

            for (int i=0; i < nPoints; i++)
            {
                xNew = pxs[i];
                yNew = pys[i];

                // Horizontal edges, where k is 0, never toggle the count.
                k = sign(yOld - yNew);
                if (k == 0)
                {
                    // do nothing - we are here if yOld == yNew
                }
                else // yOld != yNew
                {
                    // Walks forward, wrapping with j % nPoints, past vertices level with yNew to
                    // see which way the outline goes after this edge; it must stop, because yOld
                    // differs from yNew and is met within one lap.
                    j = i;
                    do
                    {
                        j++ ;
                        k = sign(yNew - pys[j%nPoints]);
                    }
                    while (k == 0);

                    // nDir is true when the outline keeps the same vertical direction through
                    // vertex yNew; pointFromLine then leaves yNew out of this edge, so the vertex
                    // is counted once, by the next edge, while a peak or valley stays in both
                    // edges and toggles twice.
                    nDir = (k == sign(yOld - yNew));
                    // pointFromLine reports right when the crossing lies at or left of x, so each
                    // such edge flips the parity.
                    if (pointFromLine(xOld, xNew, yOld, yNew, x, y, nDir) == ePointRightOfLine)
                    {
                        oddNodes = !oddNodes;
                    }
                }

                xOld = xNew;
                yOld = yNew;
            }

            return (oddNodes);
        }
        else
        {
            // xOld and yOld start at 0 but are only used once i > 0, after the first point has
            // been stored.
            xOld = yOld = 0;
            for (int i=0; i < nPoints; i++)
            {
                xNew = pxs[i];
                yNew = pys[i];

                if (i > 0 && isPointOnLine(xNew, yNew, xOld, yOld, x, y, nFudge))
                {
                    return (true);
                }
                xOld = xNew;
                yOld = yNew;
            }

        }

        return (false);
    }

    /**
     * Smallest of three ints; svd uses it to bound the left-hand accumulation by the smaller
     * dimension.
     */
    final public static int min(int a, int b, int c)
    {
        return min(min(a, b), c);
    }


    //+-----------------------------------------------------------------------------------------
    //
    //  Function:   pointFromLine
    //
    //  Sysnopsis:  Return position relative to line of a given point
    //
    //  Arguments:  (xOld, yOld)    First point of line
    //              (xNew, yNew)    Second point of line
    //              (x, y)          Point to check
    //              nDir            Direction of newpoint
    //
    //------------------------------------------------------------------------------------------
    final public static short pointFromLine(int xOld, int xNew, int yOld, int yNew, int x, int y, boolean nDir)
    {
        int x1;     // x coord of impact on between line and horiz line thru pt

        // A y outside the edge's y range gives ePointAboveOrBelowLine; when nDir is true the range
        // stops one short of yNew, which keeps a pass-through vertex from counting twice.
        // isPointOnPolygon only calls this for non-horizontal edges.
        if (yOld < yNew)
        {
            if (y < yOld || y > yNew - (nDir == true ? 1 : 0))
            {
                return(ePointAboveOrBelowLine);
            }
        }
        else
        {
            // For an edge with yOld > yNew the range is mirrored: yNew..yOld, with the yNew end
            // raised by one when nDir is true.
            if (y > yOld || y < yNew + (nDir == true ? 1 : 0))
            {
                return(ePointAboveOrBelowLine);
            }
        }

        // x1 is truncated to an int; for edge (0,0)-(10,10) and y = 4 it is 4, so x = 4 is right
        // of the line and x = 3 is left.
        x1 = (int)(xOld + ((double)(y - yOld)/(double)(yNew - yOld)) * (double)(xNew - xOld));

        if (x < x1)
        {
            return(ePointLeftOfLine);
        }
        return(ePointRightOfLine);
    }


    /**
     * True only for finite values: each infinity fails one bound, and NaN fails both comparisons.
     */
    final public static boolean isValidNumber(double dbNumber)
    {
        return((dbNumber > Double.NEGATIVE_INFINITY && dbNumber < Double.POSITIVE_INFINITY));
    }

    /**
     * Non-positive input gives -Infinity or NaN, as the library log does.
     */
    final static public double log10(double dbValue)
    {
        return java.lang.Math.log(dbValue) / logOf10;
    }

    /**
     * (nPower & ~31) == 0 holds exactly for 0..31, which index posTens; it equals -32 exactly for
     * -32..-1, and with -32 excluded, -31..-1 index negTens by their magnitude. Any other power,
     * such as 40 or -32, goes to Math.pow.
     */
    final static public double pow10(int nPower)
    {
        if ((nPower & ~31) == 0)
        {
            return posTens[nPower];
        }
        else if ((nPower & ~31) == -32 && nPower != -32)
        {
            return (negTens[-nPower]);
        }

        return java.lang.Math.pow(10.0, nPower);
    }

    /**
     * Negative powers divide by the table value 10^-nPow instead of multiplying by a fraction such
     * as 0.01 that a double cannot hold exactly, so pow10(123456.0, -2) gives 1234.56 from a
     * single division.
     */
    final public static double pow10(double dbVal, int nPow)
    {
        if (nPow > 0)
        {
            return dbVal * pow10(nPow);
        }
        else if (nPow == 0)
        {
            return dbVal;
        }

        return dbVal / pow10(-nPow);
    }


    final public static double rkBitsToDouble(int nBits)
    {
        double  dbVal;

        // Bit 1 set means the upper 30 bits are a signed integer, which >> keeps signed; otherwise
        // they are the top 30 bits of a double whose other 34 bits are zero. The long mask clears
        // both flag bits before the shift, and bit 31 lands on the double's sign bit. For example,
        // 502 has bit 1 set and bit 0 clear, giving 502 >> 2 = 125.
        if ((nBits & 2) != 0)
        {
            // integer

            dbVal = (nBits >> 2);
        }
        else
        {
            // double

            dbVal = Double.longBitsToDouble(((long)nBits & 0xFFFFFFFCL) << 32);
        }

        // Applies after either decoding, so 503 gives 125 / 100 = 1.25.
        if ((nBits & 1) != 0)
        {
            // divide by 100

            dbVal /= 100;
        }

        return(dbVal);
    }

    /**
     * Rounds half away from zero to nPlaces decimals, where a negative nPlaces rounds to tens,
     * hundreds and so on, working on the magnitude as a long of about 15 digits. For
     * round(123.456, 1), log10 truncates to 2, so origExp is 12 and exp is 11; longVal is
     * 123456000000000, dividing by 10^10 gives 12345, adding 5 and dividing by 10 gives 1235, and
     * the method returns 1235 / 10 = 123.5.
     */
    final public static double round(double dbValue, int nPlaces)
    {
        if (dbValue == 0)
        {
            return 0;
        }

        int     fNeg = (dbValue < 0 ? 1:0);

        if (fNeg != 0)
        {
            dbValue = -dbValue;
        }

        int origExp = 14 - (int)log10(dbValue);		// exponent to make dbValue be about 1e14
        int exp = origExp - nPlaces;
        // A positive exp counts the low digits to drop from longVal; more than 15 means the
        // requested place is at least two places above the leading digit, where the rounded value
        // is 0.
        if (exp > 15)
        {
            return 0;
        }

        // Scaling by 10^origExp puts the magnitude between about 1e14 and 1e15, and adding 0.5
        // before the cast rounds it to the nearest long.
        long	longVal = (long)(pow10(dbValue, origExp) + 0.5);
        // A negative exp asks for more places than 15 digits hold, so nPlaces shrinks to origExp
        // and the final division only undoes the scaling: round(1.5, 20) has exp -6 and returns
        // 150000000000000 / 10^14 = 1.5.
        if (exp < 0)
        {
            nPlaces += exp;
        }
        else if (exp > 0)
        {
            // Dividing by 10^(exp - 1) keeps one extra digit, and adding 5 before the last
            // division by 10 rounds it half up.
            longVal = ((longVal / (long)pow10(exp - 1)) + 5) / 10;
        }

        if (fNeg != 0)
        {
            longVal = -longVal;
        }

        // Here longVal counts units of 10^-nPlaces; with exp == 0 no digits were dropped, because
        // longVal already had exactly nPlaces decimals.
        return (double)longVal / pow10(nPlaces);
    }

    /**
     * Rounds toward zero, using ceil for negatives and floor otherwise with their roundoff
     * tolerance: -2.7 gives -2 and 2.7 gives 2.
     */
    final public static double roundDown(double dbValue)
    {
        if (dbValue < 0)
        {
            return ceil(dbValue);
        }
        else
        {
            return floor(dbValue);
        }
    }

    /**
     * Rounds away from zero: -2.3 gives -3 and 2.3 gives 3, while values within roundoff of an
     * integer stay on it.
     */
    final public static double roundUp(double dbValue)
    {
        if (dbValue < 0)
        {
            return floor(dbValue);
        }
        else
        {
            return ceil(dbValue);
        }
    }

    /**
     * A positive nExp keeps that many decimals, a negative nExp rounds to a multiple of 10^-nExp,
     * and fUp chooses away from zero over toward zero. roundUpDown(123.42, 1, true) scales to
     * 1234.2, rounds to 1235 and returns 123.5; roundUpDown(1234, -2, false) goes to 12.34, then
     * 12, then 1200.
     */
    final public static double roundUpDown(double dbValue, int nExp, boolean fUp)
    {
        double  dbBase;

        if (nExp > 0)
        {
            dbBase = pow10(nExp);
            dbValue *= dbBase;

            if (fUp)
            {
                dbValue = roundUp(dbValue);
            }
            else
            {
                dbValue  = roundDown(dbValue);
            }

            dbValue /= dbBase;
        }
        else if (nExp < 0)
        {
            dbBase = pow10(-nExp);
            dbValue /= dbBase;

            if (fUp)
            {
                dbValue = roundUp(dbValue);
            }
            else
            {
                dbValue  = roundDown(dbValue);
            }

            dbValue *= dbBase;
        }
        else
        {
            if (fUp)
            {
                dbValue = roundUp(dbValue);
            }
            else
            {
                dbValue  = roundDown(dbValue);
            }
        }

        return(dbValue);
    }


    //
    //  Rounds to nearest multiple of 5
    //
    final public static int round5(double dbIn)
    {
        // The cast applies to dbIn/5 + 0.5 before multiplying by 5: 12 gives 2.9, truncated to 2,
        // then 10, and 13 gives 3.1, then 3, then 15.
        return (int) (dbIn/5+0.5)*5;
    }

    /**
     * Takes the angle in degrees, as cos does.
     */
    final public static double sin(double dbAngle)
    {
        return java.lang.Math.sin((java.lang.Math.PI * dbAngle) / 180.0);
    }

    /**
     * isPointOnPolygon compares these results to tell whether the outline keeps its vertical
     * direction at a vertex.
     */
    final public static int sign(int x)
    {
        return(x<0?-1:(x>0?1:0));
    }

    //+-----------------------------------------------------------------------------------------
    //  SVD
    //
    //  Singular value decomposition, done in place.
    //
    //  Input:
    //      array - getRowCount() rows of getColCount() coefficients.
    //
    //  Output:
    //      rows 0 .. nO-1          < u >
    //      row nO                  singular values
    //      rows nO+1 .. nO+nC      < v >
    //      row nO+nC+1             rv1
    //
    //  Returns: 0 if all is ok, else (column + 1) of the singular value
    //  that did not converge within 30 iterations.
    //
    //  Note: This does assume the coefficients are double's
    //
    //------------------------------------------------------------------------------------------
    public static int svd(ValueArray array)
    {
        int		i, j, i1, k, k1;
        int		n = 0, m,
                iter, nm;
        int		nO = array.getRowCount();    // number of outcomes (data points)
        int		nC = array.getColCount();    // number of coeff's
        double	f, g, h, s, z, x, y, c, scale, norm = 0, anorm = 0;


        //  Set size for output - rows for < u >, the singular values, < v > (nc X nc)
        //  and rv1.
        array.setSize(nO + nC + 2, nC);

        // Read after setSize, so the rows include the new output rows.
        Value[][] m_rows = array.m_rows;    // svd matrix

        Value[] eqn = array.getRow(nO);        //  singular values

        int nV = nO + 1;                       //  first row of < v >

        Value[] rv1 = array.getRow(nO + nC +1); // superdiagonal of the bidiagonal form
        //  It has the dim of cols

        //  First step:  housholder reduction to bidiagonal form.
        //  The reduction is done in place.

        g = scale = 0.;

        for (i = 0; i < nC; i++)				// i = column loop
        {
            // rv1[i] receives scale * g left by the previous column's row pass; for column 0 both
            // are zero, so rv1[0] is 0, which the splitting test below relies on to stop at index
            // 0.
            n = i + 1;

            // first half of loop:  eliminate elements in column i - below main diagonal

            rv1[i].setValue(scale * g);
            g = s = scale = 0.;

            // Column pass: a Householder reflection zeroes column i below the diagonal. The column
            // is first divided by its absolute sum so the squares cannot overflow or underflow,
            // and it is multiplied back afterwards.
            if (i < nO)
            {
                for (k = i; k < nO; k++)
                {
                    scale += java.lang.Math.abs(m_rows[k][i].m_nNumber);  // sum of the column from row i down
                }

                if (scale != 0.0)
                {
                    for (k = i; k < nO; k++)
                    {
                        m_rows[k][i].m_nNumber /= scale;
                        s += m_rows[k][i].m_nNumber * m_rows[k][i].m_nNumber;
                    }

                    f = m_rows[i][i].m_nNumber;

                    g = java.lang.Math.sqrt(s);

                    // g takes the sign opposite to f, so f - g adds magnitudes instead of
                    // cancelling, and h = f*g - s comes out negative and nonzero.
                    if (f >= 0.0)
                    {
                        g = -g;
                    }

                    h = f * g - s;
                    m_rows[i][i].m_nNumber = f - g;

                    // Applies the reflection to each column right of i: project onto the stored
                    // vector, scale by 1/h and add along that vector.
                    for ( j = n; j < nC; j++)
                    {
                        for (s = 0, k = i; k < nO; k++)
                        {
                            s += m_rows[k][i].m_nNumber * m_rows[k][j].m_nNumber;
                        }

                        f = s / h;

                        for (k = i; k < nO; k++)
                        {
                            m_rows[k][j].m_nNumber += f * m_rows[k][i].m_nNumber;
                        }
                    }

                    for (k = i; k < nO; k++)
                    {
                        m_rows[k][i].m_nNumber *= scale;
                    }
                }
            }

            //  Put g, the diagonal element, in the array for singular values.
            eqn[i].m_nNumber = scale * g;

            //  Second half of loop, eliminate elements in row i to the right of the main diagonal.
            g = s = scale = 0.0;

            // Row pass: the same kind of reflection on row i zeroes everything right of the
            // superdiagonal; the last column has no such elements, so it is skipped.
            if (i < nO && i != nC - 1)
            {
                for (k = n; k < nC; k++)
                {
                    scale += java.lang.Math.abs(m_rows[i][k].m_nNumber);  // sum of row i from right of diag
                                                           // to end of this row
                }

                if (scale != 0.0)
                {
                    for ( k = n; k < nC; k++)
                    {
                        m_rows[i][k].m_nNumber /= scale;  // normalize the row
                        s += m_rows[i][k].m_nNumber * m_rows[i][k].m_nNumber;
                    }

                    f = m_rows[i][n].m_nNumber;

                    g = java.lang.Math.sqrt(s);

                    if (f >= 0.0)
                    {
                        g = -g;
                    }

                    h = f * g - s;

                    m_rows[i][n].m_nNumber = f - g;

                    // rv1 doubles as scratch for the row vector divided by h, used on the rows
                    // below; the next column overwrites rv1[n] with its superdiagonal.
                    for ( k = n; k < nC; k++)
                    {
                        rv1[k].m_nNumber = m_rows[i][k].m_nNumber / h;
                    }

                    for ( j = n; j < nO; j++)
                    {
                        for (s = 0, k = n; k < nC; k++)
                        {
                            s += m_rows[j][k].m_nNumber * m_rows[i][k].m_nNumber;
                        }

                        for ( k = n; k < nC; k++)
                        {
                            m_rows[j][k].m_nNumber += s * rv1[k].m_nNumber;
                        }
                    }

                    for ( k = n; k < nC; k++)
                    {
                        m_rows[i][k].m_nNumber *= scale;
                    }
                }
            }

            // anorm keeps the largest |diagonal| + |superdiagonal|; the tests below treat a value
            // as zero when adding it to this norm leaves the norm unchanged.
            anorm = java.lang.Math.max(anorm, (java.lang.Math.abs(eqn[i].m_nNumber) +
                                          java.lang.Math.abs(rv1[i].m_nNumber)));
        }  // continuce to next column

        //  < v > starts at row nV

        //  Accumulation of right hand transformations - compute matrix < v>
        //
        for (i = nC - 1; i >= 0; i--)
        {
            // V is built from the last column back; g and n still hold the values from the
            // previous, higher column, and the last column becomes a plain identity column.
            if (i != nC - 1)
            {
                if (g != 0.0)
                {
                    //   g was set in house boulder loop above

                    for (j = n; j < nC; j++)
                    {
                        m_rows[nV + j][i].m_nNumber = (m_rows[i][j].m_nNumber / m_rows[i][n].m_nNumber) / g;
                    }

                    for (j = n; j < nC; j++)
                    {
                        for (s = 0, k = n; k < nC; k++)
                        {
                            s += m_rows[i][k].m_nNumber * m_rows[nV + k][j].m_nNumber;
                        }

                        for ( k = n; k < nC; k++)
                        {
                            m_rows[nV + k][j].m_nNumber += s * m_rows[nV + k][i].m_nNumber;
                        }
                    }
                }

                for (j = n; j < nC; j++)
                {
                    m_rows[nV + i][j].m_nNumber = 0.0;
                    m_rows[nV + j][i].m_nNumber = 0.0;
                }
            }

            m_rows[nV + i][i].m_nNumber = 1.0;
            // g and n carry this column's values into the next, lower column.
            g = rv1[i].m_nNumber;

            n = i;
        }

        //  Accumulation of the left hand transformation - compute matrix < u >

        for (i = min(nO, nC) - 1; i >= 0; i--)
        {
            // U is built in place over the Householder vectors in rows 0..nO-1, again from the
            // back; only min(nO, nC) columns carry reflections.
            n = i + 1;

            g = eqn[i].m_nNumber;

            for (j = n; j < nC; j++)
            {
                m_rows[i][j].m_nNumber = 0.0;
            }

            // A zero singular value leaves its U column zero, apart from the 1 added on the
            // diagonal below.
            if (g != 0.0)
            {
                for (j = n; j < nC; j++)
                {
                    for (s = 0, k = n; k < nO; k++)
                    {
                        s += m_rows[k][i].m_nNumber * m_rows[k][j].m_nNumber;
                    }

                    f = (s / m_rows[i][i].m_nNumber) / g;

                    for (k = i; k < nO; k++)
                    {
                        m_rows[k][j].m_nNumber += f * m_rows[k][i].m_nNumber;
                    }
                }


                for ( j = i; j < nO; j++)
                {
                    m_rows[j][i].m_nNumber /= g;
                }
            }
            else
            {
                for (j = i; j < nO; j++)
                {
                    m_rows[j][i].m_nNumber = 0.0;
                }
            }

            m_rows[i][i].m_nNumber += 1.0;
        }

        /*  Diagonialization of helousome version of bidiagonal form.  Loop of
            SVD's, each SVD ceases with rv1[1] negligible
        */

        norm = anorm;

        // Diagonalizes the bidiagonal form one singular value at a time, from the last, with
        // shifted QR sweeps.
        for (k = nC - 1; k >= 0; k--)		// k is index of single value cntr
        {
            k1 = k - 1;

            for (iter = 0; iter <= 30; iter++)		// max no. of iters = 30
            {
                // step 1:  test for splitting

                boolean fCancel = true;

                // Scans up from k for a negligible superdiagonal rv1[i1] or diagonal eqn[i1 - 1];
                // because rv1[0] is 0, the scan always stops by i1 = 0, so eqn[-1] is never read.
                for (i1 = k; i1 >= 0; i1--)
                {
                    n = i1 - 1;

                    if ((norm + java.lang.Math.abs(rv1[i1].m_nNumber)) == norm)
                    {
                        fCancel = false;
                        break;
                    }

                    if ((norm + java.lang.Math.abs(eqn[n].m_nNumber)) == norm)
                    {
                        break;
                    }
                }

                // When the diagonal eqn[n] is negligible, Givens rotations sweep rv1[i1..k] to
                // zero, and the same rotations are applied to columns n and j of U, splitting the
                // matrix there.
                if (fCancel)    // cancel rv1[i1] when eqn[n] is negligible
                {
                    c = 0.0;
                    s = 1.0;
                    for (j = i1; j <= k; j++)
                    {
                        f = s * rv1[j].m_nNumber;
                        rv1[j].m_nNumber *= c;

                        if((norm + java.lang.Math.abs(f)) == norm)
                        {
                            break;
                        }

                        g = eqn[j].m_nNumber;
                        h = pythag(f, g);
                        eqn[j].m_nNumber = h;
                        c = g / h;
                        s = -f / h;

                        for (m = 0; m < nO; m++)   // step 2
                        {
                            y = m_rows[m][n].m_nNumber;
                            z = m_rows[m][j].m_nNumber;
                            m_rows[m][n].m_nNumber = (y * c) + (z * s);
                            m_rows[m][j].m_nNumber = -(y * s) + (z * c);
                        }
                    }
                }

                z = eqn[k].m_nNumber;

                // eqn[k] has split off; a negative value is made positive and column k of V is
                // flipped to match, so each converged singular value is non-negative.
                if (i1 == k)     // convergence
                {
                    if (z < 0)
                    {
                        eqn[k].m_nNumber = -z;

                        for ( j = 0; j < nC; j++)
                        {
                            m_rows[nV + j][k].m_nNumber = -m_rows[nV + j][k].m_nNumber;
                        }
                    }

                    break;      // exit the main iteration loop
                }

                // Reached only after 30 sweeps without convergence; the returned value is the
                // 1-based column of that singular value, and the array is left partly transformed.
                if (iter == 30)
                {
                    return (k + 1);      // Error!  No convergence after 30 iters
                }

                x = eqn[i1].m_nNumber;
                y = eqn[k1].m_nNumber;
                g = rv1[k1].m_nNumber;
                h = rv1[k].m_nNumber;
                // The shift f comes from the trailing 2x2 block of rows k-1 and k; g is sqrt(f*f +
                // 1), given f's sign so the denominator cannot cancel.
                f = 0.5 * (((g + z) / h) * ((g - z) / y) + (y / h) - (h / y));
                g = pythag(f, 1.0);
                f = x - (z / x) * z + (h / x) * (y / (f + (f >= 0 ? java.lang.Math.abs(g) : -java.lang.Math.abs(g))) - h);

                c = s = 1.0;

                // Each step moves the bulge one place down, with one rotation on columns j and i
                // of V and one on those of U, restoring bidiagonal form.
                for (i = i1 + 1; i <= k; i++)		// step III:  main QR-lutz iteration
                {
                    j = i - 1;   // index of rs

                    y = eqn[i].m_nNumber;
                    h = s * rv1[i].m_nNumber;
                    g = c * rv1[i].m_nNumber;
                    z = pythag(f, h);
                    rv1[j].m_nNumber = z;
                    c = f / z;
                    s = h / z;
                    f = (x * c) + (g * s);
                    g = -(x * s) + (g * c);
                    h = y * s;
                    y *= c;

                    for (nm = 0; nm < nC; nm++)   // increment over columns
                    {
                        x = m_rows[nV+nm][j].m_nNumber;
                        z = m_rows[nV+nm][i].m_nNumber;
                        m_rows[nV+nm][j].m_nNumber = (x * c) + (z * s);
                        m_rows[nV+nm][i].m_nNumber = -(x * s) + (z * c);
                    }

                    z = pythag(f, h);

                    eqn[j].m_nNumber = z;

                    if(z != 0.0)           //  rotate if eig != 0
                    {
                        c = f / z;
                        s = h / z;
                    }

                    f = (c * g) + (s * y);
                    x = -(s * g) + (c * y);

                    for (nm = 0; nm < nO; nm++)   // accumulate rotations
                    {
                        y = m_rows[nm][j].m_nNumber;
                        z = m_rows[nm][i].m_nNumber;
                        m_rows[nm][j].m_nNumber = (y * c) + (z * s);
                        m_rows[nm][i].m_nNumber = -(y * s) + (z * c);

                    }
                }

                // Clearing rv1[i1] also keeps rv1[0] at zero when i1 is 0; the new superdiagonal
                // and diagonal are stored for the next splitting test.
                rv1[i1].m_nNumber = 0.0;
                rv1[k].m_nNumber = f;
                eqn[k].m_nNumber = x;

            }
        }

        return (0);
    }


    /**
     * Gives sqrt(a*a + b*b) without squaring the larger magnitude, so large inputs don't overflow:
     * pythag(3, 4) takes the else branch and returns 4 * sqrt(1 + 0.5625) = 5. Two zeros give 0
     * instead of dividing zero by zero.
     */
    static public double pythag(double dbA, double dbB)
    {
        double dbabs_a, dbabs_b;

        dbabs_a = java.lang.Math.abs(dbA);
        dbabs_b = java.lang.Math.abs(dbB);

        if ( dbabs_a > dbabs_b )
        {
            return (dbabs_a * java.lang.Math.sqrt(1.0 + (dbB/dbA) * (dbB/dbA)));
        }
        else
        {
            return ((dbabs_b > 0.0) ? dbabs_b * java.lang.Math.sqrt(1.0 + (dbA/dbB) * (dbA/dbB)) : 0.0);
        }
    }

    //+-----------------------------------------------------------------------------------------
    //
    //  Function:   svbksub
    //
    //  Synopsis:   Solve a set of eqns. using single value decomposition.
    //      Back substitutes from the single value decomposition (described above).
    //      Columns whose singular value is 0 supply no information and are zero'd.
    //
    //  Input:
    //      nEqn        decomposition from svd
    //      nResult     row 2 holds the outcomes
    //
    //  Output:
    //      nResult     row 0 holds the solution
    //
    //------------------------------------------------------------------------------------------
    static public void svbksub(ValueArray nEqn, ValueArray nResult)
    {
        // nc, read before the resize, is the number of outcomes; it must equal the row count svd
        // saw, because the singular values sit in row nc of nEqn and V starts at row nc + 1. nr is
        // the number of coefficients.
        int    j,  i1,
        n,
        nc = nResult.getColCount(),
        nr = nEqn.getColCount();

        double    s;

        nResult.setSize(2, nr);

        Value[][] m_rows = nEqn.m_rows;

        Value[]   eqn = nEqn.getRow(nc);

        int       nV = nc + 1;      // first row of < v >

        Value[]   dep = nResult.getRow(2);

        Value[]   nRes = nResult.getRow(0);

        Value[]   res = nResult.getRow(1);

        // res[j] is the sum of column j of U times the outcomes, divided by singular value j.
        for (j = 0; j < nr; j++)		// J is the row of < v >
        {
            s = 0.;
            if (eqn[j].m_nNumber != 0.) 		// not 0
                // and row of < u >
            {
                for (i1 = 0; i1 < nc; i1++)
                {
                    s += m_rows[i1][j].m_nNumber * dep[i1].m_nNumber;
                }

                s /= eqn[j].m_nNumber;
            }
            // res now holds the answer of < w >
            res[j].setValue(s);
        }

        // Multiplies V by res to give each coefficient in row 0; row 1 keeps the intermediate
        // values.
        for (j = 0; j < nr; j++)
        {
            s = 0.;
            for (n = 0; n < nr; n++)
            {
                s += m_rows[nV+j][n].m_nNumber * res[n].m_nNumber;
            }


            nRes[j].setValue(s);
        }

        return;
    }

    /**
     * Adds half a unit in the decimal place nPlaces digits below the leading one, to the
     * magnitude, so the nudge points away from zero: for 123.456 with nPlaces 4, log10 truncates
     * to 2, origExp is 2, the value scales to 12345.6, becomes 12346.1 and scales back to 123.461.
     * Zero returns early because its log10 is -Infinity.
     */
    static public double fudgeSlow(double dbValue, int nPlaces)
    {
        double  dbFudged;

        if (dbValue == 0)
        {
            return dbValue;
        }

        int     fNeg = (dbValue < 0 ? 1:0);

        if (fNeg != 0)
        {
            dbValue *= -1.0;
        }

        int origExp = nPlaces - (int)log10(dbValue);    // exponent to make dbValue be about 10^nPlaces

        dbFudged = pow10(pow10(dbValue, origExp) + 0.5, -origExp);

        if (fNeg != 0)
        {
            dbFudged *= -1.0;
        }

        return dbFudged;
    }

    /**
     * Natural log of 10; log10 and firstDigit divide natural logs by it.
     */
    final static public double logOf10 = java.lang.Math.log(10.0);

    /**
     * Relative margin that fudge multiplies by the value inside ±maxFudgeable; ceil and floor use
     * negFudge to nudge the other way.
     */
    static final public double fudge          =  2.5e-16;         // for getting rid of roundoff error
    static final public double negFudge       = -2.5e-16;

    /**
     * Fixed margin that fudge, ceil and floor use once a value passes ±maxFudgeable; minFudge is
     * its negative.
     */
    static final public double maxFudge       =  0.0999999999999999;              // for getting rid of roundoff error
    static final public double minFudge       = -0.0999999999999999;

    /**
     * 3.9999999999999956E14 times fudge is about 0.0999999999999999, so the relative margin meets
     * maxFudge here and is capped beyond it.
     */
    static final public double maxFudgeable   =  3.9999999999999956E14;
    static final public double minFudgeable   =  -3.9999999999999956E14;

    static final public double maxRoundable   =  100000000000000000.0;
    static final public double minRoundable   = -100000000000000000.0;

    /**
     * Default pixel tolerance for the hit tests when the caller gives none.
     */
    static final public  short kDrawingFudge       = 3;

    /**
     * 10^0 through 10^31, indexed by the exponent in pow10.
     */
    static final public double[] posTens =
            {
                    1.0e0, 1.0e1, 1.0e2, 1.0e3, 1.0e4, 1.0e5, 1.0e6, 1.0e7,
                    1.0e8, 1.0e9, 1.0e10, 1.0e11, 1.0e12, 1.0e13, 1.0e14, 1.0e15,
                    1.0e16, 1.0e17, 1.0e18, 1.0e19, 1.0e20, 1.0e21, 1.0e22, 1.0e23,
                    1.0e24, 1.0e25, 1.0e26, 1.0e27, 1.0e28, 1.0e29, 1.0e30, 1.0e31
            };

    /**
     * negTens[k] is 10^-k for k from 0 to 31; pow10 reads indices 1 to 31.
     */
    static final public double[] negTens =
            {
                    1.0e-0, 1.0e-1, 1.0e-2, 1.0e-3, 1.0e-4, 1.0e-5, 1.0e-6, 1.0e-7,
                    1.0e-8, 1.0e-9, 1.0e-10, 1.0e-11, 1.0e-12, 1.0e-13, 1.0e-14, 1.0e-15,
                    1.0e-16, 1.0e-17, 1.0e-18, 1.0e-19, 1.0e-20, 1.0e-21,1.0e-22, 1.0e-23,
                    1.0e-24, 1.0e-25, 1.0e-26, 1.0e-27, 1.0e-28, 1.0e-29, 1.0e-30, 1.0e-31

            };

    // Point types
    public static final short  ePointAboveOrBelowLine   = 0;
    /**
     * Results of pointFromLine; isPointOnPolygon only checks for ePointRightOfLine.
     */
    public static final short  ePointLeftOfLine		= 1;
    public static final short  ePointRightOfLine	= 2;

}
