/*
 * Feeds each Validation check a fresh EditText holding a chosen text, then asserts both the
 * boolean result and the error left on the field. A change to a check's rule, or to how it sets or
 * clears errors, shows up here. The cases cover a passing value, a value just outside the rule,
 * and blank or empty input.
 */
package com.welbelix.gaian.welbelix.controller;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The form checks that registration, sign in, OTP, family, e-mail and the distance tool rest on:
 * a failed check returns false and leaves its reason on the field, a passed one clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /**
     * Builds an unattached EditText on the Robolectric application, so each case starts with no
     * error set and only the text differs.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void mobileNumberIsTenDigitsWithoutCountryCode() {
        EditText good = field("9876543210");
        // A stale error is set first, so the assertNull below proves a passing check clears it
        // rather than merely never setting one.
        good.setError("old");
        assertTrue(Validation.isPhoneNumber(good, true));
        assertNull(good.getError());

        EditText shortNumber = field("98765");
        assertFalse(Validation.isPhoneNumber(shortNumber, true));
        assertNotNull(shortNumber.getError());

        // The same ten digits behind a +91 prefix must still fail.
        assertFalse(Validation.isPhoneNumber(field("+919876543210"), true));

        // Whitespace-only text counts as empty and must fail with an error, not pass as a number.
        EditText empty = field("  ");
        assertFalse(Validation.isPhoneNumber(empty, true));
        assertNotNull(empty.getError());
    }

    @Test
    public void passwordNeedsSixCharacters() {
        assertTrue(Validation.isPassword(field("secret"), true));

        EditText tooShort = field("abc");
        assertFalse(Validation.isPassword(tooShort, true));
        assertNotNull(tooShort.getError());

        assertFalse(Validation.isPassword(field(""), true));
    }

    @Test
    public void emailIsOptionalOnlyWhenNotRequired() {
        EditText emptyOptional = field("");
        // With the second argument false an empty field passes with no error; the next assertion
        // shows that true makes the same empty text fail.
        assertTrue(Validation.isEmailAddress(emptyOptional, false));
        assertNull(emptyOptional.getError());

        assertFalse(Validation.isEmailAddress(field(""), true));

        EditText bad = field("ravi@");
        assertFalse(Validation.isEmailAddress(bad, false));
        assertNotNull(bad.getError());

        assertTrue(Validation.isEmailAddress(field("ravi@example.com"), true));
    }

    @Test
    public void hasChecksNeedSomeText() {
        EditText blank = field("   ");
        assertFalse(Validation.hasOTP(blank));
        assertNotNull(blank.getError());
        assertFalse(Validation.hasEmail(field("")));
        assertFalse(Validation.hasPassword(field("")));

        EditText otp = field("123456");
        otp.setError("old");
        assertTrue(Validation.hasOTP(otp));
        assertNull(otp.getError());
    }

    @Test
    public void positionPartIsANumberOfLimitedDigits() {
        // With limits 2 and 2, "17" and "8.25" pass, while below "170" (three whole digits),
        // "8.125" (three decimals) and a leading minus sign all fail.
        assertTrue(Validation.hasValidNumber(field("17"), 2, 2));
        assertTrue(Validation.hasValidNumber(field("8.25"), 2, 2));

        EditText tooManyDigits = field("170");
        assertFalse(Validation.hasValidNumber(tooManyDigits, 2, 2));
        assertNotNull(tooManyDigits.getError());

        assertFalse(Validation.hasValidNumber(field("8.125"), 2, 2));
        assertFalse(Validation.hasValidNumber(field("-8"), 2, 2));
    }
}
