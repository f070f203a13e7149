package com.f1j.calc;

import com.f1j.util.Group;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The engineering add-in functions: the Bessel functions, ERF and ERFC, and the functions on
 * complex numbers written as text ("3+4i", "-2j", "i"). Creating the class with its constructor
 * without arguments registers the functions.
 */
public class EngineerFuncs extends Func {
	byte m_nID;

	static final byte eBesselI = 0;
	static final byte eBesselJ = 1;
	static final byte eBesselK = 2;
	static final byte eBesselY = 3;
	static final byte eComplex = 4;
	static final byte eErf = 5;
	static final byte eErfc = 6;
	static final byte eImAbs = 7;
	static final byte eImaginary = 8;
	static final byte eImArgument = 9;
	static final byte eImConjugate = 10;
	static final byte eImCos = 11;
	static final byte eImDiv = 12;
	static final byte eImExp = 13;
	static final byte eImLn = 14;
	static final byte eImLog10 = 15;
	static final byte eImLog2 = 16;
	static final byte eImPower = 17;
	static final byte eImProduct = 18;
	static final byte eImReal = 19;
	static final byte eImSin = 20;
	static final byte eImSqrt = 21;
	static final byte eImSub = 22;
	static final byte eImSum = 23;

	EngineerFuncs() {
		register(eBesselI, "BesselI", Resources.rscFnBESSELI, 2, 2);
		register(eBesselJ, "BesselJ", Resources.rscFnBESSELJ, 2, 2);
		register(eBesselK, "BesselK", Resources.rscFnBESSELK, 2, 2);
		register(eBesselY, "BesselY", Resources.rscFnBESSELY, 2, 2);
		register(eComplex, "Complex", Resources.rscFnCOMPLEX, 2, 3);
		register(eErf, "Erf", Resources.rscFnERF, 1, 2);
		register(eErfc, "Erfc", Resources.rscFnERFC, 1, 1);
		register(eImAbs, "ImAbs", Resources.rscFnIMABS, 1, 1);
		register(eImaginary, "Imaginary", Resources.rscFnIMAGINARY, 1, 1);
		register(eImArgument, "ImArgument", Resources.rscFnIMARGUMENT, 1, 1);
		register(eImConjugate, "ImConjugate", Resources.rscFnIMCONJUGATE, 1, 1);
		register(eImCos, "ImCos", Resources.rscFnIMCOS, 1, 1);
		register(eImDiv, "ImDiv", Resources.rscFnIMDIV, 2, 2);
		register(eImExp, "ImExp", Resources.rscFnIMEXP, 1, 1);
		register(eImLn, "ImLn", Resources.rscFnIMLN, 1, 1);
		register(eImLog10, "ImLog10", Resources.rscFnIMLOG10, 1, 1);
		register(eImLog2, "ImLog2", Resources.rscFnIMLOG2, 1, 1);
		register(eImPower, "ImPower", Resources.rscFnIMPOWER, 2, 2);
		// IMPRODUCT and IMSUM take 1 to 29 arguments; every other function has a fixed or small
		// range.
		register(eImProduct, "ImProduct", Resources.rscFnIMPORDUCT, 1, 29);
		register(eImReal, "ImReal", Resources.rscFnIMREAL, 1, 1);
		register(eImSin, "ImSin", Resources.rscFnIMSIN, 1, 1);
		register(eImSqrt, "ImSqrt", Resources.rscFnIMSQRT, 1, 1);
		register(eImSub, "ImSub", Resources.rscFnIMSUB, 2, 2);
		register(eImSum, "ImSum", Resources.rscFnIMSUM, 1, 29);
	}

	/**
	 * This method does not store the object it creates.
	 */
	private static void register(byte nID, String szName, int nTok, int nMinArgs, int nMaxArgs) {
		Func f = new EngineerFuncs(nID, szName, nTok, nMinArgs, nMaxArgs);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
	}

	public EngineerFuncs(final byte nID, final String szName, final int nTok, final int nMinArgs, final int nMaxArgs) {
		super(szName, nTok, true, 255, nMinArgs, nMaxArgs, (short)(-1));
		this.m_nID = nID;
	}

	/**
	 * A complex number read from or written to text, with the suffix letter of its imaginary
	 * part (0 when the text had none).
	 */
	static final class Complex {
		double m_re;
		double m_im;
		/**
		 * 0 for a plain number, otherwise 'i' or 'j'. A result keeps the first suffix it meets.
		 */
		char m_suffix;

		Complex set(double re, double im) {
			m_re = re;
			m_im = im;
			return this;
		}
	}

