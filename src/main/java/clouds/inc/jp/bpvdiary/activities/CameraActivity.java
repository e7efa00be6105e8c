/*
 * Hosts a camera screen that reads a blood-pressure monitor's display by OCR and returns the
 * systolic, diastolic and pulse readings to the calling activity. The back camera's preview is
 * drawn into a TextureView, and each new preview frame calls captureFrame. When the enableCapture
 * gate is open, captureFrame copies the frame, crops the guide area, and runs Tesseract on three
 * sub-rectangles on a worker thread. Each full triple goes into a history list and into per-field
 * vote maps. A result is returned once the last three triples agree, or, after ten triples, once
 * each field has a value seen at least three times. The camera is opened in onResume or when the
 * surface appears, and is released in onPause before the background thread is stopped.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;
import clouds.inc.jp.bpvdiary.utilities.BPVPreference;
import clouds.inc.jp.bpvdiary.utilities.ocr.CropImageManager;
import clouds.inc.jp.bpvdiary.utilities.ocr.InstrumentDataManager;
import clouds.inc.jp.bpvdiary.utilities.ocr.OpenCVUtils;
import clouds.inc.jp.bpvdiary.utilities.ocr.TesseractManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class CameraActivity extends AppCompatActivity {
    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * Logs a message under a tag made from the file name and line number of the stack frame a
     * fixed depth above this call.
     */
    private static class Logger {
        public static void log(String msg) {
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            Log.d(caller.getFileName() + ":" + caller.getLineNumber(), msg);
        }
    }

    static {
        // Loads the native OpenCV library when the class is loaded, before any Mat is built; if
        // the library is absent, class initialisation fails.
        System.loadLibrary("opencv_java3");
    }

    // プレビューサイズが決まらない場合の既定値
    private static final int PHOTO_SCREEN_WIDTH = 480, PHOTO_SCREEN_HEIGHT = 640;
    /**
     * Request code used to match the settings screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA_SETTING = 1000;
    /**
     * Tesseract language name passed to TesseractManager for every recognition.
     */
    private static final String DEFAULT_LANGUAGE = "num";
    private static final String MAPKEY_SYSTOLIC = "sys";
    private static final String MAPKEY_DIASTOLIC = "dia";
    private static final String MAPKEY_PULSE = "pul";

    /**
     * The open camera, its preview session and the Surface wrapping the TextureView's texture;
     * releaseCamera closes all three and sets them back to null.
     */
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private Surface mPreviewSurface;
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * Handler on the "CameraPreview" HandlerThread that runs the repeating preview request; it is
     * recreated on every resume and dropped on pause.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private TextureView mTextureView;
    /**
     * Chosen camera output size; it stays null until prepareCameraView runs, and onResume uses
     * that to tell the first resume from later ones.
     */
    private Size mPreviewSize;
    /**
     * Guide size in the bounding-box JSON's units: it is scaled by display density for the
     * on-screen guide and used unscaled as the pixel size the crop is resized to before OCR.
     */
    private int mGuideWidth, mGuideHeight;
    private View mGuideView;
    private TextView mReflectionMsgTextView;
    /**
     * Bitmap reused between captures so that getBitmap can fill it in place rather than allocate a
     * new one per frame.
     */
    private Bitmap mTextureBitmap;
    /**
     * Areas for the three readings, in the coordinate space of the guide-sized image that ocrImage
     * builds; filled from the settings JSON in initOCRSetting.
     */
    private Rect mBoundingRectSys, mBoundingRectDia, mBoundingRectPul;
    private ImageView mDebugCroppedImageView;

    private CropImageManager mCropImageManager = new CropImageManager();
    /**
     * Gate that lets only one frame be in processing at a time; captureFrame closes it, and
     * delayed posts on mHandler reopen it.
     */
    private Boolean enableCapture = false;
    /**
     * History of complete recognitions, in order, each a map with "sys", "dia" and "pul"; the
     * consecutive-match check reads its tail.
     */
    private List<Map<String, String>> mRecognizedValues = new ArrayList<>();
    /**
     * Per-field tally of how often each recognized string has appeared;
     * getModeFromRecognitionValues picks the most frequent entry from it.
     */
    private Map<String, Integer> mDupNumCountMapSys = new HashMap<>();
    private Map<String, Integer> mDupNumCountMapDia = new HashMap<>();
    private Map<String, Integer> mDupNumCountMapPul = new HashMap<>();

    // デバッグ用のフラグ
    private final boolean isDebug = false;
    private final boolean hideDebugCroppedImageSoon = false;
    private final boolean needsShowCroppedImage = true;

    // 認識した数値として有効な範囲
    private static final int THRESHOLD_DIA_MIN = 50;
    private static final int THRESHOLD_DIA_MAX = 199;
    private static final int THRESHOLD_PUL_MIN = 40;
    private static final int THRESHOLD_PUL_MAX = 180;
    private static final int THRESHOLD_SYS_MIN = 50;
    private static final int THRESHOLD_SYS_MAX = 299;

    /**
     * Main-thread handler for delayed gate changes; onPause clears everything posted to it so no
     * toggle fires after the camera is released.
     */
    private Handler mHandler = new Handler();

    private TextView mDebugTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        TextView title = (TextView) findViewById(R.id.screen_title_textview);
        title.setText(R.string.camera_screen_camera_title);

        mTextureView = (TextureView) findViewById(R.id.texture_view);
        // The camera is first opened from this listener's onSurfaceTextureAvailable, once the
        // texture exists.
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

        mGuideView = findViewById(R.id.guide_view);
        mReflectionMsgTextView = (TextView) findViewById(R.id.reflection_message_textview);

        Button cancelButton = (Button) findViewById(R.id.camera_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns RESULT_CANCELED and no readings.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.camera_setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CameraActivity.this, CameraSettingActivity.class);
                // The settings screen's result is handled in onActivityResult; anything other than
                // RESULT_OK goes back to MainActivity.
                CameraActivity.this.startActivityForResult(intent, REQUEST_CODE_CAMERA_SETTING);
            }
        });

        mDebugCroppedImageView = (ImageView) findViewById(R.id.debug_cropimage_view);

        mDebugTextView = (TextView) findViewById(R.id.debug_text);

        mDebugCroppedImageView.setVisibility(View.INVISIBLE);
        mDebugTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the bounding boxes on each resume so that changes made on the settings screen
        // take effect before any frame is processed.
        initOCRSetting();

        // The thread must exist before the camera opens, because the repeating preview request is
        // posted to mBackgroundHandler.
        startBackgroundThread();
        // Until the preview surface is there (on the first resume, or after a stop took it), the
        // camera is opened from onSurfaceTextureAvailable instead.
        if (mPreviewSize != null && mTextureView.isAvailable()) {
            if (!prepareCameraView()) {
                showCameraErrorDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending posts first stops a delayed enableCapture toggle or history reset from
        // running against a closed camera.
        mHandler.removeCallbacksAndMessages(null);
        releaseCamera();
        // Stopped after releaseCamera so that the preview session no longer targets this thread's
        // looper when the looper quits.
        stopBackgroundThread();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_SETTING:
                if (resultCode != RESULT_OK) {
                    // 設定が完了しなかった場合は、メイン画面に戻る
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP brings back an existing MainActivity instance and closes the
                    // activities above it, including this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initOCRSetting() {
        // The JSON must have integer "width" and "height" plus "sys", "dia" and "pul" lists of
        // four integers (left, top, right, bottom). A missing key, short list or non-Integer value
        // throws here and leads to the error dialog, which ends the screen.
        InstrumentGroupData data = InstrumentDataManager.getCurrentSettingData(this);
        JSONObject json = data.getBoundingBox(); // OCRの座標データ
        TextView title = (TextView) findViewById(R.id.group_explanation_textview);
        title.setText(data.getGroupName()); // 画面に表示するグループ名

        try {
            Map<String, Object> boundingBoxMap = toMap(json);
            mGuideWidth = (Integer) boundingBoxMap.get("width");
            mGuideHeight = (Integer) boundingBoxMap.get("height");
            List sysPos = (List) boundingBoxMap.get("sys");
            List diaPos = (List) boundingBoxMap.get("dia");
            List pulPos = (List) boundingBoxMap.get("pul");
            // Rect takes (left, top, right, bottom), so [10, 5, 60, 25] gives a 50 by 20 area at
            // (10, 5).
            mBoundingRectSys = new Rect((Integer) sysPos.get(0), (Integer) sysPos.get(1), (Integer) sysPos.get(2), (Integer) sysPos.get(3));
            mBoundingRectDia = new Rect((Integer) diaPos.get(0), (Integer) diaPos.get(1), (Integer) diaPos.get(2), (Integer) diaPos.get(3));
            mBoundingRectPul = new Rect((Integer) pulPos.get(0), (Integer) pulPos.get(1), (Integer) pulPos.get(2), (Integer) pulPos.get(3));

            showDebugSupportView(boundingBoxMap);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(R.string.general_error);
        }
    }

    /**
     * Changes the capture gate one second after the call, unless the gate already holds the
     * requested value. captureFrame closes the gate before its worker starts, so a request for
     * false returns at once: after a successful notify (passed as !true) capture simply stays
     * closed while the activity finishes.
     */
    private void setEnableCaptureCaptureDelayed(final boolean enabled) {
        if (enableCapture == enabled) {
            // もともと設定されている値を何回も設定しても、意味がないため、これでリターンします。
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableCapture = enabled;

            }
        }, 1000); // 1s
    }

    private void showCameraErrorDialog() {
        showErrorDialog(R.string.camera_failure);
    }

    /**
     * Can be called from camera callbacks or worker threads, because the dialog is built on the UI
     * thread. The only button, which cannot be bypassed, cancels and finishes the activity.
     */
    private void showErrorDialog(final int messageID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(CameraActivity.this);
                dialog.setMessage(messageID);
                dialog.setCancelable(false);
                dialog.setPositiveButton("了解", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Fits the TextureView inside the stored view area while keeping height/width equal to ratio.
     * For example, ratio 1920/1080 ≈ 1.778 with a 1080-wide parent gives a height of 1920; if the
     * parent is only 1800 tall, the width becomes 1800/1.778 ≈ 1012 and the height becomes 1800.
     */
    private void updateTextureViewSize(double ratio) {
        int parentWidth = BPVPreference.getViewWidthLength(this);
        int parentHeight = BPVPreference.getViewHeightLength(this);

        int width = parentWidth;
        int height = (int) (parentWidth * ratio);

        if (height > parentHeight) {
            width = (int) (parentHeight / ratio);
            height = parentHeight;
        }
        // Only the layout params are changed here; the requestLayout in updateViewSize, which
        // follows, makes them take effect.
        ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    private void updateViewSize() {
        // カメラのプレビューサイズを基準にして、TextureViewの
        // サイズを画面に収まるようにする。
        double ratio = (double) mPreviewSize.getWidth() / mPreviewSize.getHeight();
        updateTextureViewSize(ratio);

        float displayDensity = getResources().getDisplayMetrics().density;

        ViewGroup.LayoutParams params = mGuideView.getLayoutParams();
        // Guide sizes are multiplied by density, so a width of 200 on a density-2.0 screen is 400
        // pixels.
        params.width = (int) (displayDensity * mGuideWidth);
        params.height = (int) (displayDensity * mGuideHeight);
        mGuideView.requestLayout();

        // 切り出した画像を表示する用の領域サイズを指示線のサイズに合わせる。
        mDebugCroppedImageView.getLayoutParams().width = (int) (displayDensity * mGuideWidth);
        mDebugCroppedImageView.getLayoutParams().height = (int) (displayDensity * mGuideHeight);
    }

    /**
     * Runs on the UI thread for every preview frame. Frames that arrive while the gate is closed
     * are dropped, so at most one worker thread processes a frame at a time.
     */
    private void captureFrame() {
        if (!enableCapture) {
            return;
        }

        // Closed before the worker starts so that the frames arriving during OCR return at the
        // check above.
        enableCapture = false;

        if (mTextureBitmap == null) {
            mTextureBitmap = mTextureView.getBitmap();
        } else {
            // 繰り返しBitmapを生成すると遅くなるため、既存のBitmapを再利用する。
            mTextureBitmap = mTextureView.getBitmap(mTextureBitmap);
        }
        // The Mat is built on the UI thread from the reused bitmap, so the worker owns an image
        // that later getBitmap calls do not overwrite.
        final Mat frame = OpenCVUtils.convBitmapToMat(mTextureBitmap);

        // 処理が重いので、別スレッドで行う。
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 切抜き処理をする前に、最初の画像を取得する場合、OCR処理領域の位置の矩形を
                // 計算して、切抜き画像を生成するためのパラメータを設定する。
                if (!mCropImageManager.hasCropParameter()) {
                    // The guide's bounds relative to its parent are taken once, on the first frame
                    // after the crop parameters are unset, and the crop manager keeps them for
                    // later frames.
                    Rect globalGuideRect = new Rect(mGuideView.getLeft(), mGuideView.getTop(),
                            mGuideView.getRight(), mGuideView.getBottom());

                    mCropImageManager.setCropParameter(globalGuideRect, 1.0, 1.0);
                }

                // 切抜き画像を生成し、切り出し成功時には、そのMatを用いて認識処理する。
                Mat croppedImage = mCropImageManager.getCroppedImage(frame);

                // 指示線の色を設定する。
                final GradientDrawable bgShape = new GradientDrawable();

                // A successful crop turns the guide outline green and runs OCR; a failed crop
                // turns it red and checks the frame for glare, which shows the reflection message.
                final boolean hasTooBrightPart, needsNotifyRecognitionResult;
                if (croppedImage != null) {
                    hasTooBrightPart = false;
                    needsNotifyRecognitionResult = ocrImage(croppedImage);
                    croppedImage.release();
                    bgShape.setStroke(5, Color.GREEN);

                } else {
                    needsNotifyRecognitionResult = false;
                    // resizedFrame is the same object as frame, so the in-place quarter-size
                    // resize changes frame itself, and hasTooBrightPart gets the reduced image.
                    Mat resizedFrame = frame;

                    // 明るすぎる部分の判定のため、画像を1/4に縮小する。
                    Imgproc.resize(resizedFrame, resizedFrame, new org.opencv.core.Size(
                            resizedFrame.width() / 4,
                            frame.height() / 4));

                    hasTooBrightPart = mCropImageManager.hasTooBrightPart(frame);
                    bgShape.setStroke(5, Color.RED);
                }

                final int visibility = hasTooBrightPart ? View.VISIBLE : View.INVISIBLE;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGuideView.setBackground(bgShape);
                        mReflectionMsgTextView.setVisibility(visibility);
                    }
                });

                // Released only after the branch above has finished using it; the cropped Mat was
                // already released in the OCR branch.
                frame.release();

                // On a recognition, a notify that succeeds leaves the gate closed because the
                // activity is finishing; a notify that fails reopens it one second later, as does
                // a frame with no complete reading.
                if (needsNotifyRecognitionResult) {
                    if (mRecognizedValues.size() >= 10) {
                        // 10件以上の認識結果がある場合は、最も回数の多い値を通知する。
                        setEnableCaptureCaptureDelayed(!notifyRecognitionResultsMostFrequent());
                    } else {
                        // 直近の認識結果が連続して一致した場合に通知する。
                        setEnableCaptureCaptureDelayed(!notifyRecognitionResultsRepeatedly());
                    }

                } else {
                    // 認識できなかった場合は、キャプチャを再開する。
                    setEnableCaptureCaptureDelayed(true);
                }
            }
        }).start();
    }

    /**
     * Chooses the first back-facing camera, sets the preview and guide sizes, and requests that
     * the camera open. A true result only means the open was requested: failures after that come
     * through the callbacks, and a false result makes both callers show the camera error dialog.
     */
    private boolean prepareCameraView() {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }

        try {
            String backCaptureCameraId = null;
            for (String cameraId : manager.getCameraIdList()) {
                if (cameraId == null) {
                    continue;
                }
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                    backCaptureCameraId = cameraId;

                    StreamConfigurationMap map
                            = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    if (map != null) {
                        // Height and width are passed in swapped order to match the landscape
                        // orientation of the camera's output sizes.
                        mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                                BPVPreference.getViewHeightLength(this),
                                BPVPreference.getViewWidthLength(this));
                    }

                    // プレビューサイズが決まらない場合は、既定値を使う
                    if (mPreviewSize == null) {
                        mPreviewSize = new Size(PHOTO_SCREEN_WIDTH, PHOTO_SCREEN_HEIGHT);
                    }
                    updateViewSize();

                    // 最初に見つかった背面カメラを使う。
                    break;
                }
            }

            if (backCaptureCameraId == null) {
                return false;
            }

            // With a null handler, the state callbacks run on the calling thread's looper, which
            // here is the main thread. onOpened then builds the session as soon as the device is
            // ready.
            manager.openCamera(backCaptureCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    createCameraPreviewSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // After camera.close(), releaseCamera also closes the session and the surface
                    // and clears the fields, so a later resume reopens the camera from the
                    // beginning.
                    releaseCamera();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    showCameraErrorDialog();
                }
            }, null);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns without doing anything unless the device, the texture and the preview size are all
     * available. The texture buffer is set to the preview size so that the camera's frames match
     * the size the view was laid out for.
     */
    private void createCameraPreviewSession() {
        if (mCameraDevice == null || !mTextureView.isAvailable() || mPreviewSize == null) {
            return;
        }

        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        if (texture == null) {
            return;
        }

        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        final Surface surface = new Surface(texture);
        // The Surface is kept so that releaseCamera can free it when the camera is released.
        mPreviewSurface = surface;

        try {
            mCameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mPreviewSession = session;
                            try {
                                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                mPreviewBuilder.addTarget(surface);

                                // Autofocusing
                                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // Repeating requests keep frames coming to the TextureView, and
                                // each frame triggers onSurfaceTextureUpdated and then
                                // captureFrame.
                                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);

                                // プレビュー開始直後の画像を認識に使わないよう、遅らせてキャプチャを開始する。
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        enableCapture = true;

                                        // History and vote counts are cleared when capture starts,
                                        // so a new session does not reuse votes from a previous
                                        // one.
                                        mRecognizedValues.clear();
                                        mDupNumCountMapSys.clear();
                                        mDupNumCountMapDia.clear();
                                        mDupNumCountMapPul.clear();

                                    }
                                }, 3000); // 3s
                                // Closes the gate now, so frames that arrive during the
                                // three-second warm-up are dropped until the delayed post above
                                // opens it.
                                enableCapture = false;

                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                showCameraErrorDialog();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            showCameraErrorDialog();
                        }
                    }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            showCameraErrorDialog();
        }
    }

    /**
     * Each part is closed and then set to null only if present, so calling this again, as
     * onDisconnected followed by onPause can do, does nothing more.
     */
    private void releaseCamera() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }

        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    private class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Picks the smallest output size with exactly the target aspect ratio that is at least as
     * large as the target; failing that, the smallest size within 20% of the target on both axes;
     * failing that, the largest size. Returns null only for an empty or null list. Example: with a
     * 1920 by 1080 target, a 1920x1080 output passes the exact check because 1920 × 1080 / 1920 =
     * 1080.
     */
    private Size chooseOptimalSize(Size[] choices, int textureViewWidth,
                                   int textureViewHeight) {
        if (choices == null || choices.length == 0) {
            return null;
        }

        // Collect the supported resolutions that are at least as big as
        // the preview Surface
        List<Size> sameAspectRatio = new ArrayList<>();
        List<Size> similarAspectRatio = new ArrayList<>();

        Size defaultMaxSize = choices[0];
        long deffaultMaxPixelNum = defaultMaxSize.getWidth() * defaultMaxSize.getHeight();

        for (Size size : choices) {
            // プレビューサイズと縦・横比が等しく，かつ，
            // プレビューサイズ以上の幅・高さの場合にリストに追加
            if (size.getHeight() == size.getWidth() * textureViewHeight / textureViewWidth &&
                    size.getWidth() >= textureViewWidth && size.getHeight() >= textureViewHeight) {
                sameAspectRatio.add(size);
            }

            // 縦・横ともにプレビューサイズの+-20%の範囲に収まるものをリストに追加する。
            double rateHeight = (double) size.getHeight() / textureViewHeight;
            double rateWidth = (double) size.getWidth() / textureViewWidth;
            // With a 1920x1080 target, 1600x1200 fits because 0.83 and 1.11 lie in (0.8, 1.2), but
            // 1280x720 does not, because 0.67 does not.
            if (rateHeight > 0.8 && rateHeight < 1.2 && rateWidth > 0.8 && rateWidth < 1.2) {
                similarAspectRatio.add(size);
            }

            // 最も大きいサイズを記録する
            if (size.getWidth() * size.getHeight() > deffaultMaxPixelNum) {
                defaultMaxSize = size;
                deffaultMaxPixelNum = size.getWidth() * size.getHeight();
            }
        }

        if (sameAspectRatio.size() > 0) {
            return Collections.min(sameAspectRatio, new CompareSizesByArea());
        }

        if (similarAspectRatio.size() > 0) {
            return Collections.min(similarAspectRatio, new CompareSizesByArea());
        }

        return defaultMaxSize;
    }


    private void startBackgroundThread() {
        // Called on every resume; the thread and its handler are made again each time, since
        // onPause quits and drops them.
        mBackgroundThread = new HandlerThread("CameraPreview");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    // Call this method when you stop the camera
    private void stopBackgroundThread() {
        // quitSafely lets messages already queued run, and join blocks until the thread has ended;
        // on interruption the fields are left unchanged.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the three strings and the current time in milliseconds into the result extras under
     * "result_contraction", "result_expansion", "result_pulse" and "result_taken_time", sets
     * RESULT_OK, and finishes the activity. It is called from the OCR worker thread.
     */
    private void notifyRecognitionResults(String sys, String dia, String pul) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result_contraction", sys);
        bundle.putString("result_expansion", dia);
        bundle.putString("result_pulse", pul);
        bundle.putLong("result_taken_time", System.currentTimeMillis());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 直近３件の認識結果がすべて同じであれば、その結果を通知する。
     *
     * @return 通知した場合はtrue、それ以外はfalse。
     */
    private boolean notifyRecognitionResultsRepeatedly() {
        // 通知に必要な件数が記録されていない場合は、操作を無視する。
        if (mRecognizedValues.size() < 3) {
            return false;
        }

        int size = mRecognizedValues.size();
        String sys = "", dia = "", pul = "";
        // With size 5, this compares entry 4 with entry 3 and then entry 3 with entry 2 before
        // stopping, so the last three entries must all be equal and all non-empty.
        for (int latestIndex = size - 1, secondLatestIndex = size - 2; secondLatestIndex >= size - 3; latestIndex--, secondLatestIndex--) {
            Map<String, String> latest = mRecognizedValues.get(latestIndex);
            Map<String, String> secondLatest = mRecognizedValues.get(secondLatestIndex);
            sys = latest.get("sys");
            dia = latest.get("dia");
            pul = latest.get("pul");

            if (sys.isEmpty() || dia.isEmpty() || pul.isEmpty() || !sys.equals(secondLatest.get("sys")) || !dia.equals(secondLatest.get("dia")) || !pul.equals(secondLatest.get("pul"))) {
                return false;
            }
        }

        notifyRecognitionResults(sys, dia, pul);
        return true;
    }

    /**
     * 各値の最頻値がすべて得られた場合に、その結果を通知する。
     *
     * @return 通知した場合はtrue、それ以外はfalse。
     */
    private boolean notifyRecognitionResultsMostFrequent() {
        // An empty string from any field means it has no value with at least three votes yet.
        String sys = getModeFromRecognitionValues(mDupNumCountMapSys);
        String dia = getModeFromRecognitionValues(mDupNumCountMapDia);
        String pul = getModeFromRecognitionValues(mDupNumCountMapPul);

        if (sys.isEmpty() || dia.isEmpty() || pul.isEmpty()) {
            return false;
        }

        // 切抜き画像の表示を消す。
        if (mDebugCroppedImageView.getVisibility() == View.VISIBLE) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDebugCroppedImageView.setVisibility(View.INVISIBLE);
                }
            });
        }
        notifyRecognitionResults(sys, dia, pul);
        return true;
    }

    /**
     * 最も認識回数が多い値を取得する。
     *
     * @param mapData 認識結果を、文字列をキーに格納したHashMap
     */
    private String getModeFromRecognitionValues(Map<String, Integer> mapData) {
        if (mapData.isEmpty()) {
            return "";
        }

        // 投票結果を値の多い順に並べるためにソートする。
        List<Map.Entry<String, Integer>> sortedEntries = new ArrayList<>(mapData.entrySet());
        Collections.sort(sortedEntries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                return rhs.getValue().compareTo(lhs.getValue());
            }
        });

        // 最も値が多くても3未満ならば、多数決として認識されないようにする。
        if (sortedEntries.get(0).getValue() < 3) {
            return "";
        }

        return sortedEntries.get(0).getKey();
    }

    private void addRecognizedTextToCountMap(Map<String, Integer> mapData, String recognizedText) {
        if (recognizedText == null || recognizedText.isEmpty()) {
            return;
        }

        Integer count = mapData.get(recognizedText);
        // Stores 1 for a new string and adds one to an existing count; null or empty text is never
        // counted.
        mapData.put(recognizedText, count != null ? ++count : 1);
    }

    // 切り抜いた画像から、血圧・脈拍の数値を認識する。
    private boolean ocrImage(final Mat frame) {
        // Preprocessing : Binalize the image for OCR
        // 画像をガイドのサイズに合わせる。
        Imgproc.resize(frame, frame, new org.opencv.core.Size(mGuideWidth, mGuideHeight));

        // Matから2値化データのBitmapを作成する。
        Mat binalized_matrix = OpenCVUtils.adaptiveThreshold(frame);
        Bitmap extracted_bitmap = OpenCVUtils.convGrayMatToBitmap(binalized_matrix);

        // OCR処理を生成し、各領域の数値を認識する。
        TesseractManager imageRecognizer = new TesseractManager(CameraActivity.this, extracted_bitmap, DEFAULT_LANGUAGE);
        TesseractManager.RecognizedData sysRecognizedResult = imageRecognizer.recognizedNumber(mBoundingRectSys, THRESHOLD_SYS_MIN, THRESHOLD_SYS_MAX);
        TesseractManager.RecognizedData diaRecognizedResult = imageRecognizer.recognizedNumber(mBoundingRectDia, THRESHOLD_DIA_MIN, THRESHOLD_DIA_MAX);
        TesseractManager.RecognizedData pulRecognizedResult = imageRecognizer.recognizedNumber(mBoundingRectPul, THRESHOLD_PUL_MIN, THRESHOLD_PUL_MAX);
        imageRecognizer.end();

        final String sys = sysRecognizedResult.text;
        final String dia = diaRecognizedResult.text;
        final String pul = pulRecognizedResult.text;

        Log.d(TAG, "ocrImage() -> {sys: " + sys + ", dia: " + dia + ", pul: " + pul + "}");
        Map<String, String> recognizedValue = null;

        // Only complete triples are recorded, so the history and the three vote maps always grow
        // together.
        if (!sys.isEmpty() && !dia.isEmpty() && !pul.isEmpty()) {
            recognizedValue = new HashMap<>();
            recognizedValue.put("sys", sys);
            recognizedValue.put("dia", dia);
            recognizedValue.put("pul", pul);

            mRecognizedValues.add(recognizedValue);
            addRecognizedTextToCountMap(mDupNumCountMapSys, sys);
            addRecognizedTextToCountMap(mDupNumCountMapDia, dia);
            addRecognizedTextToCountMap(mDupNumCountMapPul, pul);
        }

        // Releases native stored data
        binalized_matrix.release();

        // True means a triple was added; the caller then tries to return a result.
        return recognizedValue != null;
    }

    /**
     * JSONデータをMapにする。
     */
    private Map<String, Object> toMap(JSONObject jsonobj) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonobj.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * JSONArrayをListにする。
     */
    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Sets each of the three area views to GONE, skipping any that the layout does not contain.
     */
    private void showDebugSupportView(Map<String, Object> boundingBoxMap) {
        View[] supportViews = {
                findViewById(R.id.sys_support_view),
                findViewById(R.id.dia_support_view),
                findViewById(R.id.pul_support_view),
        };

        for (View v : supportViews) {
            if (v == null) {
                continue;
            }
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Positions an area view from a list of [x1, y1, x2, y2] scaled by density. For example, [10,
     * 5, 60, 25] at density 2.0 gives a size of 100 by 40 and margins of 20 and 10. Lists with
     * fewer than four entries are ignored.
     */
    private void putDebugSupportView(View targetView, List boundingRectData) {
        if (targetView == null || boundingRectData == null || boundingRectData.size() < 4) {
            return;
        }

        // JSONにより、IntegerとしてBoundingRectの値を振り分ける
        int x1 = (Integer) boundingRectData.get(0);
        int y1 = (Integer) boundingRectData.get(1);
        int x2 = (Integer) boundingRectData.get(2);
        int y2 = (Integer) boundingRectData.get(3);

        // 描画に用いるデバイスの画面サイズをもとに、表示する倍率を計算する。
        float displayDensity = getResources().getDisplayMetrics().density;

        // 認識領域を表示するViewを指定の座標をもとに、設定する。
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        params.width = (int) (Math.abs(x2 - x1) * displayDensity);
        params.height = (int) (Math.abs(y2 - y1) * displayDensity);
        params.leftMargin = (int) (x1 * displayDensity);
        params.topMargin = (int) (y1 * displayDensity);
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The camera is opened here once the texture exists, since a preview session cannot be
            // built without it.
            if (!prepareCameraView()) {
                showCameraErrorDialog();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // フレームが更新されるたびにキャプチャを試みる
            captureFrame();
        }
    };
}
