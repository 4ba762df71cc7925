/*
 * Callback through which a picker reports the integer value the user chose.
 */
package com.velralia.util;

public interface IPickerListener {
    public void valuePicked(int value);
}
