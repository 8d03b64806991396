package com.valmevo.utilities;

import java.util.regex.Pattern;

/**
 * Checks of Indian identity numbers.
 */
public class ValidationUtils {
    private static final Pattern AADHAAR = Pattern.compile("[2-9][0-9]{11}");
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");

    /** Twelve digits, the first not 0 or 1. */
    public static boolean validateAadharNumber(String aadhaar) {
        return AADHAAR.matcher(aadhaar).matches();
    }

    /** Five capital letters, four digits and a capital letter, as ABCDE1234F. */
    public static boolean validatePanNumber(String pan) {
        return PAN.matcher(pan).matches();
    }
}
