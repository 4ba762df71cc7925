/*
 * Declares seven integer preferences with defaults, four counter slots and three map counter
 * slots, which CounterPrefs_ reads and writes under the same names.
 */
package com.velralia.tracker;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface CounterPrefs {
    @DefaultInt(1)
    	int counter0();
    @DefaultInt(0)
    	int counter1();
    @DefaultInt(2)
    	int counter2();
    @DefaultInt(4)
    	int counter3();
    @DefaultInt(1)
    	int mapCounter1();
    @DefaultInt(0)
    	int mapCounter2();
    @DefaultInt(2)
    	int mapCounter3();
}
