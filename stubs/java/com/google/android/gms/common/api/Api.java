// Stand-in for the Play services Api token, because Play services is not available here.
// It only names the API a GoogleApiClient was built with.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
