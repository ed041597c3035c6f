/*
 * Shows a title-less dialog with a close image above a web view that loads the given URL. The
 * vertical layout is at least 70% of the display height, and the web view takes the space left
 * below the close image. The dialog closes through the close image or any normal cancel, since it
 * is cancelable.
 */
package app.analytics;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageDialog {
    private Context context;
    private String url;
    private int imageResId;

    public ImageDialog(Context context, String url, int imageResId) {
        this.context = context;
        this.url = url;
        this.imageResId = imageResId;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(frameParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Example: on a 1920-pixel-high display, the minimum height is (int)(1920 * 0.7) = 1344.
        layout.setMinimumHeight((int) (display.getHeight() * 0.7));

        ImageView close = new ImageView(context);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right gravity pins the close image to the right edge of the vertical layout.
        closeParams.gravity = Gravity.RIGHT;
        close.setImageResource(imageResId);
        close.setLayoutParams(closeParams);
        layout.addView(close);

        WebView webView = new WebView(context);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the web view all the height not used by the close image.
        webViewParams.weight = 1.0f;
        webView.setLayoutParams(webViewParams);
        layout.addView(webView);

        dialog.setContentView(layout);
        dialog.setCancelable(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(url);

        // Clicking the close image cancels the dialog, which is the same path as a back press.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
