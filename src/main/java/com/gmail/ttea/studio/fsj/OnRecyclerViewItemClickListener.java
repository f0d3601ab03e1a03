package com.gmail.ttea.studio.fsj;

import android.view.View;

// A callback to report user click action on recycler view child item.
public interface OnRecyclerViewItemClickListener {
    /**
     * The position selects the row, and the view is the clicked child, told apart by its id.
     */
    void onItemClick(int position, View view);
}
