/*
 * Shows the outcome of a file task, passed in through the launching intent as a string map that
 * holds a pass/fail flag, a message, and entries whose all-digit keys map to file URIs. onCreate
 * reads that map, or builds a failure map when the intent has no extras, then wires the recycler
 * view to an adapter built over mRvDocumentFiles. displayViews fills mRvDocumentFiles from the
 * digit keys, so it must run after the adapter exists. Row clicks come back through onItemClick,
 * and the clicked position is used directly as a key into mRvDocumentFiles for the properties
 * dialog or the share chooser.
 */
package com.gmail.ttea.studio.fsj;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ResultActivity extends AppCompatActivity implements OnRecyclerViewItemClickListener {

    private HashMap<String, String> mUserInputData;
    /**
     * Integer keys come from the intent map's digit keys. It is filled in place by displayViews
     * and read by position on row clicks.
     */
    private HashMap<Integer, DocumentFile> mRvDocumentFiles;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView rvDocFiles;
    private DocumentFileAdapter mDocFileAdapter;
    private TextView tvResultMessage;
    /**
     * Holds the most recently created instance. getContext returns null until onCreate has run.
     */
    private static Context context;
    private AdView mAdView;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_result);

        // Read data from intent or fall back to a failure result.
        if (getIntent().getExtras() != null) {
            // This is an unchecked cast. displayViews later reads DATA_KEY_PASS_FAIL and
            // DATA_KEY_MSG from this map.
            mUserInputData = (HashMap<String, String>) getIntent().getSerializableExtra(FsjHelper.INTENT_DATA_KEY);
        } else {
            // No result was passed; show a failure message.
            mUserInputData = new HashMap<>();
            // The flag is stored as the string "false", so displayViews takes its failure branch
            // and shows the message set on the next line.
            mUserInputData.put(FsjHelper.DATA_KEY_PASS_FAIL, String.valueOf(false));
            mUserInputData.put(FsjHelper.DATA_KEY_MSG, getString(R.string.err_msg_no_result_found));
        }

        // Initialize views.
        tvResultMessage = findViewById(R.id.tv_result_message);
        rvDocFiles = findViewById(R.id.rv_files);

        // Use a linear layout manager.
        layoutManager = new LinearLayoutManager(this);
        rvDocFiles.setLayoutManager(layoutManager);

        // Create and set adapter to recycler view.
        mRvDocumentFiles = new HashMap<>();
        // The map is still empty here, so the list starts with no rows until displayViews fills it
        // and notifies the adapter.
        mDocFileAdapter = new DocumentFileAdapter(this, mRvDocumentFiles);
        mDocFileAdapter.setOnRecyclerViewItemClickListener(this);
        rvDocFiles.setAdapter(mDocFileAdapter);

        // Add item decoration.
        rvDocFiles.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Load adUnit banner.
        mAdView = findViewById(R.id.adview_result_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Common view initialization for all activities.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavViewBar);
        Helper.setupBottomNavigationView(this, bottomNavigationView);

        // Display views according to the value provided by user.
        displayViews();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Read the view on which click occurred and take appropriate action.
        if (view.getId() == R.id.tv_rv_row_name || view.getId() == R.id.tv_rv_row_path
                || view.getId() == R.id.tv_rv_row_date || view.getId() == R.id.tv_rv_row_size) {
            // Any of the four text fields in a row opens the properties dialog. Clicks on any
            // other view besides the share button are ignored.
            showDocumentFileProperties(position);
        } else if (view.getId() == R.id.ib_rv_row_share) {
            shareDocumentFile(position);
        }
    }

    /**
     * A case-insensitive "true" flag shows the file list plus a toast. Any other value hides the
     * list and shows the message text instead.
     */
    private void displayViews() {
        // Show views according to task result.
        if (mUserInputData.get(FsjHelper.DATA_KEY_PASS_FAIL).equalsIgnoreCase(String.valueOf(true))) {
            // Show list of document files.
            rvDocFiles.setVisibility(View.VISIBLE);

            // Remove failure message.
            tvResultMessage.setVisibility(View.GONE);

            // Add document files into a data structure.
            mRvDocumentFiles.clear();
            for (Map.Entry<String, String> mapElement : mUserInputData.entrySet()) {
                // Only all-digit keys are file entries. This skips the flag and message keys.
                if (TextUtils.isDigitsOnly(mapElement.getKey())) {
                    Uri fileUri = Uri.parse(mapElement.getValue());
                    // A key such as "2" is stored under Integer 2, and that is the number a click
                    // position must match.
                    mRvDocumentFiles.put(Integer.valueOf(mapElement.getKey()), DocumentFile.fromSingleUri(getContext(), fileUri));
                }
            }

            // Populate recycler view with document file data.
            mDocFileAdapter.notifyDataSetChanged();

            // Display success message.
            FsjHelper.displayToastMessage(getContext(), mUserInputData.get(FsjHelper.DATA_KEY_MSG));
        } else {
            // Remove recycler view.
            rvDocFiles.setVisibility(View.GONE);

            // Show failure message.
            tvResultMessage.setVisibility(View.VISIBLE);
            tvResultMessage.setText(mUserInputData.get(FsjHelper.DATA_KEY_MSG));
        }
    }

    private void shareDocumentFile(int position) {
        try {
            // Share the selected document file.
            Intent i = new Intent(Intent.ACTION_SEND);
            // If no entry exists for this position, the exception thrown here falls into the catch
            // below.
            i.putExtra(Intent.EXTRA_STREAM, mRvDocumentFiles.get(position).getUri());
            // A wildcard MIME type lets any receiving app appear in the chooser.
            i.setType("*/*");
            startActivity(Intent.createChooser(i, getString(R.string.share)));
        } catch (Exception e) {
            // Remove recycler view.
            rvDocFiles.setVisibility(View.GONE);

            // Show failure message.
            tvResultMessage.setVisibility(View.VISIBLE);
            // Any failure while building or launching the chooser replaces the list with the
            // message text.
            tvResultMessage.setText(mUserInputData.get(FsjHelper.DATA_KEY_MSG));
        }
    }

    private void showDocumentFileProperties(int position) {
        DocumentFile tempFile = mRvDocumentFiles.get(position);

        String name = "Name: " + tempFile.getName() + "\n\n";
        // This is the path part of the URI, which need not be a file system path.
        String url = "Path: " + tempFile.getUri().getPath() + "\n\n";
        // US grouping is applied regardless of device locale, so a length of 1536 prints as "1,536
        // bytes" after the readable size.
        String filesize = "Size: " + FsjHelper.getReadableFileSize(tempFile.length())
                + " (" + NumberFormat.getNumberInstance(Locale.US).format(tempFile.length()) + " bytes)\n\n";
        // The pattern gives abbreviated month, day and four-digit year, in the device's default
        // locale.
        String lastModDate = "Modified: " + new SimpleDateFormat("MMM d, yyyy").format(new Date(tempFile.lastModified())) + "\n\n";
        AlertDialog.Builder propertiesDialogBuilder = new AlertDialog.Builder(this);
        propertiesDialogBuilder.setTitle("Properties")
                .setMessage(name + url + filesize + lastModDate)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
