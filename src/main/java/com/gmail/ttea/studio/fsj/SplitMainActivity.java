/*
 * Runs the split screen: the user picks an input file and an output folder through the file
 * explorer, then chooses to split by maximum piece size (in KB or MB) or by number of pieces,
 * using a seek bar and +/- buttons. On Split, the choices are checked, packed into a string map
 * and passed to SplitTask, which is given this activity as its SplitListener. The start, progress
 * and completion callbacks switch between the Split button and a progress line. Each outcome,
 * whether sorted output URIs or an error message, is sent to ResultActivity in the same reused
 * map. A shared-preference flag makes a promo dialog appear only on the first launch.
 */
package com.gmail.ttea.studio.fsj;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SplitMainActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        SplitListener {

    /**
     * Holds the most recently created instance, set in onCreate. getContext, validateUserInput,
     * downloadAppPromo and displayResultActivity all read it, so they need onCreate to have run
     * first.
     */
    private static Context context;
    private Button btnAddFile, btnAddFolder, btnSplit;
    private TextView tvSplitFilePath, tvInputFileSize, tvMaxOrCountLabel,
            tvMaxOrCountInputValue, tvFolderPath;
    TextView tvSplitProgress;
    private RadioButton rbSplitByMax, rbSplitByNumber, rbSplitByMaxKb,
            rbSplitByMaxMb;
    private ImageButton ibRemove, ibAdd;
    private SeekBar sbInputValue;
    /**
     * Both URIs stay null until a picker returns in onActivityResult; validateUserInput checks
     * them before anything else.
     */
    private Uri mUriInputFile, mUriOutputFolder;
    private LinearLayout llMaxSizeUnitContainer;
    /**
     * One map serves two uses: splitFile fills it with the split request, and
     * displayResultActivity fills it with the result. Each use clears it first, so keys from the
     * other use never carry over.
     */
    private HashMap<String, String> mUserInputData;
    private AdView mAdView;
    private SharedPreferences appSharedPref;

    /**
     * Does nothing until validateUserInput returns an empty string. On success the request is
     * stored as strings, with both mode flags written as "true" or "false".
     */
    private void splitFile() {
        String errorMsg = validateUserInput();
        if (errorMsg.isEmpty()) {
            mUserInputData.clear();
            mUserInputData.put(FsjHelper.DATA_KEY_USER_INPUT_INPUT_FILE, mUriInputFile.toString());
            mUserInputData.put(FsjHelper.DATA_KEY_USER_INPUT_OUTPUT_FOLDER,
                    mUriOutputFolder.toString());
            mUserInputData.put(FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_MAX,
                    String.valueOf(rbSplitByMax.isChecked()));
            mUserInputData.put(FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_NUMBER,
                    String.valueOf(rbSplitByNumber.isChecked()));
            long maxOrSplitCount;
            // A maximum size is converted to bytes with the same scaling as validation: 300 KB
            // becomes 307,200 and 5 MB becomes 5 * 1024 * 1024 = 5,242,880. With neither unit
            // checked, the number is taken as bytes.
            if (rbSplitByMax.isChecked()) {
                maxOrSplitCount = Long.valueOf(tvMaxOrCountInputValue.
                        getText().toString());
                if (rbSplitByMaxKb.isChecked()) {
                    maxOrSplitCount = maxOrSplitCount * 1024;
                } else if (rbSplitByMaxMb.isChecked()) {
                    maxOrSplitCount = maxOrSplitCount * 1024;
                    maxOrSplitCount = maxOrSplitCount * 1024;
                }
                mUserInputData.put(
                        FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_MAX_OR_NUMBER_ACTUAL_VALUE,
                        String.valueOf(maxOrSplitCount));
            } else if (rbSplitByNumber.isChecked()) {
                // A piece count is stored as the displayed text, with no scaling.
                mUserInputData.put(
                        FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_MAX_OR_NUMBER_ACTUAL_VALUE,
                        tvMaxOrCountInputValue.getText().toString());
            }
            // The task's constructor receives this activity, which implements SplitListener and so
            // can receive its start, progress and completion callbacks.
            new SplitTask(this).execute(mUserInputData);
        } else {
            // A validation failure skips the task and goes straight to ResultActivity with a false
            // pass flag and no file list.
            displayResultActivity(false, errorMsg, null);
        }
    }

    /**
     * First tries the store's market: scheme. If no app can handle that, ActivityNotFoundException
     * is caught and the same listing is opened as a web page instead. Both intents carry
     * FLAG_ACTIVITY_NEW_TASK because they are started through the static context.
     */
    private void downloadAppPromo() {
        try {
            String appPackageName = "com.example.promoapp";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SplitMainActivity.getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String appPackageName = "com.example.promoapp";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SplitMainActivity.getContext().startActivity(intent);
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The positive button dismisses the dialog and then opens the store listing. The negative
     * button only dismisses it, and because the dialog is cancelable, Back also closes it.
     */
    private void showAppPromoDialog() {
        String appPromoDialogTitle = getString(R.string.app_promo_dialog_title);
        String appPromoDialogMessage = getString(R.string.app_promo_dialog_message);
        String appPromoDialogPositiveBtnText = getString(R.string.app_promo_dialog_yes);
        String appPromoDialogNegativeBtnText = getString(R.string.app_promo_dialog_cancel);

        new AlertDialog.Builder(this)
                .setTitle(appPromoDialogTitle)
                .setCancelable(true)
                .setMessage(appPromoDialogMessage)
                .setPositiveButton(appPromoDialogPositiveBtnText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                downloadAppPromo();
                            }
                        })
                .setNegativeButton(appPromoDialogNegativeBtnText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .show();
    }

    /**
     * The bounds depend on the current mode, and the value moves by one only while it stays inside
     * them. For example, at the minimum a decrement leaves the value unchanged. The seek bar and
     * the text are then set together so they never disagree.
     */
    private void updateInputValue(boolean decrementValue) {
        int inputValueMin = rbSplitByMax.isChecked() ? FsjHelper.SPLIT_BY_MAX_MIN_SIZE
                : FsjHelper.SPLIT_BY_NUMBER_MIN_COUNT;
        int inputValueMax = rbSplitByMax.isChecked() ? FsjHelper.SPLIT_BY_MAX_MAX_SIZE
                : FsjHelper.SPLIT_BY_NUMBER_MAX_COUNT;
        int newValue = sbInputValue.getProgress();
        if (newValue > inputValueMin && decrementValue) {
            --newValue;
        } else if (newValue < inputValueMax && !decrementValue) {
            ++newValue;
        }
        sbInputValue.setProgress(newValue);
        sbInputValue.refreshDrawableState();
        tvMaxOrCountInputValue.setText(String.valueOf(newValue));
    }

    /**
     * Called whenever the mode changes and once from onCreate. It resets the value to the mode's
     * minimum so a number from the other mode never carries over, and sets the seek bar's upper
     * limit. The KB/MB unit row is shown only in max-size mode.
     */
    private void updateSplitSettings() {
        int inputValueDefault = rbSplitByMax.isChecked() ? FsjHelper.SPLIT_BY_MAX_MIN_SIZE
                : FsjHelper.SPLIT_BY_NUMBER_MIN_COUNT;
        int inputValueMax = rbSplitByMax.isChecked() ? FsjHelper.SPLIT_BY_MAX_MAX_SIZE
                : FsjHelper.SPLIT_BY_NUMBER_MAX_COUNT;
        sbInputValue.setMax(inputValueMax);
        sbInputValue.setProgress(inputValueDefault);
        tvMaxOrCountInputValue.setText(String.valueOf(inputValueDefault));
        int visibility = rbSplitByMax.isChecked() ? View.VISIBLE : View.GONE;
        llMaxSizeUnitContainer.setVisibility(visibility);
        String maxOrCountText = getString(rbSplitByMax.isChecked() ?
                R.string.tv_label_max_size : R.string.tv_label_splits_count);
        tvMaxOrCountLabel.setText(maxOrCountText);
    }

    /**
     * Returns an empty string when the input is valid; otherwise it returns the first failing
     * check, in this order: input file, output folder, size limit, count range. A parse failure or
     * a failure reading the file length becomes the generic message.
     */
    private String validateUserInput() {
        String errorMsg = "";
        int errorResourceId;
        if (mUriInputFile == null) {
            errorResourceId = R.string.err_msg_empty_input_file;
            errorMsg = getString(errorResourceId);
        } else if (mUriOutputFolder == null) {
            errorResourceId = R.string.err_msg_empty_output_folder;
            errorMsg = getString(errorResourceId);
        } else {
            if (rbSplitByMax.isChecked()) {
                try {
                    long maxValue;
                    DocumentFile inputFile = DocumentFile.fromSingleUri(SplitMainActivity.getContext(),
                            mUriInputFile);
                    long inputFileSize = inputFile.length();
                    maxValue = Long.valueOf(tvMaxOrCountInputValue.getText().
                            toString());
                    if (rbSplitByMaxKb.isChecked()) {
                        maxValue = maxValue * 1024;
                    } else if (rbSplitByMaxMb.isChecked()) {
                        maxValue = maxValue * 1024;
                        maxValue = maxValue * 1024;
                    }
                    // A limit equal to the file size passes; only a limit larger than the file is
                    // rejected. The sizes are compared in bytes, with the same KB/MB scaling that
                    // splitFile uses.
                    if (inputFileSize < maxValue) {
                        final String msgPrefix = getContext().getString(
                                R.string.err_msg_max_input_less_than_max_size);
                        return String.format(msgPrefix,
                                FsjHelper.getReadableFileSize(inputFileSize),
                                FsjHelper.getReadableFileSize(maxValue));
                    }
                } catch (Exception e) {
                    return getString(R.string.err_msg_generic);
                }
            }

            // Both bounds are inclusive, so a count equal to the minimum or the maximum passes.
            // The message is filled with the two bounds.
            if (rbSplitByNumber.isChecked()) {
                try {
                    long count = Long.valueOf(tvMaxOrCountInputValue.getText().
                            toString());
                    if ((count < FsjHelper.SPLIT_BY_NUMBER_MIN_COUNT)
                            || (count > FsjHelper.SPLIT_BY_NUMBER_MAX_COUNT)) {
                        errorResourceId = R.string.err_msg_empty_splits_num_invalid_min_or_max;
                        return String.format(getString(errorResourceId),
                                FsjHelper.SPLIT_BY_NUMBER_MIN_COUNT, FsjHelper.SPLIT_BY_NUMBER_MAX_COUNT);
                    }
                } catch (Exception e) {
                    return getString(R.string.err_msg_generic);
                }
            }
        }

        return errorMsg;
    }

    /**
     * Stores the pass flag and message, then the output files under the keys "0", "1", "2" and so
     * on, in sorted order. The whole map travels to ResultActivity as one intent extra.
     * Collections.sort reorders the caller's list in place.
     */
    public void displayResultActivity(boolean result, String msg,
                                      ArrayList<String> outputFiles) {
        mUserInputData.clear();
        mUserInputData.put(FsjHelper.DATA_KEY_PASS_FAIL, String.valueOf(result));
        mUserInputData.put(FsjHelper.DATA_KEY_MSG, msg);
        if ((outputFiles != null) && !outputFiles.isEmpty()) {
            Collections.sort(outputFiles);
            for (int i = 0; i < outputFiles.size(); i++) {
                mUserInputData.put(String.valueOf(i), outputFiles.get(i));
            }
        }
        Intent intent = new Intent(context, ResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FsjHelper.INTENT_DATA_KEY, mUserInputData);
        context.startActivity(intent);
    }

    /**
     * Handles both pickers by request code. Other codes and non-OK results, such as a cancelled
     * picker, are ignored, so the earlier selection stays in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == FsjHelper.REQUEST_CODE_OPEN_FILE) && (resultCode == RESULT_OK)) {
            if (data == null) {
                return;
            }
            try {
                mUriInputFile = data.getData();
                // Shows the chosen path and its readable size. If reading the size throws, a
                // generic failure is sent to ResultActivity.
                tvSplitFilePath.setText(mUriInputFile.getPath());
                DocumentFile inputFile = DocumentFile.fromSingleUri(this, mUriInputFile);
                long inputFileSize = inputFile.length();
                String splitFileSize = String.format(getString(R.string.tv_file_split_size),
                        FsjHelper.getReadableFileSize(inputFileSize));
                tvInputFileSize.setText(splitFileSize);
            } catch (Exception e) {
                displayResultActivity(false, getString(R.string.err_msg_generic), null);
            }
        } else if ((requestCode == FsjHelper.REQUEST_CODE_OPEN_DIR) && (resultCode == RESULT_OK)) {
            if (data == null) {
                return;
            }
            try {
                // Only the folder URI and its displayed path change here; the folder is not
                // checked until a split is requested.
                mUriOutputFolder = data.getData();
                tvFolderPath.setText(mUriOutputFolder.getPath());
            } catch (Exception e) {
                displayResultActivity(false, getString(R.string.err_msg_generic), null);
            }
        }
    }

    /**
     * Only the two picker buttons reach openFileExplorer, each with its own request code. Split,
     * mode and +/- clicks return after their handler, and unknown ids return without doing
     * anything.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int requestCode = 0;
        boolean decrementValue;
        if (id == btnAddFile.getId()) {
            requestCode = FsjHelper.REQUEST_CODE_OPEN_FILE;
        } else if (id == btnAddFolder.getId()) {
            requestCode = FsjHelper.REQUEST_CODE_OPEN_DIR;
        } else if (id == btnSplit.getId()) {
            splitFile();
            return;
        } else if ((id == rbSplitByMax.getId()) || (id == rbSplitByNumber.getId())) {
            updateSplitSettings();
            return;
        } else if ((id == ibRemove.getId()) || (id == ibAdd.getId())) {
            decrementValue = (id == ibRemove.getId());
            updateInputValue(decrementValue);
            return;
        } else {
            return;
        }
        FsjHelper.openFileExplorer(this, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect when the views are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Assigned before any code that calls getContext can run.
        context = this;
        setContentView(R.layout.activity_main_split);

        mUserInputData = new HashMap<>();
        mUriInputFile = null;
        mUriOutputFolder = null;
        btnAddFile = findViewById(R.id.btn_add_file_files);
        btnAddFile.setText(getString(R.string.btn_add_file));
        tvSplitFilePath = findViewById(R.id.tv_added_file_files_extra_info);
        tvInputFileSize = findViewById(R.id.tv_input_files_size);
        tvInputFileSize.setText(getString(R.string.tv_file_size_split_initial));
        btnAddFolder = findViewById(R.id.btn_set_output_folder);
        tvFolderPath = findViewById(R.id.tv_output_folder_path);
        rbSplitByMax = findViewById(R.id.rb_slit_by_max_size);
        rbSplitByNumber = findViewById(R.id.rb_slit_by_number);
        llMaxSizeUnitContainer = findViewById(R.id.ll_max_size_unit_container);
        rbSplitByMaxKb = findViewById(R.id.rb_slit_max_size_kb);
        rbSplitByMaxMb = findViewById(R.id.rb_slit_max_size_mb);
        tvMaxOrCountLabel = findViewById(R.id.tv_max_or_count_label);
        tvMaxOrCountInputValue = findViewById(R.id.tv_max_or_count_input_value);
        ibRemove = findViewById(R.id.ib_remove);
        sbInputValue = findViewById(R.id.sb_input_value);
        ibAdd = findViewById(R.id.ib_add);
        btnSplit = findViewById(R.id.btn_split);
        tvSplitProgress = findViewById(R.id.tv_split_progress);
        tvSplitProgress.setText(getString(R.string.split_in_progress));

        btnAddFile.setOnClickListener(this);
        btnAddFolder.setOnClickListener(this);
        // The KB/MB radio buttons get no listener; their checked state is read only when
        // validating and splitting.
        rbSplitByMax.setOnClickListener(this);
        rbSplitByNumber.setOnClickListener(this);
        ibRemove.setOnClickListener(this);
        sbInputValue.setOnSeekBarChangeListener(this);
        ibAdd.setOnClickListener(this);
        btnSplit.setOnClickListener(this);
        mAdView = findViewById(R.id.adview_split_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Helper.setupBottomNavigationView(this,
                findViewById(R.id.bottomNavViewBar));
        // Runs after every view is bound, so the seek bar limits, starting value, label and unit
        // row match the default mode.
        updateSplitSettings();

        appSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAppPromoFileCleanerFirstTime = appSharedPref.getBoolean(
                FsjHelper.SHARE_PREF_KEY_APP_PROMO_FILE_CLEANER_FIRST_TIME, true);
        if (isAppPromoFileCleanerFirstTime) {
            // The flag is saved as false before the dialog is shown, so the promo appears once
            // even if the user dismisses it or leaves.
            FsjHelper.updateSharedPrefBooleanValues(appSharedPref,
                    FsjHelper.SHARE_PREF_KEY_APP_PROMO_FILE_CLEANER_FIRST_TIME, false);
            showAppPromoDialog();
        }
    }

    /**
     * The seek bar's range starts at zero, so a progress below the mode's minimum is pushed back
     * up. That setProgress call re-enters this listener with the minimum, which then takes the
     * else branch and writes the text.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int inputValueMin = rbSplitByMax.isChecked() ? FsjHelper.SPLIT_BY_MAX_MIN_SIZE
                : FsjHelper.SPLIT_BY_NUMBER_MIN_COUNT;
        if (progress < inputValueMin) {
            seekBar.setProgress(inputValueMin);
            tvMaxOrCountInputValue.setText(String.valueOf(inputValueMin));
        } else {
            tvMaxOrCountInputValue.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSplitComplete(ArrayList<Uri> splitFiles) {
        // The Split button is restored on both success and failure, undoing onSplitStart.
        tvSplitProgress.setVisibility(View.GONE);
        btnSplit.setVisibility(View.VISIBLE);
        // A null or empty list counts as failure. On success the rewarded-video watched flag is
        // reset to false before the results are shown.
        if ((splitFiles != null) && !splitFiles.isEmpty()) {
            SharedPreferences appSharePref = PreferenceManager.getDefaultSharedPreferences(
                    SplitMainActivity.getContext());
            FsjHelper.updateRewardedVideoWatchedStatus(appSharePref, false);
            ArrayList<String> outputFiles = new ArrayList<>();
            for (Uri splitFile : splitFiles) {
                outputFiles.add(splitFile.toString());
            }
            // Each URI is converted to its string form and the list is sorted;
            // displayResultActivity sorts it again before assigning the index keys.
            Collections.sort(outputFiles);
            displayResultActivity(true, getString(R.string.split_completed),
                    outputFiles);
        } else {
            displayResultActivity(false, getString(R.string.err_msg_generic), null);
        }
    }

    @Override
    public void onSplitProgressUpdate(int progress) {
        // Appends the percentage to the base text; for example, a progress of 42 shows the base
        // text followed by " 42%".
        String splitProgressText = getString(R.string.split_in_progress) + " " + progress + "%";
        tvSplitProgress.setText(splitProgressText);
    }

    @Override
    public void onSplitStart() {
        // Hiding Split while a split runs keeps another split from being started from this screen;
        // the progress line takes its place, starting at 1%.
        btnSplit.setVisibility(View.GONE);
        tvSplitProgress.setVisibility(View.VISIBLE);
        String progressText = getString(R.string.split_in_progress) + " 1%";
        tvSplitProgress.setText(progressText);
    }
}
