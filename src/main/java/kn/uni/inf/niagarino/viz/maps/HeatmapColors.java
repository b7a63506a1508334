/*
 * Builds a 101-entry color scale running from black through red and yellow to white, so a value
 * scaled to 0..100 can index straight into it. The class holds only this static factory, and each
 * call fills a new array.
 */
package kn.uni.inf.niagarino.viz.maps;

import java.awt.Color;

public final class HeatmapColors {

	private HeatmapColors() {
	}

	/**
	 * Indices 0 to 49 raise red from 0 to 255 in rounded steps of 255/49, about 5.2, with green
	 * and blue at 0. Indices 51 to 99 keep red at 255 and raise green the same way up to yellow.
	 * For example, index 10 is (52,0,0) and index 60 is (255,52,0).
	 */
	public static Color[] getHeatMap() {
		// The array has 101 slots, so 0 and 100 are both valid indices. A caller mapping a
		// percentage must keep it within 0..100 or get an ArrayIndexOutOfBoundsException.
		Color[] result = new Color[101];

		result[0] = new Color(0, 0, 0);
		result[1] = new Color(5, 0, 0);
		result[2] = new Color(10, 0, 0);
		result[3] = new Color(16, 0, 0);
		result[4] = new Color(21, 0, 0);
		result[5] = new Color(26, 0, 0);
		result[6] = new Color(31, 0, 0);
		result[7] = new Color(36, 0, 0);
		result[8] = new Color(42, 0, 0);
		result[9] = new Color(47, 0, 0);
		result[10] = new Color(52, 0, 0);
		result[11] = new Color(57, 0, 0);
		result[12] = new Color(62, 0, 0);
		result[13] = new Color(68, 0, 0);
		result[14] = new Color(73, 0, 0);
		result[15] = new Color(78, 0, 0);
		result[16] = new Color(83, 0, 0);
		result[17] = new Color(88, 0, 0);
		result[18] = new Color(94, 0, 0);
		result[19] = new Color(99, 0, 0);
		result[20] = new Color(104, 0, 0);
		result[21] = new Color(109, 0, 0);
		result[22] = new Color(114, 0, 0);
		result[23] = new Color(120, 0, 0);
		result[24] = new Color(125, 0, 0);
		result[25] = new Color(130, 0, 0);
		result[26] = new Color(135, 0, 0);
		result[27] = new Color(141, 0, 0);
		result[28] = new Color(146, 0, 0);
		result[29] = new Color(151, 0, 0);
		result[30] = new Color(156, 0, 0);
		result[31] = new Color(161, 0, 0);
		result[32] = new Color(167, 0, 0);
		result[33] = new Color(172, 0, 0);
		result[34] = new Color(177, 0, 0);
		result[35] = new Color(182, 0, 0);
		result[36] = new Color(187, 0, 0);
		result[37] = new Color(193, 0, 0);
		result[38] = new Color(198, 0, 0);
		result[39] = new Color(203, 0, 0);
		result[40] = new Color(208, 0, 0);
		result[41] = new Color(213, 0, 0);
		result[42] = new Color(219, 0, 0);
		result[43] = new Color(224, 0, 0);
		result[44] = new Color(229, 0, 0);
		result[45] = new Color(234, 0, 0);
		result[46] = new Color(239, 0, 0);
		result[47] = new Color(245, 0, 0);
		result[48] = new Color(250, 0, 0);
		result[49] = new Color(255, 0, 0);
		// Index 50 repeats index 49, so the red-to-yellow half starts from full red rather than
		// one step past it.
		result[50] = new Color(255, 0, 0);
		result[51] = new Color(255, 5, 0);
		result[52] = new Color(255, 10, 0);
		result[53] = new Color(255, 16, 0);
		result[54] = new Color(255, 21, 0);
		result[55] = new Color(255, 26, 0);
		result[56] = new Color(255, 31, 0);
		result[57] = new Color(255, 36, 0);
		result[58] = new Color(255, 42, 0);
		result[59] = new Color(255, 47, 0);
		result[60] = new Color(255, 52, 0);
		result[61] = new Color(255, 57, 0);
		result[62] = new Color(255, 62, 0);
		result[63] = new Color(255, 68, 0);
		result[64] = new Color(255, 73, 0);
		result[65] = new Color(255, 78, 0);
		result[66] = new Color(255, 83, 0);
		result[67] = new Color(255, 88, 0);
		result[68] = new Color(255, 94, 0);
		result[69] = new Color(255, 99, 0);
		result[70] = new Color(255, 104, 0);
		result[71] = new Color(255, 109, 0);
		result[72] = new Color(255, 114, 0);
		result[73] = new Color(255, 120, 0);
		result[74] = new Color(255, 125, 0);
		result[75] = new Color(255, 130, 0);
		result[76] = new Color(255, 135, 0);
		result[77] = new Color(255, 141, 0);
		result[78] = new Color(255, 146, 0);
		result[79] = new Color(255, 151, 0);
		result[80] = new Color(255, 156, 0);
		result[81] = new Color(255, 161, 0);
		result[82] = new Color(255, 167, 0);
		result[83] = new Color(255, 172, 0);
		result[84] = new Color(255, 177, 0);
		result[85] = new Color(255, 182, 0);
		result[86] = new Color(255, 187, 0);
		result[87] = new Color(255, 193, 0);
		result[88] = new Color(255, 198, 0);
		result[89] = new Color(255, 203, 0);
		result[90] = new Color(255, 208, 0);
		result[91] = new Color(255, 213, 0);
		result[92] = new Color(255, 219, 0);
		result[93] = new Color(255, 224, 0);
		result[94] = new Color(255, 229, 0);
		result[95] = new Color(255, 234, 0);
		result[96] = new Color(255, 239, 0);
		result[97] = new Color(255, 245, 0);
		result[98] = new Color(255, 250, 0);
		// Index 99 is pure yellow. Index 100 jumps straight to white by adding full blue, which is
		// not part of the gradient, so only the top value is drawn white.
		result[99] = new Color(255, 255, 0);
		result[100] = new Color(255, 255, 255);

		// Each call builds a new array, so one caller changing its entries does not affect the
		// array another call returns.
		return result;

	}
}
