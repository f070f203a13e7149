/*
 * Evaluates spreadsheet functions that take a variable number of arguments, choosing the behaviour
 * by the function number copied from the Func when the token is built. evaluate reads the
 * arguments from the evaluator's value stack, starting at the first argument's slot, writes the
 * result over that slot and finally points eval.m_val at it, which drops the argument slots above
 * it. The static financial routines compute into a Value passed in and are chained: IPMT uses PMT
 * and FV, PPMT uses IPMT and PMT, and DDB and VDB share vdb. LOOKUP, MATCH, HLOOKUP and VLOOKUP
 * all go through one private lookup routine. Failed argument checks are generally handed to
 * eval.pop, and invalid input sets a numeric error code on the result slot.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.ss.DefinedName;
import com.f1j.ss.Helpers;
import com.f1j.ss.ReferenceParser;
import com.f1j.ss.Region;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.ObjConst;
import com.f1j.util.StringParser;
import com.f1j.util.ValueArray;
import com.f1j.util.WeightTable;

/**
 * Function token whose evaluation is a single switch over m_eFuncNum; a number with no case
 * produces error code 8.
 */
public class TokenFuncVarBasic extends TokenFuncVar
{
   /**
    * Taken from func.m_eFuncNum in the constructor; clone rebuilds the token through the
    * constructor, so the number is read again from the function.
    */
   public short   m_eFuncNum;

// lookup match types
   final static short   eLookupSmallest = -1;
   /**
    * Match modes for lookup. For eLookupSmallest above, comparison results are negated, so the
    * same binary search finds the smallest value not below the lookup value in data sorted the
    * other way. The exact and wildcard modes scan linearly and stop at the first hit.
    */
   final static short   eLookupExact = 0;
   final static short   eLookupLargest = 1;
   final static short   eLookupWildcards = 2;

// lookup directions
   final static short   eLookupVertical = 0;
   /**
    * With automatic direction, the search runs down the rows when the lookup range is at least as
    * tall as it is wide (a 3-by-3 range counts as vertical); otherwise it runs along the columns.
    */
   final static short   eLookupHorizontal = 1;
   final static short   eLookupAutomatic = 2;

   /**
    * Variable declining balance depreciation between two period positions, written into val. The
    * cumulative declining-balance depreciation after n periods is cost * (1 - (1 -
    * factor/life)^n). The result is the difference of this total at the end and start positions,
    * each capped at cost minus salvage. Unless bNoSwitch is set, the part after a computed switch
    * period is instead spread evenly over the remaining life.
    */
   public static void vdb( Value val, double nCost, double nSalvage, double nLife, double nStartPer, double nEndPer, double nFactor, boolean bNoSwitch )
   {
      // A negative cost or salvage, a non-positive factor or life, a negative start, a start after
      // the end or an end past the life is rejected with error code 6 before any computation.
      if(nCost < 0.0 || nSalvage < 0.0 || nFactor <= 0.0 || nLife <= 0.0 || nStartPer < 0.0 || nStartPer > nEndPer || nEndPer > nLife)
      {
         val.setError((short) 6);
      }
      else
      {
         try
         {
            // Per-period declining rate; factor 2 and life 5 give 0.4, so each period removes 40%
            // of the remaining value.
            double   nRate = nFactor / nLife;
            double   nSwitchPeriod = 0.0;
            double   nLinearEnd = 0.0;
            if(!bNoSwitch)
            {
               // A factor of 1 or less sets the switch period to 0, so switching is considered
               // from the very start.
               if(nFactor <= 1.0)
                  nSwitchPeriod = 0.0;
               else
                  nSwitchPeriod = com.f1j.math.Math.floor(nLife - nLife / nFactor) + 1.0;

               // A switch at or after the end position cannot affect the result, so the else
               // branch turns switching off.
               if(nSwitchPeriod < nEndPer)
               {
                  if(nSalvage > 0.0)
                  {
                     // Salvage as a fraction of cost; a positive salvage lowers the linear rate
                     // tested in the loop, so the switch can move to a later period than the first
                     // estimate.
                     double   nSalvageRate = nSalvage / nCost;
                     double   x = 1.0 + nFactor / (nLife - nFactor);
                     // move the switch period on while the declining rate is still larger than the linear one
                     for(double x0 = Math.pow(x, nSwitchPeriod); nRate > (1.0 / (nLife - nSwitchPeriod)) * (1.0 - nSalvageRate * x0); x0 *= x)
                     {
                        // Each pass moves the candidate switch on by one period and multiplies x0
                        // by x, keeping x0 equal to x raised to the current switch period.
                        nSwitchPeriod += 1.0;
                        // A switch at or beyond the end position means the whole span is treated
                        // as pure declining balance.
                        if(nSwitchPeriod >= nEndPer)
                        {
                           bNoSwitch = true;
                           break;
                        }
                     }
                  }
                  // While switching stays on, the declining-balance part runs only up to the
                  // switch. nLinearEnd keeps the requested end, nEndPer is cut back to the switch,
                  // and a start already past the switch moves the linear part's start to it.
                  // Example: start 7, end 9 and switch 6 give an empty declining part and a linear
                  // part from 7 to 9.
                  if(!bNoSwitch)
                  {
                     nLinearEnd = nEndPer;
                     nEndPer = nSwitchPeriod;
                     if(nStartPer > nSwitchPeriod) nSwitchPeriod = nStartPer;
                  }
               }
               else
                  bNoSwitch = true;
            }

            // nEnd is the whole-period part of the end position, and nDDB becomes the cumulative
            // declining-balance depreciation up to it.
            double   nEnd = com.f1j.math.Math.floor(nEndPer);
            // Example: cost 1000, rate 0.4 and end 2 give 1000 * (1 - 0.36) = 640. An end of 2.5
            // then adds half the step to period 3 (784), giving 712.
            double   nDDB = nCost * (1.0 - Math.pow(1.0 - nRate, nEnd));
            if(nEnd != nEndPer) // interpolate between adjacent periods for a fractional end period
               nDDB += (nCost * (1.0 - Math.pow(1.0 - nRate, nEnd + 1.0)) - nDDB) * (nEndPer - nEnd);

            // The start position's cumulative total is built the same way and subtracted, after
            // both totals are capped at the depreciable base. Example: cost 1000, salvage 100,
            // rate 0.4, start 1 and end 2 give 640 - 400 = 240. Equal positions, or a start past
            // the switch-limited end, give 0.
            if(nEndPer > nStartPer)
            {
               double   nStart = com.f1j.math.Math.floor(nStartPer);
               double   ddb_front = nCost * (1.0 - Math.pow(1.0 - nRate, nStart));
               if(nStart != nStartPer) // interpolate between adjacent periods for a fractional start period
                  ddb_front += (nCost * (1.0 - Math.pow(1.0 - nRate, nStart + 1.0)) - ddb_front) * (nStartPer - nStart);
               // From here nCost holds cost minus salvage, which the linear step relies on
               // whenever this branch ran.
               nCost -= nSalvage;
               if(ddb_front > nCost) ddb_front = nCost;
               if(nDDB > nCost) nDDB = nCost;
               val.m_nNumber = nDDB - ddb_front;
            }
            else
               val.m_nNumber = 0.0;

            //////////////////// apply linear depreciation if needed ////////////////////////////
            if (!bNoSwitch)
            {
               // The linear part takes the book value left at the switch (base minus nDDB),
               // spreads it evenly over the life remaining after the switch, and multiplies by the
               // periods from nSwitchPeriod to nLinearEnd. Salvage is subtracted here only when
               // nCost still includes it. A non-positive amount is not added.
               double   nLinear = (nLinearEnd - nSwitchPeriod) / (nLife - nEndPer) * (nCost - nDDB - (nEndPer > nStartPer ? 0.0 : nSalvage));
               if (nLinear > 0.0) val.m_nNumber += nLinear;
            }
         }
         catch (java.lang.ArithmeticException e)
         {
            // Any ArithmeticException raised during the calculation is reported as error code 6.
            val.setError((short) 6);
         }
      }
   }

   /**
    * Residual of the time-value-of-money equation for a trial rate: presentValue grown over
    * nPeriods, plus the payments' future value, plus the optional future value. RATE searches for
    * the rate that makes this zero. Example: rate 0, 10 periods, payment -100 and presentValue
    * 1000 with no future value give 1000 - 1000 = 0.
    */
   public static double annuity(double rate, double nPeriods, double payment, double presentValue, Value fv, boolean bPmtAtBeginning)
         throws ArithmeticException
   {
      double sum;
      if(rate == 0.0)
         sum = payment * nPeriods + presentValue + (fv == null ? 0.0:fv.m_nNumber);
      else
      {
         double x = rate + 1;
         // Payments at the start of each period earn one more period of interest, so the payment
         // is scaled by 1 + rate before the geometric sum.
         if(bPmtAtBeginning) payment *= x;
         double item = Math.pow(x, nPeriods);
         // With rate 0.1, 2 periods, payment -100 and presentValue 0 this is -100 * (1.21 - 1) /
         // 0.1 = -210.
         sum = presentValue * item + payment * ((item - 1.0) / rate);
         if(fv != null) sum += fv.m_nNumber;
      }
      return sum;
   }

   /**
    * Interest part of payment number per, written into a. The periodic payment comes from pmt, fv
    * then gives the balance after per - 1 periods, and that balance times the rate is the
    * interest; a is used both as the result and as the present-value input of fv. A per outside 1
    * to nper, or an nper of 0 or less, sets error code 6.
    */
   public static void iPmt( Value a,double rate, double per, double nper, double pv, Value fv, boolean bPmtAtBeginning ) 
   {
      double prevPer = per - 1;
      if((per < 1.0) || (nper <= 0.0) || (per > nper) ) {
         a.setError((short) 6);
         return;
      } 
      // With payments at the beginning, the first payment is made before any interest accrues, so
      // its interest part is 0.
      if((bPmtAtBeginning) && (per < 2.0))
         a.setValue(0.0);
      else
      {
         // first, get payment value
         pmt(a, rate, nper, pv, fv, bPmtAtBeginning);
         if(a.isNumber())
         {
            // The payment is kept in a local because a is reused for the balance next.
            double payment = a.m_nNumber;
            // reset a for chained fv operation
            a.m_nNumber = pv;
            // get FV after N Periods (prevPer)
            fv(a, rate, prevPer, payment, a, bPmtAtBeginning);
            // a now holds the fv result for per - 1 periods. For beginning-of-period payments it
            // is discounted by one period, and multiplying by rate gives the interest.
            if(a.isNumber())
            {
               if(bPmtAtBeginning) a.m_nNumber /= rate + 1.0;
               a.m_nNumber *= rate;
            }
         }
      }
   }

   /**
    * Number of periods needed for pv and the payments to reach the optional future value. With
    * zero rate it is -(pv + fv) / pmt, so pv 1000 and pmt -100 give 10; a zero payment then gives
    * error code 2.
    */
   public static void nPer( Value a, double rate, double pmt, double pv, Value fv, boolean bPmtAtBeginning ) 
   {
      if(rate == 0.0)
      {
         if(pmt == 0.0)
            a.setError((short) 2);
         else
         {
            double sum = pv;
            if(fv != null)
              sum += fv.m_nNumber;
            a.setValue(-sum / pmt);
         }
      }
      else
      { 
         try
         {
            // Otherwise it solves (1 + rate)^n = (pmt/rate - fv) / (pv + pmt/rate) with
            // logarithms, after scaling pmt by 1 + rate for beginning-of-period payments. Example:
            // rate 0.1, pmt -100 and pv 500 give -1000 / -500 = 2, so n = ln 2 / ln 1.1, about
            // 7.27.
            if(bPmtAtBeginning) pmt *= rate + 1.0;
            double x = pmt / rate;
            double sum = x;
            if(fv != null)  
              sum -= fv.m_nNumber;
            sum /= pv + x;
            rate += 1.0;
            a.setValue(Math.log(sum) / Math.log(rate));
         }
         catch (java.lang.ArithmeticException e)
         {
            a.setError((short) 6);
         }
      }
   }