	/**
	 * The evaluator's add-in lists for IMSUM and IMPRODUCT: every argument, cell and array
	 * member that is not empty is read as a complex number and summed or multiplied.
	 */
	static final class ImListFunc extends ListArgsFunc {
		final boolean m_bSum;
		final Complex m_result = new Complex();
		final Complex m_arg = new Complex();
		Evaluator m_evaluator;
		short m_nError;

		ImListFunc(boolean bSum) {
			m_bSum = bSum;
		}

		void init() {
			// The sum starts at 0 and the product at 1, so the first argument becomes the result.
			m_result.set(m_bSum ? 0.0 : 1.0, 0.0);
			m_result.m_suffix = 0;
			m_nError = 0;
		}

		void enum_(Group group, com.f1j.util.Value value) {
			// After an error the remaining members are skipped, so the first error is the result.
			// Empty members count as nothing, not as 0, so they do not make a product 0.
			if (m_nError != 0 || value.isEmpty())
				return;
			if (value.isError()) {
				m_nError = value.getError();
				return;
			}
			if (value.isNumber())
				m_arg.set(value.m_nNumber, 0.0).m_suffix = 0;
			else if (!value.isText() || !parse(value.m_text.toString(), m_arg)) {
				m_nError = 6;
				return;
			}
			take();
		}

		/**
		 * Direct arguments go through readComplex. An empty one is skipped before it can read as
		 * 0, and a logical gives error 3 instead of 6.
		 */
		void enum__2(Evaluator evaluator, Value value) {
			if (m_nError != 0 || value.isEmpty())
				return;
			short nError = readComplex(evaluator, value, m_arg);
			if (nError != 0) {
				m_nError = nError;
				return;
			}
			take();
		}

		private void take() {
			// Mixing 'i' and 'j' gives error 3; a plain number takes on the suffix of the others.
			if (m_arg.m_suffix != 0) {
				if (m_result.m_suffix != 0 && m_result.m_suffix != m_arg.m_suffix) {
					m_nError = 3;
					return;
				}
				m_result.m_suffix = m_arg.m_suffix;
			}
			// For the product, (1+2i)(3+4i) = (3 - 8) + (4 + 6)i = -5+10i.
			if (m_bSum)
				m_result.set(m_result.m_re + m_arg.m_re, m_result.m_im + m_arg.m_im);
			else
				m_result.set(m_result.m_re * m_arg.m_re - m_result.m_im * m_arg.m_im,
					m_result.m_re * m_arg.m_im + m_result.m_im * m_arg.m_re);
		}

		void finish(Value value) {
			if (m_nError != 0)
				value.setError(m_nError);
			else
				setComplex(value, m_result);
		}
	}

	/**
	 * Reads v as a complex number into c. Returns 0, or the error code of the value.
	 */
	static short readComplex(Evaluator eval, Value v, Complex c) {
		v.checkValue(eval);
		if (v.isError())
			return v.getError();
		if (v.isNumber()) {
			c.set(v.m_nNumber, 0.0).m_suffix = 0;
			return 0;
		}
		// An empty argument reads as 0+0i with no suffix.
		if (v.isEmpty()) {
			c.set(0.0, 0.0).m_suffix = 0;
			return 0;
		}
		// Logicals are refused with error 3 rather than read as 1 or 0.
		if (v.isLogical())
			return 3;
		// When a value cannot be made text, its own error is returned if it has one, otherwise
		// error 3.
		if (!v.checkText(eval))
			return v.isError() ? v.getError() : (short)3;
		return parse(v.m_text.toString(), c) ? (short)0 : (short)6;
	}

	/**
	 * Parses "a", "bi", "a+bi" or "a-bj" (an imaginary part of 1 may leave out its number).
	 */
	static boolean parse(String s, Complex c) {
		s = s.trim();
		int n = s.length();
		if (n == 0) {
			c.set(0.0, 0.0).m_suffix = 0;
			return true;
		}
		char last = s.charAt(n - 1);
		try {
			if (last != 'i' && last != 'j') {
				// parseDouble also accepts forms such as "NaN", "Infinity" or "2d"; hasLetter
				// turns those down.
				c.set(Double.parseDouble(s), 0.0).m_suffix = 0;
				return !hasLetter(s);
			}
			c.m_suffix = last;
			String body = s.substring(0, n - 1);
			// The imaginary part starts at the last sign that is not the sign of an exponent.
			int split = -1;
			for (int i = body.length(); i-- > 0;) {
				char ch = body.charAt(i);
				// For example, "1e+2i" has no split and reads as 100i, while "1-2i" splits at
				// index 1.
				if ((ch == '+' || ch == '-') && (i == 0 || (body.charAt(i - 1) != 'e' && body.charAt(i - 1) != 'E'))) {
					split = i;
					break;
				}
			}
			// A split at 0 means the sign starts the text and there is no real part, so "-2j"
			// gives re "" and im "-2".
			String re = split > 0 ? body.substring(0, split) : "";
			String im = split >= 0 ? body.substring(split) : body;
			if (hasLetter(re) || hasLetter(im))
				return false;
			double nIm;
			// A bare sign, or nothing, before the suffix means 1: "i" is 0+1i and "3-i" is 3-1i.
			if (im.length() == 0 || im.equals("+"))
				nIm = 1.0;
			else if (im.equals("-"))
				nIm = -1.0;
			else
				nIm = Double.parseDouble(im);
			c.set(re.length() == 0 ? 0.0 : Double.parseDouble(re), nIm);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean hasLetter(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Character.isLetter(ch) && ch != 'e' && ch != 'E')
				return true;
		}
		return false;
	}

