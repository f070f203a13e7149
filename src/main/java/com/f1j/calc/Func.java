package com.f1j.calc;

import com.f1j.ss.AddinLoader;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.StringToken;
import com.f1j.util.WeightTable;

public class Func extends Base
{
	public final static short eCount = 0;
	public final static short eIf = 1;
	public final static short eIsNA = 2;
	public final static short eIsError = 3;
	public final static short eSum = 4;
	public final static short eAverage = 5;
	public final static short eMin = 6;
	public final static short eMax = 7;
	public final static short eRow = 8;
	public final static short eColumn = 9;
	public final static short eNA = 10;
	public final static short eNPV = 11;
	public final static short eStDev = 12;
	public final static short eDollar = 13;
	public final static short eFixed = 14;
	public final static short eSin = 15;
	public final static short eCos = 16;
	public final static short eTan = 17;
	public final static short eATan = 18;
	public final static short ePi = 19;
	public final static short eSqrt = 20;
	public final static short eExp = 21;
	public final static short eLn = 22;
	public final static short eLog10 = 23;
	public final static short eAbs = 24;
	public final static short eInt = 25;
	public final static short eSign = 26;
	public final static short eRound = 27;
	public final static short eLookup = 28;
	public final static short eIndex = 29;
	public final static short eRept = 30;
	public final static short eMid = 31;
	public final static short eLen = 32;
	public final static short eValue = 33;
	public final static short eTrue = 34;
	public final static short eFalse = 35;
	public final static short eAnd = 36;
	public final static short eOr = 37;
	public final static short eNot = 38;
	public final static short eMod = 39;
	public final static short eDCount = 40;
	public final static short eDSum = 41;
	public final static short eDAverage = 42;
	public final static short eDMin = 43;
	public final static short eDMax = 44;
	public final static short eDStDev = 45;
	public final static short eVar = 46;
	public final static short eDVar = 47;
	public final static short eText = 48;
	public final static short eLinEst = 49;
	public final static short eTrend = 50;
	public final static short eLogEst = 51;
	public final static short eGrowth = 52;
	public final static short ePV = 56;
	public final static short eFV = 57;
	public final static short eNPer = 58;
	public final static short ePmt = 59;
	public final static short eRate = 60;
	public final static short eMIRR = 61;
	public final static short eIRR = 62;
	public final static short eRand = 63;
	public final static short eMatch = 64;

	public final static short eDate = 65;
	public final static short eTime = 66;
	public final static short eDay = 67;
	public final static short eMonth = 68;
	public final static short eYear = 69;
	public final static short eWeekday = 70;
	public final static short eHour = 71;
	public final static short eMinute = 72;
	public final static short eSecond = 73;
	public final static short eNow = 74;

	public final static short eAreas = 75;
	public final static short eRows = 76;
	public final static short eColumns = 77;
	public final static short eOffset = 78;
	public final static short eSearch = 82;
	public final static short eTranspose = 83;
	public final static short eType = 86;

	public final static short eAtan2 = 97;
	public final static short eASin = 98;
	public final static short eACos = 99;
	public final static short eChoose = 100;
	public final static short eHLookup = 101;
	public final static short eVLookup = 102;
	public final static short eIsRef = 105;

	public final static short eLog = 109;
	public final static short eChar = 111;
	public final static short eLower = 112;
	public final static short eUpper = 113;
	public final static short eProper = 114;
	public final static short eLeft = 115;
	public final static short eRight = 116;
	public final static short eExact = 117;
	public final static short eTrim = 118;
	public final static short eReplace = 119;
	public final static short eSubstitute = 120;
	public final static short eCode = 121;
	public final static short eFind = 124;
	public final static short eCell = 125;
	public final static short eIsErr = 126;
	public final static short eIsText = 127;
	public final static short eIsNumber = 128;
	public final static short eIsBlank = 129;
	public final static short eT = 130;
	public final static short eN = 131;
	public final static short eDateValue = 140;
	public final static short eTimeValue = 141;
	public final static short eSLN = 142;
	public final static short eSYD = 143;
	public final static short eDDB = 144;
	public final static short eIndirect = 148;
	public final static short eCall = 150;
	public final static short eClean = 162;
	public final static short eMDeterm = 163;
	public final static short eMInverse = 164;
	public final static short eMMult = 165;
	public final static short eIPmt = 167;
	public final static short ePPmt = 168;
	public final static short eCountA = 169;

	public final static short eProduct = 183;
	public final static short eFact = 184;
	public final static short eDProduct = 189;
	public final static short eIsNonText = 190;
	public final static short eStDevP = 193;
	public final static short eVarP = 194;
	public final static short eDStDevP = 195;
	public final static short eDVarP = 196;
	public final static short eTrunc = 197;
	public final static short eIsLogical = 198;
	public final static short eDCountA = 199;
	public final static short eUSDollar = 204;
	public final static short eFindB = 205;
	public final static short eSearchB = 206;
	public final static short eReplaceB = 207;
	public final static short eLeftB = 208;
	public final static short eRightB = 209;
	public final static short eMidB = 210;
	public final static short eLenB = 211;
	public final static short eRoundUp = 212;
	public final static short eRoundDown = 213;
	public final static short eASC = 214;
	public final static short eDBCS = 215;
	public final static short eRank = 216;
	public final static short eAddress = 219;
	public final static short eDays360 = 220;
	public final static short eToday = 221;
	public final static short eVDB = 222;
	public final static short eMedian = 227;
	public final static short eSumProduct = 228;
	public final static short eSinH = 229;
	public final static short eCosH = 230;
	public final static short eTanH = 231;
	public final static short eASinH = 232;
	public final static short eACosH = 233;
	public final static short eATanH = 234;
	public final static short eDGet = 235;
	public final static short eInfo = 244;
	public final static short eDB = 247;
	public final static short eFrequency = 252;
	public final static short eAddin = 255;
	public final static short eErrorType = 261;
	public final static short eRegisterID = 267;

	public final static short eAveDev = 269;
	public final static short eBetaDist = 270;
	public final static short eGammaLn = 271;
	public final static short eBetaInv = 272;
	public final static short eBinomDist = 273;
	public final static short eChiDist = 274;
	public final static short eChiInv = 275;
	public final static short eCombin = 276;
	public final static short eConfidence = 277;
	public final static short eCritBinom = 278;
	public final static short eEven = 279;
	public final static short eExponDist = 280;
	public final static short eFDist = 281;
	public final static short eFInv = 282;
	public final static short eFisher = 283;
	public final static short eFisherInv = 284;
	public final static short eFloor = 285;
	public final static short eGammaDist = 286;
	public final static short eGammaInv = 287;
	public final static short eCeiling = 288;
	public final static short eHypGeomDist = 289;
	public final static short eLogNormDist = 290;
	public final static short eLogInv = 291;
	public final static short eNegBinomDist = 292;
	public final static short eNormDist = 293;
	public final static short eNormSDist = 294;
	public final static short eNormInv = 295;
	public final static short eNormSInv = 296;
	public final static short eStandardize = 297;
	public final static short eOdd = 298;
	public final static short ePermut = 299;
	public final static short ePoisson = 300;
	public final static short eTDist = 301;
	public final static short eWeibull = 302;
	public final static short eSumXmY2 = 303;
	public final static short eSumX2mY2 = 304;
	public final static short eSumX2pY2 = 305;
	public final static short eChiTest = 306;
	public final static short eCorrel = 307;
	public final static short eCovar = 308;
	public final static short eForecast = 309;
	public final static short eFTest = 310;
	public final static short eIntercept = 311;
	public final static short ePearson = 312;
	public final static short eRsq = 313;
	public final static short eSteYX = 314;
	public final static short eSlope = 315;
	public final static short eTTest = 316;
	public final static short eProb = 317;
	public final static short eDevSq = 318;
	public final static short eGeoMean = 319;
	public final static short eHarMean = 320;
	public final static short eSumSq = 321;
	public final static short eKurt = 322;
	public final static short eSkew = 323;
	public final static short eZTest = 324;
	public final static short eLarge = 325;
	public final static short eSmall = 326;
	public final static short eQuartile = 327;
	public final static short ePercentile = 328;
	public final static short ePercentRank = 329;
	public final static short eMode = 330;
	public final static short eTInv = 332;
	public final static short eTrimMean = 331;
	public final static short eConcatenate = 336;
	public final static short ePower = 337;
	public final static short eRadians = 342;
	public final static short eDegrees = 343;
	public final static short eSubtotal = 344;
	public final static short eSumIf = 345;
	public final static short eCountIf = 346;
	public final static short eCountBlank = 347;
	public final static short eDateDif = 351;
	public final static short eRoman = 354;
	public final static short eGetPivotData = 358;

