package clouds.inc.jp.bpvdiary.utilities.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.tesseract.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Holds one TessBaseAPI bound to the bitmap given at construction, until end() frees it. The
 * traineddata file is copied from assets into files/tesseract/tessdata/ the first time it is needed.
 */
public class TesseractManager {

    private static final String TESSERACT_DIR = "tesseract/";
    private static final String TESSDATA_DIR = "tessdata/";
    private static final String TRAINEDDATA_EXTENSION = ".traineddata";

    private String mTesseractPath;
    private String mTraineddataFileName;
    private TessBaseAPI mTessBaseAPI;

    public class RecognizedData {
        public String text;
        public List<Rect> boxRects;
    }

    public TesseractManager(Context context, Bitmap bitmap, String lang) {

        mTesseractPath = context.getFilesDir() + "/" + TESSERACT_DIR;
        mTraineddataFileName = lang + TRAINEDDATA_EXTENSION;

        // Must run before init, which reads the traineddata from mTesseractPath. The copy result
        // is ignored here.
        copyAssetsFileIfNeeded(context);

        mTessBaseAPI = new TessBaseAPI();
        mTessBaseAPI.init(mTesseractPath, lang);
        // Single-word mode fits one number per rectangle.
        mTessBaseAPI.setPageSegMode(TessBaseAPI.PageSegMode.PSM_SINGLE_WORD);

        mTessBaseAPI.setImage(bitmap);
    }

    public RecognizedData recognizedNumber(Rect rect, int min, int max){
        String tess_value;
        try{
            mTessBaseAPI.setRectangle(rect);
            // The minimum x-height is 90% of the rect height, e.g. a 40 px rect gives "36.0".
            mTessBaseAPI.setVariable("textord_min_xheight", String.valueOf(rect.height() * 0.9));

            tess_value = mTessBaseAPI.getUTF8Text();

            if(tess_value == null){
                tess_value = "";
            }
            else {
                tess_value = tess_value.replaceAll("\n", "");
                tess_value = tess_value.replaceAll(" ", ""); // スペースあっても誤判定

                // Non-numeric text throws and yields "". Re-formatting drops leading zeros, e.g.
                // "0120" becomes "120". Values outside min..max (inclusive) also yield "".
                int res_value = Integer.parseInt(tess_value);

                tess_value = String.valueOf(res_value);

                // 血圧値の範囲内にないとおわり
                if(res_value < min || res_value > max){
                    tess_value = "";
                }

            }
        }catch(Exception e){
            tess_value = "";
        }

        // 結果保持
        RecognizedData recognized = new RecognizedData();
        recognized.text = tess_value;
        // Box rects are filled even when text is empty.
        Pixa words = mTessBaseAPI.getWords();
        recognized.boxRects = words.getBoxRects();
        words.recycle();

        return recognized;
    }

    /**
     * Frees the engine and its traineddata; the manager can't recognize after this.
     */
    public void end() {
        mTessBaseAPI.end();
    }

    /**
     * Returns false if the directory can't be created or the copy fails; a failed copy deletes what
     * it wrote, so that the next call copies again. An existing file is never overwritten.
     */
    private boolean copyAssetsFileIfNeeded(Context context){
        // 拡張パック保存先フォルダなければ作成
        File dir = new File(mTesseractPath + TESSDATA_DIR);
        if (!dir.exists()){
            if(!dir.mkdirs()) {
                // 作れないからおわり
                return false;
            }
        }

        // 拡張パックのファイルが存在しなかったら、インストールする
        String traineddata_file_path = TESSDATA_DIR + mTraineddataFileName;
        String path = mTesseractPath + traineddata_file_path;
        File traineddata_file = new File(path);
        if (!traineddata_file.exists()) {
            try (
                    InputStream is = context.getAssets().open(traineddata_file_path);
                    OutputStream os = new FileOutputStream(path);
            ){
                byte[] buff = new byte[1024];

                while (true) {
                    int length = is.read(buff);
                    if (length == -1) break;
                    os.write(buff, 0, length);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                traineddata_file.delete();
                return false;
            }
        }

        return true;
    }

}
