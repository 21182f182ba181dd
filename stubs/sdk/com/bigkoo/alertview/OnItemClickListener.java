// Stand-in for the AlertView library (com.bigkoo, not served by any registry): the button click callback.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
