package com.welbelix.gaian.welbelix.controller;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks on what the user typed. Each check clears the field's error, and when the text fails it
 * puts the reason on the field and returns false. With required false an empty field passes.
 */
public class Validation {

    private static final String REQUIRED_MSG = "required";
    private static final String PHONE_MSG = "Please enter valid mobile number";
    private static final String PASSWORD_MSG = "Password must be at least 6 characters";
    private static final String EMAIL_MSG = "Please enter valid email";
    private static final String NUMBER_MSG = "Please enter valid number";

    /**
     * A mobile number as the server keys it: 10 digits, without the country code.
     */
    private static final String PHONE_REGEX = "\\d{10}";

    private static final int PASSWORD_MIN_LENGTH = 6;

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS.pattern(), EMAIL_MSG, required);
    }

    public static boolean isPassword(EditText editText, boolean required) {
        return isValid(editText, ".{" + PASSWORD_MIN_LENGTH + ",}", PASSWORD_MSG, required);
    }

    /**
     * A number of up to intDigits digits, optionally followed by a point and up to
     * decimalDigits digits, e.g. degrees or minutes of a position.
     */
    public static boolean hasValidNumber(EditText editText, int intDigits, int decimalDigits) {
        return isValid(editText, "\\d{1," + intDigits + "}(\\.\\d{1," + decimalDigits + "})?", NUMBER_MSG, true);
    }

    public static boolean hasEmail(EditText editText) {
        return hasText(editText);
    }

    public static boolean hasOTP(EditText editText) {
        return hasText(editText);
    }

    public static boolean hasPassword(EditText editText) {
        return hasText(editText);
    }

    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (required && !hasText(editText)) return false;

        if (text.length() > 0 && !text.matches(regex)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }

    private static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
