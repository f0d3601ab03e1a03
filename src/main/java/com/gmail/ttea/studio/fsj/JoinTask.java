package com.gmail.ttea.studio.fsj;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins the parts given under digit-only payload keys into one file in the chosen output folder.
 * The result holds that file's URI, or is null if any step throws.
 */
public class JoinTask extends AsyncTask<HashMap<String, String>, Integer, ArrayList<Uri>> {

    private final JoinListener joinListener;

    public JoinTask(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    @Override
    protected void onPreExecute() {
        joinListener.onJoinStart();
    }

    @Override
    protected ArrayList<Uri> doInBackground(HashMap<String, String>... payload) {
        ArrayList<Uri> resultFiles = new ArrayList<>();
        try {
            // Read data from payload.
            HashMap<String, String> userInputData = payload[0];
            ArrayList<Uri> inputFiles = new ArrayList<>();
            Uri inputOutputFolderUri = Uri.parse(userInputData.get(FsjHelper.DATA_KEY_USER_INPUT_OUTPUT_FOLDER));
            DocumentFile tempOutputFolder = DocumentFile.fromTreeUri(JoinActivity.getContext(), inputOutputFolderUri);
            for (Map.Entry<String, String> mapElement : userInputData.entrySet()) {
                // Only keys made only of digits name input parts, so keys such as the output
                // folder entry are skipped.
                if (TextUtils.isDigitsOnly(mapElement.getKey())) {
                    inputFiles.add(Uri.parse(mapElement.getValue()));
                }
            }

            // Move files into ascending order so that, all parts of split files can be joined in order.
            Collections.sort(inputFiles);

            // Name of the first split file, used as the base of the output file name.
            String tempOutputFileName = "";

            // Total size of URIs.
            long totalSizeOfUris = 0;

            if (!inputFiles.isEmpty()) {
                // Take the name of the first split file.
                DocumentFile inputFileTemp = DocumentFile.fromSingleUri(JoinActivity.getContext(), inputFiles.get(0));
                tempOutputFileName = inputFileTemp.getName();

                // Get the total size of all files combined.
                totalSizeOfUris = FsjHelper.getUrisTotalSize(JoinActivity.getContext(), inputFiles);
            }

            // Extract file extension from the split file name and append it to the name.
            String outputFileExtension = FsjHelper.getExtensionFromSplitFile(tempOutputFileName);
            // The output takes its name from the first part after sorting, so the order of
            // inputFiles decides the name.
            String outputFileName = tempOutputFileName + outputFileExtension;

            // Create an empty file based on file extension and specified name.
            DocumentFile outputFile = tempOutputFolder.createFile("*/*", outputFileName);

            // Create output stream from output file.
            OutputStream ops = JoinActivity.getContext().getContentResolver().openOutputStream(outputFile.getUri());
            BufferedOutputStream outputStream = new BufferedOutputStream(ops);

            // Read input files as input stream.
            long totalReadSize = 0;
            for (Uri fileUri : inputFiles) {
                long fileSize = DocumentFile.fromSingleUri(JoinActivity.getContext(), fileUri).length();
                InputStream inputStream = JoinActivity.getContext().getContentResolver().openInputStream(fileUri);

                // Write data from input stream to output stream in chunks of 4 KB.
                long chunkSize = FsjHelper.BUFFER_SIZE_IN_BYTES_FAST;
                // A part is written in whole 4096-byte chunks plus one remainder. For example,
                // 10000 bytes gives 2 chunks (8192 bytes) and then 1808 bytes.
                if (fileSize > chunkSize) {
                    long numOfChunks = fileSize / chunkSize;
                    long remainingChunkSize = fileSize % chunkSize;
                    for (int i = 0; i < numOfChunks; i++) {
                        // The running total is advanced before the write, so progress counts the
                        // chunk being written.
                        totalReadSize += chunkSize;
                        writeFileAndPublishProgressIfNeeded(inputStream, outputStream, chunkSize, totalReadSize, totalSizeOfUris);
                    }
                    if (remainingChunkSize > 0) {
                        totalReadSize += remainingChunkSize;
                        writeFileAndPublishProgressIfNeeded(inputStream, outputStream, remainingChunkSize, totalReadSize, totalSizeOfUris);
                    }
                } else {
                    // Parts of 4096 bytes or less, including empty ones, are written in a single
                    // call.
                    totalReadSize += fileSize;
                    writeFileAndPublishProgressIfNeeded(inputStream, outputStream, fileSize, totalReadSize, totalSizeOfUris);
                }
                inputStream.close();
            }

            resultFiles.add(outputFile.getUri());

            // Close output stream.
            outputStream.close();
        } catch (Exception e) {
            // onJoinComplete receives null for any failure, including a missing output folder key
            // or no permission on the folder.
            resultFiles = null;
        }
        return resultFiles;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> result) {
        joinListener.onJoinComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        joinListener.onJoinProgressUpdate(values[0]);
    }

    /**
     * Read and write errors are passed on, so a failed chunk turns the join result into null.
     */
    private void writeFileAndPublishProgressIfNeeded(InputStream inputStream, BufferedOutputStream outputStream,
                                                     long writeSize, long totalReadSize, long totalSize) {
        try {
            FsjHelper.writeToFile(inputStream, outputStream, writeSize);

            // Calculate progress and publish it.
            double progress = Math.round(((double) totalReadSize / totalSize) * 100);
            // Only even percentages strictly between 0 and 100 are published, which limits UI
            // updates. For example, 2048 of 10000 bytes rounds to 20. A total size of 0 gives NaN
            // or infinity, which rounds outside that range, so nothing is published.
            if (progress > 0 && progress < 100 && (progress % FsjHelper.PUBLISH_PROGRESS_AT_EACH_X_PERCENT) == 0) {
                publishProgress((int) progress);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
