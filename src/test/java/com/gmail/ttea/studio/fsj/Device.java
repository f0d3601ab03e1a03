/*
 * Helpers that drive the app through Robolectric the way a user and the system would. Tests first
 * back document URIs with a local folder. They then chain taps and picks: a tap clicks a view and
 * drains the main looper, a pick answers the picker that tap started, and open turns the intent a
 * tap returned into the next live screen. The URI builders produce the document and tree URIs a
 * real picker would hand back. useStorage must run before any screen touches storage.
 */
package com.gmail.ttea.studio.fsj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import device.storage.LocalDocumentsProvider;

/**
 * The device's part for the tests and the start example: document storage over a local folder,
 * the picker's answers, and the screens that the app starts.
 */
class Device {

    /** Registers the storage stand-in over the folder; AsyncTasks then run whole on each idle. */
    static void useStorage(File folder) {
        Robolectric.setupContentProvider(LocalDocumentsProvider.class,
                LocalDocumentsProvider.AUTHORITY).setFolder(folder);
        // With a direct executor, an AsyncTask's background work runs on the calling thread. Files
        // are therefore already written when a tap's idle() returns, and tests can check them at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Uri document(String path) {
        // Document ids follow the provider's "root/<path>" scheme: "video.mkv.001" becomes
        // "root/video.mkv.001".
        return DocumentsContract.buildDocumentUri(LocalDocumentsProvider.AUTHORITY,
                LocalDocumentsProvider.ROOT_ID + "/" + path);
    }

    static Uri tree(String path) {
        // An empty path names the top folder itself, whose id is plain "root".
        return DocumentsContract.buildTreeDocumentUri(LocalDocumentsProvider.AUTHORITY,
                path.isEmpty() ? LocalDocumentsProvider.ROOT_ID : LocalDocumentsProvider.ROOT_ID + "/" + path);
    }

    /** Answers the picker that the activity started last with the chosen URIs. */
    static void pick(Activity activity, Uri... uris) {
        ShadowActivity shadow = shadowOf(activity);
        // This takes the recorded request, so a second pick without a new tap finds no request and
        // throws NullPointerException.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // One URI goes in the data field and several go in ClipData, the two shapes a document
        // picker answers with. An empty uris array throws at uris[0].
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clipData = ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clipData.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clipData);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, data);
    }

    /** Taps the view, runs what it started, and returns the intent of the last screen started. */
    static Intent tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Idling runs the click's posted work, including the AsyncTask callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains every started intent and keeps the last, so earlier starts cannot leak into the
        // next tap's answer; null means nothing was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started = next;
        }
        return started;
    }

    /** The text that the screen's view with this id shows. */
    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Starts the app as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the app's screen that the intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here; an intent with no component, such as a store link,
        // throws NullPointerException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
