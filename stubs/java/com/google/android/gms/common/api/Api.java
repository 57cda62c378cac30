// Stand-in for the Play services Api token, because Play services is not available here.
package com.google.android.gms.common.api;

public final class Api {
}