   /**
    * Future value, written into a as the negated sum of pv grown over nper periods and the
    * payments' future value. pv may be null, and may be a itself, because its number is read
    * before a is set. Example: rate 0.1, nper 2, pmt -100 and no pv give 210. With rate 0 the
    * result is -(nper * pmt + pv).
    */
   public static void fv( Value a, double rate, double nper, double pmt, Value pv, boolean bPmtAtBeginning )
   {
      try
      {
         if(rate == 0.0)
         {
            double sum = nper * pmt;
            if(pv != null)
              sum += pv.m_nNumber;
            a.setValue(-sum);
         }
         else 
         { 
            double x = rate + 1.0;
            double item = Math.pow(x, nper);
            double sum = 0.0;
            if(pv != null)
              sum = pv.m_nNumber * item;
            if(bPmtAtBeginning) pmt *= x;
            sum += pmt * ((item - 1.0) / rate);
            a.setValue(-sum);
         }
      }   
      catch (java.lang.ArithmeticException e)
      {
         a.setError((short) 6);
      }
   }

   /**
    * Periodic payment that, together with the optional future value, offsets pv over nper periods.
    * A zero nper gives error code 2, and a zero rate spreads -(pv + fv) evenly over the periods.
    */
   public static void pmt(Value a, double rate, double nper, double pv, Value fv, boolean bPmtAtBeginning)
   {
      try
      {
         if(nper == 0.0)
            a.setError((short) 2);
         else
         {
            double sum = pv;
            if(rate == 0.0)
            {
               if(fv != null)
                 sum += fv.m_nNumber;
               sum /= -nper;
            }
            else 
            {
               double x = rate + 1.0;
               // The future value is discounted to today and added to pv before the annuity factor
               // is applied.
               if(fv != null)
                 sum += fv.m_nNumber / Math.pow(x, nper);
               // Annuity factor rate / (1 - (1 + rate)^-nper). Example: pv 1000, rate 0.1 and nper
               // 2 give -1000 * 0.1 / 0.17355, about -576.19.
               sum *= -rate / (1.0 - Math.pow(x, -nper));
               // Beginning-of-period payments each earn one extra period, so they are smaller by
               // the factor 1 + rate.
               if(bPmtAtBeginning) sum /= x;
            }
            a.setValue(sum);
         }
      }
      catch (java.lang.ArithmeticException e)
      {
         a.setError((short) 6);
      }
   }

   /**
    * Present value, written into a: the negated sum of the payments' future value and the optional
    * future value, discounted by (1 + rate)^nper. Example: rate 0.1, nper 2 and pmt -576.19 give
    * -576.19 * 0.21 / 0.1 = -1210, and 1210 / 1.21 = 1000 after negation. With zero rate it is
    * -(nper * pmt + fv).
    */
   public static void pv( Value a, double rate, double nper, double pmt, Value fv, boolean bPmtAtBeginning )
   {
      try
      {
         if(rate == 0.0)
         {
            double sum = nper * pmt;
            if(fv != null)
              sum += fv.m_nNumber;
            a.setValue(-sum);
         }
         else
         {
            double x = rate + 1.0;
            double item = Math.pow(x, nper);
            // A zero growth factor, as with rate -1 and a positive nper, would be divided by
            // below, so error code 2 is set instead.
            if(item == 0.0)
               a.setError((short) 2);
            else
            {
               if(bPmtAtBeginning) pmt *= x;
               double sum = pmt * (item - 1.0) / rate;
               if(fv != null)  
                 sum += fv.m_nNumber;
               a.setValue(-sum / item);
            }
         }
      }
      catch (java.lang.ArithmeticException e)
      {
         a.setError((short) 6);
      }
   }

   /**
    * Principal part of payment number per: the full payment from pmt minus the interest from iPmt.
    * The interest is saved first because pmt overwrites a, and an error from either call stays in
    * a.
    */
   public static void pPmt( Value a,double rate, double per, double nper, double pv, Value fv, boolean bPmtAtBeginning ) 
   {
      iPmt(a, rate, per, nper, pv, fv, bPmtAtBeginning);
      if(a.isNumber())
      {
         double ipmt = a.m_nNumber;
         pmt(a, rate, nper, pv, fv, bPmtAtBeginning);
         if(a.isNumber())  a.m_nNumber -= ipmt;
      }
   }

   /**
    * Internal rate of return by the secant method over the cash-flow values on the stack from
    * nIndex. m_irrFunc.npv evaluates the net present value for a trial rate into m_nNPV and
    * returns false on failure. The rate, or error code 6, goes into the first argument slot.
    */
   public void irr( Evaluator eval, Value val[], int nIndex, int nArgs ) 
   {
      Value v1 = val[nIndex];
      Value v2 = val[nIndex + 1];
      double nGuess = 0.1; // default
      // With two arguments the second is the guess; a guess that is not a number ends the function
      // through eval.pop.
      if(nArgs == 2)   // read optional Guess value
      {
         if(!v2.checkNumber(eval))
         {
            eval.pop(nArgs, nIndex);
            return;
         }
         else nGuess = v2.m_nNumber;
      }

      // expect the values currently in the stack

      if(eval.m_calcEngine.m_irrFunc.npv(eval, nGuess, nIndex))
      {
         double nNPV1 = eval.m_calcEngine.m_irrFunc.m_nNPV;
         double nRate1 =  nGuess;

         double nRate2, nNPV2;
         // The second starting point is half the guess, or 0.05 when the guess is 0, so that the
         // two points differ.
         nRate2 = (nGuess == 0.0) ? 0.05:0.5 * nGuess;
         if(eval.m_calcEngine.m_irrFunc.npv(eval, nRate2, nIndex))
         {
            nNPV2 = eval.m_calcEngine.m_irrFunc.m_nNPV;
   
            // After this swap nRate2 holds the starting rate with the smaller absolute NPV, and
            // the first secant step starts from it.
            if(com.f1j.math.Math.fabs(nNPV1) < com.f1j.math.Math.fabs(nNPV2))
            {   // swap values so that nRate1 is closer to NPV=0
               double   nRate0 = nRate1; nRate1 = nRate2; nRate2 = nRate0;
               double   nNPV0 = nNPV1;   nNPV1 = nNPV2;   nNPV2 = nNPV0;
            }

            for( int n = 0; n < 100; n++ )
            {
               // Secant step: the line through (nRate1, nNPV1) and (nRate2, nNPV2) crosses zero at
               // nRate2 + nIncrement.
               double   nIncrement = (nRate1 - nRate2) * nNPV2 / (nNPV2 - nNPV1);
               nRate1 = nRate2;
               nNPV1 = nNPV2;
               nRate2 += nIncrement;
      
               if(eval.m_calcEngine.m_irrFunc.npv(eval,nRate2, nIndex))
               {
                  nNPV2 = eval.m_calcEngine.m_irrFunc.m_nNPV;
                  double   nUnfixed1 = com.f1j.math.Math.fabs(nIncrement);
                  // The rate is accepted when the NPV is exactly 0, when the step is below 1e-16,
                  // or when the NPV did not change and the step is below 1e-7. Without convergence
                  // in 100 steps, or after an npv failure, error code 6 is set.
                  if(((nUnfixed1 < 1e-16) || (nNPV2 == 0.0) || (nNPV2 == nNPV1)) && ((nUnfixed1 < 1e-7) || (nNPV2 == 0.0)))
                  {
                     v1.setValue(nRate2);
                     return;
                  }      
                  // iterates until the exit conditions are met or n == 100
               }
               else    // expression error
                  break; 
            }
         }
      }
      v1.setError((short) 6);
   }

   /**
    * Net present value. The rate in the first slot is stored as 1 + rate on the shared m_npvFunc,
    * and the remaining nArgs - 1 arguments are summed by evaluateListArgsFunc from the next slot.
    * That slot's value is then copied down to the first. A rate that is not a number goes to
    * eval.pop.
    */
   public void npv( Evaluator eval, Value val[], int nIndex, int nArgs )
   {
      Value v1 = val[nIndex];
      if(v1.checkNumber(eval))
      {
         eval.m_calcEngine.m_npvFunc.m_nRate = 1.0 + v1.m_nNumber;
         eval.evaluateListArgsFunc(eval.m_calcEngine.m_npvFunc, nArgs - 1, nIndex + 1);   // handles the sum
         val[nIndex].copy(val[nIndex + 1]); 
      }
      else
         eval.pop(nArgs, nIndex);
   }

   /**
    * Creates a new token for the same function, argument count, token code and attributes.
    */
   public Token clone( CopyInfo info )
   {
      return new TokenFuncVarBasic(m_func, m_bArgCount, getToken(), getAttributes());
   }

   /** Number of days between two dates in 360 day year (based on 12 30-day months).
    * @param dFrom
    * @param dTo
    * @param bEuropean European method
    * @return Number of days between dFrom and dTo
    */ 
   public static double days360( DateTime dFrom, DateTime dTo, boolean bEuropean )
   {
      // The adjustments below change the two DateTime objects in place, so the original days are
      // saved to be put back after counting.
      short   nDayFrom = dFrom.m_nDay;
      short   nDayTo = dTo.m_nDay;

      // European method: a 31st becomes the 30th in either date, and no day rolls into the next
      // month.
      if(bEuropean)
      {
         if(dTo.m_nDay == 31)
            dTo.m_nDay=30;

         if(dFrom.m_nDay==31)
            dFrom.m_nDay=30;
      }
      else 
      {
         // US method: a start date on the last day of its month becomes the 30th. Only February
         // gets its real length (28 or 29); every other month is taken as 31 days, and a start on
         // April 30 already counts as 30.
         int   nDaysPerMonth = 31;

         // from date: if it's the last day of the month, change it to 30

         switch(dFrom.m_nMonth) {
         case 2:
             nDaysPerMonth = DateTime.isLeapYear(dFrom.m_nYear) ? 29 : 28;
             break;
         }

         if(dFrom.m_nDay == nDaysPerMonth) dFrom.m_nDay=30;
         // An end date on the 31st becomes the 1st of the next month when the adjusted start day
         // is before the 30th, with December rolling into January of the next year; otherwise it
         // becomes the 30th. Example: January 15 to March 31 moves the end to April 1, giving 3 *
         // 30 - 14 = 76 days.
         if(dTo.m_nDay == 31) {
            if(dFrom.m_nDay < 30) {
               dTo.m_nDay=1;
               dTo.m_nMonth++;
               if(dTo.m_nMonth > 12) {
                  dTo.m_nMonth = 1;
                  dTo.m_nYear++;
               }
            }
            else
               dTo.m_nDay=30;
         }
      }

      // Each date becomes a day count on a calendar of 12 thirty-day months counted from 1900; the
      // base year cancels in the difference.
      int nOrbitFrom = (dFrom.m_nYear - 1900 ) *360 + (dFrom.m_nMonth - 1)*30 + (dFrom.m_nDay - 1);
      int nOrbitTo = (dTo.m_nYear - 1900 ) *360 + (dTo.m_nMonth - 1)*30 + (dTo.m_nDay - 1);

      dFrom.m_nDay = nDayFrom;
      dTo.m_nDay = nDayTo;

      return nOrbitTo - nOrbitFrom;

   }

