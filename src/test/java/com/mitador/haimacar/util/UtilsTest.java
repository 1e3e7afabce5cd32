/*
 * Checks the input validators and appendSeprator against fixed samples, each accepted case paired
 * with near misses that break one rule: length, leading digits, a space or a foreign character.
 */
package com.mitador.haimacar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks that the login, register and profile screens rest on, and the order number's grouping. */
public class UtilsTest {

	@Test
	public void mobileNumbersAreElevenDigitsStartingWith13To19() {
		assertTrue(PhoneUtil.isMobileNO("13912345678"));
		assertTrue(PhoneUtil.isMobileNO("19912345678"));
		// A second digit of 2 falls outside the accepted 3 to 9, so the right length alone is not
		// enough.
		assertFalse(PhoneUtil.isMobileNO("12912345678"));
		assertFalse(PhoneUtil.isMobileNO("1391234567"));
		assertFalse(PhoneUtil.isMobileNO("139123456789"));
		assertFalse(PhoneUtil.isMobileNO("1391234567a"));
	}

	@Test
	public void passwordNumberAndNicknameRules() {
		assertTrue(Utils.isPwdString("ab12!@#"));
		assertFalse(Utils.isPwdString("ab 123"));
		assertFalse(Utils.isPwdString("密码123"));
		assertTrue(Utils.isStringNum("12345678"));
		assertFalse(Utils.isStringNum("1234567a"));
		assertFalse(Utils.isStringNum(""));
		assertTrue(Utils.isStringNickName("老王_Car-1"));
		assertFalse(Utils.isStringNickName("老王 1"));
		assertFalse(Utils.isStringNickName("a@b"));
	}

	@Test
	public void appendSepratorGroupsEveryCountCharacters() {
		// Fourteen characters in groups of four leave a short last group of two, with no separator
		// after it.
		assertEquals("2026 1213 0000 42", Utils.appendSeprator("20261213000042", " ", 4));
		assertEquals("1234", Utils.appendSeprator("1234", " ", 4));
		assertEquals("", Utils.appendSeprator("", " ", 4));
	}
}
