/*
 * Robolectric tests of the split screen end to end. Each test writes a seeded random file into
 * temporary storage, picks it and a fresh "out" folder through Device, and taps Split. Because
 * useStorage runs AsyncTasks at once, the parts are on disk when the tap returns. assertParts then
 * checks part names, tail sizes and that the parts rejoin to the original bytes. Other tests check
 * the value bounds of each mode, the chunk copy helper on short reads, and the input errors shown
 * on the result screen.
 */
package com.gmail.ttea.studio.fsj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SplitTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Activity split;

    @Before
    public void setUp() throws Exception {
        Device.useStorage(storage.getRoot());
        split = Device.launch();
    }

    private byte[] makeFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable per test and different between sizes.
        new Random(size).nextBytes(bytes);
        Files.write(new File(storage.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    /** Picks the file and the folder "out", taps Split and returns the screen it opens. */
    private Activity splitInto(String name) throws Exception {
        Device.tap(split, R.id.btn_add_file_files);
        Device.pick(split, Device.document(name));
        // TemporaryFolder.newFolder throws if "out" exists, so each test can call splitInto only
        // once.
        storage.newFolder("out");
        Device.tap(split, R.id.btn_set_output_folder);
        Device.pick(split, Device.tree("out"));
        return Device.open(Device.tap(split, R.id.btn_split));
    }

    /** Checks the parts' names and sizes and that, joined in name order, they give the file. */
    private void assertParts(byte[] file, String firstName, String lastName, long... sizes) throws Exception {
        File[] parts = new File(storage.getRoot(), "out").listFiles();
        // File order here is path-name order, which equals part order because the numbers are
        // zero-padded.
        Arrays.sort(parts);
        assertEquals(firstName, parts[0].getName());
        assertEquals(lastName, parts[parts.length - 1].getName());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        long[] partSizes = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            partSizes[i] = parts[i].length();
            joined.write(Files.readAllBytes(parts[i].toPath()));
        }
        assertArrayEquals(file, joined.toByteArray());
        // Only the last sizes.length parts are compared, so callers list the tail: for 1025 parts,
        // the last three are 1024, 1024, 1.
        assertArrayEquals(sizes, Arrays.copyOfRange(partSizes, partSizes.length - sizes.length, partSizes.length));
    }

    @Test
    public void settingsKeepEachModesBounds() {
        View unitRow = split.findViewById(R.id.ll_max_size_unit_container);
        SeekBar seekBar = split.findViewById(R.id.sb_input_value);

        split.findViewById(R.id.rb_slit_by_number).performClick();
        // Count mode starts at 2, its floor: remove keeps 2, and add at 999 keeps 999, the
        // ceiling.
        assertEquals("2", Device.text(split, R.id.tv_max_or_count_input_value));
        assertEquals(View.GONE, unitRow.getVisibility());
        assertEquals(split.getString(R.string.tv_label_splits_count), Device.text(split, R.id.tv_max_or_count_label));
        split.findViewById(R.id.ib_remove).performClick();
        assertEquals("2", Device.text(split, R.id.tv_max_or_count_input_value));
        seekBar.setProgress(999);
        split.findViewById(R.id.ib_add).performClick();
        assertEquals("999", Device.text(split, R.id.tv_max_or_count_input_value));
        seekBar.setProgress(0);
        // Dragging the seek bar to 0 is pulled back to the floor of 2, in both the bar and the
        // text.
        assertEquals(2, seekBar.getProgress());
        assertEquals("2", Device.text(split, R.id.tv_max_or_count_input_value));

        split.findViewById(R.id.rb_slit_by_max_size).performClick();
        // Switching back to max size resets to 1 and shows the unit row; the floor is 1 and add at
        // 1024 stays at 1024.
        assertEquals("1", Device.text(split, R.id.tv_max_or_count_input_value));
        assertEquals(View.VISIBLE, unitRow.getVisibility());
        split.findViewById(R.id.ib_remove).performClick();
        assertEquals("1", Device.text(split, R.id.tv_max_or_count_input_value));
        seekBar.setProgress(1024);
        split.findViewById(R.id.ib_add).performClick();
        assertEquals("1024", Device.text(split, R.id.tv_max_or_count_input_value));
    }

    @Test
    public void splitsByKbSizeIntoNumberedPartsAndListsThem() throws Exception {
        // One byte over 1 MiB at the default 1 KB part size gives 1025 parts, so the names get
        // four digits.
        byte[] file = makeFile("movie.mp4", 1024 * 1024 + 1);

        Activity result = splitInto("movie.mp4");

        assertParts(file, "movie.mp4.0001", "movie.mp4.1025", 1024, 1024, 1);
        assertEquals(1025, ((RecyclerView) result.findViewById(R.id.rv_files)).getAdapter().getItemCount());
        assertEquals(View.GONE, split.findViewById(R.id.tv_split_progress).getVisibility());
        // The view is hidden after the split but keeps its last text. That text is in the 90s,
        // since 100 is never published.
        assertTrue(Device.text(split, R.id.tv_split_progress).matches(split.getString(R.string.split_in_progress) + " 9\\d%"));
        // The default of true means a missing key would fail this, so the split must have stored
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(split)
                .getBoolean(FsjHelper.SHARE_PREF_KEY_REWARDED_VIDEO_WATCHED, true));
    }

    @Test
    public void splitsByMbSize() throws Exception {
        byte[] file = makeFile("disk.img", 2 * 1024 * 1024 + 5);
        // The MB unit makes the part 1048576 bytes: 2 MiB + 5 bytes gives 3 parts, the last of 5
        // bytes, with three-digit names.
        split.findViewById(R.id.rb_slit_max_size_mb).performClick();

        splitInto("disk.img");

        assertParts(file, "disk.img.001", "disk.img.003", 1024 * 1024, 1024 * 1024, 5);
    }

    @Test
    public void splitsByCountWithTheRestInTheLastPart() throws Exception {
        byte[] file = makeFile("notes.txt", 10001);
        split.findViewById(R.id.rb_slit_by_number).performClick();
        // One add moves the count from its start of 2 to 3; 10001 / 3 = 3333, and the last part
        // gets 3335.
        split.findViewById(R.id.ib_add).performClick();

        splitInto("notes.txt");

        assertParts(file, "notes.txt.001", "notes.txt.003", 3333, 3333, 3335);
    }

    @Test
    public void chunksAreFilledAcrossShortReads() throws Exception {
        // A stream that hands its five bytes over in two reads, as a content provider may.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2}),
                new ByteArrayInputStream(new byte[] {3, 4, 5}));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(written);

        // The first call must gather 1..4 across both reads. The second meets end of stream after
        // one byte and writes just that byte without failing.
        FsjHelper.writeToFile(in, out, 4);
        FsjHelper.writeToFile(in, out, 4);
        // The BufferedOutputStream holds the bytes until flushed.
        out.flush();

        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, written.toByteArray());
    }

    @Test
    public void inputErrorsReachTheResultScreen() throws Exception {
        Activity result = Device.open(Device.tap(split, R.id.btn_split));
        assertEquals(split.getString(R.string.err_msg_empty_input_file), Device.text(result, R.id.tv_result_message));

        makeFile("small.bin", 500);
        Device.tap(split, R.id.btn_add_file_files);
        Device.pick(split, Device.document("small.bin"));
        result = Device.open(Device.tap(split, R.id.btn_split));
        assertEquals(split.getString(R.string.err_msg_empty_output_folder), Device.text(result, R.id.tv_result_message));

        Device.tap(split, R.id.btn_set_output_folder);
        // The top folder is chosen; the error that follows now comes from the size check.
        Device.pick(split, Device.tree(""));
        result = Device.open(Device.tap(split, R.id.btn_split));
        // A 500-byte file with a 1 KB part size is rejected rather than split into one part, and
        // both sizes are shown formatted.
        assertEquals(split.getString(R.string.err_msg_max_input_less_than_max_size, "500 bytes", "1 KB"),
                Device.text(result, R.id.tv_result_message));
    }
}
