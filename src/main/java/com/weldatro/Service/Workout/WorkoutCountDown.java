/*
 * Plain holder for a current countdown value and the value it started from; both can be changed
 * after construction and neither is range-checked.
 */
package com.weldatro.Service.Workout;

public class WorkoutCountDown {

	int countDown;
	int countDownStart;
	
	
	public WorkoutCountDown(int countDown, int countDownStart) {
		this.countDown = countDown;
		this.countDownStart = countDownStart;
	}
	public int getCountDown() {
		return countDown;
	}
	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}
	public int getCountDownStart() {
		return countDownStart;
	}
	public void setCountDownStart(int countDownStart) {
		this.countDownStart = countDownStart;
	}
	
}