	public final static short eHyperlink = 359;

	public final static short eAverageA = 361;
	public final static short eMaxA = 362;
	public final static short eMinA = 363;
	public final static short eStDevPA = 364;
	public final static short eVarPA = 365;
	public final static short eStDevA = 366;
	public final static short eVarA = 367;

	public short m_eFuncNum;
	static public Func[] m_funcs;
	public byte m_nMinArgs;
	char[] m_nameUS;
	int m_nIDLocal;
	Func m_next;
	boolean m_bIsVarArgs;
	public boolean m_bAlwaysCalc;

	public final Mutable newInstance(CopyInfo ci)
	{
		throw new UnsupportedOperationException();
	}
	public final void copy(Const a, CopyInfo ci)
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * The base entry only forwards. If load swaps in the real implementation, the call is
	 * re-dispatched to it. Otherwise load has already stored an error in vals[nVal].
	 */
	public void evaluate(Evaluator el, Value[] vals, int nVal)
	{
		if (load(vals, nVal))
			m_funcs[m_eFuncNum].evaluate(el, vals, nVal);
	}
	public void evaluate(Evaluator el, Value[] vals, int nVal, int nArgs)
	{
		if (load(vals, nVal))
			m_funcs[m_eFuncNum].evaluate(el, vals, nVal, nArgs);
	}
	/**
	 * Arguments sit consecutively on the evaluator's value stack, and el.m_val is the last one.
	 * For example, with the top at index 9 and nArgs 3, the arguments are at 7..9. The result is
	 * written into slot 7, which becomes the new top.
	 */
	public void evaluate(Evaluator el, int nArgs)
	{
		int nVal = el.m_val.m_nVal - (nArgs - 1);
		evaluate(el, el.m_vals, nVal, nArgs);
		el.m_val = el.m_vals[nVal];
	}

	/**
	 * Fixed-arity form: the argument count is taken as m_nMinArgs. With a zero-argument function,
	 * nVal is top + 1, a fresh slot above the current top.
	 */
	public void evaluate(Evaluator el)
	{
		int nVal = el.m_val.m_nVal - (m_nMinArgs - 1);
		evaluate(el, el.m_vals, nVal);
		el.m_val = el.m_vals[nVal];
	}

	// Func names are added to the linked list in alpha order
	public Func(String name, int nIDLocal,
		boolean bIsVarArgs,
		int eFuncNum, int nMinArgs, int nMaxArgs,
		short nAutoValFormat)
	{
		init(name, nIDLocal, bIsVarArgs, eFuncNum, nMinArgs, nMaxArgs,
			nAutoValFormat);
	}

	// Used to create a copy of a registered Func
	public Func(short eFuncNum)
	{
		Func func = m_funcs[eFuncNum];
		init(new String(func.m_nameUS), func.m_nIDLocal, func.m_bIsVarArgs,
			eFuncNum, func.m_nMinArgs, func.m_nMaxArgs, func.m_nAutoValFormat);
		m_bAlwaysCalc = func.m_bAlwaysCalc;
		m_bNotInPivotRange = func.m_bNotInPivotRange;
		m_bBasicFunc = false;
		m_eFuncType = func.m_eFuncType;
		m_iArgTypes = func.m_iArgTypes;
		m_iArgFlags = func.m_iArgFlags;
		m_eReturnType = func.m_eReturnType;
	}


public Func(String name, int nIDLocal, int eFuncNum, int nMinArgs, int nMaxArgs,
	short nAutoValFormat)
{
	 this(name, nIDLocal, true, eFuncNum, nMinArgs, nMaxArgs, nAutoValFormat);
}


public Func(String name, int nIDLocal, int eFuncNum,
	int nArgs, short nAutoValFormat)
{
	 this(name, nIDLocal, false,
	 eFuncNum, nArgs, nArgs, nAutoValFormat);
}


	/**
	 * Looks up a registered add-in by name. fl.m_addInNames must be sorted by collation weight,
	 * with m_addInFuncs kept parallel to it. Names are compared weight by weight through the
	 * group's WeightTable, so the match follows that table's parse weights rather than raw
	 * characters. An empty name returns null.
	 */
	public static Func findAddin(FuncLists fl, String nameUCUS, Group group)
	{
		Func funcFound = null;
		int nLen = nameUCUS.length();

		WeightTable wt = WeightTable.getWeightTable(group);
		if (nLen > 0)
		{
			short ch = wt.getParseWeight(nameUCUS.charAt(0));
			// Skip forward to the first entry whose first weight is at least the query's. Since
			// the list is sorted, all candidates sharing that first weight follow contiguously.
			for (int i = 0; i < fl.m_addInNames.length; i++)
				if (ch <= fl.m_addInNames[i].m_weights[0])
				{
					for (; i < fl.m_addInNames.length &&
						ch == fl.m_addInNames[i].m_weights[0]; i++)
					{
						StringToken regName = fl.m_addInNames[i];
						// Only names of the same length can match. Weight 0 is already known to be
						// equal, so the comparison starts at index 1.
						if (nLen == regName.m_weights.length)
						{
							int l = 1;
							while (l < nLen)
							{
								if (wt.getParseWeight(nameUCUS.charAt(l)) !=
									regName.m_weights[l])
									break;
								l++;
							}

							if (l == nLen)
							{
								funcFound = fl.m_addInFuncs[i];
								break;
							}
						}
					}
					// Leave the outer loop after scanning the run of equal first weights. A run
					// without a match means the name is not registered.
					break;
				}
		}

		return funcFound;
	}


	/**
	 * Finds a registered add-in function, loading its class if needed.
	 */
	public static Func getAddin(FuncLists fl, String name, Group group)
	{
		if (name.length() > 0)
		{
			Func func = findAddin(fl, name, group);
			if (func != null)
				return func;
			if ((func = loadAddin(fl, name, group)) != null)
				return func;
		}
		return null;
	}


	/**
	 * Aggregate flags occupy bits 8-15 of m_iArgFlags, one per argument.
	 */
	public boolean isAnyAggregateArg()
	{
		return (m_iArgFlags & m_bAggregateMask) != 0;
	}


	/**
	 * nArg is 1-based. Arguments past the eighth share the eighth flag, so for example argument 20
	 * reads bit 15.
	 */
	public boolean getAggregate(int nArg)
	{
		if(nArg > 8)
			nArg = 8;
		return (m_iArgFlags >> (nArg - 1 + m_iAggregateOffset) & 1) != 0;
	}


