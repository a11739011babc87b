package com.ly.buildhome.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An 18-character ID is checked for length, digits, the check character (X in either case), birth
 * date and province code.
 */
public class JIdCardUtilsTest {
    @Test
    public void acceptsAValidNumberInEitherCaseOfX() {
        assertTrue(JIdCardUtils.validate("11010519491231002X"));
        assertTrue(JIdCardUtils.validate("11010519491231002x"));
    }

    @Test
    public void rejectsAWrongCheckCharacter() {
        assertFalse(JIdCardUtils.validate("110105194912310021"));
    }

    @Test
    public void rejectsWrongLengthsAndCharacters() {
        assertFalse(JIdCardUtils.validate("11010519491231002"));
        assertFalse(JIdCardUtils.validate("11010519491231002X1"));
        assertFalse(JIdCardUtils.validate("1101051949123100AX"));
        assertFalse(JIdCardUtils.validate(""));
        assertFalse(JIdCardUtils.validate(null));
    }

    @Test
    public void rejectsImpossibleOrFutureBirthDates() {
        // Both carry the right check character for their first 17 digits.
        assertFalse(JIdCardUtils.validate("110105194902300020"));
        assertFalse(JIdCardUtils.validate("510107203001011239"));
    }

    @Test
    public void rejectsAnUnknownProvince() {
        assertFalse(JIdCardUtils.validate("99010519491231002X"));
    }
}
