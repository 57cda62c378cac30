// Stand-in for the Play services app-indexing Action, because the appindexing library is not
// available here. Nothing is indexed.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * All four arguments are ignored and the Action holds nothing, unlike the real factory, which
     * keeps them.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
