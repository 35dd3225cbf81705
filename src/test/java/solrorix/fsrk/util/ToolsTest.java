/*
 * Pins the expected results of Tools' reply-code reading, MD5 hashing, digit check and one-decimal
 * rounding.
 */
package solrorix.fsrk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the screens rest on: reply codes, passwords, phone numbers and rounding. */
public class ToolsTest {

	@Test
	public void errorCodeOfRepliesAndOfFailures() {
		assertEquals("0", Tools.getErrorCode("{\"errcode\":\"0\",\"params\":[]}"));
		// The leading byte-order mark is stripped before the code is read.
		assertEquals("-3", Tools.getErrorCode(Tools.removeBOM("\uFEFF{\"errcode\":\"-3\"}")));
		assertFalse(Tools.getErrorCode("Exception").equals("0"));
		assertFalse(Tools.getErrorCode("<html>").equals("0"));
	}

	@Test
	public void passwordsAreSentAsHexMd5AndPhonesMustBeDigits() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Tools.getMd5Value("123456"));
		assertTrue(Tools.isNumeric("13800138000"));
		assertFalse(Tools.isNumeric(""));
		assertFalse(Tools.isNumeric("138-0013"));
	}

	@Test
	public void oneDecimalRoundsUpFromPointNineSixAndFahrenheitFollowsIt() {
		// In these expectations a hundredths digit of 6 rounds up and one of 5 does not, so 36.46
		// gives 36.5 while 36.45 gives 36.4.
		assertEquals(36.5f, Tools.getOneDotValue(36.46), 0f);
		assertEquals(36.4f, Tools.getOneDotValue(36.45), 0f);
		assertEquals(98.4f, Tools.getOneDotValue(98.45599670410157), 0f);
		assertEquals(98.6f, Tools.getDimiValue(37.0), 0f);
		// 37.46 is taken as 37.5 first, and 37.5 × 1.8 + 32 is 99.5; converting 37.46 unrounded
		// would give 99.428.
		assertEquals(99.5f, Tools.getDimiValue(37.46), 0f);
	}
}
