// Stand-in for Google Play services (client API): the type a failed connection would report;
// connections here do not fail.
package com.google.android.gms.common;

public final class ConnectionResult {
}
