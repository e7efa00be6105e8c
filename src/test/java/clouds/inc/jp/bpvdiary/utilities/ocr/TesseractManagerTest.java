package clouds.inc.jp.bpvdiary.utilities.ocr;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import stubcamera.CameraStandIn;

/**
 * The OCR path of the camera screen on a frame of the test picture: the display cropped by
 * CropImageManager, binarised by OpenCVUtils and read by TesseractManager in the monitor type's
 * boxes. Same sandbox set-up as the camera screen's tests (OpenCV loads into one sandbox only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.PreviewTexture.class, CameraStandIn.Device.class})
public class TesseractManagerTest {

    static {
        System.loadLibrary("opencv_java3");
    }

    private JSONObject mBox;
    private TesseractManager mReader;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GeneralManager.setCameraOcrSetting(context, "1");
        mBox = InstrumentDataManager.getCurrentSettingData(context).getBoundingBox();

        // A 320x426 preview frame with the 240x150 guide in its middle, as on the camera screen.
        Bitmap picture = BitmapFactory.decodeStream(getClass().getResourceAsStream("/monitor_display.png"));
        Bitmap frame = Bitmap.createScaledBitmap(picture, 320, 426, true);
        CropImageManager cropper = new CropImageManager();
        cropper.setCropParameter(new Rect(40, 138, 280, 288), 1.0, 1.0);
        Mat display = cropper.getCroppedImage(OpenCVUtils.convBitmapToMat(frame));
        Bitmap binarised = OpenCVUtils.convGrayMatToBitmap(OpenCVUtils.adaptiveThreshold(display));
        mReader = new TesseractManager(context, binarised, "num");
    }

    private Rect box(String key) throws Exception {
        JSONArray a = mBox.getJSONArray(key);
        return new Rect(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3));
    }

    @Test
    public void readsTheNumbersOfTheTestPicture() throws Exception {
        assertEquals("117", mReader.recognizedNumber(box("sys"), 50, 299).text);
        assertEquals("76", mReader.recognizedNumber(box("dia"), 50, 199).text);
        assertEquals("64", mReader.recognizedNumber(box("pul"), 40, 180).text);
    }

    @Test
    public void outOfRangeAndNonNumericTextYieldEmpty() throws Exception {
        assertEquals("", mReader.recognizedNumber(box("sys"), 50, 99).text);
        // The "SYS" label left of the number.
        assertEquals("", mReader.recognizedNumber(new Rect(4, 14, 40, 38), 0, 999).text);
    }
}
