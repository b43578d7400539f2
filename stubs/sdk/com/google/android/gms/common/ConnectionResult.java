// Stand-in for Google Play services common (ConnectionResult): result codes.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
