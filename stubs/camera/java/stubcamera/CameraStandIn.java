package stubcamera;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stands in for the device's camera app (a device; not rebuilt): its answer to the
 * MediaStore.ACTION_IMAGE_CAPTURE request that ScanBitmapFragment makes, a picture in the "data"
 * extra. The picture is a QR code of the given text, drawn with zxing's encoder, as a camera held
 * over a printed code would see it.
 */
public class CameraStandIn {

    public static Intent pictureOf(String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                pixels[y * code.getWidth() + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        return new Intent().putExtra("data", picture);
    }
}
