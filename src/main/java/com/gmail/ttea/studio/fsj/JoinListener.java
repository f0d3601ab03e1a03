/*
 * Callbacks for a join run: start, percentage progress, then result file URIs.
 */
package com.gmail.ttea.studio.fsj;

import android.net.Uri;

import java.util.ArrayList;

public interface JoinListener {
    public void onJoinStart();
    public void onJoinProgressUpdate(int percentage);
    public void onJoinComplete(ArrayList<Uri> resultFiles);
}
