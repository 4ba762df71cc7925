/*
 * Declares an empty class with no members and no base type.
 */
package com.velralia.info;

public class step1Fragment {

}
