/*
 * Splits a file into parts as an AsyncTask. onPreExecute tells the listener before any work, and
 * doInBackground runs off the main thread. It reads the string map, works out part size and count,
 * and copies one shared input stream into each new part in turn. onPostExecute hands the listener
 * the list of part URIs, or null. Progress goes through publishProgressIfNeeded, which keeps the
 * last published percent in a field. So onProgressUpdate sees only steps of at least the helper's
 * step and never 100.
 */
package com.gmail.ttea.studio.fsj;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Splits the input file of the payload into numbered parts in the chosen output folder: parts of
 * a maximum size in bytes, or a given number of parts; the last part holds the rest. The result
 * holds the parts' URIs, or is null if any step throws.
 */
public class SplitTask extends AsyncTask<HashMap<String, String>, Integer, ArrayList<Uri>> {

    private final SplitListener splitListener;
    /**
     * Last percent passed to publishProgress. It starts at 0 and is never reset, so the first
     * update waits until progress reaches one step.
     */
    private int publishedProgress;

    public SplitTask(SplitListener splitListener) {
        this.splitListener = splitListener;
    }

    @Override
    protected void onPreExecute() {
        splitListener.onSplitStart();
    }

    @Override
    protected ArrayList<Uri> doInBackground(HashMap<String, String>... payload) {
        // An exception anywhere below replaces this list with null, so the listener can tell a
        // failure from an empty list.
        ArrayList<Uri> resultFiles = new ArrayList<>();
        try {
            // Read data from payload.
            HashMap<String, String> userInputData = payload[0];
            Context context = SplitMainActivity.getContext();
            Uri inputFileUri = Uri.parse(userInputData.get(FsjHelper.DATA_KEY_USER_INPUT_INPUT_FILE));
            DocumentFile outputFolder = DocumentFile.fromTreeUri(context,
                    Uri.parse(userInputData.get(FsjHelper.DATA_KEY_USER_INPUT_OUTPUT_FOLDER)));
            // A missing or non-numeric value throws NumberFormatException, which the catch below
            // turns into a null result.
            long actualValue = Long.parseLong(userInputData.get(
                    FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_MAX_OR_NUMBER_ACTUAL_VALUE));
            DocumentFile inputFile = DocumentFile.fromSingleUri(context, inputFileUri);
            // If this length is 0, splitting by max size gives (0 + p - 1) / p = 0 parts, the loop
            // never runs and an empty list comes back.
            long inputFileSize = inputFile.length();

            // By max size the value is the part size in bytes; by number it is the count of parts.
            long partSize;
            long numOfParts;
            if (Boolean.parseBoolean(userInputData.get(FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_MAX))) {
                partSize = actualValue;
                // Ceiling division, so a partial last part still counts: 1048577 bytes at 1024
                // gives (1048577 + 1023) / 1024 = 1025 parts, the last holding 1 byte. A part size
                // of 0 throws ArithmeticException, which becomes a null result.
                numOfParts = (inputFileSize + partSize - 1) / partSize;
            } else if (Boolean.parseBoolean(userInputData.get(FsjHelper.DATA_KEY_USER_INPUT_SPLIT_BY_NUMBER))) {
                numOfParts = actualValue;
                // Floor division leaves the rest for the last part: 10001 bytes into 3 gives 3333.
                // A count of 0 throws ArithmeticException, caught as a null result.
                partSize = inputFileSize / numOfParts;
            } else {
                // Neither mode flag set reaches the listener as null, the same as a failure.
                return null;
            }

            // Part numbers are zero-padded to at least three digits, so that the names sort in
            // part order: "movie.mp4" gives "movie.mp4.001", "movie.mp4.002", ...
            String partNameFormat = "%s.%0" + Math.max(3, String.valueOf(numOfParts).length()) + "d";
            // One stream serves all parts, so each part continues reading where the previous one
            // stopped; parts must be written in order.
            InputStream inputStream = context.getContentResolver().openInputStream(inputFileUri);
            long chunkSize = FsjHelper.BUFFER_SIZE_IN_BYTES_FAST;
            long totalWrittenSize = 0;
            for (long part = 1; part <= numOfParts; part++) {
                // The last part takes whatever the earlier parts left: 10001 - 2 * 3333 = 3335
                // bytes.
                long writeSize = (part < numOfParts) ? partSize : inputFileSize - totalWrittenSize;
                DocumentFile partFile = outputFolder.createFile("*/*",
                        String.format(Locale.US, partNameFormat, inputFile.getName(), part));
                BufferedOutputStream outputStream = new BufferedOutputStream(
                        context.getContentResolver().openOutputStream(partFile.getUri()));

                // Whole chunks first, then the exact remainder.
                long remainingChunkSize = writeSize % chunkSize;
                for (long i = 0; i < writeSize / chunkSize; i++) {
                    FsjHelper.writeToFile(inputStream, outputStream, chunkSize);
                    totalWrittenSize += chunkSize;
                    publishProgressIfNeeded(totalWrittenSize, inputFileSize);
                }
                if (remainingChunkSize > 0) {
                    FsjHelper.writeToFile(inputStream, outputStream, remainingChunkSize);
                    totalWrittenSize += remainingChunkSize;
                    publishProgressIfNeeded(totalWrittenSize, inputFileSize);
                }
                // Closing flushes the buffered tail of the part before its URI is recorded.
                outputStream.close();
                resultFiles.add(partFile.getUri());
            }
            inputStream.close();
        } catch (Exception e) {
            resultFiles = null;
        }
        return resultFiles;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> result) {
        splitListener.onSplitComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the whole percent computed in publishProgressIfNeeded.
        splitListener.onSplitProgressUpdate(values[0]);
    }

    /**
     * Publishes each time the progress has grown by PUBLISH_PROGRESS_AT_EACH_X_PERCENT, below 100.
     */
    private void publishProgressIfNeeded(long writtenSize, long totalSize) {
        // Multiplying before dividing keeps whole percents: 1023 of 1024 bytes gives 102300 / 1024
        // = 99. This is called only after bytes were written, so totalSize is above 0.
        int progress = (int) (writtenSize * 100 / totalSize);
        // Example: with the last publish at 30, a new value goes out only once the percent reaches
        // 30 plus the step; 100 is never sent.
        if (progress < 100 && progress >= publishedProgress + FsjHelper.PUBLISH_PROGRESS_AT_EACH_X_PERCENT) {
            publishedProgress = progress;
            publishProgress(progress);
        }
    }
}