   /**
    * INDEX over a reference, a multi-area region or an array in val[nIndex], with an optional row,
    * column and area number. n and m stay -1 when not given, and 0 selects a whole row or column
    * of the source. The narrowed reference or value replaces val[nIndex]; failed argument checks
    * go to eval.pop, and bad indexes give error code 3 or 4.
    */
   void index(Evaluator eval, Value val[], int nIndex, int nArgs)
   {
      Value v1 = val[nIndex];
      int n = -1;            // row index
      int m = -1;            // column index
      int area = 1;
      boolean bUseArea = false;
      
      // The area number is 1-based, with a default of 1 for an empty argument; a value below 1
      // gives error code 3 unless v1 already holds an error.
      if(nArgs == 4)            // area value provided
      {
         // read optional area value
         if(!val[nIndex + 3].checkIntWithDefaultValue(eval, 1))
            {
            eval.pop(nArgs, nIndex);
            return;
         }
         else 
         {
            area = (int) val[nIndex + 3].m_nNumber;
            if(area < 1) 
            {
               if(!v1.isError())   // don't override an earlier error
                  v1.setError((short) 3);
               eval.pop(nArgs, nIndex);
               return;
            }
            bUseArea = true;
         }
      }

      // unwrap selected area
      if(v1.isRegion())
      {
         // A multi-area region is narrowed to the chosen area, so area 2 picks getArea(1). An area
         // beyond the region's count gives error code 4, and so does an area above 1 for a value
         // that is not a region.
         Region   region = v1.m_region;
         SheetImpl   sheet = region.m_sheet;
         if(area > region.getAreaCount()) 
         {
            if(!v1.isError())   // don't override an earlier error
               v1.setError((short) 4);
            eval.pop(nArgs, nIndex);
            return;
         }
         v1.setRange(sheet, region.getArea(area-1));   // areas are 0-based
      }
      else if(area > 1) 
      {
         if(!v1.isError())   // don't override an earlier error
            v1.setError((short) 4);
         eval.pop(nArgs, nIndex);
         return;
      }

      
      // These flags are read after the region has been narrowed, so they describe the selected
      // area.
      boolean bIsArea = v1.isArea();
      boolean bIsCell = v1.isCell();
      

      // The source must be a reference, or an array when no area number was given; anything else
      // gives error code 3.
      if((!v1.isRef()) && (bUseArea || !v1.isEitherArray()))
      {
         if(!v1.isError())   // don't override an earlier error
            v1.setError((short) 3);
         eval.pop(nArgs, nIndex);
         return;
      }

      int nStartRow = 0;
      int nEndRow = 0;
      int nStartCol = 0;
      int nEndCol = 0;
      ValueArray va = null;

      // For arrays the bounds are 0-based, from 0 to the row and column counts minus 1. For
      // references they are sheet coordinates, and a single cell gives equal start and end.
      if(v1.isEitherArray())
      {
         v1.checkRWArray();
         va = v1.getRWArray();
      }
      if(v1.isRef())
      {
         nStartRow = v1.getRow1();
         nStartCol = v1.getCol1();
         if(bIsArea)
         {
            nEndRow = v1.getRow2();
            nEndCol = v1.getCol2();
         }
         else 
         {
            nEndRow = nStartRow;
            nEndCol = nStartCol;
         }
      }
      else 
      {
         nEndRow = va.getRowCount() - 1;
         nEndCol = va.getColCount() - 1;
      }

      // With only the source argument nothing below runs, so the whole reference or array is the
      // result.
      if(nArgs >= 2)
      {
         Value row = val[nIndex + 1];

         // special consideration for potential shorthand of one dimensional array
         if(nArgs == 2 && (nEndRow == nStartRow))
         {
            // A one-row source given a single index treats that index as the column: it moves into
            // the next slot, the row slot is emptied and nArgs becomes 3. Example: INDEX on a
            // 1-by-5 row with index 3 returns its third cell.
            row.m_next.copy(row);
            row.setEmpty();
            nArgs = 3;
         }

         // expect the row value currently in the stack
         if(!row.isEmpty())
         {
            // A given row must be a non-negative integer; a negative one gives error code 3.
            if(!row.checkInt(eval))
            {
               eval.pop(nArgs, nIndex);
               return;
            }
            else n = (int) row.m_nNumber;
            if(n < 0)
            {
               v1.setError((short) 3);
               eval.pop(nArgs, nIndex);
               return;
            }
         }
         else
         {
            // An empty row index on a one-row source selects that row.
            if(nEndRow == nStartRow)   // if vector array 1d or reference is row 
               n = 1;

         }

         if(nArgs >= 3)
         {
            Value col = val[nIndex + 2];
            if(!col.isEmpty())
            {
               if(!col.checkInt(eval))
               {
                  eval.pop(nArgs, nIndex);
                  return;
               }
               else
               {
                  m = (int) col.m_nNumber;
                  if(m < 0)
                  {
                     v1.setError((short) 3);
                     eval.pop(nArgs, nIndex);
                     return;
                  }
               
                  // A column past the source width gives error code 4; a source from column 2 to
                  // column 4 is 3 wide, so an index of 4 fails.
                  if(m > nEndCol + 1 - nStartCol)
                  {
                     v1.setError((short) 4);
                     eval.pop(nArgs, nIndex);
                     return;
                  }
               }
            }
            else
            {
               if(nEndCol == nStartCol) 
                  m = 1;         // single column
            }
         }

         // The row bound is checked whether or not a column argument exists.
         if(n > nEndRow + 1 - nStartRow)
         {
            v1.setError((short) 4);
            eval.pop(nArgs, nIndex);
            return;
         }

         // In an array formula, when this token is used as a value operand, an index of 0 becomes
         // 1 so that a single value is returned instead of a row or column.
         if(eval.isArrayFormula() && isValueOperand())   // return a single result
         {
            if(n == 0) n = 1;
            if(m == 0) m = 1; 
         }

         // For references, both indexes give one cell, a row index alone gives that row across the
         // source columns, and a column index alone gives that column down the source rows. With
         // neither index positive the source stays as it is.
         if(!v1.isEitherArray())
         {
            if(n > 0)
            {
               if(m > 0) v1.setCell(v1.m_sheet, nStartRow + n - 1, nStartCol + m - 1);
               else v1.setRange(v1.m_sheet, nStartRow + n - 1, nStartCol, nStartRow + n - 1, nEndCol);
            }
            else if(m > 0)
               v1.setRange(v1.m_sheet, nStartRow, nStartCol + m - 1, nEndRow, nStartCol + m - 1);
         }
         else
         {
            if(n > 0)
            {
               // For arrays, both indexes copy one element into v1.
               if(m > 0) v1.copy(va.getValue(n - 1, m - 1));
               else
               {
                  {
                     // A row index alone swaps row n - 1 into row 0 element by element, then
                     // shrinks the array to that one row.
                     com.f1j.util.Value v;
                     com.f1j.util.Value []rw1 = va.m_rows[0];
                     com.f1j.util.Value []rw2 = va.m_rows[n - 1];
                     for(int k = va.getColCount(); k-- > 0;)
                     {
                        v = rw1[k];
                        rw1[k] = rw2[k];
                        rw2[k] = v;
                     }
                  }
                  va.setSize(1, va.getColCount());
               }
            }
            else if(m > 0)
            {
               // A column index alone swaps column m - 1 into column 0 of each row, working from
               // the last row up, and the array is cut to one column.
               for(int k = va.getRowCount(); k--> 0;)
               {   
                  com.f1j.util.Value v;
                  v = va.m_rows[k][0];
                  va.m_rows[k][0] = va.m_rows[k][m - 1];
                  va.m_rows[k][m - 1] = v;
                  va.setSize(va.getRowCount(), 1);
               }
            }
         }
      }
   }

