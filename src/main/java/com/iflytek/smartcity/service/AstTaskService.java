/*
 * Reads audio on the IntentService worker thread from an AudioRecord held by the application and
 * posts each chunk to EventBus as a hex string. The loop runs while isWorking holds; the starting
 * intent sets it, and onDestroy clears it to end recording. After the loop one last chunk is
 * posted, and in finally the recorder is stopped and released even if reading threw.
 */
package com.iflytek.smartcity.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.util.Log;

import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.utils.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * @className AstTaskService
 * @description: 录音服务，此处开启一个IntentService，线程在此处完成录音
 */
public class AstTaskService extends IntentService {
    private Context context;
    private MyApplication app;

    public AstTaskService() {
        super("AstTaskService");
    }

    @Override
    public void onCreate() {
        context = this;
        app = (MyApplication) getApplicationContext();
        super.onCreate();
    }

    /**
     * volatile so the clear made in onDestroy on the main thread is seen by the worker loop.
     */
    private volatile boolean isWorking;
    AudioRecord mAudioRecord;
    private int bufferSize;

    //onHandleIntent运行在工作线程中  线程内轻量级任务可以不用启动线程，直接在此处实现
    @Override
    protected void onHandleIntent(Intent intent) {
        mAudioRecord =app.getmAudioRecord();
        isWorking = intent.getBooleanExtra("isWorking", false);
        bufferSize =intent.getIntExtra("bufferSize",0);
        try {
            byte[] buffer = new byte[bufferSize];
            while (isWorking == true) {
                int readSize = mAudioRecord.read(buffer, 0, bufferSize);
                // Skips negative error codes from read and reads under two bytes; the copy trims
                // each post to the bytes actually read.
                if (readSize >= 2) {
                    byte[] readBuffer = new byte[readSize];
                    System.arraycopy(buffer, 0, readBuffer, 0, readSize);
                    EventBus.getDefault().post(Util.byte2Hex(readBuffer));
                }
            }
            EventBus.getDefault().post(Util.byte2Hex(new byte[32000]));
        } catch (Exception e) {
            ScLogUtil.e(e);
        } finally {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("XXXX", "onDestroy");
        isWorking = false;
        super.onDestroy();
    }

}
