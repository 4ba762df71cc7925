/*
 * Declares a class with no fields or methods.
 */
package com.JALNELIN;

public class MyGcmListenerService {
}
