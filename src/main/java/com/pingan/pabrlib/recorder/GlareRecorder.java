/*
 * Video recorder for a glare capture flow, built on VideoRecorder with a SelfGlareRecordConfig.
 * init starts a dedicated detect HandlerThread whose handler runs either detection or resource
 * release. The latest accepted preview frame is kept in a volatile field for use across threads.
 * start and stop are gated by config.onlyUploadByDetect(), and release sends cleanup through the
 * detect thread when that thread exists.
 */
package com.pingan.pabrlib.recorder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pingan.pabrlib.check.PoseDetector;
import com.pingan.pabrlib.helper.MnnDistanceDetectHelper;
import com.pingan.pabrlib.nativeso.PoseInfo;

public class GlareRecorder extends VideoRecorder<SelfGlareRecordConfig> {
    public static final String TAG = "SelfGlareRecorder";

    /**
     * Message codes for mDetectHandler; any code other than DETECT, including RELEASE, triggers
     * releaseResource.
     */
    private static final int DETECT = 0;//人脸距离远近检测
    private static final int RELEASE = 1;//释放检测资源
    /**
     * Volatile because it is written in init and read by whichever thread calls release.
     */
    private volatile Handler mDetectHandler;
    private HandlerThread mDetectThread;
    /**
     * When set, the next start clears it and goes through restartByIllegalDetectResult instead of
     * the plain super.start().
     */
    private volatile boolean mStopByDetected;
    /**
     * Holds the last frame the base class accepted, or null when the last frame was rejected.
     */
    private volatile byte[] mCurrentFrame;
    private PoseDetector.PoseDetectorCallback callback = new PoseDetector.PoseDetectorCallback() {
        @Override
        public void detectSuccess(PoseInfo poseInfo) {
        }

        @Override
        public void detectFail() {
        }

    };
    /**
     * Released and set to null in releaseResource, which uses the null as its already-released
     * marker.
     */
    private MnnDistanceDetectHelper distanceDetectHelper = new MnnDistanceDetectHelper(callback);


    public GlareRecorder(SelfGlareRecordConfig config, SelfGlareRecorderListener listener) {
        super(config, listener, true);
    }

    @Override
    public boolean setPreviewFrame(byte[] data, int width, int height, int format) {
        boolean ret = super.setPreviewFrame(data, width, height, format);
        // Keeps a frame only if the base class accepted it.
        mCurrentFrame = ret ? data : null;
        return ret;
    }


    @Override
    protected void init() {
        super.init();
        // Named from the runtime class, for example "GlareRecorder_detect"; the handler is bound
        // to this thread's looper, so detect and releaseResource run there.
        mDetectThread = new HandlerThread(getClass().getSimpleName() + "_detect");
        mDetectThread.start();
        mDetectHandler = new Handler(mDetectThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DETECT:
                        detect((byte[]) msg.obj);
                        break;
                    default:
                        releaseResource();
                        break;
                }
            }
        };
    }

    @Override
    public void start() {
        // Outside detect-only mode, realTimeDetect must approve before recording may start.
        if (!config.onlyUploadByDetect()) {
            if (!realTimeDetect()) {
                return;
            }
        }

        if (mStopByDetected) {
            mStopByDetected = false;
            restartByIllegalDetectResult();
        } else {
            super.start();
        }
    }

    @Override
    public void stop(long delay) {
        // Outside detect-only mode, a stop before any start is ignored.
        if (!config.onlyUploadByDetect() && !isStart()) {
            return;
        }
        super.stop(delay);
    }

    @Override
    protected void notifyStop(boolean success) {
        if (!config.onlyUploadByDetect()) {
            // A failed stop outside detect-only mode frees the detection resources at once, on the
            // calling thread.
            if (!success) {
                releaseResource();
            }

        }
        super.notifyStop(success);
    }

    @Override
    public void release() {
        // Queuing RELEASE lets detect messages already waiting on the thread run before cleanup.
        if (mDetectThread != null) {
            mDetectHandler.sendEmptyMessage(RELEASE);
        } else {
            releaseResource();
        }
    }

    private void detectMillisLater(int millis) {
    }

    /**
     * return false，会导致尝试start的时候被return，视频不被录制
     * return true，才有机会录制视频
     */
    private boolean realTimeDetect() {
        return true;
    }

    private void detect(byte[] data){}

    private void releaseResource() {
        // The null check makes repeated calls harmless: later calls only clear mCurrentFrame.
        if (null != distanceDetectHelper) {
            distanceDetectHelper.release();
            if (mDetectThread != null) {
                // quitSafely lets messages already due be processed before the looper stops.
                mDetectThread.quitSafely();
            }
            distanceDetectHelper = null;
        }
        mCurrentFrame = null;
    }


    private void restartByIllegalDetectResult(){
        String msg = "SelfGlareRecorder restart by illegal detect result";
        Log.e(TAG, msg);
        super.start();
    }
}
