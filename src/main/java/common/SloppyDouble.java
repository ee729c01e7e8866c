/*
 * Rounds doubles to a fixed number of significant decimal digits, using the exact binary value
 * that BigDecimal(double) gives, which removes binary representation noise.
 */
package common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class SloppyDouble {
	/**
	 * 15 significant digits with half-even rounding, so 0.1+0.2 (0.30000000000000004) becomes 0.3.
	 */
	public static final MathContext DECIMAL63 = new MathContext(15, RoundingMode.HALF_EVEN);
	
	public static double fix(double val) {
		if(Double.isNaN(val) || Double.isInfinite(val)) {
			return val;
		}
		BigDecimal bigVal = new BigDecimal(val);
		return bigVal.round(DECIMAL63).doubleValue();
	}
	
	public static double fix(double val, int precision) {
		if(Double.isNaN(val) || Double.isInfinite(val)) {
			return val;
		}
		BigDecimal bigVal = new BigDecimal(val);
		return bigVal.round(new MathContext(precision, RoundingMode.HALF_EVEN)).doubleValue();
	}
	
	/**
	 * Returns null for NaN and infinities, because BigDecimal cannot hold them.
	 */
	public static BigDecimal fixBig(double val) {
		if(Double.isNaN(val) || Double.isInfinite(val)) {
			return null;
		}
		BigDecimal bigVal = new BigDecimal(val);
		return bigVal.round(DECIMAL63);
	}
}
