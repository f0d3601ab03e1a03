/*
 * Sets up the bottom navigation bar that the screens share. Choosing an item starts the matching
 * activity; the last item opens a store listing, first through the market: scheme and then through
 * the web URL when no app handles that scheme. The handler returns false, so the bar does not move
 * its own selection; instead the item for the current screen is checked once during setup by
 * matching the context's simple class name.
 */
package com.gmail.ttea.studio.fsj;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Helper {

    public static final String GOOGLE_PLAY_STORE_APP_URL = "market://search?q=pub: Sample%20Apps";
    public static final String GOOGLE_PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/developer?id=Sample%20Apps";

    public static void setupBottomNavigationView(Context context, BottomNavigationView bottomNavigationView) {
        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.mi_split:
                        Intent splitIntent = new Intent(context, SplitMainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not
                        // an Activity; every intent here sets it.
                        splitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(splitIntent);
                        break;

                    case R.id.mi_join:
                        Intent joinIntent = new Intent(context, JoinActivity.class);
                        joinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(joinIntent);
                        break;

                    case R.id.mi_result:
                        Intent returnIntent = new Intent(context, ResultActivity.class);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(returnIntent);
                        break;

                    case R.id.mi_info:
                        Intent infoIntent = new Intent(context, InfoActivity.class);
                        infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(infoIntent);
                        break;

                    case R.id.mi_more:
                        try {
                            Intent moreIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(GOOGLE_PLAY_STORE_APP_URL));
                            moreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(moreIntent);
                        } catch (ActivityNotFoundException e) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(GOOGLE_PLAY_STORE_WEB_URL));
                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(webIntent);
                        }
                        break;
                }
                return false;
            }
        });

        // Matching uses the simple name as a string, so renaming one of these activity classes
        // leaves no item checked; any other context also leaves none checked.
        String className = context.getClass().getSimpleName();
        switch (className) {
            case "SplitMainActivity":
                bottomNavigationView.getMenu().findItem(R.id.mi_split).setChecked(true);
                break;
            case "JoinActivity":
                bottomNavigationView.getMenu().findItem(R.id.mi_join).setChecked(true);
                break;
            case "ResultActivity":
                bottomNavigationView.getMenu().findItem(R.id.mi_result).setChecked(true);
                break;
            case "InfoActivity":
                bottomNavigationView.getMenu().findItem(R.id.mi_info).setChecked(true);
                break;
        }
    }
}
