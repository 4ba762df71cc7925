/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.velralia.custom;

public class ProfileMarkerView {
}
