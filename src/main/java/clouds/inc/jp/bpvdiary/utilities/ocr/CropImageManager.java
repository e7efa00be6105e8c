/*
 * Finds a printed rectangle in a camera frame, straightens it with a perspective warp and cuts out
 * a fixed crop area. setCropParameter must run first: it scales a view rectangle into image
 * coordinates and stores its four corners and its area. getCroppedImage then binarizes the frame,
 * getCornerPoints looks for a four-cornered contour of about that area around the image center,
 * and the warp maps the detected corners onto the stored crop corners before the submatrix is
 * taken. With no parameters set, the input frame is returned as is; the other failures return
 * null.
 */
package clouds.inc.jp.bpvdiary.utilities.ocr;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class CropImageManager {
    private final static String TAG = CropImageManager.class.getSimpleName();

    /**
     * Corner indices, counter-clockwise from the top-left; mCropPoints and the array built by
     * getCornerPoints both use this order, so the warp pairs matching corners.
     */
    private static final int LEFT_TOP = 0;
    private static final int LEFT_BOTTOM = 1;
    private static final int RIGHT_BOTTOM = 2;
    private static final int RIGHT_TOP = 3;

    private List<Point> mCropPoints = null;
    private double mCropAreaSize = 0;

    /**
     * Scales each edge by its own ratio and truncates to int; e.g. left 100 and right 300 with
     * ratioW 2.0 give x 200 and 600. The area is taken from the scaled width and height without
     * truncation, so it can differ slightly from the int corners.
     */
    public void setCropParameter(Rect rect, double ratioW, double ratioH){
        int left_top_x = (int) (rect.left * ratioW);
        int right_bottom_x = (int) (rect.right * ratioW);
        int left_top_y = (int) (rect.top * ratioH);
        int right_bottom_y = (int) (rect.bottom * ratioH);

        mCropPoints = new ArrayList<>(4);
        mCropPoints.add(LEFT_TOP, new Point(left_top_x, left_top_y)); // left top
        mCropPoints.add(LEFT_BOTTOM, new Point(left_top_x, right_bottom_y)); // left bottom
        mCropPoints.add(RIGHT_BOTTOM, new Point(right_bottom_x, right_bottom_y)); // right bottom
        mCropPoints.add(RIGHT_TOP, new Point(right_bottom_x, left_top_y)); // right top

        // crop areaの面積を計算
        mCropAreaSize = (rect.width() * ratioW) * (rect.height() * ratioH);
    }

    public boolean hasCropParameter(){
        return mCropPoints != null;
    }

    /**
     * Counts gray pixels above 250 and returns true when they exceed 1 percent of all pixels; e.g.
     * a 100x100 image needs more than 100 of them. The 0xff mask reads each signed Java byte as 0
     * to 255.
     */
    public boolean hasTooBrightPart(Mat img){

        Mat gray = new Mat();
        Imgproc.cvtColor(img, gray, Imgproc.COLOR_BGR2GRAY);

        long data_size = gray.total() * gray.channels();
        byte[] buff = new byte[(int)data_size];
        gray.get(0, 0, buff);

        int bright_pixel_count = 0;
        for(int i = 0; i < data_size; i++){
            int pix = buff[i] & 0xff;
            if(pix > 250){
                bright_pixel_count += 1;
            }
        }

        gray.release();

        if(bright_pixel_count > ( data_size * 0.01 )){
            return true;
        }

        return false;
    }

    /**
     * The result is a submatrix of the warped frame; it holds its own reference to those pixels,
     * so releasing perspective_mat does not free them.
     */
    public Mat getCroppedImage(Mat orgMat){
        Log.d(TAG, "CropImageManager#getCroppedImage(orgMat: " + orgMat + ")");

        if (mCropPoints == null) return orgMat;

        if (orgMat == null) return null;

        // Only the bottom-right corner is checked because it has the largest coordinates; the
        // final submatrix must lie inside the frame.
        if(orgMat.cols() < mCropPoints.get(RIGHT_BOTTOM).x || orgMat.rows() < mCropPoints.get(RIGHT_BOTTOM).y){
            Log.w(TAG, "  impossible crop");
            return null;
        }

        // パース補正
        // 二値化
        Mat threshold_mat = OpenCVUtils.adaptiveThresholdBorderLine(orgMat);
        if(threshold_mat == null){
            Log.w(TAG, "  adaptive threshold image is NULL");
            return null;
        }

        // 四角のエッジ検出
        Point[] corner_points = getCornerPoints(threshold_mat);

        // The binary image is only needed for the contour search, so it is released before the
        // warp.
        threshold_mat.release();

        if(corner_points == null){
            Log.w(TAG, "  getCornerPoints is NULL");
            return null;
        }

        // パース補正 /////////////////////////////////////////////////////////////////////////////
        Mat perspective_mat = perspectiveTransform(orgMat, Arrays.asList(corner_points), mCropPoints);

        // 切り抜き
        Mat cropped_mat = new Mat(perspective_mat, new org.opencv.core.Rect(mCropPoints.get(LEFT_TOP), mCropPoints.get(RIGHT_BOTTOM)));

        perspective_mat.release();

        return cropped_mat;
    }

    /**
     * Returns the first contour that passes every test, as four corners ordered like mCropPoints,
     * or null. A contour passes when its area lies within 0.6 to 1.2 times the crop area, its
     * simplified polygon has a four-point convex hull, and its bounding box contains the image
     * center.
     */
    private Point[] getCornerPoints(Mat threshold_mat) {

        List<MatOfPoint> contours = new ArrayList<>();
        // RETR_LIST returns every contour without nesting, so inner and outer borders are all
        // candidates; the hierarchy output is not read.
        Imgproc.findContours(
                threshold_mat,
                contours,
                Mat.zeros(new Size(5.0, 5.0), CvType.CV_8UC1),
                Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE);

        for (int i = 0; i < contours.size(); i++) {
            /** 面積を求める */
            double area =  Imgproc.contourArea(contours.get(i));

            // E.g. with a crop area of 10000, only contours of area 6000 to 12000 go on.
            if(area < mCropAreaSize * 0.6) continue; // 最低でもcrop areaの0.6倍くらいはないと駄目
            if(area > mCropAreaSize * 1.2) continue; // crop areaの1.2倍を超えても駄目

            /** 外周の長さを求める */
            MatOfPoint2f mop2fContour = new MatOfPoint2f(contours.get(i).toArray());
            MatOfPoint2f approxCurve = new MatOfPoint2f();

            // The tolerance is 5 percent of the closed perimeter; a 400-pixel outline may deviate
            // by 20 pixels, which straightens slightly bent sides into single edges.
            Imgproc.approxPolyDP(
                    mop2fContour,
                    approxCurve,
                    Imgproc.arcLength(mop2fContour, true) * 0.05,
                    true);

            MatOfPoint convToMatofPoint = new MatOfPoint(approxCurve.toArray());

            /** 外周の角の数を求める */
            MatOfInt hull = new MatOfInt();
            Imgproc.convexHull(convToMatofPoint, hull);

            System.out.println("width:"+hull.size().width + ", height:"+hull.size().height);
            // convexHull returns point indices as an N x 1 matrix, so height is the number of hull
            // corners.
            if(hull.size().height == 4){//角の数が4個かどうか確認

                //長方形に外接する矩形領域座標取得
                org.opencv.core.Rect rect = Imgproc.boundingRect(convToMatofPoint);
                //重心座標設定
                Point center_point = new Point(0, 0);
                center_point.x = threshold_mat.width() * 0.5;
                center_point.y = threshold_mat.height() * 0.5;

                if(rect.contains(center_point)){//取得した長方形の中に、重心座標＝カメラ画像の中心がある場合、条件をクリアとみなす
                    // 対角のやつを見つける
                    Point[] corn = new Point[(int)hull.size().height];//四角（角の数4個）の各座標を保持
                    Point[] rect_corn = new Point[(int)hull.size().height];
                    int corX = 0;
                    int corY = 0;
                    // hull holds indices into convToMatofPoint, so each corner is looked up
                    // through them; the sums give the mean of the corners.
                    for (int j = 0; j < corn.length; j++) {
                        int index = (int) hull.get(j, 0)[0];
                        corn[j] = new Point(convToMatofPoint.get(index, 0));
                        corX += corn[j].x;
                        corY += corn[j].y;
                    }
                    // The int division truncates; e.g. x values 10, 10, 51 and 51 sum to 122 and
                    // give 30.
                    corX /= corn.length;
                    corY /= corn.length;

                    // [0,1,2,3]→[左上,左下,右下,右上]
                    for (Point point : corn) {
                        // Each corner is classed by its quadrant around the mean; a strongly
                        // rotated shape can put two corners in one quadrant, and the second one
                        // then makes the method return null without trying the remaining contours.
                        int idx;
                        if (point.x < corX) {
                            if (point.y < corY) idx = LEFT_TOP; // x小,y小 左上
                            else idx = LEFT_BOTTOM; // x小,y大 左下
                        }
                        else {
                            if (point.y < corY) idx = RIGHT_TOP; // x大, y小 右上
                            else idx = RIGHT_BOTTOM; // x大,y大 右下
                        }

                        if (rect_corn[idx] != null) {
                            return null;
                        } else {
                            rect_corn[idx] = point;
                        }
                    }

                    return rect_corn;
                }
            }
        }

        return null;
    }

    /**
     * Computes the homography that sends srcPoints onto dstPoints in list order and warps the
     * whole frame into a new Mat of the same size and type, so the found rectangle lands on the
     * stored crop corners. Both lists must hold exactly four points.
     */
    private Mat perspectiveTransform(Mat src, List<Point> srcPoints, List<Point> dstPoints){
        Mat perspective_matrix = Imgproc.getPerspectiveTransform(Converters.vector_Point_to_Mat(srcPoints, CvType.CV_32F), Converters.vector_Point_to_Mat(dstPoints, CvType.CV_32F));

        Mat destImage = new Mat(src.rows(), src.cols(), src.type());
        Imgproc.warpPerspective(src, destImage, perspective_matrix, destImage.size());

        return destImage;
    }
}
