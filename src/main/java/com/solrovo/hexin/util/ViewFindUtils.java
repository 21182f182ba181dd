/*
 * findViewById, with the cast to the caller's view type left unchecked.
 */
package com.solrovo.hexin.util;

import android.view.View;

public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
