/*
 * Holds one field for each function-group class and each calc engine class, and the constructor
 * fills every field with an instance built from zero, null or -1 arguments.
 */
package com.f1j.calc;

public class Dummy
{
	DBFuncs   dbFuncs;
	StatisticFuncs statisticFuncs;
	DistributionFuncs distributionFuncs;
	MiscFuncs miscFuncs;
	BondFuncs bondFuncs;
	EngineerFuncs engineerFuncs;
	EuroconvertFunc euroconvertFunc;
	MiscAddinFuncs miscAddinFuncs;

	Token token;
	TokenGoto tokenGoto;

	CalcEngine calcEngine;
	com.f1j.calc.pro.CalcEngine proCalcEngine;

	/**
	 * Referencing the subclasses of Func and the engine classes here keeps
	 * them in the class library so they aren't dead-code eliminated.
	 */

	public Dummy()
	{
		// Uses the two-argument DBFuncs constructor, so the no-argument one that builds the twelve
		// database functions is not run here.
		dbFuncs           = new DBFuncs((short)0, (byte)0);
		statisticFuncs    = new StatisticFuncs((short)0,(byte)0);
		distributionFuncs = new DistributionFuncs((short)0,(byte)0);
		miscFuncs         = new MiscFuncs((short)0,(byte)0);
		// These four classes take the five-argument form with a byte ID, a null name, -1
		// attributes and 0 for both argument limits.
		bondFuncs         = new BondFuncs( (byte)0,null,-1,0,0);
		engineerFuncs     = new EngineerFuncs((byte)0,null,-1,0,0);
		euroconvertFunc   = new EuroconvertFunc((byte)0,null,-1,0,0);
		miscAddinFuncs    = new MiscAddinFuncs( (byte)0,null,-1,0,0);
		token             = new Token((short)0,0);
		tokenGoto         = new TokenGoto();
		calcEngine        = new CalcEngine();
		proCalcEngine     = new com.f1j.calc.pro.CalcEngine();
	}
}
