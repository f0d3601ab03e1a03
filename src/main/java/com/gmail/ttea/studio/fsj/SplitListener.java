/*
 * Callbacks a split task uses to report start, progress and result files.
 */
package com.gmail.ttea.studio.fsj;

import android.net.Uri;

import java.util.ArrayList;

public interface SplitListener {
    void onSplitStart();

    void onSplitProgressUpdate(int progress);

    void onSplitComplete(ArrayList<Uri> resultFiles);
}