	/**
	 * A number with at most 15 significant digits and no exponent or trailing zeros.
	 */
	static String formatNumber(double d) {
		if (d == 0.0)
			return "0";
		// new BigDecimal(d) holds the exact binary value, so without the 15-digit rounding 0.1
		// would print with many digits. stripTrailingZeros turns 2.50 into 2.5, and toPlainString
		// avoids forms like 1E+3.
		return new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros().toPlainString();
	}

	/**
	 * The text of c as COMPLEX writes it: "3+4i", "-i", "2.5", "0".
	 */
	static String format(Complex c) {
		char suffix = c.m_suffix == 0 ? 'i' : c.m_suffix;
		// A zero imaginary part writes only the real number, with no suffix: 2.5+0i is "2.5".
		if (c.m_im == 0.0)
			return formatNumber(c.m_re);
		StringBuffer sb = new StringBuffer();
		if (c.m_re != 0.0)
			sb.append(formatNumber(c.m_re));
		// Imaginary parts of +1 and -1 drop the 1: 3+1i is "3+i" and 0-1i is "-i".
		if (c.m_im == 1.0)
			sb.append(c.m_re != 0.0 ? "+" : "");
		else if (c.m_im == -1.0)
			sb.append('-');
		else {
			// A negative imaginary part brings its own '-' from formatNumber; a '+' is added only
			// after a real part.
			if (c.m_im > 0.0 && c.m_re != 0.0)
				sb.append('+');
			sb.append(formatNumber(c.m_im));
		}
		sb.append(suffix);
		return sb.toString();
	}

	static void setText(Value dest, String str) {
		dest.makeEmptyText(str.length()).init(str);
	}

	/**
	 * Sets c as the result in dest, or error 6 when a part is not finite.
	 */
	private static void setComplex(Value dest, Complex c) {
		// NaN or infinity in either part gives error 6 instead of text such as "Infinity".
		if (Double.isNaN(c.m_re) || Double.isInfinite(c.m_re) || Double.isNaN(c.m_im) || Double.isInfinite(c.m_im))
			dest.setError((short)6);
		else
			setText(dest, format(c));
	}

	private interface Integrand {
		double at(double t);
	}

	/**
	 * Simpson's rule over [a, b] with an even number of steps.
	 */
	private static double simpson(Integrand f, double a, double b, int nSteps) {
		// nSteps must be even. Odd points weigh 4, inner even points weigh 2, and the ends weigh
		// 1. With 2 steps over [0, 2] the result is (f(0) + 4f(1) + f(2)) / 3.
		double h = (b - a) / nSteps;
		double sum = f.at(a) + f.at(b);
		for (int i = 1; i < nSteps; i++)
			sum += f.at(a + i * h) * ((i & 1) != 0 ? 4 : 2);
		return sum * h / 3.0;
	}

	static double besselJ(final double x, final int n) {
		return simpson(new Integrand() {
			public double at(double t) {
				// J_n(x) is (1/pi) times the integral over [0, pi] of cos(nt - x sin t).
				return Math.cos(n * t - x * Math.sin(t));
			}
		}, 0.0, Math.PI, 2000) / Math.PI;
	}

	static double besselI(final double x, final int n) {
		return simpson(new Integrand() {
			public double at(double t) {
				// I_n(x) is (1/pi) times the integral over [0, pi] of e^(x cos t) cos(nt), for
				// integer n.
				return Math.exp(x * Math.cos(t)) * Math.cos(n * t);
			}
		}, 0.0, Math.PI, 2000) / Math.PI;
	}

