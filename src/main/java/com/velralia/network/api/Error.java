/*
 * Gson fills these fields from a failed reply's "result" object. GetRequest compares error with
 * ERR_INCORRECT_SIG.
 */
package com.velralia.network.api;

public class Error {

    public static final String ERR_INCORRECT_SIG = "ERR_INCORRECT_SIG";

    public String code;

    public String url;

    public String error;

    public String name;
}