	/**
	 * Two bits per argument, for up to 8 arguments, in m_iArgTypes. The result is scaled by 32, so
	 * 01 gives 32 (ref), 10 gives 64 (value) and 11 gives 96 (array). Arguments past the eighth
	 * share slot 8.
	 */
	public short getArgType(int nArg)
	{
		if(nArg > 8)
			nArg = 8;
		return (short)((m_iArgTypes >> (nArg - 1) * 2 & 0x03) << 5);
	}


	/**
	 * Only one flag is reported, chosen by the order below. For example, INDIRECT is both
	 * always-calc and variable-order and reports 1.
	 */
	public int getFormulaFlags()
	{
		return m_bAlwaysCalc ? 1
			: m_bVariableOrder ? 16384
			: m_bOptimizeOrder ? 8192
			: m_bPositional ? 2
			: m_eFuncNum == eSubtotal ? 4
			: m_eFuncNum == eHyperlink ? 32768 : 0;
	}


	/**
	 * Get function by index.
	 *
	 * @param eFuncNum Enumerated function id (e.g. eDegrees)
	 * @return reference to the function object or null for invalid eFuncNum
	 */
	public static Func getFunc(int eFuncNum)
	{
		Func func = null;
		if (eFuncNum < m_funcs.length)
		{
			func = m_funcs[eFuncNum];
			//If it is a Class entry, then load its class and return the new entry.
			if (func != null && func.m_eClass != eClassNone)
			{
				func.load(null, 0);
				func = m_funcs[eFuncNum];
			}
		}
		return func;
	}


	public short getFuncNum()
	{
		return m_eFuncNum;
	}


	/**
	 * Needs-reference flags occupy bits 0-7. Arguments past the eighth share the eighth flag.
	 */
	public boolean getNeedsReference(int nArg)
	{
		if(nArg > 8)
			nArg = 8;
		return (m_iArgFlags >> (nArg - 1 +m_iNeedsReferenceOffset) &
			1) != 0;
	}


	public short getReturnType()
	{
		return (short)m_eReturnType;
	}


	/**
	 * Special flags occupy bits 16-23. Arguments past the eighth share the eighth flag.
	 */
	public boolean getSpecial(int nArg)
	{
		if(nArg > 8)
			nArg = 8;
		return (m_iArgFlags >> (nArg - 1 + m_iSpecialOffset) & 1) != 0;
	}


	public int getWriteFlags()
	{
		return m_eWriteFlags;
	}


	/**
	 * Returns the write delete flags of this function.
	 *
	 * @return The flags
	 */
	public int getWriteDeleteFlags()
	{
		return m_eWriteDeleteFlags;
	} // getWriteDeleteFlags


	public boolean isExcelCompatible()
	{
		return true;
	}


	// Returns the add-in function corresponding to the passed name,
	// loading the class of that name if needed
	static public Func loadAddin(FuncLists fl, String name, Group group)
	{
		Func funcFound = null;
		for (int i = 0; i < 2; i++)
		{
			if (i != 0)
			{
				int n = name.lastIndexOf('.');
				if (n < 0)
					return null;
				name = name.substring(0, n);
			}
			try
			{
				Class cl = Class.forName(name);
				// Loading the class can run static registrations that bump s_nSerialNumber. fl is
				// refreshed before searching so that new add-ins are visible.
				if (fl.m_nSerialNumber < Func.s_nSerialNumber)
					fl.refresh(group, false, true);
				if ((funcFound = Func.findAddin(fl, name, group)) != null)
					return funcFound;
				// Creating an instance gives the class a second chance to register its functions
				// in its constructor. The serial check and search are then repeated.
				cl.newInstance();
				if (fl.m_nSerialNumber < Func.s_nSerialNumber)
					fl.refresh(group, false, true);
				if ((funcFound = Func.findAddin(fl, name, group)) != null)
					return funcFound;
			}
			catch (Throwable ex) {} // ignore the error thrown
		} // Handles passed in name includes pathname or not.
		return null;
	}


	/**
	 * Erase the aggregate flag for a given argument.
	 * @param nArg The index of the argument to modify
	 */
	public void resetAggregate(int nArg)
	{
		m_iArgFlags &= ~(1 << (nArg - 1 + m_iAggregateOffset));
	}


	/**
	 * Erase the aggregate flag for every argument.
	 */
	public void resetAllAggregate()
	{
		m_iArgFlags &= ~(m_bAggregateMask);
	}


	/**
	 * Erase the needs reference flag for every argument.
	 */
	public void resetAllNeedsReference()
	{
		m_iArgFlags &= ~(m_bNeedsReferenceMask);
	}


	/**
	 * Erase the special flag for every argument.
	 */
	public void resetAllSpecial()
	{
		m_iArgFlags &= ~(m_bSpecialMask);
	}


	/**
	 * Erase the needs reference flag for a given argument.
	 * @param nArg The index of the argument to modify
	 */
	public void resetNeedsReference(int nArg)
	{
		m_iArgFlags &= ~(1 << (nArg - 1 +m_iNeedsReferenceOffset));
	}


	/**
	 * Sets ArgType to Value.
	 * @param nArg The argument index to modify
	 */
	public final void resetRefArg(int nArg)
	{
		setArgType(nArg, (short)64);
	}


	/**
	 * Erase the special flag for a given argument.
	 * @param nArg The index of the argument to modify
	 */
	public void resetSpecial(int nArg)
	{
		m_iArgFlags &= ~(1 << (nArg - 1 + m_iSpecialOffset));
	}


	/**
	 * Set the aggregate flag for a given argument.
	 * @param nArg The index of the argument to modify
	 */
	public void setAggregate(int nArg)
	{
		m_iArgFlags |= 1 << (nArg - 1 + m_iAggregateOffset);
	}


	/**
	 * Set the aggregate flag for every argument.
	 */
	public void setAllAggregate()
	{
		m_iArgFlags |= m_bAggregateMask;
	}


	/**
	 * Set the argument type to Ref.
	 */
	public void setAllRefArgs()
	{
		m_iArgTypes = 21845; // 01 in every 2-bit slot
	}


	/**
	 * Set the argument type to Array.
	 */
	public void setAllArrayArgs()
	{
		m_iArgTypes = -1; // 11 in every 2-bit slot
	}


	/**
	 * Set the argument type to Value.
	 */
	public void setAllValueArgs()
	{
		m_iArgTypes = -21846; // 10 in every 2-bit slot
	}


	public void setAllNeedsReference()
	{
		m_iArgFlags |= m_bNeedsReferenceMask;
	}


	/**
	 * Set the special flag for every argument.
	 */
	public void setAllSpecial()
	{
		m_iArgFlags |= m_bSpecialMask;
	}


	/**
	 * Set whether an argument can be either a ref or an array type.
	 * @param nArg Argument index
	 * @param nArgType The argument type; stored shifted right by 5 bits
	 */
	public void setArgType(int nArg, short nArgType)
	{
		int n = (nArg - 1) * 2;
		m_iArgTypes = (short)(m_iArgTypes & ~(0x03 << n) |
			(nArgType >> 5) << (n));
	}


	public final Func setArrayArg(int nArg)
	{
		setArgType(nArg, (short)96);
		return this;
	}


	/**
	 * Set by functions that can return an array.
	 */
	public void setCanReturnArray()
	{
		m_eReturnType = 79;
	}


	/**
	 * Set an argument to need reference.
	 * @param nArg Specify argument index
	 */
	public void setNeedsReference(int nArg)
	{
		m_iArgFlags |= 1 << (nArg - 1 +m_iNeedsReferenceOffset);
	}


	public final Func setRefArg(int nArg)
	{
		setArgType(nArg, (short)32);
		return this;
	}