   /**
    * Shared search for LOOKUP, MATCH, HLOOKUP and VLOOKUP. It scans the lookup range, given as
    * sheet coordinates or a 0-based array, down rows or along columns, linearly in exact and
    * wildcard modes or by binary search in the smallest and largest modes. A hit is mapped into
    * the result range by nResultOffset. The result becomes a cell reference, an array element or,
    * with bReturnPosition, a 1-based position; with no hit it gets an error code that depends on
    * Lotus evaluation mode.
    */
   private static void lookup( Evaluator eval, SheetImpl sheet, Value result, Value lookupValue, Value lookupRange,
         int nRow1, int nCol1, int nRow2, int nCol2, SheetImpl resultSheet, Value resultRange,
         int nResRow1, int nResCol1, int nResRow2, int nResCol2, short nMatchType, short nDirection,
         int nResultOffset, boolean bReturnPosition )
   {
      // bArray selects reading cells from the array's row arrays instead of from sheet rows.
      boolean   bArray = lookupRange.isEitherArray();
      // search down the rows or along the columns
      boolean   bVertical = nDirection == eLookupVertical
            || nDirection != eLookupHorizontal && nCol2 - nCol1 <= nRow2 - nRow1;
      boolean   bWildcards = nMatchType == eLookupWildcards;
      boolean   bLotus = eval.m_sheet.m_bLotusEvaluation;
      // Error code used when nothing is found; it is cleared only after a hit within the allowed
      // bounds has been stored.
      int   nError = bLotus ? 3 : 7;
      int   nRow = nRow1;
      int   nCol = nCol1;
      // Negating the comparisons for eLookupSmallest lets the same binary search run over data
      // sorted the other way.
      int   nSign = nMatchType == eLookupSmallest ? -1 : 1;
      StringParser   parser = null;
      StringParser   parser1 = null;
      // Both parsers are borrowed from the group; the search has no early return, so both are
      // given back before the result is set.
      if(bWildcards)
      {
         parser = eval.m_calcEngine.m_group.getStringParser();
         parser1 = eval.m_calcEngine.m_group.getStringParser();
      }
      Row   row = null;
      ValueArray   va = null;
      com.f1j.util.Value[]   rowValues = null;
      // For arrays, a horizontal search uses a single row, fetched once here, while a vertical one
      // fetches each row inside the loop.
      if(bArray)
      {
         va = lookupRange.getEitherArray();
         if(!bVertical)
            rowValues = va.getRow(nRow);
      }
      else
      {
         // For sheets the last row is clipped to the sheet's row count. A horizontal search reads
         // one sheet row: a missing row sets nCol2 to -1, so the range is empty and nothing is
         // scanned, and otherwise the last column is clipped to the row's length so later m_cells
         // reads stay in range.
         if(nRow2 >= sheet.getRowCount())
            nRow2 = sheet.getRowCount() - 1;
         if(!bVertical)
         {
            if((row = sheet.getRow(nRow)) == null)
               nCol2 = -1;
            else if(nCol2 >= row.getColCount())
               nCol2 = row.getColCount() - 1;
         }
      }
      int   nFoundRow = -1;
      int   nFoundCol = -1;
      // nType is the lookup value's type code, which decides below which cell types count as
      // candidates.
      short   nType = (short) lookupValue.m_eType;
      // Exact comparison is forced for type 2 lookups in Lotus mode, even when a range lookup was
      // asked for.
      boolean   bExact = nMatchType == eLookupExact || nType == 2 && bLotus;
      // Binary search applies only to the smallest and largest modes; wildcard mode scans
      // linearly.
      boolean   bBinary = !bExact && (nMatchType == eLookupSmallest || nMatchType == eLookupLargest);
      // An empty lookup value, or a logical one in Lotus mode, is given type code 1 before
      // comparing.
      if(lookupValue.isEmpty() || bLotus && lookupValue.isLogical())
      {
         nType = 1;
         lookupValue.setType((short) 1);
      }
      // An empty range (start past end, including the nCol2 of -1 set above) skips the search and
      // leaves nFoundRow at -1.
      if(nRow1 <= nRow2 && nCol1 <= nCol2)
      {
         // binary search starts in the middle
         if(bBinary)
         {
            // The binary search probes the middle first; rows 0 to 9 start at row 4.
            if(bVertical)
               nRow = (nRow1 + nRow2) / 2;
            else
               nCol = (nCol1 + nCol2) / 2;
         }
         while(true)
         {
            com.f1j.util.Value   cell;
            if(!bArray)
            {
               if(bVertical)
               {
                  // Missing rows, rows shorter than nCol and empty cells are all read as
                  // eval.m_empty.
                  if((row = sheet.getUncheckedRow(nRow)) == null || nCol >= row.getColCount()
                        || (cell = row.m_cells[nCol]) == null)
                     cell = eval.m_empty;
               }
               else if((cell = row.m_cells[nCol]) == null)
                  cell = eval.m_empty;
            }
            else
            {
               if(bVertical)
                  rowValues = va.getRow(nRow);
               cell = rowValues[nCol];
            }
            if(bWildcards)
            {
               // Wildcard mode matches only text cells, takes the lookup text as the pattern, and
               // stops at the first match in scan order.
               if(cell.isText() && ObjConst.strMatch(parser.init(lookupValue.m_text), parser1.init(cell.m_text)))
               {
                  nFoundRow = nRow;
                  nFoundCol = nCol;
                  break;
               }
            }
            else
            {
               short   nCellType = cell.getType();
               if(!bExact)
               {
                  // In Lotus mode, a type 1 lookup against a type 2 cell counts as greater. An
                  // empty cell that would count as below the lookup value is treated as above it,
                  // so empty cells steer the search back toward the start.
                  int   nCompare = (bLotus && nType == 1 && nCellType == 2 ? 1 : lookupValue.compare(cell, eval)) * nSign;
                  if(nCompare > 0 && cell.isEmpty())
                     nCompare = -1;
                  // A cell not above the lookup value becomes the candidate only if its type fits.
                  // On equality, both or neither must be type 2; otherwise the types must match,
                  // or the lookup must be type 1 and the cell type 2. The lower bound then moves
                  // past the probe, while a cell above the lookup value moves the upper bound
                  // below it.
                  if(nCompare >= 0)
                  {
                     if(nCompare == 0 ? (nType == 2) == (nCellType == 2) : nType == nCellType || nType == 1 && nCellType == 2)
                     {
                        nFoundRow = nRow;
                        nFoundCol = nCol;
                     }
                     if(bVertical)
                        nRow1 = nRow + 1;
                     else
                        nCol1 = nCol + 1;
                  }
                  else if(bVertical)
                     nRow2 = nRow - 1;
                  else
                     nCol2 = nCol - 1;

                  // The probe moves to the middle of the remaining bounds until they cross, and
                  // the last stored candidate is the hit. Example: values 10, 20, 30, 40 and
                  // lookup 25 probe 20 (candidate), then 30 (too high), then stop at 20's
                  // position.
                  if(bVertical)
                  {
                     if(nRow1 > nRow2)
                        break;
                     nRow = (nRow1 + nRow2) / 2;
                     continue;
                  }
                  if(nCol1 > nCol2)
                     break;
                  nCol = (nCol1 + nCol2) / 2;
                  continue;
               }
               // Exact mode needs equal type codes. In Lotus mode, type 2 values are compared with
               // equals on the text; other values are compared with compare.
               if(nType == nCellType && (bLotus && nType == 2 ? lookupValue.m_text.equals(cell.m_text)
                     : lookupValue.compare(cell, eval) == 0))
               {
                  nFoundRow = nRow;
                  nFoundCol = nCol;
                  break;
               }
            }
            // Linear scans advance one cell in the search direction and stop after the last cell.
            if(bVertical ? ++nRow > nRow2 : ++nCol > nCol2)
               break;
         }
      }
      if(parser != null)
      {
         eval.m_calcEngine.m_group.release(parser1);
         eval.m_calcEngine.m_group.release(parser);
      }
      // For a vertical search, the result column is nResCol1 plus the offset, with a negative
      // offset meaning the last column of the result range; the found row is kept, and nPos is
      // that row relative to the result range's first row. A horizontal search swaps the roles of
      // rows and columns.
      if(nFoundRow >= 0)
      {
         int   nPos;
         if(bVertical)
         {
            if(nResultOffset < 0)
               nResultOffset = nResCol2 - nResCol1;
            nFoundCol = nResCol1 + nResultOffset;
            nPos = nFoundRow - nResRow1;
         }
         else
         {
            if(nResultOffset < 0)
               nResultOffset = nResRow2 - nResRow1;
            nFoundRow = nResRow1 + nResultOffset;
            nPos = nFoundCol - nResCol1;
         }
         // A result position outside these row and column limits leaves the error code in place.
         if(nFoundCol >= 0 && nFoundCol <= 32767 && nFoundRow >= 0 && nFoundRow <= 1073741823)
         {
            // Array result ranges give the element itself; otherwise the result is the 1-based
            // position or a reference to the result cell.
            if(resultRange.isEitherArray())
               result.copy(resultRange.getEitherArray().getValue(nFoundRow, nFoundCol));
            else if(bReturnPosition)
               result.setValue(nPos + 1);
            else
               result.setCell(resultSheet, nFoundRow, nFoundCol);
            nError = 0;
         }
      }
      if(nError != 0)
         result.setError((short) nError);
   }

