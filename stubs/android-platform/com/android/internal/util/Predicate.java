// Stand-in for the Android platform interface com.android.internal.util.Predicate, which Fresco
// 0.9.0 uses and Android dropped after API 25.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