	/**
	 * Set by a function that returns an array.
	 */
	public void setReturnsArray()
	{
		m_eReturnType = 96;
	}


	/**
	 * Set by a function that returns a reference.
	 */
	public void setReturnsRef()
	{
		m_eReturnType = 32;
	}


	/**
	 * Sets the return type.
	 */
	public void setReturnType(short nAutoValFormat)
	{
		m_eReturnType = (byte)nAutoValFormat;
	}


	/**
	 * Set the special aggregate flag for a given argument.
	 * @param nArg The index of the argument to modify
	 */
	public void setSpecial(int nArg)
	{
		m_iArgFlags |= 1 << (nArg - 1 + m_iSpecialOffset);
	}


	public void setWriteFlags(short eWriteFlags)
	{
		m_eWriteFlags = eWriteFlags;
	}


	/**
	 * Sets the WriteDeleteFlags for this function.
	 *
	 * @param eWriteDeleteFlags Flags
	 */
	public void setWriteDeleteFlags(short eWriteDeleteFlags)
	{
		m_eWriteDeleteFlags = eWriteDeleteFlags;
	} // setWriteDeleteFlags
	/**
	 * Builds the call text from argument buffers that are already unparsed, stacked like the value
	 * stack. The first one is at nBuf = nBufs - (nArgs - 1), for example 10 - 2 = 8 for three
	 * buffers. The text is merged into bufs[nBuf], and nBuf is returned as the buffer now holding
	 * the whole call.
	 */
	public int unparse(Unparser up, int nArgs, int nBufs)
	{
		CharBuffer[] bufs = up.m_bufs;
		int nBuf = nBufs - (nArgs - 1);
		boolean bInsertEmpty = false;
		CharBuffer buf = bufs[nBuf];
		// For an add-in, bufs[nBuf] already holds the function name as the first entry, so "(" is
		// appended after it. The next buffer then follows with no separator.
		if (m_eFuncNum == eAddin)
		{
			buf.append('(');
		}
		else
		{
			bufs[nBuf].insert('(', 0);
			// The US name is used for internal locales and for entries without a resource id
			// (negative). Otherwise the localized name comes from the resource table.
			// A localized name that is empty (as FuncLists, which parses it, finds it too) falls
			// back to the US name, so the text parses again.
			String name = Locale.isAnyInternalLocale(up.m_bli.m_lcidUI) || m_nIDLocal < 0 ? null : up.m_rsc.getString(m_nIDLocal); // localized name
			if (name == null || name.length() == 0)
			{
				bufs[nBuf].insert(m_nameUS, 0, 0, m_nameUS.length);
			}
			else
			{
				bufs[nBuf].insert(name, 0);
			}
			bInsertEmpty = true;
		}

		// When nArgs is 1 and this is not an add-in, nothing is appended and the result is
		// "NAME()".
		for (int i = 1; i < nArgs; i++)
		{
			if (bInsertEmpty)
				bufs[nBuf].append(up.m_chListSep);
			bInsertEmpty = true;
			bufs[nBuf].append(bufs[nBuf + i]);
		}
		bufs[nBuf].append(')');
		return nBuf;
	}
	boolean m_bBasicFunc = true; // Basic function
		boolean m_bVariableOrder; // if, choose, indirect, offset
		boolean m_bOptimizeOrder; // lookup, hlookup, vlookup, index
		boolean m_bPositional; // row, rows, column, columns
	boolean m_bNotInPivotRange;
	byte m_eTokenType = 0;
	byte m_eFuncType;
	byte m_eClass;
	byte m_nMaxArgs; // Max number of arguments
	short m_iArgTypes; // 2bits per argument
	byte m_eReturnType;
	short m_nAutoValFormat;
	int m_iArgFlags; // needs reference, aggregate and special flags
	/**
	 * The flag groups in m_iArgFlags: bits 0-7 need reference, 8-15 aggregate, 16-23 special.
	 * Offsets and masks must stay in step.
	 */
	static final int m_bNeedsReferenceMask = 255;
	static final int m_iNeedsReferenceOffset = 0;
	static final int m_bAggregateMask = 65280;
	static final int m_iAggregateOffset = 8;
	static final int m_bSpecialMask = 16711680;
	static final int m_iSpecialOffset = 16;
	int m_eWriteFlags;
	int m_eWriteDeleteFlags;
	static Lists s_lists = new Lists();
	static int s_nSerialNumber;
	static boolean m_loadedExcelAddins = false;
	static final byte eClassNone = 0;
	static final byte eClassDB = 1;
	static final byte eClassStatistic = 2;
	static final byte eClassDistribution = 3;
	static final byte eClassMisc = 4;
	/**
	 * Indexed by m_eClass. Index 0 (eClassNone) has no class, and load never reads it.
	 */
	static String m_classes[] = {
		null,
		"com.f1j.calc.DBFuncs",
		"com.f1j.calc.StatisticFuncs",
		"com.f1j.calc.DistributionFuncs",
		"com.f1j.calc.MiscFuncs"
	};
	static AddinLoader m_AddinLoader = null;

