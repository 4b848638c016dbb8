/*
 * Each validator runs blankValidation first, so a field reports only one error, and fail both sets
 * that error and moves focus to the field.
 */
package com.pelrirel.utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Form checks. Each returns false and shows the reason as the field's error when it fails.
 */
public class ValidationUtils {
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean blankValidation(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            return fail(field, "This field is required");
        }
        return true;
    }

    public static boolean emailValidation(EditText field) {
        if (!blankValidation(field)) {
            return false;
        }
        // Matched on the trimmed text, so surrounding spaces do not fail an address.
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
            return fail(field, "Please enter a valid email");
        }
        return true;
    }

    public static boolean passwordValidation(EditText field) {
        if (!blankValidation(field)) {
            return false;
        }
        // Length counts the raw text, spaces included: "abc12" (5) fails, "abc123" (6) passes.
        if (field.getText().toString().length() < MIN_PASSWORD_LENGTH) {
            return fail(field, "Password must be at least " + MIN_PASSWORD_LENGTH + " characters");
        }
        return true;
    }

    private static boolean fail(EditText field, String message) {
        field.setError(message);
        // Focus moves to the failing field so its error is visible.
        field.requestFocus();
        return false;
    }
}
