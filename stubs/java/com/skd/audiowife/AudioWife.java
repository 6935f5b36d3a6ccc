// Stands in for the AudioWife library: plays one audio source with android.media.MediaPlayer,
// toggled by a tap on the play view, with an optional play/pause button and progress bar.
package com.skd.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class AudioWife {
    private static AudioWife instance;
    private Context context;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;
    private Button button;
    private ProgressBar progress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                progress.setProgress(player.getCurrentPosition());
                progress.postDelayed(this, 500);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        release();
        this.context = context;
        button = null;
        progress = null;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (progress != null) {
                    progress.setMax(mp.getDuration());
                }
                if (playing) {
                    play();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                show();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail();
                return true;
            }
        });
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            fail();
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        // One view toggles play and pause here, while the library's play view only plays and a
        // separate view pauses.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            }
        });
        return this;
    }

    public AudioWife useDefaultUi(ViewGroup group, LayoutInflater inflater) {
        Context c = group.getContext();
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER_VERTICAL);
        button = new Button(c);
        // This progress bar can't be dragged, unlike the library's seek bar, and it shows neither
        // the time played nor the total time.
        progress = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        if (prepared) {
            progress.setMax(player.getDuration());
        }
        row.addView(button);
        row.addView(progress, new LinearLayout.LayoutParams(0, -2, 1));
        group.addView(row, new ViewGroup.LayoutParams(-1, -2));
        setPlayView(button);
        show();
        return this;
    }

    public void play() {
        if (player == null) {
            return;
        }
        playing = true;
        if (prepared) {
            player.start();
        }
        show();
    }

    private void pause() {
        playing = false;
        if (prepared) {
            player.pause();
        }
        show();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playing = false;
        show();
    }

    private void fail() {
        Toast.makeText(context, "无法播放", Toast.LENGTH_SHORT).show();
        release();
    }

    private void show() {
        if (button != null) {
            button.setText(playing ? "暂停" : "播放");
        }
        if (progress != null) {
            progress.removeCallbacks(tick);
            if (playing && prepared) {
                progress.post(tick);
            }
        }
    }
}