	/**
	 * The end of the infinite integrals of K and Y, where e^(nt - x sinh t) has fallen below
	 * e^-40.
	 */
	private static double upperLimit(double x, int n) {
		// The search steps by 0.5 from 1 and stops at 100 even for a tiny x. For x = 1 and n = 0,
		// sinh 4 is about 27 and sinh 4.5 about 45, so the limit is 4.5.
		double t = 1.0;
		while (x * Math.sinh(t) - n * t < 40.0 && t < 100.0)
			t += 0.5;
		return t;
	}

	static double besselK(final double x, final int n) {
		return simpson(new Integrand() {
			public double at(double t) {
				// K_n(x) is the integral from 0 to infinity of e^(-x cosh t) cosh(nt).
				return Math.exp(-x * Math.cosh(t)) * Math.cosh(n * t);
			}
		}, 0.0, upperLimit(x, n), 4000);
	}

	static double besselY(final double x, final int n) {
		double first = simpson(new Integrand() {
			public double at(double t) {
				return Math.sin(x * Math.sin(t) - n * t);
			}
		}, 0.0, Math.PI, 2000);
		// (-1)^n, for the e^(nt) + (-1)^n e^(-nt) term of Y's second integral.
		final double sign = (n & 1) == 0 ? 1.0 : -1.0;
		double second = simpson(new Integrand() {
			public double at(double t) {
				return (Math.exp(n * t) + sign * Math.exp(-n * t)) * Math.exp(-x * Math.sinh(t));
			}
		}, 0.0, upperLimit(x, n), 4000);
		return (first - second) / Math.PI;
	}

	static double erf(double x) {
		// This uses erf(x) = 2 Phi(x√2) - 1 with Phi the standard normal cumulative; erfc is 2
		// Phi(-x√2).
		return 2.0 * DistributionFuncs.normsdist(x * Math.sqrt(2.0)) - 1.0;
	}

	static double erfc(double x) {
		return 2.0 * DistributionFuncs.normsdist(-x * Math.sqrt(2.0));
	}

	public void evaluate(final Evaluator eval, final int nArgs) {
		Value dest = eval.getCurVal();
		switch (this.m_nID) {
		case eBesselI:
		case eBesselJ:
		case eBesselK:
		case eBesselY: {
			if (!eval.checkNumbers(nArgs))
				break;
			double x = dest.m_nNumber;
			double n = Math.floor(dest.getNext().m_nNumber);
			// The order is floored, so 2.7 counts as 2. An order outside 0 to 1000, or x <= 0 for
			// K and Y, gives error 6.
			if (n < 0.0 || n > 1000.0 || ((m_nID == eBesselK || m_nID == eBesselY) && x <= 0.0)) {
				dest.setError((short)6);
				break;
			}
			double result;
			switch (m_nID) {
			case eBesselI:
				result = besselI(x, (int)n);
				break;
			case eBesselJ:
				result = besselJ(x, (int)n);
				break;
			case eBesselK:
				result = besselK(x, (int)n);
				break;
			default:
				result = besselY(x, (int)n);
				break;
			}
			if (Double.isNaN(result) || Double.isInfinite(result))
				dest.setError((short)6);
			else
				dest.setValue(result);
			break;
		}
		case eComplex: {
			if (!eval.checkNumbers(2))
				break;
			Complex c = new Complex().set(dest.m_nNumber, dest.getNext().m_nNumber);
			c.m_suffix = 'i';
			if (nArgs == 3) {
				Value suffix = dest.getNext().getNext();
				if (!suffix.isEmpty()) {
					// When the suffix cannot be made text, the arguments are popped without
					// setting dest here.
					if (!suffix.checkText(eval)) {
						eval.pop(nArgs);
						break;
					}
					String s = suffix.m_text.toString();
					// Only lower-case "i" or "j" is accepted; "I" gives error 3.
					if (!s.equals("i") && !s.equals("j")) {
						dest.setError((short)3);
						break;
					}
					c.m_suffix = s.charAt(0);
				}
			}
			setComplex(dest, c);
			break;
		}
		case eErf:
		case eErfc: {
			if (!eval.checkNumbers(nArgs))
				break;
			double x = dest.m_nNumber;
			// With two arguments the result is erf(upper) - erf(lower), so ERF(0, x) equals
			// ERF(x).
			if (m_nID == eErfc)
				dest.setValue(erfc(x));
			else if (nArgs == 2)
				dest.setValue(erf(dest.getNext().m_nNumber) - erf(x));
			else
				dest.setValue(erf(x));
			break;
		}
		case eImSum:
		case eImProduct: {
			ListArgsFunc func;
			if (m_nID == eImSum) {
				// Each evaluator keeps one list object per function, made on first use and reused
				// afterwards.
				if (eval.m_IMSum == null)
					eval.m_IMSum = new ImListFunc(true);
				func = eval.m_IMSum;
			} else {
				if (eval.m_IMProduct == null)
					eval.m_IMProduct = new ImListFunc(false);
				func = eval.m_IMProduct;
			}
			eval.evaluateListArgsFunc(func, nArgs, dest.m_nVal, false);
			break;
		}
		default: {
			Complex c = new Complex();
			short nError = readComplex(eval, dest, c);
			if (nError != 0) {
				dest.setError(nError);
				break;
			}
			Complex c2 = null;
			// IMPOWER's second argument is a real power, read in evaluateComplex rather than as a
			// complex number.
			if (nArgs == 2 && m_nID != eImPower) {
				c2 = new Complex();
				nError = readComplex(eval, dest.getNext(), c2);
				if (nError != 0) {
					dest.setError(nError);
					break;
				}
				// The suffixes must agree. A plain number takes the other's suffix, so IMSUB("5",
				// "2j") is written with j.
				if (c.m_suffix != 0 && c2.m_suffix != 0 && c.m_suffix != c2.m_suffix) {
					dest.setError((short)3);
					break;
				}
				if (c.m_suffix == 0)
					c.m_suffix = c2.m_suffix;
			}
			evaluateComplex(eval, dest, c, c2);
			break;
		}
		}
	}

