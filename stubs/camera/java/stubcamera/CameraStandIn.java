/*
 * Stand-in for the phone's back camera under Robolectric: registers a back camera with the camera
 * service (Robolectric's camera shadows open it and run its capture session), and lets a
 * TextureView's preview surface come up and deliver frames that show a given scene, as a camera
 * preview drawn into the view would. Tests that use it name PreviewTexture and Device in
 * @Config(shadows) and run in NATIVE graphics mode, which keeps real pixels.
 */
package stubcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public final class CameraStandIn {

    /** A preview frame every 100 ms. */
    private static final long FRAME_INTERVAL_MS = 100;

    private static Bitmap sScene;

    /** Adds a back camera offering a 640x480 preview that sees scene. */
    public static void install(Context context, Bitmap scene) {
        sScene = scene;
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", back);
    }

    /** The preview surface of a TextureView: available once the view is attached and laid out. */
    @Implements(TextureView.class)
    public static class PreviewTexture extends ShadowTextureView {

        @RealObject
        private TextureView mView;
        private SurfaceTexture mSurfaceTexture;
        private TextureView.SurfaceTextureListener mListener;

        private final Runnable mFrame = new Runnable() {
            @Override
            public void run() {
                if (mView.isAttachedToWindow()) {
                    mListener.onSurfaceTextureUpdated(mSurfaceTexture);
                    mView.postDelayed(this, FRAME_INTERVAL_MS);
                }
            }
        };

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
            mListener = listener;
            // A posted action runs after the view is attached and its first layout is done.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (mSurfaceTexture == null && mListener != null) {
                        mSurfaceTexture = new SurfaceTexture(false);
                        mListener.onSurfaceTextureAvailable(mSurfaceTexture, mView.getWidth(), mView.getHeight());
                        mView.postDelayed(mFrame, FRAME_INTERVAL_MS);
                    }
                }
            });
        }

        /** The preview surface goes, as a TextureView's does when its screen stops. */
        public void loseSurface() {
            mView.removeCallbacks(mFrame);
            SurfaceTexture lost = mSurfaceTexture;
            mSurfaceTexture = null;
            if (mListener.onSurfaceTextureDestroyed(lost)) {
                lost.release();
            }
        }

        /** A new preview surface comes up once the screen shows again. */
        public void regainSurface() {
            setSurfaceTextureListener(mListener);
        }

        @Implementation
        protected boolean isAvailable() {
            return mSurfaceTexture != null;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture;
        }

        /** The scene scaled to the bitmap, as the preview fills the view. */
        @Implementation
        protected Bitmap getBitmap(Bitmap bitmap) {
            if (bitmap != null && isAvailable() && sScene != null) {
                new Canvas(bitmap).drawBitmap(sScene, null,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            return bitmap;
        }
    }

    /** The opened camera: a capture session asked for with no handler reports to this thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class Device extends ShadowCameraDeviceImpl {

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws android.hardware.camera2.CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }
}
