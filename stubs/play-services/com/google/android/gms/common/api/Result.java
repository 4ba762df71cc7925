// Stand-in for Google Play services (client API): a call's result, carrying its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
