/*
 * Checks Config's number, price and date formatting under fixed default locales, because the
 * grouping follows the default locale.
 */
package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** The figures and dates as the screens format them. */
public class ConfigTest {

	/**
	 * Saved when the instance is made, before any test changes it, and restored after each test so
	 * that later tests see the JVM's own locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void addSpacesGroupsWholeNumbersByTheLocale() {
		// Under the US locale whole numbers get comma groups, while a plain fraction, text or null
		// give the empty string rather than an exception.
		Locale.setDefault(Locale.US);
		assertEquals("1,234,567", Config.addSpaces("1234567"));
		assertEquals("-1,234", Config.addSpaces("-1234"));
		assertEquals("a plus sign goes through BigDecimal and drops the fraction", "1,234", Config.addSpaces("+1234.9"));
		assertEquals("", Config.addSpaces("12.5"));
		assertEquals("", Config.addSpaces("abc"));
		assertEquals("", Config.addSpaces(null));
	}

	@Test
	public void addSpacesDecimalGroupsBySpacesWithADecimalDot() {
		// The sk locale supplies space groups while the decimal mark stays a dot; two decimals is
		// the default, rounded, so 999.999 carries over to 1 000.00.
		Locale.setDefault(new Locale("sk", "SK"));
		assertEquals("-1 234 567.89", Config.addSpacesDecimal("-1234567.891"));
		assertEquals("999.50", Config.addSpacesDecimal("999.5"));
		assertEquals("1 000.00", Config.addSpacesDecimal("999.999"));
		assertEquals("", Config.addSpacesDecimal(null));
		assertEquals("1 234 567.891", Config.addSpacesDecimal("1234567.891", 3));
		assertEquals("12.3", Config.addSpacesDecimal("12.34", 1));
		Locale.setDefault(Locale.US);
		assertEquals("no decimals falls back to the locale's grouping", "1,235", Config.addSpacesDecimal("1234.6", 0));
	}

	@Test(expected = NumberFormatException.class)
	public void addSpacesDecimalRejectsText() {
		// Unlike addSpaces, text here throws instead of giving an empty string.
		Config.addSpacesDecimal("abc");
	}

	@Test
	public void euroSignsShowADashForNoPrice() {
		assertEquals("€ 12 300", Config.preEuro("12 300"));
		assertEquals("€ -", Config.preEuro(""));
		assertEquals("€ -", Config.preEuro(null));
		assertEquals("25 €", Config.postEuro("25"));
		assertEquals("- €", Config.postEuro(null));
	}

	@Test
	public void datesTakeOnlyTheirOwnLength() {
		// Each date form needs its exact input length, so a date with a time or with a trailing
		// space gives the empty string; month names come out in Slovak.
		assertEquals("16.12.2026", Config.formatDate("2026-12-16"));
		assertEquals("", Config.formatDate("2026-12-16 10:05:30"));
		assertEquals("03 máj 2026", Config.formatDateWithLetters("2026-05-03"));
		assertEquals("31 december 2026", Config.formatDateWithLetters("2026-12-31"));
		assertEquals("", Config.formatDateWithLetters("16.12.2026 "));
		assertEquals("16.12.2026 10:05", Config.formatDateTime("2026-12-16 10:05:30"));
		assertEquals("", Config.formatDateTime("2026-12-16"));
		assertEquals("", Config.formatDateTime(null));
	}
}
