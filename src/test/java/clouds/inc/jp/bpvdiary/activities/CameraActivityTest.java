/*
 * Robolectric tests for the camera reading screen and its tutorial, run with native graphics and
 * the two CameraStandIn shadows registered on the class. The first test draws the test picture
 * rotated by 3 degrees and passes it to CameraStandIn.install. It then starts CameraActivity and
 * drives the main looper until the activity finishes, and checks the three numbers and the time in
 * its result extras. The second test checks that coming back after the preview surface was lost
 * opens exactly one more camera, counted through OpenedCameras. The third clicks through the
 * tutorial and checks its do-not-show option and its result.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.BPVPreference;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;

import stubcamera.CameraStandIn;

/**
 * The camera reading and the camera tutorial. Same sandbox set-up as TesseractManagerTest: OpenCV
 * loads into one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.PreviewTexture.class, CameraStandIn.Device.class})
public class CameraActivityTest {

    // Application context shared by the tests; the preference helpers write to it, so settings are
    // stored before each activity is created.
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void cameraReadingReturnsTheNumbersOfTheTestPicture() throws Exception {
        // OCR setting "1" and the 320 by 470 view size are stored before setupActivity, so they
        // are in place when CameraActivity is created.
        GeneralManager.setCameraOcrSetting(mContext, "1");
        BPVPreference.initViewSize(mContext, 320, 470);
        // The test picture turned 3 degrees, as a monitor held a little askew.
        Bitmap picture = BitmapFactory.decodeStream(getClass().getResourceAsStream("/monitor_display.png"));
        // A blank ARGB_8888 bitmap of the picture's size. Rotating about the centre clips the
        // corners that turn outside it, so the reading must cope with a tilted, slightly cropped
        // image.
        Bitmap turned = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        canvas.rotate(3, picture.getWidth() / 2f, picture.getHeight() / 2f);
        canvas.drawBitmap(picture, 0, 0, null);
        CameraStandIn.install(mContext, turned);

        Activity camera = Robolectric.setupActivity(CameraActivity.class);
        // Capture starts 3 s after the preview, and three readings in a row must agree.
        long deadline = System.currentTimeMillis() + 60000;
        // Polls for up to 60 s. Each pass advances the main looper clock by 100 ms, which runs
        // posted delays such as the capture start, and the 20 ms sleep lets background work move
        // on. If the deadline passes first, the result-code assertion below fails.
        while (!camera.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The extras carry each number as a string under its own key; the taken time only has to
        // be positive.
        Bundle result = shadowOf(camera).getResultIntent().getExtras();
        assertEquals("117", result.getString("result_contraction"));
        assertEquals("76", result.getString("result_expansion"));
        assertEquals("64", result.getString("result_pulse"));
        assertTrue(result.getLong("result_taken_time") > 0);
    }

    @Test
    public void returningAfterThePreviewSurfaceWentAwayOpensTheCameraOnce() {
        GeneralManager.setCameraOcrSetting(mContext, "1");
        BPVPreference.initViewSize(mContext, 320, 470);
        CameraStandIn.install(mContext, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowLooper.idleMainLooper();
        CameraStandIn.PreviewTexture preview = Shadow.extract(controller.get().findViewById(R.id.texture_view));
        // Baseline count after the first setup, so the final assertion measures only what the
        // pause-and-return cycle adds.
        int opened = OpenedCameras.count();

        // The surface is lost while the activity is stopped, and it comes back only after resume,
        // so the assertion demands exactly one new open across both resume and the regained
        // surface.
        controller.pause().stop();
        preview.loseSurface();
        controller.restart().resume();
        preview.regainSurface();
        ShadowLooper.idleMainLooper();
        assertEquals(opened + 1, OpenedCameras.count());
    }

    /** Robolectric's record of the camera devices opened. */
    private static class OpenedCameras extends ShadowCameraManager {
        static int count() {
            return createdCameras.size();
        }
    }

    @Test
    public void tutorialDontShowAgainClearsBothFlagsAndNextOnTheLastSlideReturnsOk() {
        CameraTutorialActivity tutorial = Robolectric.setupActivity(CameraTutorialActivity.class);
        // Three Next clicks reach the last slide, where the do-not-show field is clicked; a fourth
        // Next then finishes the activity.
        for (int i = 0; i < 3; i++) {
            tutorial.findViewById(R.id.btn_next_slide).performClick();
            ShadowLooper.idleMainLooper();
        }
        tutorial.findViewById(R.id.not_show_clickable_field).performClick();
        // One click must clear both the tutorial flag and the camera dialog flag.
        assertFalse(GeneralManager.isCameraTutorialShown(mContext));
        assertFalse(GeneralManager.isCameraDialogShown(mContext));

        tutorial.findViewById(R.id.btn_next_slide).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }
}
