/*
 * Runs RecorderActivity through a whole take: recording to the file named by
 * Utils.getAudioFileName, then stopping, playing back across a pause and resume, and committing.
 * After the stop, the WAV header is read straight from disk and checked against the file's length.
 * The commit button stays disabled until a take has been stopped.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.RecorderActivity;
import com.jalleto.earthnanny.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecorderTest extends BackendTest {
    @Test
    public void recordsStopsAndCommitsWav() throws Exception {
        ActivityController<RecorderActivity> c = Robolectric.buildActivity(RecorderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RecorderActivity.class).putExtra("title", "录音")).setup();
        RecorderActivity a = c.get();
        assertEquals("录音", a.getSupportActionBar().getTitle());
        File f = new File(Utils.getAudioFileName(a));
        // Committing is not possible before anything is recorded, nor during recording.
        assertFalse(a.findViewById(R.id.commit).isEnabled());
        click(a, R.id.recorder_but);
        assertEquals("正在录音:", text(a, R.id.status_text));
        assertFalse(a.findViewById(R.id.commit).isEnabled());
        // More than 44 bytes means audio data has been written past the header.
        waitFor(() -> f.length() > 44);
        click(a, R.id.stop_but);
        assertEquals("录音结束:", text(a, R.id.status_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_layout).getVisibility());
        assertTrue(a.findViewById(R.id.commit).isEnabled());
        byte[] wav = Files.readAllBytes(f.toPath());
        // RIFF at offset 0 and WAVE at 8 mark a WAV file. The little-endian int at offset 40 is
        // the data size, so a 1044-byte file must hold 1000 there.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        assertEquals(wav.length - 44, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The shadow player only plays sources it knows, so the file's URI is registered with a
        // 1000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(a, R.id.play_but);
        c.pause().resume(); // away and back: the take plays again
        click(a, R.id.play_but);
        ViewGroup player = (ViewGroup) a.findViewById(R.id.play_layout);
        // The first button in the play layout's last child shows the pause text while the take is
        // playing.
        assertEquals("暂停", ((Button) ((ViewGroup) player.getChildAt(player.getChildCount() - 1)).getChildAt(0)).getText().toString());
        click(a, R.id.commit);
        // Committing ends the screen with RESULT_OK; the release form answers that result with its
        // saved-recording toast.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
