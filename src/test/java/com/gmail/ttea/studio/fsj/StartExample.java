/*
 * Runs the app interactively from the command line, printing each screen's visible texts after
 * launch and after every step. Steps drive Device the way a user would: tap opens any screen whose
 * explicit intent the tap starts, and pick answers the picker with storage paths. shownDialog,
 * shared across print calls, makes each dialog print once. Unknown steps are skipped without
 * printing.
 */
package com.gmail.ttea.studio.fsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app in its host as the launcher does and prints what each screen shows. Optional
 * steps, given as -Dsteps="...", act as a user: "tap:ID" taps the view (or bottom bar item) with
 * that id, "pick:PATH,PATH" answers the picker with files (or a folder, "" for the top) of the
 * device storage folder, -Dstorage=DIR, "device-storage" by default.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Static so it persists across every print call in the run.
     */
    private static Dialog shownDialog;

    @Test
    public void start() throws Exception {
        // A relative path resolves against the working directory.
        File storage = new File(System.getProperty("storage", "device-storage")).getAbsoluteFile();
        storage.mkdirs();
        Device.useStorage(storage);
        System.out.println("Device storage: " + storage);
        Activity screen = Device.launch();
        print(screen);
        // With no steps, splitting "" gives one empty step, which matches neither prefix and is
        // skipped.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.startsWith("tap:")) {
                // An unknown id name gives 0, so the tap finds no view and throws.
                int id = screen.getResources().getIdentifier(step.substring(4), "id",
                        screen.getPackageName());
                Intent started = Device.tap(screen, id);
                if (started != null && started.getComponent() != null) {
                    screen = Device.open(started);
                } else if (started != null) {
                    System.out.println("Started: " + started);
                }
            } else if (step.startsWith("pick:")) {
                // A limit of -1 keeps empty entries, so "pick:" yields one "" path. new
                // File(storage, "") is the storage folder itself, a directory, so it becomes the
                // top tree.
                String[] paths = step.substring(5).split(",", -1);
                Uri[] uris = new Uri[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    uris[i] = new File(storage, paths[i]).isDirectory()
                            ? Device.tree(paths[i]) : Device.document(paths[i]);
                }
                Device.pick(screen, uris);
            } else {
                continue;
            }
            System.out.println("After " + step + ":");
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print. An empty TextView prints nothing, and
        // since it is no ViewGroup, nothing below it is visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