   /**
     * Evaluate this function.
     *
     * @param eval the equation evaluator
     *
     * @exception  InterruptedException if evaluation is interrupted
     **/
   public void evaluate(Evaluator eval) throws InterruptedException
   {
      // assume next token
      eval.m_calcToken = m_next;

      // shortcuts
      Value []val = eval.m_vals;

      // Number of arguments on the stack; nIndex is the slot of the first one, where most branches
      // leave their result.
      int nArgs  = m_bArgCount;

      // pointer to first argument on stack
      int nIndex = eval.m_val.m_nVal - (nArgs-1);

      // The cases read their arguments from val[nIndex] upward. A failed argument check is handed
      // to eval.pop(nArgs, nIndex), and after the switch eval.m_val is pointed at val[nIndex].
      switch (m_eFuncNum)
      {
         // IF with 2 or 3 arguments: a true condition copies the second argument, and a false one
         // copies the third, or gives FALSE when there are only two. Any other argument count
         // yields FALSE.
         case 1:   // IF
            if(nArgs == 3 || nArgs == 2)
            {
               if(val[nIndex].checkLogical(eval, false))
               {
                  boolean   nIf = val[nIndex].getLogical();
                  if(nIf || nArgs == 3) val[nIndex].copy(val[nIndex + (nIf ? 1:2)]);
                  else val[nIndex].setValue(false);
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            else val[nIndex].setValue(false);
            break;
      
         // List functions hand all arguments to an accumulator object held by the calc engine.
         // COUNT, COUNTA, AND and OR pass an extra flag: true for the counts and false for the
         // logical functions.
         case 321:   // SUMSQ
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_sumsqFunc, nArgs, nIndex);
            break;
         case 0:   // COUNT
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_countFunc, nArgs, nIndex, true);
            break;
            
         case 193:   // STDEVP
            // The evaluator logic flag is 1 only while the accumulation runs and is reset to 0
            // afterwards; the same pairing is repeated for the other statistics, MAX, MIN, AVERAGE
            // and PRODUCT.
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_stdevpFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
         case 12:   // STDEV
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_stdevFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
         case 194:   // VARP
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_varpFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
         case 46:   // VAR
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_varFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
         case 7:   // MAX
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_maxFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
         case 6:   // MIN
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_minFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;
            
         case 5:   // AVERAGE
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_averageFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;

         case 56:   // PV
            // Rate, periods and payment must be numbers, as must the optional fourth argument. A
            // fifth argument is the payment-timing flag, checked as a logical with default false
            // instead of as a number.
            if(eval.checkNumbers(nArgs == 5 ? 4:nArgs, nIndex) && (nArgs < 5 || val[nIndex + 4].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 5) ? val[nIndex + 4].getLogical():false;
               TokenFuncVarBasic.pv( val[nIndex], val[nIndex].m_nNumber, val[nIndex + 1].m_nNumber, val[nIndex + 2].m_nNumber, (nArgs >= 4 ? val[nIndex + 3]:null), bPmtAtBeginning );
            }
            else 
               eval.pop(nArgs, nIndex);
            break;
         case 167:   // IPMT
            // IPMT and PPMT take the period as an extra second argument, so their timing flag is
            // the sixth argument.
            if(eval.checkNumbers(nArgs == 6 ? 5:nArgs, nIndex) && (nArgs < 6 || val[nIndex + 5].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 6) ? val[nIndex + 5].getLogical():false;
               TokenFuncVarBasic.iPmt( val[nIndex], val[ nIndex ].m_nNumber, val[ nIndex + 1 ].m_nNumber, val[ nIndex + 2 ].m_nNumber, val[ nIndex + 3 ].m_nNumber, (nArgs >= 5 ? val[nIndex + 4]:null), bPmtAtBeginning );
            } 
            else
               eval.pop(nArgs, nIndex);
            break;
         case 59:   // PMT
            if(eval.checkNumbers(nArgs == 5 ? 4:nArgs, nIndex) && (nArgs < 5 || val[nIndex + 4].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 5) ? val[nIndex + 4].getLogical():false;
               TokenFuncVarBasic.pmt( val[nIndex], val[ nIndex ].m_nNumber, val[ nIndex + 1 ].m_nNumber, val[ nIndex + 2 ].m_nNumber, (nArgs >= 4 ? val[nIndex + 3]:null), bPmtAtBeginning );
            } 
            else
               eval.pop(nArgs, nIndex);
            break;
         case 168:   // PPMT
            if(eval.checkNumbers(nArgs == 6 ? 5:nArgs, nIndex) && (nArgs < 6 || val[nIndex + 5].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 6) ? val[nIndex + 5].getLogical():false;
               TokenFuncVarBasic.pPmt( val[nIndex], val[ nIndex ].m_nNumber, val[ nIndex + 1 ].m_nNumber, val[ nIndex + 2 ].m_nNumber, val[ nIndex + 3 ].m_nNumber, (nArgs >= 5 ? val[nIndex + 4]:null), bPmtAtBeginning );
            } 
            else
               eval.pop(nArgs, nIndex);
            break;
         case 57:   // FV
            if(eval.checkNumbers(nArgs == 5 ? 4:nArgs, nIndex) && (nArgs < 5 || val[nIndex + 4].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 5) ? val[nIndex + 4].getLogical():false;
               TokenFuncVarBasic.fv( val[nIndex], val[nIndex].m_nNumber, val[nIndex+1].m_nNumber, val[nIndex+2].m_nNumber, (nArgs >= 4 ? val[nIndex + 3]:null), bPmtAtBeginning );
            } 
            else 
               eval.pop(nArgs, nIndex);
            break;
         case 58:   // NPER
            if(eval.checkNumbers(nArgs == 5 ? 4:nArgs, nIndex) && (nArgs < 5 || val[nIndex + 4].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bPmtAtBeginning = (nArgs >= 5) ? val[nIndex + 4].getLogical():false;
               TokenFuncVarBasic.nPer( val[nIndex], val[nIndex].m_nNumber, val[nIndex+1].m_nNumber, val[nIndex+2].m_nNumber, (nArgs >= 4 ? val[nIndex + 3]:null), bPmtAtBeginning );
            } 
            else 
               eval.pop(nArgs, nIndex);
            break;
         case 60:   // RATE
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               Value v3 = val[nIndex + 2];

               // RATE arguments are periods, payment, present value, optional future value, timing
               // flag and guess. Only the first four are checked as numbers, and the guess is
               // checked separately.
               if(eval.checkNumbers(nArgs > 4 ? 4:nArgs, nIndex) && (nArgs < 5 || val[nIndex + 4].checkLogicalWithDefaultValue(eval, false, false)) &&
                              (nArgs < 6 || val[nIndex + 5].checkNumber(eval)))
               {
                  try
                  {
                     boolean   bPmtAtBeginning = (nArgs >= 5) ? val[nIndex + 4].getLogical():false;
                     Value v4 = (nArgs >= 4 ? val[nIndex + 3]:null);
         
                     double  nperToUse = v1.m_nNumber;
                     double  pmtToUse = v2.m_nNumber;
                     double   pvToUse = v3.m_nNumber;
                     double   guess = .1;
   
                     // A guess of 0 is replaced by 0.001, because the second starting point is 99%
                     // of the guess and would otherwise coincide with it.
                     if(nArgs >= 6)
                     {
                        guess = val[nIndex + 5].m_nNumber;
                        if(val[nIndex + 5].m_nNumber == 0)
                           guess = .001;
                     }

                     // secant iteration on the annuity equation, starting at the guess and 99% of it
                     double   rate_final1 = guess;
                     double   rate_final2 = guess * 0.99;
                     double   pmt_final1 = annuity(rate_final1, nperToUse, pmtToUse, pvToUse, v4, bPmtAtBeginning);
                     double   pmt_final2 = annuity(rate_final2, nperToUse, pmtToUse, pvToUse, v4, bPmtAtBeginning);
                     boolean   bSameDirection = true;
                     double   nFirstStep = 0.0;

                     // After the swap, rate_final2 holds the starting rate with the smaller
                     // absolute annuity residual.
                     if(com.f1j.math.Math.fabs(pmt_final1) < com.f1j.math.Math.fabs(pmt_final2))
                     {
                        double   rateTemp = rate_final1; rate_final1 = rate_final2; rate_final2 = rateTemp;
                        double   pmtTemp = pmt_final1;   pmt_final1 = pmt_final2;   pmt_final2 = pmtTemp;
                     }
         
                     int   MaxIter = 200;
                     double   feps = 1e-13;
                     int   i;
                     for(i = 0; i < MaxIter; i++)
                     {
                        // Secant step toward a zero residual. The first step's sign is remembered,
                        // and any later step of the opposite sign clears bSameDirection.
                        double   rateTemp = (rate_final1 - rate_final2) * pmt_final2 / (pmt_final2 - pmt_final1);
                        if(nFirstStep != 0.0)
                        {
                           if(rateTemp * nFirstStep < 0.0)
                              bSameDirection = false;
                        }
                        else
                           nFirstStep = rateTemp;

                        // if the step is too large, then make a smaller adjustment
                        if(rateTemp > .1) 
                           rateTemp = .1;
                        else if(rateTemp < -.1) 
                           rateTemp = -.1;
                     
                        rate_final1 = rate_final2;
                        pmt_final1 = pmt_final2;
                        rate_final2 += rateTemp;
                        pmt_final2 = annuity(rate_final2, nperToUse, pmtToUse, pvToUse, v4, bPmtAtBeginning);
                        // Iteration stops when the step falls below 1e-13, the residual is exactly
                        // zero, or it no longer changes; the rate then replaces the first
                        // argument's number.
                        if(com.f1j.math.Math.fabs(rateTemp) < feps || pmt_final2 == 0.0 || pmt_final2 == pmt_final1) 
                        {
                           v1.m_nNumber = rate_final2;
                           break;
                        }
                     }
                     // After 200 steps without stopping, the last rate is still accepted if every
                     // step went the same direction; otherwise error code 6 is set.
                     if(i == MaxIter)
                     {
                        if(bSameDirection)
                           v1.m_nNumber = rate_final2;
                        else
                           v1.setError((short) 6);
                     }
                  }
                  catch (java.lang.ArithmeticException e)
                  {
                     v1.setError((short) 6);
                  }
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            break;
         case 62:   // IRR
            irr( eval, val, nIndex, nArgs );
            break;
         case 11:   // NPV
            npv( eval, val, nIndex, nArgs );
            break;

         // External function: the first slot holds the Func, so the real argument count is one
         // less. Too few arguments give error code 7 and too many give error code 3. The function
         // evaluates with eval.m_val at the slot after it, and its result is copied down into the
         // first slot.
         case 255:   // external function
            if(val[nIndex].isFunc())
            {
               Func  func = val[nIndex].m_func;
               --nArgs;
               if(nArgs < func.m_nMinArgs || nArgs > func.m_nMaxArgs)
               {
                  val[nIndex].setError( 
                     (nArgs < func.m_nMinArgs) ? (short) 7:(short) 3);
               }
               else 
               {
                  eval.m_val = val[nIndex].m_next;
                  func.evaluate(eval, nArgs);
                  val[nIndex].copy(val[nIndex].m_next);
               }
            }
            break;

         // FIXED takes a number, decimals (default 2) and a no-commas flag. More than 127 decimals
         // gives error code 3. A negative count first rounds the number through
         // com.f1j.math.Math.round with that count, then formats it with no decimals.
         case 14:   // FIXED
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(eval.checkNumbers(nArgs, nIndex) && (nArgs < 2 || v2.checkIntWithDefaultValue(eval, 2))
                     && (nArgs < 3 || val[nIndex + 2].checkLogicalWithDefaultValue(eval, false, false)))
               {
                  int   nNum = ((nArgs < 2) ? 2:(int) v2.m_nNumber);
                  boolean   bNoCommas = (nArgs >= 3) ? val[nIndex + 2].getLogical():false;
                  if(nNum <= 127)
                  {
                     if(nNum < 0)   // round 
                     {
                        v1.m_nNumber = com.f1j.math.Math.round(v1.m_nNumber, nNum);
                        nNum = 0;
                     }

                     // The shared format buffer is cleared, filled with the grouped or ungrouped
                     // number, cut to 32767 characters and set as the text result.
                     eval.m_formatBuffer.clear();
                     eval.m_formatBuffer.append(v1.m_nNumber, !bNoCommas, nNum, eval.m_calcEngine.m_group);
                     eval.m_formatBuffer.left(32767);
                     v1.setValue(eval.m_formatBuffer);
                  }
                  else  // nNum > 127
                  {
                     v1.setError((short) 3);
                  }
               }
               else 
                  eval.pop(nArgs, nIndex);
            }
            break;

         // DOLLAR works like FIXED, but the number is always grouped. Negative numbers are
         // formatted as their absolute value between eval.bli's negative prefix and suffix; others
         // go between its currency prefix and suffix. Without a second argument 2 decimals are
         // used.
         case 13:   // DOLLAR
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(eval.checkNumbers(nArgs, nIndex) && (nArgs < 2 || v2.checkIntWithDefaultValue(eval, eval.bli.m_nCurrencyDecimalPlaces)))
               {
                  int   nNum = ((nArgs < 2) ? 2:(int) v2.m_nNumber);
                  if(nNum <= 127)
                  {
                     if(nNum < 0)  // round
                     {
                        v1.m_nNumber = com.f1j.math.Math.round(v1.m_nNumber, nNum);
                        nNum = 0;
                     }
                     eval.m_formatBuffer.clear();
                     if(v1.m_nNumber < 0.0)
                     {
                        eval.bli.appendNegPrefix(eval.m_formatBuffer, true);
                        eval.m_formatBuffer.append(-v1.m_nNumber, true, nNum, eval.m_calcEngine.m_group);
                        eval.bli.appendNegSuffix(eval.m_formatBuffer, true);
                     }
                     else
                     {
                        eval.bli.appendCurrencyPrefix(eval.m_formatBuffer, 0);
                        eval.m_formatBuffer.append(v1.m_nNumber, true, nNum, eval.m_calcEngine.m_group);
                        eval.bli.appendCurrencySuffix(eval.m_formatBuffer, 0);
                     }
                     eval.m_formatBuffer.left(32767);
                     v1.setValue(eval.m_formatBuffer);
                  }
                  else  // nNum > 127
                  {
                     v1.setError((short) 3);
                  }
               }
               else 
                  eval.pop(nArgs, nIndex);
            }
            break;

         // USDOLLAR formats with fixed symbols: a "$" prefix for non-negative numbers, and "($"
         // before with ")" after the absolute value for negative ones.
         case 204:   // USDOLLAR
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(eval.checkNumbers(nArgs, nIndex) && (nArgs < 2 || v2.checkIntWithDefaultValue(eval, 2)))
               {
                  int   nNum = ((nArgs < 2) ? 2:(int) v2.m_nNumber);
                  if(nNum <= 127)
                  {
                     if(nNum < 0)  // round
                     {
                        v1.m_nNumber = com.f1j.math.Math.round(v1.m_nNumber, nNum);
                        nNum = 0;
                     }
                     eval.m_formatBuffer.clear();
                     if(v1.m_nNumber < 0.0)
                     {
                        eval.m_formatBuffer.append("($");
                        eval.m_formatBuffer.append(-v1.m_nNumber, true, nNum, eval.m_calcEngine.m_group);
                        eval.m_formatBuffer.append(')');
                     }
                     else
                     {
                        eval.m_formatBuffer.append('$');
                        eval.m_formatBuffer.append(v1.m_nNumber, true, nNum, eval.m_calcEngine.m_group);
                     }
                     eval.m_formatBuffer.left(32767);
                     v1.setValue(eval.m_formatBuffer);
                  }
                  else  // nNum > 127
                  {
                     v1.setError((short) 3);
                  }
               }
               else 
                  eval.pop(nArgs, nIndex);
            }
            break;

         // LEFT keeps the first count characters of the text in place; the count defaults to 1.
         case 115:   // LEFT
            if(val[nIndex].checkText(eval) && 
                        (nArgs == 1 || val[nIndex + 1].checkWordWithDefaultValue(eval, 1)))
            {
               val[nIndex].m_text.left((nArgs >= 2) ? (int) val[nIndex + 1].m_nNumber:1);
            }
            else
               eval.pop(nArgs, nIndex);
            break;
            
         // RIGHT keeps the last count characters of the text in place; the count defaults to 1.
         case 116:   // RIGHT
            if(val[nIndex].checkText(eval) && 
                        (nArgs == 1 || val[nIndex + 1].checkWordWithDefaultValue(eval, 1)))
            {
               val[nIndex].m_text.right((nArgs >= 2) ? (int) val[nIndex + 1].m_nNumber:1);
            }
            else
               eval.pop(nArgs, nIndex);
            break;

         // CONCATENATE converts each argument to text and appends it to the shared buffer. The
         // first failing argument goes to eval.pop and ends the loop, so the result is set only
         // when i reached nArgs.
         case 336:   // CONCATENATE
            {
               CharBuffer aBuffer = eval.m_formatBuffer;
               aBuffer.clear();
   
               int   i = 0;
               for(; i < nArgs; i++) {
                  if(val[nIndex + i].checkText(eval))
                     aBuffer.append(val[nIndex + i].m_text);
                  else
                     {
                     eval.pop(nArgs, nIndex);
                     break;
                  }
               }
               if(i == nArgs)
               { 
                  aBuffer.left(32767);
                  val[nIndex].setValue(aBuffer);
               }
            }
            break;
         // FIND: the first slot is the text sought, the second the text searched, and the optional
         // third a 1-based start. The start is made 0-based and must lie inside the searched text,
         // so an empty searched text, a start past its end or no match gives error code 3.
         // Example: "b" in "abc" from 1 is found at offset 1 and returns 2.
         case 124:   // FIND
            {
               int   nStartOffset = 1;
               Value v1 = val[nIndex];
               Value searchForText = val[nIndex + 1];
               Value v3 = val[nIndex + 2];
               if(nArgs == 3)
               {
                  if(!v3.checkIntWithDefaultValue(eval, 1))
                  {
                     eval.pop(3, nIndex);
                     break;
                  }
                  else  nStartOffset = (int) v3.m_nNumber;      
               }
         
               if(eval.checkTexts(2, nIndex))
               {
                  int   nPos = -1;
                  if(--nStartOffset >=0 && nStartOffset < searchForText.m_text.getLength() )
                  {
                     nPos = searchForText.m_text.find(nStartOffset, v1.m_text); 
                  }
                  if(nPos >= 0) 
                  {
                     v1.setValue(nPos + 1);
                  }
                  else
                  {
                     v1.setError((short) 3);
                  }
               }
            }
            break;
         
         // SEARCH handles its arguments like FIND, but matches with findWildcard and the group's
         // weight table.
         case 82:   // SEARCH
            {
               int   nStartOffset = 1;
               Value v1 = val[nIndex];
               Value searchForText = val[nIndex + 1];
               Value v3 = val[nIndex + 2];
               if(nArgs == 3)
               {
                  if(!v3.checkIntWithDefaultValue(eval, 1))
                  {
                     eval.pop(3, nIndex);
                     break;
                  }
                  else  nStartOffset = (int) v3.m_nNumber;      
                }
         
               if(eval.checkTexts(2, nIndex))
               {
                  WeightTable   wt = WeightTable.getWeightTable(eval.m_calcEngine.m_group);
                  int   nPos = -1;
                  if(--nStartOffset >=0 && nStartOffset < searchForText.m_text.getLength() )
                     nPos = searchForText.m_text.findWildcard(wt, nStartOffset, v1.m_text, 0, true, true, null); 

                  if(nPos >= 0) 
                     v1.setValue(nPos + 1);
                  else
                     {
                     v1.setError((short) 3);
                     }
               }
            }
            break;         
         
         // SUBSTITUTE takes text, old text, new text and an optional instance. An explicit
         // instance of 0 gives error code 3, and an empty old text returns the source text
         // unchanged. Otherwise substitute works in place with the instance number (0 when not
         // given), and the result is cut to 32767 characters.
         case 120:   // SUBSTITUTE
            {
               Value v1 = val[nIndex]; 
               Value v2 = val[nIndex + 1]; 
               Value v3 = val[nIndex + 2]; 
               Value v4 = val[nIndex + 3]; 

               if(eval.checkTexts(3, nIndex) && (nArgs == 3 || v4.checkWordWithDefaultValue(eval, 0)))
               {
                  int nInstanceNum = (nArgs == 4) ? (int) v4.m_nNumber:0;
                  if(nArgs == 4 && nInstanceNum == 0)
                  {
                     eval.pop(4, nIndex);
                     v1.setError((short) 3);
                     break;
                  }

                  if(v2.m_text.m_nLength == 0)
                  {
                     eval.pop(4, nIndex);
                     break;   // return source text
                  }

                  v1.m_text.substitute(v2.m_text, v3.m_text, nInstanceNum);
                  v1.m_text.left(32767);
               }
            }
            break;

         // Function number 150 always yields error code 7 after its arguments are popped.
         case 150:
            {
               eval.pop(nArgs, nIndex);
               val[nIndex].setError((short) 7);
            }
            break;

         // DDB is vdb between period - 1 and period without switching, with factor 2 by default.
         // Example: cost 1000, salvage 100, life 5 and period 2 give 640 - 400 = 240.
         case 144:   // DDB
            if(eval.checkNumbers(nArgs, nIndex)) {
               double   nFactor = (nArgs == 5) ? val[nIndex + 4].m_nNumber:2.0;
               vdb( val[nIndex], val[nIndex].m_nNumber, val[nIndex + 1].m_nNumber, val[nIndex + 2].m_nNumber, val[nIndex + 3].m_nNumber -1, val[nIndex + 3].m_nNumber, nFactor, true);
            } 
            break;      

         // VDB takes cost, salvage, life, start, end, an optional factor (default 2) and a
         // no-switch flag; the flag is checked as a logical with default false.
         case 222:   // VDB
            if(eval.checkNumbers(nArgs == 7 ? 6:nArgs, nIndex) && (nArgs < 7 || val[nIndex + 6].checkLogicalWithDefaultValue(eval, false, false)))
            {
               boolean   bNoSwitch = nArgs == 7 && val[nIndex + 6].getLogical();
               double   nFactor = (nArgs >= 6) ? val[nIndex + 5].m_nNumber:2.0;
               vdb( val[nIndex], val[nIndex].m_nNumber, val[nIndex + 1].m_nNumber, val[nIndex + 2].m_nNumber, val[nIndex + 3].m_nNumber, val[nIndex + 4].m_nNumber, nFactor, bNoSwitch );
            } 
            else
               eval.pop(nArgs, nIndex);
            break;      

         // INDIRECT parses the text as a reference from the current sheet. Both ends must be on
         // one sheet, and only trailing white space may follow. Any other outcome, or no current
         // sheet, gives error code 4.
         case 148:   // INDIRECT
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(nArgs != 1 && !v2.checkLogicalWithDefaultValue(eval, true, false) || !v1.checkText(eval))
               {
                  eval.pop(nArgs, nIndex);
                  break;
               }
               boolean   bA1 = nArgs == 1 || v2.getLogical();
               SheetImpl   sheet = eval.m_sheet;
               if(sheet == null)
               {
                  v1.setError((short) 4);
                  break;
               }
               StringParser   sp = eval.m_stringParser;
               sp.init(v1.m_text);

               ReferenceParser   rp = eval.m_referenceParser;
               // A sheet named in the reference replaces the current one, and a defined name
               // without a sheet resolves against the first sheet of its book.
               if (rp.getReference( sp, sheet, false ) && rp.m_sheet1 == rp.m_sheet2) {
                  sp.clipWhiteSpace();
                  if(rp.m_sheet1 != null)
                     sheet = rp.m_sheet1;
                  else if(rp.m_book != null)   // for named ranges
                     sheet = rp.m_book.getSheetImpl(0);

                  if(sp.atEnd())
                  {
                     DefinedName   defName = rp.m_definedName;
                     // The stack pointer is moved back past v1 before the result is pushed or
                     // evaluated.
                     eval.m_val = v1.m_prev;
                     if(defName != null)
                     {
                        // A defined name whose formula is not already being evaluated starts that
                        // formula and returns at once, which skips the stack update at the end of
                        // evaluate.
                        if(defName.getFormula() != null && !eval.isBusy(defName))
                        {
                           eval.startFormula(defName, sheet, false );
                           return;
                        }
                        else
                        {
                           eval.evaluate((short) 5);
                        }
                     }
                     else
                     {
                        TArea   ra = rp.m_range;
                        int   nRow = ra.getRow1();
                        int   nCol = ra.getCol1();   // top left 
                        int   nRowLast = ra.getRow2();
                        int   nColLast = ra.getCol2();
                        // A single cell is pushed as a reference, and an area is pushed as a
                        // range.
                        if(!rp.m_rangeParser.isArea())   // single cell
                        {
                           eval.pushRef(sheet, nRow, nCol );
                        }
                        else
                        {
                           eval.pushRange(sheet, nRow, nCol, nRowLast, nColLast);
                        }
                     }
                     break;
                  }
               } 
               v1.setError((short) 4);
            }
            break;
            
