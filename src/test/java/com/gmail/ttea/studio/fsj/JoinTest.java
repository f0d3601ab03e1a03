/*
 * Robolectric tests of the join flow through the real screens. setUp writes three parts: two of
 * 5000 bytes and one of 123, each byte equal to its part number. A joined file's bytes therefore
 * show which part landed where. joinParts picks them out of order and the tests check that the
 * join screen sorts them, that 10123 bytes reach "out", and that the result screen lists,
 * describes and shares the file. Input errors are checked as messages on the result screen.
 */
package com.gmail.ttea.studio.fsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Activity join;

    @Before
    public void setUp() throws Exception {
        Device.useStorage(storage.getRoot());
        // The join screen is reached as a user would: launch the split screen, tap the join tab,
        // open the intent it starts.
        join = Device.open(Device.tap(Device.launch(), R.id.mi_join));
        // The output folder must already exist, since the provider's createDocument makes only
        // files.
        storage.newFolder("out");
        for (int part = 1; part <= 3; part++) {
            byte[] bytes = new byte[part == 3 ? 123 : 5000];
            Arrays.fill(bytes, (byte) part);
            // "00" + part gives the names video.mkv.001 to video.mkv.003.
            Files.write(new File(storage.getRoot(), "video.mkv.00" + part).toPath(), bytes);
        }
    }

    private Activity joinParts() throws Exception {
        Device.tap(join, R.id.btn_add_file_files);
        // Picked as 002, 003, 001, so the assertions below prove the list is sorted by name.
        Device.pick(join, Device.document("video.mkv.002"), Device.document("video.mkv.003"),
                Device.document("video.mkv.001"));
        Device.tap(join, R.id.btn_set_output_folder);
        Device.pick(join, Device.tree("out"));
        return Device.open(Device.tap(join, R.id.btn_join));
    }

    @Test
    public void joinsPartsInNameOrderAndListsTheJoinedFile() throws Exception {
        Activity result = joinParts();

        assertEquals("3 split files chosen", Device.text(join, R.id.tv_added_file_files_extra_info));
        // 10123 / 1024 = 9.886, shown rounded to two places as 9.89 KB.
        assertEquals("Joined file size: 9.89 KB ", Device.text(join, R.id.tv_input_files_size));
        RecyclerView chosen = join.findViewById(R.id.rv_splits_list);
        assertEquals("video.mkv.001", ((TextView) chosen.getChildAt(0).findViewById(R.id.tv_splits_file_name)).getText());
        assertEquals("9.89 KB", Device.text(result, R.id.tv_rv_row_size));
        // The joined name is the first part's name plus "joined" and the ".mkv" extension.
        assertEquals("video.mkv.001joined.mkv", Device.text(result, R.id.tv_rv_row_name));
        byte[] joined = Files.readAllBytes(new File(storage.getRoot(), "out/video.mkv.001joined.mkv").toPath());
        assertEquals(10123, joined.length);
        // Index 0 comes from part 1, index 5000 is the first byte of part 2, and index 10122 is
        // the last byte of part 3.
        assertEquals(1, joined[0]);
        assertEquals(2, joined[5000]);
        assertEquals(3, joined[10122]);
    }

    @Test
    public void inputErrorsReachTheResultScreen() throws Exception {
        Device.tap(join, R.id.btn_add_file_files);
        Device.pick(join, Device.document("video.mkv.001"));
        Activity result = Device.open(Device.tap(join, R.id.btn_join));
        // A single part is rejected with the empty-splits message, so a join needs at least two
        // parts.
        assertEquals(join.getString(R.string.err_msg_empty_input_splits), Device.text(result, R.id.tv_result_message));

        Device.tap(join, R.id.btn_add_file_files);
        Device.pick(join, Device.document("video.mkv.001"), Device.document("video.mkv.002"));
        result = Device.open(Device.tap(join, R.id.btn_join));
        // With two parts but no folder, the folder error appears, so the parts are checked before
        // the folder.
        assertEquals(join.getString(R.string.err_msg_empty_output_folder), Device.text(result, R.id.tv_result_message));
    }

    @Test
    public void resultRowShowsPropertiesAndShares() throws Exception {
        Activity result = joinParts();
        File joined = new File(storage.getRoot(), "out/video.mkv.001joined.mkv");

        result.findViewById(R.id.tv_rv_row_path).performClick();
        Dialog properties = ShadowDialog.getLatestDialog();
        String message = ((TextView) properties.findViewById(android.R.id.message)).getText().toString();
        // The path is the document URI's path under the chosen tree, "tree/root/out" then
        // "document/root/out/...".
        assertEquals("Name: video.mkv.001joined.mkv\n\n"
                + "Path: /tree/root/out/document/root/out/video.mkv.001joined.mkv\n\n"
                + "Size: 9.89 KB (10,123 bytes)\n\n"
                + "Modified: " + new SimpleDateFormat("MMM d, yyyy").format(new Date(joined.lastModified())) + "\n\n",
                message);

        result.findViewById(R.id.ib_rv_row_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the path's end is checked, naming the joined file inside out.
        assertTrue(stream.toString(), stream.getPath().endsWith("/out/video.mkv.001joined.mkv"));
    }
}
