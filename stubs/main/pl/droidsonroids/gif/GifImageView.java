/*
 * Stand-in for android-gif-drawable's GifImageView: the served AAR decodes GIFs in Android-only
 * native code that cannot load on a JVM. The app sets its image in code (a GifDrawable or a
 * resource), so a plain ImageView does the work.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
