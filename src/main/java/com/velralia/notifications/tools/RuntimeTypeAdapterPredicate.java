/*
 * Declares the hook its subclasses implement: process reads a JSON element and returns a type
 * label string.
 */
package com.velralia.notifications.tools;

import com.google.gson.JsonElement;

abstract public class RuntimeTypeAdapterPredicate {

    abstract public String process(JsonElement jsonElement);
}