	/**
	 * The functions of one complex number (and a second one for IMDIV and IMSUB, or a real
	 * power for IMPOWER).
	 */
	private void evaluateComplex(Evaluator eval, Value dest, Complex c, Complex c2) {
		double re = c.m_re;
		double im = c.m_im;
		// hypot gives |3+4i| = 5 without overflowing on large parts.
		double abs = Math.hypot(re, im);
		switch (m_nID) {
		case eImAbs:
			dest.setValue(abs);
			return;
		case eImaginary:
			dest.setValue(im);
			return;
		case eImReal:
			dest.setValue(re);
			return;
		case eImArgument:
			// The argument of 0 is undefined, which gives error 2.
			if (abs == 0.0)
				dest.setError((short)2);
			else
				dest.setValue(Math.atan2(im, re));
			return;
		case eImConjugate:
			c.set(re, -im);
			break;
		case eImCos:
			c.set(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
			break;
		case eImSin:
			c.set(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
			break;
		case eImExp:
			c.set(Math.exp(re) * Math.cos(im), Math.exp(re) * Math.sin(im));
			break;
		case eImLn:
		case eImLog10:
		case eImLog2: {
			if (abs == 0.0) {
				dest.setError((short)6);
				return;
			}
			// Other bases divide by ln 10 or ln 2, so IMLOG2 of "8" is 3.
			double base = m_nID == eImLn ? 1.0 : Math.log(m_nID == eImLog10 ? 10.0 : 2.0);
			c.set(Math.log(abs) / base, Math.atan2(im, re) / base);
			break;
		}
		case eImSqrt: {
			double r = Math.sqrt(abs);
			// This is the principal root: the square root of the modulus, and half the angle from
			// atan2.
			double theta = Math.atan2(im, re) / 2.0;
			c.set(r * Math.cos(theta), r * Math.sin(theta));
			break;
		}
		case eImPower: {
			Value power = dest.getNext();
			if (!power.checkNumber(eval)) {
				dest.setError(power.isError() ? power.getError() : (short)3);
				return;
			}
			double p = power.m_nNumber;
			if (abs == 0.0) {
				// 0 raised to a power above 0 is 0; raised to 0 or below it gives error 6.
				if (p <= 0.0) {
					dest.setError((short)6);
					return;
				}
				c.set(0.0, 0.0);
				break;
			}
			// The modulus is raised to p and the angle is multiplied by p: (1+i)^2 has modulus 2
			// and angle pi/2.
			double r = Math.pow(abs, p);
			double theta = Math.atan2(im, re) * p;
			c.set(r * Math.cos(theta), r * Math.sin(theta));
			break;
		}
		case eImDiv: {
			// Dividing means multiplying by the conjugate of c2 over a^2 + b^2, where c2 = a + bi;
			// a zero divisor gives error 6.
			double d = c2.m_re * c2.m_re + c2.m_im * c2.m_im;
			if (d == 0.0) {
				dest.setError((short)6);
				return;
			}
			c.set((re * c2.m_re + im * c2.m_im) / d, (im * c2.m_re - re * c2.m_im) / d);
			break;
		}
		case eImSub:
			c.set(re - c2.m_re, im - c2.m_im);
			break;
		default:
			dest.setError((short)8);
			return;
		}
		setComplex(dest, c);
	}
}
