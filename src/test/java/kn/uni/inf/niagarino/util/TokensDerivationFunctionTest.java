/*
 * Asserts which raw words getCleanTerm turns into terms, trimmed and lower-cased when kept and
 * null when dropped.
 */
package kn.uni.inf.niagarino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Covers the term cleaning of {@link TokensDerivationFunction#getCleanTerm}, the token filter of the
 * crawlers and the visual programs.
 */
public class TokensDerivationFunctionTest {

	@Test
	public void getCleanTermKeepsOnlyPlainWordTerms() {
		assertEquals("market", TokensDerivationFunction.getCleanTerm("  Market "));
		// The one-argument form drops "about" (see the loop) while this overload keeps it, so the
		// two forms do not filter alike.
		assertEquals("about", TokensDerivationFunction.getCleanTerm("About", 1, 10, false));
		for (String dropped : new String[] { "about", "ab1", "e-mail", "cooool", "aab", "rhythm" }) {
			assertNull(dropped, TokensDerivationFunction.getCleanTerm(dropped));
		}
		// Six-letter "market" fails the bounds 1 to 5 and 7 to 10 but passes 6 to 6, so both
		// bounds are inclusive.
		assertNull(TokensDerivationFunction.getCleanTerm("market", 1, 5, true));
		assertNull(TokensDerivationFunction.getCleanTerm("market", 7, 10, true));
		assertEquals("market", TokensDerivationFunction.getCleanTerm("market", 6, 6, true));
	}
}
