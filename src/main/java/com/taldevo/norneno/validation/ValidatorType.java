/*
 * Integer constants that choose which check Validator.isValid runs.
 */
package com.taldevo.norneno.validation;

public class ValidatorType {

    public static final int TEXT = 0;
    public static final int PASSWORD = 1;
    public static final int EMAIL = 2;

}
