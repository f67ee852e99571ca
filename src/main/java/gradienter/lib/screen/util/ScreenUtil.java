/*
 * Stretches an image view's layout size to the full pixel width and height of the activity's
 * display.
 */
package gradienter.lib.screen.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScreenUtil {

    /** Sizes the image view to the activity's display, so that it covers the screen. */
    public static void applyScreen(Activity activity, ImageView imageView) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The view must already carry layout params, for example from being inflated inside a
        // parent. Passing them back through setLayoutParams is what makes the view lay out again
        // at the new size.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        imageView.setLayoutParams(params);
    }
}
