/*
 * Stand-in for android-gif-drawable's GifDrawable: the served AAR decodes GIFs in Android-only
 * native code that cannot load on a JVM. This one shows the GIF's first frame, decoded by
 * BitmapFactory, as a still image.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Resource " + Integer.toHexString(id) + " is not a decodable image");
        }
        return bitmap;
    }

    /**
     * A still first frame has no animation to repeat, so the count changes nothing here.
     */
    public void setLoopCount(int loopCount) {
    }
}
