/*
 * Screen for joining split parts back into one file. The user picks parts with a multi-select
 * document picker and an output folder with a tree picker. onActivityResult stores these, fills
 * the sorted display list and updates the count and total-size labels. Join checks for at least
 * two parts and a folder, sorts the URIs, packs them with the folder into a string map under keys
 * "0" to "n-1", and hands it to JoinTask along with this activity, which implements the
 * JoinListener callbacks that show progress. Errors and results both end in ResultActivity through
 * displayResultActivity.
 */
package com.gmail.ttea.studio.fsj;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener, JoinListener {

    /**
     * A static reference to the latest instance, set in onCreate; displayResultActivity starts
     * ResultActivity from it.
     */
    private static Context context;
    private SharedPreferences appSharedPref;
    private RecyclerView rvSplits;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<FileSplitModel> mFileSplitModels;
    /**
     * URIs of the picked parts, in pick order until joinFile sorts them. mFileSplitModels holds
     * the same files for display and is sorted on its own.
     */
    private ArrayList<Uri> mUriAllSplitsInput = new ArrayList<>();
    private TextView tvInputFilesCount;
    private TextView tvJoinedFileSize;
    private Button btnAddFiles;
    private Button btnAddFolder;
    private TextView tvFolderPath;
    private Button btnJoin;
    /**
     * Used both for the join request and for the result extras; each use clears it first, so keys
     * from one do not carry into the other.
     */
    private HashMap<String, String> mUserInputData;
    private Uri mUriOutputFolder;
    private AdView mAdView;
    TextView tvJoinProgress;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_join);

        mUserInputData = new HashMap<>();
        mUriOutputFolder = null;

        btnAddFiles = findViewById(R.id.btn_add_file_files);
        btnAddFiles.setText(getString(R.string.btn_add_split_files));
        tvInputFilesCount = findViewById(R.id.tv_added_file_files_extra_info);
        tvJoinedFileSize = findViewById(R.id.tv_input_files_size);
        tvJoinedFileSize.setText(getString(R.string.tv_files_join_size_initial));

        btnAddFolder = findViewById(R.id.btn_set_output_folder);
        tvFolderPath = findViewById(R.id.tv_output_folder_path);

        rvSplits = findViewById(R.id.rv_splits_list);
        layoutManager = new LinearLayoutManager(this);
        rvSplits.setLayoutManager(layoutManager);

        mFileSplitModels = new ArrayList<>();
        mAdapter = new FileSplitsAdapter(this, mFileSplitModels);
        rvSplits.setAdapter(mAdapter);
        rvSplits.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        btnJoin = findViewById(R.id.btn_join);

        tvJoinProgress = findViewById(R.id.tv_join_progress);
        tvJoinProgress.setText(getString(R.string.join_in_progress));

        btnAddFiles.setOnClickListener(this);
        btnAddFolder.setOnClickListener(this);
        btnJoin.setOnClickListener(this);

        mAdView = findViewById(R.id.adview_join_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavViewBar);
        Helper.setupBottomNavigationView(this, bottomNavigationView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == FsjHelper.REQUEST_CODE_OPEN_FILE_ALLOW_MULTIPLE &&
                    resultCode == RESULT_OK) {
                // A new pick replaces the earlier selection instead of adding to it.
                mUriAllSplitsInput.clear();
                ClipData clipData = data.getClipData();
                Uri uri = null;

                // Multiple picks arrive in ClipData, while a single pick may come only through
                // getData, so both paths are read.
                if (clipData != null && clipData.getItemCount() > 0) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uri = clipData.getItemAt(i).getUri();
                        mUriAllSplitsInput.add(uri);
                    }
                } else {
                    uri = data.getData();
                    mUriAllSplitsInput.add(uri);
                }

                // loadSplits returns 0 on any failure, and the size label then reads "0 bytes".
                long urisTotalSize = loadSplits(mUriAllSplitsInput);
                String splitsFileCount = String.format(getString(R.string.tv_num_of_splits_chosen),
                        mUriAllSplitsInput.size());
                tvInputFilesCount.setText(splitsFileCount);

                String joinedFileSize = String.format
                        (getString(R.string.tv_files_join_size), FsjHelper.getReadableFileSize(urisTotalSize) + " ");
                tvJoinedFileSize.setText(joinedFileSize);

            } else if (requestCode == FsjHelper.REQUEST_CODE_OPEN_DIR &&
                    resultCode == RESULT_OK && data != null) {

                // This is the tree URI from the folder picker; the label shows only its path part.
                mUriOutputFolder = data.getData();
                tvFolderPath.setText(mUriOutputFolder.getPath());
            }
        } catch (Exception e) {
            // Any failure while reading the picker result opens the result screen with the generic
            // error message.
            displayResultActivity(false, getString(R.string.err_msg_generic), null);
        }
    }

    private long loadSplits(ArrayList<Uri> uris) {
        long totalSize = 0;
        try {
            mFileSplitModels.clear();

            for (Uri uri : uris) {
                DocumentFile doc = DocumentFile.fromSingleUri(this, uri);
                FileSplitModel model = new FileSplitModel(doc.getName(), doc.length());

                mFileSplitModels.add(model);
                totalSize += doc.length();
            }

            // The display order comes from FileSplitModel's own compareTo.
            Collections.sort(mFileSplitModels);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            return 0;
        }

        return totalSize;
    }

    private String validateUserInput() {
        String errMsg = "";

        // A part count under two is checked before the folder, so when both are missing only the
        // parts message is shown.
        if (mUriAllSplitsInput == null || mUriAllSplitsInput.size() < 2) {
            errMsg = getString(R.string.err_msg_empty_input_splits);
        } else if (mUriOutputFolder == null){
            errMsg = getString(R.string.err_msg_empty_output_folder);
        }

        return errMsg;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == btnAddFiles.getId()) {
            FsjHelper.openFileExplorer(this, FsjHelper.REQUEST_CODE_OPEN_FILE_ALLOW_MULTIPLE);
        } else if (view.getId() == btnAddFolder.getId()) {
            FsjHelper.openFileExplorer(this, FsjHelper.REQUEST_CODE_OPEN_DIR);
        } else if (view.getId() == btnJoin.getId()) {
            joinFile();
        }
    }

    /**
     * The flag is stored as the text "true" or "false"; any URIs are sorted as strings and stored
     * under keys "0" to "n-1" next to the message.
     */
    public void displayResultActivity(boolean passFail, String msg, ArrayList<String> fileUris) {
        mUserInputData.clear();
        mUserInputData.put(FsjHelper.DATA_KEY_PASS_FAIL, String.valueOf(passFail));
        mUserInputData.put(FsjHelper.DATA_KEY_MSG, msg);

        if (fileUris != null && !fileUris.isEmpty()) {

            Collections.sort(fileUris);
            for (int i = 0; i < fileUris.size(); i++) {
                mUserInputData.put(String.valueOf(i), fileUris.get(i));
            }
        }

        Intent intent = new Intent(context, ResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FsjHelper.INTENT_DATA_KEY, mUserInputData);
        context.startActivity(intent);
    }

    private void joinFile() {
        final String errMsg = validateUserInput();

        if (errMsg.isEmpty()) {
            mUserInputData.clear();
            mUserInputData.put(FsjHelper.DATA_KEY_USER_INPUT_OUTPUT_FOLDER,
                    mUriOutputFolder.toString());

            // Uri.compareTo compares string forms, so parts join in lexical URI order: "part.002"
            // comes before "part.010", but "part.10" would come before "part.9".
            Collections.sort(mUriAllSplitsInput);
            for (int i = 0; i < mUriAllSplitsInput.size(); i++) {
                mUserInputData.put(String.valueOf(i), mUriAllSplitsInput.get(i).toString());
            }

            new JoinTask(this).execute(mUserInputData);
        } else {
            displayResultActivity(false, errMsg, null);
        }
    }

    @Override
    public void onJoinStart() {
        // The button stays hidden while progress shows, so no second join can start during the
        // run; onJoinComplete shows it again.
        btnJoin.setVisibility(View.GONE);
        tvJoinProgress.setVisibility(View.VISIBLE);
        tvJoinProgress.setText(getString(R.string.join_in_progress) + " " + 1 + "%");
    }

    @Override
    public void onJoinProgressUpdate(int percentage) {
        tvJoinProgress.setText(getString(R.string.join_in_progress) + " " + percentage + "%");
    }

    @Override
    public void onJoinComplete(ArrayList<Uri> resultFiles) {
        tvJoinProgress.setVisibility(View.GONE);
        btnJoin.setVisibility(View.VISIBLE);

        // A null or empty result list counts as failure and shows the generic error.
        if (resultFiles != null && !resultFiles.isEmpty()) {
            String resultMsg = getString(R.string.join_completed);
            ArrayList<String> resultStrings = new ArrayList<>();
            for (Uri uri : resultFiles) {
                resultStrings.add(uri.toString());
            }
            displayResultActivity(true, resultMsg, resultStrings);
        } else {
            displayResultActivity(false, getString(R.string.err_msg_generic), null);
        }
    }
}