	// Defines that represent values in the eFuncType field of the Func
	// class.
	static final byte eTypeFinancial = 1;
	static final byte eTypeDateAndTime = 2;
	static final byte eTypeMathAndTrig = 3;
	static final byte eTypeStatistical = 4;
	static final byte eTypeLookupAndReference = 5;
	static final byte eTypeDatabase = 6;
	static final byte eTypeText = 7;
	static final byte eTypeLogical = 8;
	static final byte eTypeInformation = 9;
	/**
	 * Initial table size covers the highest built-in id. init grows the table for larger ids.
	 */
	static final int kNrFuncs = (eVarA + 1);
	/**
	 * Order matters here. m_funcs must exist before the first constructor, because init stores
	 * into it. Flags set after construction adjust the instance that was just registered.
	 */
	static
	{
		//Each Func registers itself in m_funcs and the name list when created.
		m_funcs = new Func[kNrFuncs];
		Func func;
		new Func("FALSE", 0x40000000 + 72, eFalse, 0, (short)-1);
		new Func("NA", 0x40000000 + 145, eNA, 0, (short)-1);
		func = new Func("NOW", 0x40000000 + 152, eNow, 0, (short)22);
		func.m_bAlwaysCalc = true;
		func.m_bNotInPivotRange = true;
		new Func("PI", 0x40000000 + 163, ePi, 0, (short)-1);
		func = new Func("RAND", 0x40000000 + 174, eRand, 0, (short)-1);
		func.m_bAlwaysCalc = true;
		func.m_bNotInPivotRange = true;
		func = new Func("TODAY", 0x40000000 + 226, eToday, 0, (short)14);
		func.m_bAlwaysCalc = true;
		func.m_bNotInPivotRange = true;
		new Func("TRUE", 0x40000000 + 231, eTrue, 0, (short)-1);
		new Func("ABS", 0x40000000 + 0, eAbs, 1, (short)-1);
		new Func("ACOS", 0x40000000 + 1, eACos, 1, (short)-1);
		new Func("ACOSH", 0x40000000 + 2, eACosH, 1, (short)-1);
		new Func("ASIN", 0x40000000 + 7, eASin, 1, (short)-1);
		new Func("ASINH", 0x40000000 + 8, eASinH, 1, (short)-1);
		new Func("ATAN", 0x40000000 + 9, eATan, 1, (short)-1);
		new Func("ATANH", 0x40000000 + 11, eATanH, 1, (short)-1);
		new Func("CHAR", 0x40000000 + 22, eChar, 1, (short)-1);
		new Func("CLEAN", 0x40000000 + 27, eClean, 1, (short)-1);
		new Func("CODE", 0x40000000 + 28, eCode, 1, (short)-1);
		new Func("COS", 0x40000000 + 35, eCos, 1, (short)-1);
		new Func("COSH", 0x40000000 + 36, eCosH, 1, (short)-1);
		new Func("DATEVALUE", 0x40000000 + 45, eDateValue, 1, (short)-1);
		new Func("DAY", 0x40000000 + 47, eDay, 1, (short)-1);
		new Func("EVEN", 0x40000000 + 67, eEven, 1, (short)-1);
		new Func("EXP", 0x40000000 + 69, eExp, 1, (short)-1);
		new Func("FACT", 0x40000000 + 71, eFact, 1, (short)-1);
		new Func("HOUR", 0x40000000 + 93, eHour, 1, (short)-1);
		new Func("INT", 0x40000000 + 100, eInt, 1, (short)-1);
		new Func("ISBLANK", 0x40000000 + 104, eIsBlank, 1, (short)-1);
		new Func("ISERR", 0x40000000 + 105, eIsErr, 1, (short)-1);
		new Func("ISERROR", 0x40000000 + 106, eIsError, 1, (short)-1);
		new Func("ISLOGICAL", 0x40000000 + 107, eIsLogical, 1, (short)-1);
		new Func("ISNONTEXT", 0x40000000 + 109, eIsNonText, 1, (short)-1);
		new Func("ISNUMBER", 0x40000000 + 110, eIsNumber, 1, (short)-1);
		new Func("ISTEXT", 0x40000000 + 112, eIsText, 1, (short)-1);
		new Func("LEN", 0x40000000 + 117, eLen, 1, (short)-1);
		new Func("LN", 0x40000000 + 120, eLn, 1, (short)-1);
		new Func("LOG10", 0x40000000 + 122, eLog10, 1, (short)-1);
		new Func("LOWER", 0x40000000 + 127, eLower, 1, (short)-1);
		new Func("MINUTE", 0x40000000 + 137, eMinute, 1, (short)-1);
		new Func("MONTH", 0x40000000 + 143, eMonth, 1, (short)-1);
		new Func("NOT", 0x40000000 + 151, eNot, 1, (short)-1);
		new Func("ODD", 0x40000000 + 155, eOdd, 1, (short)-1);
		new Func("PROPER", 0x40000000 + 170, eProper, 1, (short)-1);
		new Func("SECOND", 0x40000000 + 193, eSecond, 1, (short)-1);
		new Func("SIGN", 0x40000000 + 194, eSign, 1, (short)-1);
		new Func("SIN", 0x40000000 + 195, eSin, 1, (short)-1);
		new Func("SINH", 0x40000000 + 196, eSinH, 1, (short)-1);
		new Func("SQRT", 0x40000000 + 201, eSqrt, 1, (short)-1);
		new Func("TAN", 0x40000000 + 219, eTan, 1, (short)-1);
		new Func("TANH", 0x40000000 + 220, eTanH, 1, (short)-1);
		new Func("TIMEVALUE", 0x40000000 + 224, eTimeValue, 1, (short)-1);
		new Func("TRIM", 0x40000000 + 229, eTrim, 1, (short)-1);
		func = new Func("TYPE", 0x40000000 + 234, eType, 1, (short)-1);
		// Argument 1 stays Value, since 64 is already the default. It is marked aggregate and
		// special.
		func.resetRefArg(1);
		func.setAggregate(1);
		func.setSpecial(1);
		new Func("UPPER", 0x40000000 + 235, eUpper, 1, (short)-1);
		new Func("VALUE", 0x40000000 + 237, eValue, 1, (short)-1);
		new Func("WEEKDAY", 0x40000000 + 244, eWeekday, 1, 2, (short)-1);
		new Func("YEAR", 0x40000000 + 246, eYear, 1, (short)-1);
		new Func("ATAN2", 0x40000000 + 10, eAtan2, 2, (short)-1);
		new Func("CEILING", 0x40000000 + 20, eCeiling, 2, (short)-1);
		func = new Func("COUNTIF", 0x40000000 + 40, eCountIf, 2, (short)-1);
		func.setRefArg(1);
		func.setAggregate(1);
		new Func("EXACT", 0x40000000 + 68, eExact, 2, (short)-1);
		new Func("FLOOR", 0x40000000 + 80, eFloor, 2, (short)-1);
		new Func("MOD", 0x40000000 + 141, eMod, 2, (short)-1);
		new Func("REPT", 0x40000000 + 180, eRept, 2, (short)-1);
		new Func("ROUND", 0x40000000 + 184, eRound, 2, (short)-1);
		new Func("ROUNDDOWN", 0x40000000 + 185, eRoundDown, 2, (short)-1);
		new Func("ROUNDUP", 0x40000000 + 186, eRoundUp, 2, (short)-1);
		new Func("TEXT", 0x40000000 + 222, eText, 2, (short)-1);
		new Func("DATE", 0x40000000 + 43, eDate, 3, (short)14);
		new Func("MID", 0x40000000 + 133, eMid, 3, (short)-1);
		func = new Func("MIRR", 0x40000000 + 139, eMIRR, 3, (short)9);
		func.setRefArg(1);
		func.setAggregate(1);
		new Func("SLN", 0x40000000 + 198, eSLN, 3, (short)7);
		new Func("TIME", 0x40000000 + 223, eTime, 3, (short)18);
		new Func("REPLACE", 0x40000000 + 178, eReplace, 4, (short)-1);
		new Func("SYD", 0x40000000 + 217, eSYD, 4, (short)7);
		func = new Func("COLUMNS", 0x40000000 + 30, eColumns, 1, (short)-1);
		func.m_bPositional = true;
		func.m_eTokenType = 3;
		func.setRefArg(1);
		func.setAggregate(1);
		new Func("ERROR.TYPE", 0x40000000 + 66, eErrorType, 1, (short)-1);
		new Func("ISNA", 0x40000000 + 108, eIsNA, 1, (short)-1);
		func = new Func("ISREF", 0x40000000 + 111, eIsRef, 1, (short)-1);
		func.setRefArg(1);
		func.setAggregate(1);
		new Func("N", 0x40000000 + 144, eN, 1, (short)-1).setRefArg(1);
		func = new Func("ROWS", 0x40000000 + 188, eRows, 1, (short)-1);
		func.m_bPositional = true;
		func.setRefArg(1);
		func.setAggregate(1);
		new Func("T", 0x40000000 + 218, eT, 1, (short)-1).setRefArg(1);
		func = new Func("SUM", 0x40000000 + 210, eSum, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		// All arguments are refs and aggregate except the first, which is cleared back to Value.
		func = new Func("CALL", 0x40000000 + 19, eCall, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.resetRefArg(1);
		func.setAllAggregate();
		func.resetAggregate(1);
		func.m_eWriteFlags = 4096;
		new Func("DB", 0x40000000 + 49, eDB, 4, 5, (short)7);
		new Func("DDB", 0x40000000 + 53, eDDB, 4, 5, (short)7);
		new Func("DOLLAR", 0x40000000 + 59, eDollar, 1, 2, (short)-1);
		new Func("USDOLLAR", 0x40000000 + 236, eUSDollar, 1, 2, (short)-1);
		new Func("DAYS360", 0x40000000 + 48, eDays360, 2, 3, (short)-1);
		new Func("FIND", 0x40000000 + 74, eFind, 2, 3, (short)-1);
		new Func("FIXED", 0x40000000 + 79, eFixed, 1, 3, (short)-1);
		new Func("FV", 0x40000000 + 84, eFV, 3, 5, (short)7);
		new Func("IPMT", 0x40000000 + 102, eIPmt, 4, 6, (short)7);
		new Func("LEFT", 0x40000000 + 115, eLeft, 1, 2, (short)-1);
		new Func("LOG", 0x40000000 + 121, eLog, 1, 2, (short)-1);
		new Func("NPER", 0x40000000 + 153, eNPer, 3, 5, (short)-1);
		new Func("PMT", 0x40000000 + 164, ePmt, 3, 5, (short)7);
		new Func("PPMT", 0x40000000 + 167, ePPmt, 4, 6, (short)7);
		new Func("PV", 0x40000000 + 171, ePV, 3, 5, (short)7);
		new Func("RATE", 0x40000000 + 176, eRate, 3, 6, (short)9);
		new Func("RIGHT", 0x40000000 + 181, eRight, 1, 2, (short)-1);
		new Func("SEARCH", 0x40000000 + 191, eSearch, 2, 3, (short)-1);
		new Func("SUBSTITUTE", 0x40000000 + 208, eSubstitute, 3, 4, (short)-1);
		func = new Func("SUMIF", 0x40000000 + 211, eSumIf, 2, 3, (short)-1);
		func.setRefArg(1);
		func.setAggregate(1);
		func.setRefArg(3);
		func.setAggregate(3);
		new Func("TRUNC", 0x40000000 + 232, eTrunc, 1, 2, (short)-1);
		new Func("VDB", 0x40000000 + 242, eVDB, 5, 7, (short)7);
		func = new Func("HLOOKUP", 0x40000000 + 92, eHLookup, 3, 4, (short)-1);
		func.m_bOptimizeOrder = true;
		func.setRefArg(2);
		func.setAggregate(2);
		func.setRefArg(3);
		func.setAggregate(3);
		func = new Func("VLOOKUP", 0x40000000 + 243, eVLookup, 3, 4, (short)-1);
		func.m_bOptimizeOrder = true;
		func.setRefArg(2);
		func.setAggregate(2);
		func.setRefArg(3);
		func.setAggregate(3);
		new Func("ADDRESS", 0x40000000 + 3, eAddress, 2, 5, (short)-1);
		new Func("CONCATENATE", 0x40000000 + 32, eConcatenate, 1, 30, (short)-1);
		// The selector (argument 1) is a plain value. The other arguments may be refs, so the
		// result can be a reference.
		func = new Func("CHOOSE", 0x40000000 + 26, eChoose, 2, 30, (short)-1);
		func.m_bVariableOrder = true;
		func.setAllRefArgs();
		func.resetRefArg(1);
		func.setAllAggregate();
		func.setSpecial(1);
		func.setReturnsRef();
		func = new Func("COLUMN", 0x40000000 + 29, eColumn, 0, 1, (short)-1);
		func.m_bPositional = true;
		func.m_eTokenType = 3;
		func.setRefArg(1);
		func.setCanReturnArray();
		func = new Func("IF", 0x40000000 + 96, eIf, 2, 3, (short)-1);
		func.m_bVariableOrder = true;
		func.setAllRefArgs();
		func.resetRefArg(1);
		func.setAllAggregate();
		func.setSpecial(1);
		func.setReturnsRef();
		func = new Func("INDEX", 0x40000000 + 97, eIndex, 2, 4, (short)-1);
		func.m_bOptimizeOrder = true;
		func.setRefArg(1);
		func.setAggregate(1);
		func.setCanReturnArray();
		func = new Func("INDIRECT", 0x40000000 + 98, eIndirect, 1, 2, (short)-1);
		func.m_bAlwaysCalc = true;
		func.m_bVariableOrder = true;
		func.m_eTokenType = 2;
		func.setReturnsRef();
		func = new Func("LOOKUP", 0x40000000 + 126, eLookup, 2, 3, (short)-1);
		func.m_bOptimizeOrder = true;
		func.setRefArg(2);
		func.setAggregate(2);
		func.setRefArg(3);
		func.setAggregate(3);
		func = new Func("MATCH", 0x40000000 + 128, eMatch, 2, 3, (short)-1);
		func.setRefArg(2);
		func.setAggregate(2);
		func.setRefArg(3);
		func = new Func("OFFSET", 0x40000000 + 156, eOffset, 3, 5, (short)-1);
		func.m_bVariableOrder = true;
		func.m_eTokenType = 2;
		func.setRefArg(1);
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setReturnsRef();
		func = new Func("ROW", 0x40000000 + 187, eRow, 0, 1, (short)-1);
		func.m_bPositional = true;
		func.m_eTokenType = 1;
		func.setRefArg(1);
		func.setCanReturnArray();
		func = new Func("AND", 0x40000000 + 4, eAnd, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("OR", 0x40000000 + 157, eOr, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("COUNT", 0x40000000 + 37, eCount, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("COUNTA", 0x40000000 + 38, eCountA, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("AVERAGE", 0x40000000 + 13, eAverage, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("IRR", 0x40000000 + 103, eIRR, 1, 2, (short)9);
		func.setRefArg(1);
		func.setAggregate(1);
		func = new Func("MAX", 0x40000000 + 129, eMax, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("MIN", 0x40000000 + 135, eMin, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		// The rate (argument 1) is a plain value. The cash-flow arguments are aggregate refs.
		func = new Func("NPV", 0x40000000 + 154, eNPV, 1, 30, (short)7);
		func.setAllRefArgs();
		func.setAllAggregate();
		func.resetRefArg(1);
		func.resetAggregate(1);
		func = new Func("PRODUCT", 0x40000000 + 169, eProduct, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("STDEV", 0x40000000 + 203, eStDev, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("STDEVP", 0x40000000 + 205, eStDevP, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("VAR", 0x40000000 + 238, eVar, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("VARP", 0x40000000 + 240, eVarP, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		func = new Func("SUMSQ", 0x40000000 + 213, eSumSq, 1, 30, (short)-1);
		func.setAllRefArgs();
		func.setAllAggregate();
		// Database functions start as placeholders in eClassDB and are resolved on first use
		// through load. Arguments 1 and 3 need references.
		func = new Func("DAVERAGE", 0x40000000 + 46, eDAverage, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DCOUNT", 0x40000000 + 51, eDCount, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DCOUNTA", 0x40000000 + 52, eDCountA, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DGET", 0x40000000 + 56, eDGet, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DMAX", 0x40000000 + 57, eDMax, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DMIN", 0x40000000 + 58, eDMin, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DPRODUCT", 0x40000000 + 60, eDProduct, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DSTDEV", 0x40000000 + 61, eDStDev, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DSTDEVP", 0x40000000 + 62, eDStDevP, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DSUM", 0x40000000 + 63, eDSum, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DVAR", 0x40000000 + 64, eDVar, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("DVARP", 0x40000000 + 65, eDVarP, 3, (short)-1);
		func.m_eClass = eClassDB;
		func.setAllRefArgs();
		func.setNeedsReference(1);
		func.m_bNotInPivotRange = true;
		func.setNeedsReference(3);
		func.m_eWriteFlags = 4128;
		func = new Func("LINEST", 0x40000000 + 119, eLinEst, 1, 4, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAggregate(1);
		func.setAggregate(2);
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("TREND", 0x40000000 + 228, eTrend, 1, 4, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAggregate(1);
		func.setAggregate(2);
		func.setAggregate(3);
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("LOGEST", 0x40000000 + 123, eLogEst, 1, 4, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAggregate(1);
		func.setAggregate(2);
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("GROWTH", 0x40000000 + 90, eGrowth, 1, 4, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAggregate(1);
		func.setAggregate(2);
		func.setAggregate(3);
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("INTERCEPT", 0x40000000 + 101, eIntercept, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("SLOPE", 0x40000000 + 199, eSlope, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("FORECAST", 0x40000000 + 81, eForecast, 3, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setArrayArg(2);
		func.setArrayArg(3);
		func.setAggregate(2);
		func.setAggregate(3);
		func.m_eWriteFlags = 4128;
		func = new Func("STEYX", 0x40000000 + 207, eSteYX, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("CORREL", 0x40000000 + 34, eCorrel, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("COVAR", 0x40000000 + 41, eCovar, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("PEARSON", 0x40000000 + 158, ePearson, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("RSQ", 0x40000000 + 189, eRsq, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("RANK", 0x40000000 + 175, eRank, 2, 3, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(2);
		func.setAggregate(2);
		func.m_eWriteFlags = 4128;
		func = new Func("LARGE", 0x40000000 + 114, eLarge, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("SMALL", 0x40000000 + 200, eSmall, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("TRIMMEAN", 0x40000000 + 230, eTrimMean, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("PERCENTILE", 0x40000000 + 159, ePercentile, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("PERCENTRANK", 0x40000000 + 160, ePercentRank, 2, 3, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("QUARTILE", 0x40000000 + 172, eQuartile, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("PROB", 0x40000000 + 168, eProb, 3, 4, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setArrayArg(1);
		func.setArrayArg(2);
		func.setAggregate(1);
		func.setAggregate(2);
		func.m_eWriteFlags = 4128;
		func = new Func("FREQUENCY", 0x40000000 + 82, eFrequency, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("MODE", 0x40000000 + 142, eMode, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("GEOMEAN", 0x40000000 + 88, eGeoMean, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("HARMEAN", 0x40000000 + 91, eHarMean, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("KURT", 0x40000000 + 113, eKurt, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("SKEW", 0x40000000 + 197, eSkew, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("MEDIAN", 0x40000000 + 132, eMedian, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("MAXA", 0x40000000 + 130, eMaxA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("MINA", 0x40000000 + 136, eMinA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("AVEDEV", 0x40000000 + 12, eAveDev, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("DEVSQ", 0x40000000 + 55, eDevSq, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("AVERAGEA", 0x40000000 + 14, eAverageA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("STDEVPA", 0x40000000 + 206, eStDevPA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("STDEVA", 0x40000000 + 204, eStDevA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("VARPA", 0x40000000 + 241, eVarPA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("VARA", 0x40000000 + 239, eVarA, 1, 30, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("TRANSPOSE", 0x40000000 + 227, eTranspose, 1, (short)-1);
		func.m_eClass = eClassStatistic;
		func.resetRefArg(1);
		func.setAggregate(1);
		func.setSpecial(1);
		func.setCanReturnArray();
		func.m_eWriteFlags = 4128;
		func = new Func("MDETERM", 0x40000000 + 131, eMDeterm, 1, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setArrayArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("MINVERSE", 0x40000000 + 138, eMInverse, 1, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setArrayArg(1);
		func.setAggregate(1);
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("MMULT", 0x40000000 + 140, eMMult, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.setReturnsArray();
		func.m_eWriteFlags = 4128;
		func = new Func("SUMXMY2", 0x40000000 + 216, eSumXmY2, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("SUMX2MY2", 0x40000000 + 214, eSumX2mY2, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("SUMX2PY2", 0x40000000 + 215, eSumX2pY2, 2, (short)-1);
		func.m_eClass = eClassStatistic;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("BETADIST", 0x40000000 + 16, eBetaDist, 3, 5, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("BETAINV", 0x40000000 + 17, eBetaInv, 3, 5, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("BINOMDIST", 0x40000000 + 18, eBinomDist, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("CRITBINOM", 0x40000000 + 42, eCritBinom, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("CHIDIST", 0x40000000 + 23, eChiDist, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("CHIINV", 0x40000000 + 24, eChiInv, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("EXPONDIST", 0x40000000 + 70, eExponDist, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("FDIST", 0x40000000 + 73, eFDist, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("FINV", 0x40000000 + 76, eFInv, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("GAMMADIST", 0x40000000 + 85, eGammaDist, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("GAMMAINV", 0x40000000 + 86, eGammaInv, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("HYPGEOMDIST", 0x40000000 + 95, eHypGeomDist, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("LOGNORMDIST", 0x40000000 + 125, eLogNormDist, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("LOGINV", 0x40000000 + 124, eLogInv, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("NEGBINOMDIST", 0x40000000 + 146, eNegBinomDist, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("NORMDIST", 0x40000000 + 147, eNormDist, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("NORMSDIST", 0x40000000 + 149, eNormSDist, 1, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("NORMINV", 0x40000000 + 148, eNormInv, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("NORMSINV", 0x40000000 + 150, eNormSInv, 1, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("STANDARDIZE", 0x40000000 + 202, eStandardize, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("POISSON", 0x40000000 + 165, ePoisson, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("TDIST", 0x40000000 + 221, eTDist, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("TINV", 0x40000000 + 225, eTInv, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("WEIBULL", 0x40000000 + 245, eWeibull, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("FISHER", 0x40000000 + 77, eFisher, 1, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("FISHERINV", 0x40000000 + 78, eFisherInv, 1, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("CHITEST", 0x40000000 + 25, eChiTest, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("FTEST", 0x40000000 + 83, eFTest, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("TTEST", 0x40000000 + 233, eTTest, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.setArrayArg(1);
		func.setArrayArg(2);
		func.setAggregate(1);
		func.setAggregate(2);
		func.m_eWriteFlags = 4128;
		func = new Func("ZTEST", 0x40000000 + 247, eZTest, 2, 4, (short)-1);
		func.m_eClass = eClassDistribution;
		func.setRefArg(1);
		func.setAggregate(1);
		func.m_eWriteFlags = 4128;
		func = new Func("GAMMALN", 0x40000000 + 87, eGammaLn, 1, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("COMBIN", 0x40000000 + 31, eCombin, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("PERMUT", 0x40000000 + 161, ePermut, 2, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		func = new Func("CONFIDENCE", 0x40000000 + 33, eConfidence, 3, (short)-1);
		func.m_eClass = eClassDistribution;
		func.m_eWriteFlags = 4128;
		// Generic add-in entry. A negative local id makes unparse always write the US name. It
		// goes into m_funcs, not the add-in list, because its name is "*".
		new Func("*", -1, eAddin, 0, 30, (short)-1);
		func = new Func("POWER", 0x40000000 + 166, ePower, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		func = new Func("RADIANS", 0x40000000 + 173, eRadians, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		func = new Func("DEGREES", 0x40000000 + 54, eDegrees, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		// The first argument of SUBTOTAL is a plain value and needs no reference. All other
		// arguments are refs that need references.
		func = new Func("SUBTOTAL", 0x40000000 + 209, eSubtotal, 1, 30, (short)-1);
		func.m_eClass = eClassMisc;
		func.setAllRefArgs();
		func.resetRefArg(1);
		func.setAllNeedsReference();
		func.m_bNotInPivotRange = true;
		func.resetNeedsReference(1);
		func.m_eWriteFlags = 4128;
		func = new Func("ROMAN", 0x40000000 + 183, eRoman, 1, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		func = new Func("GETPIVOTDATA", 0x40000000 + 89, eGetPivotData, 2, 30, (short)-1);
		func.m_eClass = eClassMisc;
		func.setRefArg(1);
		func.setRefArg(2);
		func.setAggregate(1);
		func.m_bNotInPivotRange = true;
		func.m_eWriteFlags = 12336;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("HYPERLINK", 0x40000000 + 94, eHyperlink, 1, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.setAggregate(2);
		func.setSpecial(2);
		func.m_eWriteFlags = 12336;
		func.m_eWriteDeleteFlags = 16;
		func = new Func("AREAS", 0x40000000 + 5, eAreas, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.setRefArg(1);
		func.m_eWriteFlags = 4128;
		func = new Func("CELL", 0x40000000 + 21, eCell, 1, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_bAlwaysCalc = true;
		func.m_bNotInPivotRange = true;
		func.setRefArg(2);
		func.setNeedsReference(2);
		func.m_eWriteFlags = 4128;
		func = new Func("COUNTBLANK", 0x40000000 + 39, eCountBlank, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.setAllRefArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4128;
		func = new Func("SUMPRODUCT", 0x40000000 + 212, eSumProduct, 1, 30, (short)-1);
		func.m_eClass = eClassMisc;
		func.setAllArrayArgs();
		func.setAllAggregate();
		func.m_eWriteFlags = 4096;
		func = new Func("INFO", 0x40000000 + 99, eInfo, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		func = new Func("REGISTER.ID", 0x40000000 + 177, eRegisterID, 2, 3, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4096;
		func = new Func("DATEDIF", 0x40000000 + 44, eDateDif, 3, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 4128;
		func = new Func("FINDB", 0x40000000 + 75, eFindB, 2, 3, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("SEARCHB", 0x40000000 + 192, eSearchB, 2, 3, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("REPLACEB", 0x40000000 + 179, eReplaceB, 4, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("LEFTB", 0x40000000 + 116, eLeftB, 1, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("RIGHTB", 0x40000000 + 182, eRightB, 1, 2, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("MIDB", 0x40000000 + 134, eMidB, 3, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("LENB", 0x40000000 + 118, eLenB, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("ASC", 0x40000000 + 6, eASC, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		func = new Func("DBCS", 0x40000000 + 50, eDBCS, 1, (short)-1);
		func.m_eClass = eClassMisc;
		func.m_eWriteFlags = 12288;
		// These optional classes register more functions when instantiated. If any one is missing
		// or fails, that one and the classes after it are skipped silently.
		try //just ignore if classes unavailable
		{
			Class clBond = Class.forName ("com.f1j.calc.BondFuncs");
			clBond.newInstance ();

			Class clEngineer = Class.forName ("com.f1j.calc.EngineerFuncs");
			clEngineer.newInstance ();

			Class clAddin = Class.forName ("com.f1j.calc.MiscAddinFuncs");
			clAddin.newInstance ();

			Class clEuro = Class.forName ("com.f1j.calc.EuroconvertFunc");
			clEuro.newInstance ();
		}
		catch (Throwable ex)
		{
		}
	}


	Func ()
	{
	}


	/**
	 * Shared setup for every registration. It records the name, arity and format, then links the
	 * entry into the name list and the numbered table. Every instance built through a public
	 * constructor is registered here, including copies.
	 */
	private void init(String name, int nIDLocal,
		boolean bIsVarArgs,
		int eFuncNum, int nMinArgs, int nMaxArgs,
		short nAutoValFormat)
	{
		m_nameUS = name.toCharArray();
		m_nIDLocal = nIDLocal;
		m_bIsVarArgs = bIsVarArgs;
		//otherwise will be set by Func setReturnsRef/setReturns Array
		m_eReturnType = 64;
		m_eFuncNum = (short)eFuncNum;
		m_nMinArgs = (byte)nMinArgs;
		m_nMaxArgs = (byte)nMaxArgs;
		m_nAutoValFormat = nAutoValFormat;
		// Every argument starts as Value. Per-argument setters then change single 2-bit slots.
		setAllValueArgs();
		//link in
		Func funcPrev = null;
		Func funcFirst;
		Func funcNext;
		// A named add-in goes into the separate add-in list and never into m_funcs. The generic
		// "*" entry is registered like a built-in under eAddin.
		boolean bAddIn = (eFuncNum == eAddin && !name.equals("*"));
		// The lists, m_funcs and the serial number are shared statics. This lock keeps concurrent
		// registrations from corrupting the links.
		synchronized (s_lists)
		{
			funcFirst = bAddIn ? s_lists.m_firstAddIn : s_lists.m_first;
			// The list is ordered by the first character of the US name only. A new entry goes
			// before any existing entries with the same first character, so order within one
			// starting letter is the reverse of insertion.
			for (funcNext = funcFirst; funcNext != null && m_nameUS[0] > funcNext.m_nameUS[0]; funcNext =
				funcNext.m_next)
				funcPrev = funcNext;
			// The new entry becomes the head when the list is empty or every existing name starts
			// at or after its first character.
			if (funcNext == funcFirst)
			{
				m_next = funcFirst;
				funcFirst = this;
			}
			else
			{
				m_next = funcNext;
				funcPrev.m_next = this;
			}
			if (bAddIn)
				s_lists.m_firstAddIn = funcFirst;
			else
			{
				s_lists.m_first = funcFirst;
				//grow the table if needed
				if (eFuncNum >= m_funcs.length)
				{
					Func[] funcs = new Func[eFuncNum + 1];
					System.arraycopy(m_funcs, 0, funcs, 0, m_funcs.length);
					m_funcs = funcs;
				}
				m_funcs[eFuncNum] = this;
			}
			// Any registration bumps the serial number. FuncLists copies older than this number
			// are refreshed by loadAddin before searching.
			s_nSerialNumber++;
		}
	}


	/**
	 * Lazy loading for functions whose implementation lives in a category class (m_eClass).
	 * Creating that class is expected to register a replacement Func under the same number.
	 * Returns true only when m_funcs now holds a different object, which the caller then
	 * evaluates.
	 */
	boolean load(Value[] vals, int nVal)
	{
		if (m_eClass != eClassNone)
		{
			String p = m_classes[m_eClass];
			try
			{
				Class cl = ObjConst.getMapperClass (p);
				cl.newInstance ();
				// If the slot still holds this object, the class did not register an
				// implementation. Control falls through to the error path.
				if (m_funcs[m_eFuncNum] != this)
					return true;
			}
			catch (Throwable tex)
			{
			}
		}
		// Cleared on failure as well, so later calls skip the load attempt and go straight to the
		// error result.
		m_eClass = eClassNone;
		// vals may be null, as it is from getFunc. Then only the load is attempted and no error
		// value is written.
		if (vals != null)
			vals[nVal].setError((short)8);
		return false;
	}
	/**
	 * Shell sort on m_nNumber, ascending, or descending when bDescending is set. The gap starts at
	 * nVals/2 and halves down to 1. With nVals of 0 or 1 the array is left untouched.
	 */
	static void shellSort(com.f1j.util.Value[] vals, int nVals, boolean bDescending)
	{
		if (nVals > 1)
		{
			for (int nGap = nVals;;)
			{
				if ((nGap /= 2) > 0)
				{
					for (int i = nGap; i < nVals; i++)
					{
						com.f1j.util.Value tmp = vals[i];
						int j = i;
						// XOR with bDescending flips the comparison. In descending mode, equal
						// keys also count as out of order and get shifted, so ties are not kept in
						// their original order.
						for (; (vals[j - nGap].m_nNumber > tmp.m_nNumber) ^ bDescending;)
						{
							vals[j] = vals[j - nGap];
							// Stop before j - nGap would go below zero, since the loop condition
							// reads vals[j - nGap]. For example, with nGap 3, j can step down from
							// 7 to 4 to 1, and the step to 1 breaks.
							if ((j -= nGap) < nGap)
								break;
						}
						vals[j] = tmp;
					}
				}
				else
					break;
			}
		}
	}
	static class Lists
	{
		Func m_first;
		Func m_firstAddIn;
	}
}
