/*
 * Carries one integer state, set by the constructor and read through getState; the constants
 * supply values 1 to 3.
 */
package com.weldatro.Otto.Events.info;

public class EventFirstSteppsOpen {

	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	
	int state = 0;
	
	public EventFirstSteppsOpen(int _state){
		state = _state;
	}

	public int getState() {
		return state;
	}
}
