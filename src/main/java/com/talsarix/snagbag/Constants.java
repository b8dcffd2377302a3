/*
 * Holds a base URL and three endpoint path suffixes as public static, non-final strings.
 */
package com.talsarix.snagbag;

public class Constants {

    public static String BASE_URL = "http://api.example/";
     public static String ALL_SIZZLE_URL = "snag-display-sizzle/";
    public static String CREATE_COOMENT = "snag-create-comment/";
    public static String CREATE_RATING = "snag-create-rating/";
}
