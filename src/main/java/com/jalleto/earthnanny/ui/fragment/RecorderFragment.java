/*
 * Runs one audio recording screen that can record, stop, play back, cancel or commit.
 * onActivityCreated binds the views and click handlers, then gets a file path from Utils, deletes
 * any file already there and shows only the record button. Record starts an AudioRecordingThread
 * that writes to that path and passes FFT bytes to the VisualizerView on the UI thread. Stop ends
 * the thread and shows the playback area, which hands the same file to the AudioWife singleton.
 * Cancel deletes the file and finishes the activity, and commit finishes it with RESULT_OK;
 * mFileName, recordingThread and isPlayed carry the state between the click handlers and the
 * lifecycle callbacks.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.skd.audiowife.AudioWife;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.Utils;

import java.io.File;

public class RecorderFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton mRecorderBut;
    private ImageButton mPlayBut;
    private ImageButton mStopBut;
    private View mStopView;
    private Button mCancelBut;
    private Button mOkBut;
    private Button mCommitBut;//最终确定提交录音文件的按钮
    private ViewGroup mPlayView;
    private String mFileName;//文件名
    /**
     * True once AudioWife has been set up and its controls added to mPlayView; cancel and onPause
     * set it back to false.
     */
    private boolean isPlayed = false;

    private TextView mStatusTextView;//录音状态文本
    private Chronometer mTimer;//录音计时器
    private VisualizerView visualizerView;
    /**
     * Null whenever no recording runs, because stopRecording clears it after stopping the thread.
     */
    private AudioRecordingThread recordingThread;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because initRecorder's visibility helpers use the view fields
        // it fills; getView() is already set here, since onCreateView has returned the layout.
        initViews();
        initRecorder();
    }

    private void initRecorder() {//初始化录音
        mFileName = Utils.getAudioFileName(getActivity());
        // Any file left at this path from an earlier recording is removed, so a fresh screen never
        // plays or commits old audio.
        deleteAudioFile(mFileName);
        showPlayView(false);
        showStopView(false);
        showRecorderView(true);
    }

    private void showPlayView(boolean isShow) {
        if (isShow) {
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the views but keeps their space in the layout, unlike GONE.
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRecorderView(boolean isShow) {
        if (isShow) {
            mRecorderBut.setVisibility(View.VISIBLE);
        } else {
            mRecorderBut.setVisibility(View.INVISIBLE);
        }
    }

    private void showStopView(boolean isShow) {
        if (isShow) {
            mStopView.setVisibility(View.VISIBLE);
        } else {
            mStopView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        mRecorderBut = (ImageButton) getView().findViewById(R.id.recorder_but);
        mPlayBut = (ImageButton) getView().findViewById(R.id.play_but);
        mStopBut = (ImageButton) getView().findViewById(R.id.stop_but);
        mCancelBut = (Button) getView().findViewById(R.id.cancel_but);
        mOkBut = (Button) getView().findViewById(R.id.ok_but);
        mPlayView = (ViewGroup) getView().findViewById(R.id.play_layout);
        mStopView = getView().findViewById(R.id.stop_layout);
        mStatusTextView=(TextView) getView().findViewById(R.id.status_text);
        mTimer=(Chronometer) getView().findViewById(R.id.chronometer);
        visualizerView = (VisualizerView) getView().findViewById(R.id.visualizerView);

        mRecorderBut.setOnClickListener(this);
        mPlayBut.setOnClickListener(this);
        mStopBut.setOnClickListener(this);
        mOkBut.setOnClickListener(this);
        mCancelBut.setOnClickListener(this);
        mCommitBut = ((Button)getView().findViewById(R.id.commit));
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit finishes with RESULT_OK and leaves the file at mFileName in place.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recorder_but:
                showRecorderView(false);
                showPlayView(false);
                showStopView(true);
                setupVisualizer();
                startRecording();
                // Commit stays disabled until stop is tapped, so it cannot be pressed while the
                // thread is still writing the file.
                mCommitBut.setEnabled(false);
                break;
            case R.id.stop_but:
                showRecorderView(false);
                showPlayView(true);
                showStopView(false);
                stopRecording();
                mCommitBut.setEnabled(true);
                break;
            case R.id.play_but:
                // AudioWife is initialised and its default controls are put into mPlayView only on
                // the first tap; later taps do nothing here until cancel or a pause resets the flag.
                if (!isPlayed) {
                    AudioWife.getInstance()
                            .init(getActivity(), Uri.fromFile(new File(mFileName)))
                            .useDefaultUi(mPlayView, getActivity().getLayoutInflater()).play();
                    isPlayed = true;
                }

                break;
            case R.id.ok_but:
                break;
            case R.id.cancel_but:
                showRecorderView(true);
                showPlayView(false);
                showStopView(false);
                // The thread is stopped before the file is deleted, so it is no longer writing to
                // the file when that file is removed.
                stopRecording();
                deleteAudioFile(mFileName);
                isPlayed = false;
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * 可视化声音波形
     */
    private void setupVisualizer() {
        // Bars are drawn 5 pixels wide, antialiased, in the app's primary colour.
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        mStatusTextView.setText("正在录音:");

        // The base is set to the current time, so the timer counts from zero for each new
        // recording.
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();

        recordingThread = new AudioRecordingThread(mFileName, new AudioRecordingHandler() {
            @Override
            public void onFftDataCapture(final byte[] bytes) {
                // The handler is called from the recording thread, so updates are posted to the UI
                // thread, and they are skipped when the fragment no longer has an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // releaseVisualizer sets the field to null in onDestroy, so updates
                            // that arrive after that are dropped.
                            if (visualizerView != null) {
                                visualizerView.updateVisualizerFFT(bytes);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRecordSuccess() {

            }

            @Override
            public void onRecordingError() {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the thread and timer are stopped and the field is cleared, so a
                        // later cancel or onDestroy does not stop the same thread again.
                        stopRecording();
                        Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onRecordSaveError() {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        Toast.makeText(getActivity(), "保存录音失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        recordingThread.start();
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // The text and the timer are updated even when no thread is running, so cancel or
        // onDestroy can call this after stop without a null check.
        mStatusTextView.setText("录音结束:");
        mTimer.stop();
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    /**
     * 释放VisualizerView
     */
    private void releaseVisualizer() {
        // The field is set to null after release so that pending FFT updates see null and skip
        // drawing.
        visualizerView.release();
        visualizerView = null;
    }

    @Override
    public void onDestroy() {
        // Recording is stopped before the visualizer is released, so the thread stops producing
        // FFT data first.
        stopRecording();
        releaseVisualizer();
        super.onDestroy();
    }

    /**
     * 根据录音文件路径删除文件
     * @param fileName 录音文件路径
     */
    public static void deleteAudioFile(String fileName) {
        // A null name makes new File throw, and that exception, like any failure from delete, is
        // caught and ignored, so the caller never learns whether the file is gone.
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        // The player is released whenever the fragment pauses, and its controls with it, so the
        // next tap on play sets up a new one.
        AudioWife.getInstance().release();
        if (isPlayed) {
            // The last child of mPlayView is taken to be the controls that useDefaultUi added, so
            // removing it keeps the next play from adding a second set.
            mPlayView.removeViewAt(mPlayView.getChildCount() - 1);
            isPlayed = false;
        }
        super.onPause();
    }

}
