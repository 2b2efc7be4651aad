/*
 * Decodes an image file into a Bitmap at a resolution reduced according to the file's byte size,
 * then turns it upright using the EXIF orientation tag, which is read in a separate step after the
 * decode.
 */
package sg.gov.lanvanix.mytransport.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;

public class ImageUtils {
    public static Bitmap decodeSampledBitmap(String filePath) {
        // A null or empty path returns null without touching the file system.
        if(filePath == null || filePath.length() < 1) {
            return null;
        }

        File file = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Larger files are decoded at a lower resolution
        if (file.length() < 100 * 1024) {
            options.inSampleSize = 1;
        }
        else if (file.length() < 507200) {
            options.inSampleSize = 2;
        }
        else if (file.length() < 1024 * 1024) {
            options.inSampleSize = 3;
        }
        else if (file.length() < 2048576) {
            options.inSampleSize = 4;
        }
        else {
            options.inSampleSize = 5;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        int rotateDegree = readExifRotation(filePath);

        if (rotateDegree > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    private static int readExifRotation(String filePath) {
        int rotateDegree = 0;

        // Any exception while opening or reading the EXIF data is swallowed and leaves 0, so the
        // image is returned unrotated; orientation values other than the three rotations,
        // including the mirrored ones, also give 0.
        try{
            File file = new File(filePath);
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        }
        catch (Exception e){}

        return rotateDegree;
    }
}