         // OFFSET: the base must be a cell or an area, else error code 3, and height and width
         // default to the base's size. Example: a base at row 1, column 1 with offsets 2 and 3 and
         // the default size gives the cell at row 3, column 4.
         case 78:   // OFFSET
            {
               Value v1 = val[nIndex];
               int   nRow2Array = 1;
               int   nCol2AArray = 1;

               if(v1.isArea())  // range 
               {
                  nRow2Array = v1.getRowCount();
                  nCol2AArray = v1.getColCount();
               }
               else if(!v1.isCell())
               {
                  val[nIndex].setError((short) 3);
                  break;
               }
               SheetImpl   startSheet = val[nIndex].m_sheet;
               int   nStartRow = val[nIndex].getRow1();
               int   nStartCol = val[nIndex].getCol1();
            
               if(val[nIndex + 1].checkInt(eval) && val[nIndex + 2].checkInt(eval) &&
                  (nArgs < 4 || val[nIndex + 3].checkWordWithDefaultValue(eval, nRow2Array)) &&
                                 (nArgs < 5 || val[nIndex + 4].checkWordWithDefaultValue(eval, nCol2AArray)))
               {
                  int   nOffsetRow = (int) val[nIndex + 1].m_nNumber;
                  int   nOffsetCol = (int) val[nIndex + 2].m_nNumber;
                  if(nArgs >= 4)
                  {
                     nRow2Array = (int) val[nIndex + 3].m_nNumber;
                     if(nArgs >= 5)
                        nCol2AArray = (int)val[nIndex + 4].m_nNumber;
                  }
                  nOffsetCol += nStartCol;
                  nOffsetRow += nStartRow;
                  // A height or width below 1, or a result before the first row or column or past
                  // the row and column limits, gives error code 4.
                  boolean   bOutOfRange = nRow2Array < 1 || nCol2AArray < 1
                        || nOffsetCol < 0 || nOffsetCol + (nCol2AArray - 1) > 32767
                        || nOffsetRow < 0 || nOffsetRow + (nRow2Array - 1) > 1073741823;

                  if(!bOutOfRange)
                  {
                     eval.m_val = val[nIndex].m_prev;
                     if(nCol2AArray == 1 && nRow2Array == 1)
                     {
                        eval.pushRef(startSheet, nOffsetRow, nOffsetCol);
                     }
                     else {
                        eval.pushRange(startSheet,  nOffsetRow, nOffsetCol, 
                                 nOffsetRow + nRow2Array - 1, nOffsetCol + (nCol2AArray - 1));
                     }
                  }
                  else
                  {
                     val[nIndex].setError((short) 4);
                  }
               }
               else
               {
                  eval.pop(nArgs, nIndex);
               }
            }
            break;

