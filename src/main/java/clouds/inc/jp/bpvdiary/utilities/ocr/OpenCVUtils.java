/*
 * Static OpenCV helpers that move images between Bitmap and Mat and binarize a color frame. Both
 * threshold methods convert BGR to gray, then a pixel turns white only if it is brighter than the
 * mean of its 41x41 neighbourhood minus 1 (border lines) or minus 10 (general), so the border-line
 * version marks even slightly darker pixels black.
 */
package clouds.inc.jp.bpvdiary.utilities.ocr;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class OpenCVUtils {
    /**
     * The gray Mat is expanded to four channels because matToBitmap fills an ARGB_8888 bitmap of
     * the same size.
     */
    public static Bitmap convGrayMatToBitmap(Mat gray_mat){
        Mat rgb_mat = new Mat();
        Imgproc.cvtColor(gray_mat, rgb_mat, Imgproc.COLOR_GRAY2BGRA, 4);

        Bitmap bitmap = Bitmap.createBitmap(gray_mat.width(), gray_mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgb_mat, bitmap);
        rgb_mat.release();

        return bitmap;
    }

    public static Mat convBitmapToMat(Bitmap bitmap){
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);

        return mat;
    }

    public static Mat adaptiveThresholdBorderLine(Mat source_mat){
        Mat gray = new Mat();
        Imgproc.cvtColor(source_mat, gray, Imgproc.COLOR_BGR2GRAY);
        Mat threshold = new Mat();
        Imgproc.adaptiveThreshold(gray, threshold, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 41, 1);

        gray.release();

        return threshold;
    }

    public static Mat adaptiveThreshold(Mat source_mat){
        Mat gray = new Mat();
        Imgproc.cvtColor(source_mat, gray, Imgproc.COLOR_BGR2GRAY);
        Mat threshold = new Mat();
        Imgproc.adaptiveThreshold(gray, threshold, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 41, 10);

        gray.release();

        return threshold;
    }
}