         // ROW without arguments gives the current cell's 1-based row, or the relative row offset
         // plus 1 when there is no current cell. Inside an array formula it gives a column of the
         // formula range's row numbers.
         case 8:   // ROW
            {
               Value v1 = val[nIndex];
               if(nArgs == 0)
               {
                  if(!eval.isArrayFormula())
                  {
                     v1.setValue((eval.m_calcCell != null ? eval.m_calcCell.m_iRow : eval.m_iRelativeRowOffset) + 1);
                     break;
                  }
                  TokenArrayStart   start = (TokenArrayStart) eval.m_calcCell.m_formula.m_firstToken;
                  int   nRow1 = start.m_iRow1;
                  int   nRows = start.m_iRow2 - nRow1 + 1;
                  ValueArray   va = v1.makeRWArray(nRows, 1);
                  for(int k = 0; k < nRows; k++)
                     va.getValue(k, 0).setValue(nRow1 + k + 1);
                  break;
               }
               // A region is accepted only with exactly one area, which then replaces it;
               // otherwise error code 4 is set.
               if(v1.isRegion())
               {
                  Region   region = v1.m_region;
                  if(region.getAreaCount() != 1)
                  {
                     v1.setError((short) 4);
                     break;
                  }
                  v1.setRange(region.m_sheet, region.getArea(0));
               }
               if(v1.isCell())
               {
                  v1.setValue(v1.getRow1() + 1);
                  break;
               }
               // An area yields a vertical array of its 1-based row numbers, so 0-based rows 2 to
               // 4 give 3, 4 and 5. An array that could not be made the full height gives error
               // code 4.
               if(v1.isArea())
               {
                  int   nRow1 = v1.getRow1();
                  int   nRows = v1.getRow2() - nRow1 + 1;
                  v1.makeRWArray(nRows, 1);
                  if(nRows != v1.getRowCount())
                  {
                     v1.setError((short) 4);
                     break;
                  }
                  for(int k = 0; k < nRows; k++)
                     v1.m_rwArray.getValue(k, 0).setValue(nRow1 + k + 1);
                  break;
               }
               v1.setError((short) 4);
            }
            break;

         // COLUMN mirrors ROW for columns and produces a horizontal array.
         case 9:   // COLUMN
            {
               Value v1 = val[nIndex];
               if(nArgs == 0)
               {
                  if(!eval.isArrayFormula())
                  {
                     v1.setValue((eval.m_calcCell != null ? eval.m_calcCell.m_iCol : eval.m_iRelativeColOffset) + 1);
                     break;
                  }
                  TokenArrayStart   start = (TokenArrayStart) eval.m_calcCell.m_formula.m_firstToken;
                  short   nCol1 = start.m_iCol1;
                  int   nCols = start.m_iCol2 - nCol1 + 1;
                  ValueArray   va = v1.makeRWArray(1, nCols);
                  for(int k = 0; k < nCols; k++)
                     va.getValue(0, k).setValue(nCol1 + k + 1);
                  break;
               }
               if(v1.isRegion())
               {
                  Region   region = v1.m_region;
                  if(region.getAreaCount() != 1)
                  {
                     v1.setError((short) 4);
                     break;
                  }
                  v1.setRange(region.m_sheet, region.getArea(0));
               }
               if(v1.isCell())
               {
                  v1.setValue(v1.getCol1() + 1);
                  break;
               }
               if(v1.isArea())
               {
                  int   nCol1 = v1.getCol1();
                  int   nCols = v1.getCol2() - nCol1 + 1;
                  v1.makeRWArray(1, nCols);
                  if(nCols != v1.getColCount())
                  {
                     v1.setError((short) 4);
                     break;
                  }
                  com.f1j.util.Value[]   rowValues = v1.m_rwArray.getRow(0);
                  for(int k = 0; k < nCols; k++)
                     rowValues[k].setValue(nCol1 + k + 1);
                  break;
               }
               v1.setError((short) 4);
            }
            break;

         // LOOKUP: with two arguments the lookup range is also the result range. Array arguments
         // are addressed from 0.
         case 28:   // LOOKUP
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               Value v3 = nArgs < 3 ? v2 : val[nIndex + 2];
               v1.checkValue(eval);
               if(!v1.isError() && (v2.isEitherArray() || v2.checkRange())
                     && (v3.isEitherArray() || v3.checkRange()))
               {
                  int   nRow1 = v2.getRow1();
                  int   nRow2 = v2.getRow2();
                  int   nCol1 = v2.getCol1();
                  int   nCol2 = v2.getCol2();
                  int   nResRow1 = v3.getRow1();
                  int   nResRow2 = v3.getRow2();
                  int   nResCol1 = v3.getCol1();
                  int   nResCol2 = v3.getCol2();
                  if(v2.isEitherArray())
                  {
                     ValueArray   va = v2.getEitherArray();
                     nRow1 = 0;
                     nRow2 = va.getRowCount() - 1;
                     nCol1 = 0;
                     nCol2 = va.getColCount() - 1;
                  }
                  if(v3.isEitherArray())
                  {
                     ValueArray   va = v3.getEitherArray();
                     nResRow1 = 0;
                     nResRow2 = va.getRowCount() - 1;
                     nResCol1 = 0;
                     nResCol2 = va.getColCount() - 1;
                  }
                  // When a separate result range is given for a lookup range of more than one
                  // cell, a result range that is neither one row nor one column is refused with
                  // error code 7.
                  if((nRow2 + 1 - nRow1) * (nCol2 + 1 - nCol1) > 1 && nArgs == 3 && nResRow1 != nResRow2
                        && nResCol1 != nResCol2)
                  {
                     v1.setError((short) 7);
                     break;
                  }
                  // LOOKUP always uses the largest-not-above mode with automatic direction, and
                  // the offset of -1 picks the last column or row of the result range.
                  lookup(eval, v2.m_sheet, v1, v1, v2, nRow1, nCol1, nRow2, nCol2, v3.m_sheet,
                        v3, nResRow1, nResCol1, nResRow2, nResCol2, eLookupLargest, eLookupAutomatic, -1, false);
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            break;

         case 29:   // INDEX
            index(eval, val, nIndex, nArgs);
            break;

         case 36:   // AND
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_andFunc, nArgs, nIndex, false);
            break;
         case 37:   // OR
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_orFunc, nArgs, nIndex, false);
            break;

         // MATCH: a positive or missing match type finds the largest value not above the lookup
         // value, and a negative one the smallest value not below it. A type of 0 searches
         // exactly, using wildcards for a text lookup.
         case 64:   // MATCH
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               Value v3 = val[nIndex + 2];
               v1.checkValue(eval);
               if(!v1.isError() && (v2.isEitherArray() || v2.checkRange())
                     && (nArgs < 3 || v3.checkIntWithDefaultValue(eval, 1)))
               {
                  short   nMatchType = nArgs >= 3 ? (short) v3.m_nNumber : (short) 1;
                  if(nMatchType > 0)
                     nMatchType = eLookupLargest;
                  else if(nMatchType < 0)
                     nMatchType = eLookupSmallest;
                  else if(v1.isText())
                     nMatchType = eLookupWildcards;
                  int   nRow1 = v2.getRow1();
                  int   nRow2 = v2.getRow2();
                  int   nCol1 = v2.getCol1();
                  int   nCol2 = v2.getCol2();
                  if(v2.isEitherArray())
                  {
                     ValueArray   va = v2.getEitherArray();
                     nRow1 = 0;
                     nRow2 = va.getRowCount() - 1;
                     nCol1 = 0;
                     nCol2 = va.getColCount() - 1;
                  }
                  // The search range must be a single row or a single column, else error code 7.
                  if(nRow1 != nRow2 && nCol1 != nCol2)
                  {
                     v1.setError((short) 7);
                     break;
                  }
                  // The lookup range serves as its own result range, and the 1-based position
                  // within it is returned.
                  lookup(eval, v2.m_sheet, v1, v1, v2, nRow1, nCol1, nRow2, nCol2, v2.m_sheet,
                        v2, nRow1, nCol1, nRow2, nCol2, nMatchType, eLookupAutomatic, 0, true);
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            break;

         // WEEKDAY shifts the whole part of the serial number and takes it modulo 7. Example:
         // serial 1 gives 1 with type 1, 7 with type 2 and 6 with type 3. Other types, or an
         // invalid date, give error code 6.
         case 70:   // WEEKDAY
            {
               Value v = nArgs == 1 ? eval.getNumber() : eval.get2Nums();
               if(v != null)
               {
                  if(DateTime.isValidDate(v.m_nNumber))
                  {
                     switch(nArgs == 1 ? 1 : (int) v.m_next.m_nNumber)
                     {
                        case 1:
                           v.setValue((Math.floor(v.m_nNumber) + 6.0) % 7.0 + 1.0);
                           break;
                        case 2:
                           v.setValue((Math.floor(v.m_nNumber) + 5.0) % 7.0 + 1.0);
                           break;
                        case 3:
                           v.setValue((Math.floor(v.m_nNumber) + 5.0) % 7.0);
                           break;
                        default:
                           v.setError((short) 6);
                           break;
                     }
                  }
                  else
                     v.setError((short) 6);
               }
            }
            break;

         // CHOOSE: the index must be an integer from 1 to nArgs - 1, so CHOOSE(2, a, b, c) copies
         // b. Anything else gives error code 3.
         case 100:   // CHOOSE
            {
               Value v1 = val[nIndex];
               if(v1.checkInt(eval) && v1.m_nNumber > 0.0 && v1.m_nNumber < nArgs)
                  v1.copy(val[nIndex + (int) v1.m_nNumber]);
               else
                  v1.setError((short) 3);
            }
            break;

         // HLOOKUP and VLOOKUP: the third argument is the 1-based row (HLOOKUP) or column
         // (VLOOKUP) to return. The optional fourth, true by default, selects the
         // largest-not-above mode instead of exact matching.
         case 101:   // HLOOKUP
         case 102:   // VLOOKUP
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               v1.checkValue(eval);
               if(!v1.isError() && (v2.isEitherArray() || v2.checkRange())
                     && val[nIndex + 2].checkInt(eval)
                     && (nArgs < 4 || val[nIndex + 3].checkLogicalWithDefaultValue(eval, true, false)))
               {
                  int   nOffset = (int) val[nIndex + 2].m_nNumber;
                  int   nRow1 = v2.getRow1();
                  int   nRow2 = v2.getRow2();
                  int   nCol1 = v2.getCol1();
                  int   nCol2 = v2.getCol2();
                  if(v2.isEitherArray())
                  {
                     ValueArray   va = v2.getEitherArray();
                     nRow1 = 0;
                     nRow2 = va.getRowCount() - 1;
                     nCol1 = 0;
                     nCol2 = va.getColCount() - 1;
                  }
                  boolean   bRangeLookup = nArgs < 4 || val[nIndex + 3].getLogical();
                  // The index must be at least 1, else error code 3, and must not be past the
                  // range's height or width, else error code 4.
                  if(nOffset >= 1 && nOffset <= (m_eFuncNum == 101 ? nRow2 + 1 - nRow1 : nCol2 + 1 - nCol1))
                  {
                     // In Lotus mode, a text lookup with index 1 returns the position instead of a
                     // reference, unless the range is an array.
                     lookup(eval, v2.m_sheet, v1, v1, v2, nRow1, nCol1, nRow2, nCol2,
                           v2.m_sheet, v2, nRow1, nCol1, nRow2, nCol2, bRangeLookup ? eLookupLargest : eLookupExact,
                           m_eFuncNum == 101 ? eLookupHorizontal : eLookupVertical, nOffset - 1,
                           nOffset == 1 && v1.isText() && eval.m_sheet.m_bLotusEvaluation);
                  }
                  else if(nOffset < 1)
                     v1.setError((short) 3);
                  else
                     v1.setError((short) 4);
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            break;

         // LOG with one argument gives the base-10 logarithm, and with two gives ln(x) / ln(base).
         // A base of 1 gives error code 2; a non-positive number or base gives error code 6.
         case 109:   // LOG
            if(eval.checkNumbers(nArgs, nIndex))
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(v1.m_nNumber > 0.0 && (nArgs == 1 || v2.m_nNumber > 0.0 && v2.m_nNumber != 1.0))
                  v1.m_nNumber = nArgs == 1 ? com.f1j.math.Math.log10(v1.m_nNumber)
                        : Math.log(v1.m_nNumber) / Math.log(v2.m_nNumber);
               else
                  v1.setError(nArgs == 2 && v2.m_nNumber == 1.0 ? (short) 2 : (short) 6);
            }
            break;

         case 169:   // COUNTA
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_countaFunc, nArgs, nIndex, true);
            break;

         case 183:   // PRODUCT
            eval.m_nEvaluatorLogicFlags = 1;
            eval.evaluateListArgsFunc(eval.m_calcEngine.m_productFunc, nArgs, nIndex);
            eval.m_nEvaluatorLogicFlags = 0;
            break;

         // TRUNC cuts the number with roundUpDown, passing false and the digit count, which
         // defaults to 0.
         case 197:   // TRUNC
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               if(v1.checkNumber(eval) && (nArgs == 1 || v2.checkIntWithDefaultValue(eval, 0)))
                  v1.m_nNumber = com.f1j.math.Math.roundUpDown(v1.m_nNumber, nArgs >= 2 ? (int) v2.m_nNumber : 0, false);
               else
                  eval.pop(nArgs, nIndex);
            }
            break;

         // ADDRESS takes row, column, absolute type (default 1), an A1 flag (default true) and an
         // optional sheet name. The sheet name is written first, quoted when needed and followed
         // by '!'.
         case 219:   // ADDRESS
            if(val[nIndex].checkInt(eval) && val[nIndex + 1].checkInt(eval)
                  && (nArgs < 3 || val[nIndex + 2].checkWordWithDefaultValue(eval, 1))
                  && (nArgs < 4 || val[nIndex + 3].checkLogicalWithDefaultValue(eval, true, false))
                  && (nArgs < 5 || val[nIndex + 4].checkTextWithDefaultValue(eval, "")))
            {
               int   nRow = (int) val[nIndex].m_nNumber;
               int   nCol = (int) val[nIndex + 1].m_nNumber;
               int   nAbs = nArgs >= 3 ? (int) val[nIndex + 2].m_nNumber - 1 : 0;
               boolean   bA1 = nArgs >= 4 ? val[nIndex + 3].getLogical() : true;
               CharBuffer   aBuffer = eval.m_formatBuffer;
               aBuffer.clear();
               if(nArgs >= 5)   // sheet name prefix
               {
                  boolean   needsQuotes = eval.m_stringParser.m_wt.needsQuotes(val[nIndex + 4].m_text);
                  if(needsQuotes)
                     aBuffer.append('\'');
                  aBuffer.concat3dPart(WeightTable.getWeightTable(eval.m_calcEngine.m_group),
                        val[nIndex + 4].m_text, needsQuotes);
                  if(needsQuotes)
                     aBuffer.append('\'');
                  aBuffer.append('!');
               }
               // Only A1 style is produced, and the row, column and absolute type 1 to 8 must be
               // within limits; other values give error code 3. The two low bits of type - 1 set
               // the two flags of formatRCNr: type 1 sets both true and type 4 sets both false.
               if(nRow >= 1 && nRow <= 1073741824 && nCol >= 1 && nCol <= 32768 && nAbs >= 0 && nAbs <= 7 && bA1)
               {
                  Helpers.formatRCNr(nRow - 1, nCol - 1, (nAbs & 2) == 0, (nAbs & 1) == 0, aBuffer);
                  val[nIndex].setValue(aBuffer);
               }
               else
                  val[nIndex].setError((short) 3);
            }
            else
               eval.pop(nArgs, nIndex);
            break;

         // DAYS360 converts both serials into the evaluator's scratch dates; a failed conversion
         // gives error code 6.
         case 220:   // DAYS360
            {
               Value v1 = val[nIndex];
               if(eval.checkNumbers(nArgs, nIndex)
                     && (nArgs < 3 || val[nIndex + 2].checkLogicalWithDefaultValue(eval, false, false)))
               {
                  boolean   bEuropean = nArgs < 3 ? false : val[nIndex + 2].getLogical();
                  DateTime   dFrom = eval.m_date1;
                  DateTime   dTo = eval.m_date2;
                  if(dFrom.numberToDate(v1.m_nNumber, 0) && dTo.numberToDate(val[nIndex + 1].m_nNumber, 0))
                     v1.setValue(days360(dFrom, dTo, bEuropean));
                  else
                     v1.setError((short) 6);
               }
            }
            break;

         // DB takes cost, salvage, life, period and optional months in the first year (default
         // 12). Error code 6 results from a negative cost or salvage, a non-positive life, months
         // outside 1 to 12, or a period below 1 or past the life (one extra period is allowed when
         // the first year is partial).
         case 247:   // DB
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               Value v3 = val[nIndex + 2];
               Value v4 = val[nIndex + 3];
               Value v5 = val[nIndex + 4];
               if(eval.checkNumbers(3, nIndex) && v4.checkWord(eval)
                     && (nArgs == 4 || v5.checkWordWithDefaultValue(eval, 12)))
               {
                  int   nPeriod = (int) v4.m_nNumber;
                  int   nMonths = nArgs > 4 ? (int) v5.m_nNumber : 12;
                  if(!v1.isNeg() && !v2.isNeg() && !(v3.m_nNumber <= 0.0) && nPeriod >= 1
                        && !(nPeriod > v3.m_nNumber + (nMonths < 12 ? 1 : 0)) && nMonths >= 1 && nMonths <= 12)
                  {
                     // A zero cost, or a salvage equal to the cost, gives 0.
                     if(!v1.isZero() && v1.m_nNumber != v2.m_nNumber)
                     {
                        // The rate is rounded to 3 decimals. Example: cost 1000, salvage 100 and
                        // life 5 give 1 - 0.1^0.2, about 0.369.
                        double   nRate = com.f1j.math.Math.round(1.0
                              - Math.pow(v2.m_nNumber / v1.m_nNumber, 1.0 / v3.m_nNumber), 3);
                        // The first period is prorated by months / 12, and each later period takes
                        // the rate of the remaining value. A period past the life takes the
                        // remaining 12 - months. With the values above, period 1 gives 369 and
                        // period 2 gives 631 * 0.369 = 232.839.
                        double   nDepreciation = v1.m_nNumber * nRate * nMonths / 12.0;
                        double   nTotal = nDepreciation;
                        for(int n = 2; n <= nPeriod; n++)
                        {
                           if(n > v3.m_nNumber)   // partial last year
                              nDepreciation = (v1.m_nNumber - nTotal) * nRate * (12 - nMonths) / 12.0;
                           else
                              nDepreciation = (v1.m_nNumber - nTotal) * nRate;
                           nTotal += nDepreciation;
                        }
                        v1.m_nNumber = nDepreciation;
                     }
                     else
                        v1.setZero();
                  }
                  else
                     v1.setError((short) 6);
               }
               else
                  eval.pop(nArgs, nIndex);
            }
            break;

         // SUMIF takes a range, criteria and an optional sum range, which defaults to the range
         // itself. A criteria array gives one sum per element.
         case 345:   // SUMIF
            {
               Value v1 = val[nIndex];
               Value v2 = val[nIndex + 1];
               Value v3 = val[nIndex + 2];
               boolean   bArray = v2.isEitherArray();
               // A read-only criteria array is copied into a separate writable array, whose
               // elements are later replaced by the sums.
               if(bArray && v2.isROArray())
               {
                  if(v2.m_roArray == v2.m_rwArray || v2.m_rwArray == null)
                     v2.m_rwArray = new ValueArray();
                  v2.m_rwArray.copy(v2.m_roArray);
               }
               v2.checkValue(eval);
               // Criteria that are neither number nor text (when not an array), a first argument
               // that is not a range, or a sum range that is not a range or extends past the
               // limits give error code 3, unless v1 already holds an error.
               if(!bArray && !v2.isNumber() && !v2.isText() || !v1.checkRange() || nArgs >= 3
                     && (!v3.checkRange() || v3.getRow1() + v3.getRowCount() > 1073741824
                     || v3.getCol1() + v3.getColCount() > 32768))
               {
                  eval.pop(nArgs, nIndex);
                  if(!v1.isError())
                     v1.setError((short) 3);
                  break;
               }
               else if(nArgs < 3)
                  v3.copy(v1);
               // For each criteria element, the accumulator is that array element (or v1 when
               // there is no array), and v2 is replaced by the element to test.
               for(int nRow = 0; nRow < (bArray ? v2.m_rwArray.getRowCount() : 1); nRow++)
               {
                  for(int nCol = 0; nCol < (bArray ? v2.m_rwArray.getColCount() : 1); nCol++)
                  {
                     com.f1j.util.Value   sum;
                     if(bArray)
                        v2.copy(sum = v2.m_rwArray.getValue(nRow, nCol));
                     else
                        sum = v1;
                     v2.checkValue(eval);
                     sum.setValue(0.0);
                     if(v2.isNumber() || v2.isText())
                     {
                        // Each cell of the range that meets the criteria adds the number at the
                        // same offset in the sum range. An error cell there replaces the sum with
                        // its error and ends the scan for this element.
                        eval.m_bookIterator.init(v1.m_sheet, v1.getRow1(), v1.getCol1(), v1.getRow2(), v1.getCol2());
                        if(eval.m_bookIterator.getFirst())
                        {
                           eval.m_valueCriteria.init(v2);
                           do
                           {
                              if(eval.m_valueCriteria.meetsCriteria(eval.m_bookIterator.m_cell,
                                    eval.m_sheet.m_bLotusEvaluation))
                              {
                                 // matching cell at the same offset in the sum range
                                 com.f1j.ss.Cell   cell = v3.m_sheet.getCell(v3.getRow1()
                                       + (eval.m_bookIterator.m_nRow - v1.getRow1()),
                                       v3.getCol1() + (eval.m_bookIterator.m_nCol - v1.getCol1()));
                                 if(cell != null)
                                 {
                                    if(cell.isNumber())
                                       sum.m_nNumber += cell.m_nNumber;
                                    else if(cell.isError())
                                    {
                                       sum.setError(cell.getError());
                                       break;
                                    }
                                 }
                              }
                           } while(eval.m_bookIterator.getNext());
                        }
                     }
                  }
               }
               // The array of sums becomes the result.
               if(bArray)
               {
                  v1.makeRWArray(v2.m_rwArray.getRowCount(), v2.m_rwArray.getColCount());
                  v1.m_rwArray.copy(v2.m_rwArray);
               }
            }
            break;
         
         // A function number without a case produces error code 8.
         default:
            val[nIndex].setError((short) 8);
            break;
      }

      // move new value down stack
      eval.m_val = val[nIndex];
   }

   
   /**
    * Copies the function number that evaluate switches on.
    */
   public TokenFuncVarBasic(Func func, int nArgs, short nToken, int nFlags)
   {
      super(func, nArgs, nToken, nFlags);
      m_eFuncNum = func.m_eFuncNum;
   }
}
