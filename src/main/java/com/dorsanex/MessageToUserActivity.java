/*
 * Shows a message page from the url extra in a WebView and reports back to the caller which
 * message was viewed, removed or found gone; the message is named by the key extra. After each
 * page load, the page's HTML is handed to HtmlBridge through a JavaScript interface. An empty
 * document opens a dialog, and dismissing it returns result code 1001, the same code the remove
 * menu item sends. Link clicks inside the page are intercepted: marker strings route to an in-app
 * tab result, a Facebook page or Instagram, and any other link opens in an external viewer. Back
 * and up both return RESULT_OK with the key.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.util.AppInfo;

import java.util.List;

public class MessageToUserActivity extends GenericAppCompatActivity {

    private String url;
    private String messageKey;
    
    class HtmlBridge
    {
        private MessageToUserActivity activity;

        public HtmlBridge(MessageToUserActivity activity)
        {
            this.activity = activity;
        }

        // Called from the loaded page with its HTML; an empty page means the message is gone
        @JavascriptInterface
        public void showHTML(String html)
        {
            // Only this exact string matches. It is what the injected onPageFinished script
            // produces for a page whose head and body are both empty. Any whitespace or content
            // inside them makes the page count as a normal message.
            if (html.equals("<html><head></head><body></body></html>"))
            {
                // The page calls in on the WebView's bridge thread; the dialog needs the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.showUnavailableDialog();
                    }
                });
            }
        }
    }    
    
    /**
     * getPackageInfo throws NameNotFoundException when no package has this name, and that
     * exception is the false path.
     */
    private static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getFacebookPageUrl(Context context)
    {
        if (isPackageInstalled(context, "com.facebook.katana"))
        {
            try
            {
                return "fb://page/" + MainMDActivity.facebookPageId;
            }
            catch (Exception e)
            {
                return MainMDActivity.facebookUrl;
            }
        }

        return MainMDActivity.facebookUrl;
    }
    
    /**
     * MATCH_DEFAULT_ONLY matches the filter an implicit startActivity uses. A false result
     * therefore means startActivity would find no activity to launch.
     */
    private boolean canHandleIntent(Context context, Intent intent)
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent();
        intent.putExtra("key", messageKey);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }
    
    public void showUnavailableDialog() {
        // The result is sent from the dismiss listener rather than the button, so closing the
        // dialog either with the button or by cancelling it returns the code and finishes.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.putExtra("key", messageKey);
                // 1001 is the same code the remove action sends, so the caller gets the same
                // result for an unavailable message as for one the user removed.
                setResult(1001, intent);
                finish();
            }
        });
        alertDialog.setTitle("Sorry, but this message is not available anymore.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   
            }
        });
        alertDialog.show(); 
    }    
    
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, because the default back handling
        // finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("key", messageKey);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        messageKey = intent.getStringExtra("key");
        setContentView(R.layout.message_to_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final WebView wb = findViewById(R.id.webview_message_to_user);
        wb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = wb.getSettings();
        // JavaScript is needed both for the page itself and for the HTMLOUT call injected after
        // each load.
        settings.setJavaScriptEnabled(true);
        wb.addJavascriptInterface(new HtmlBridge(this), "HTMLOUT");
        wb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.d("MessageToUserActivity", url);
                // Loads a javascript: URL that rebuilds the document as '<html>' + innerHTML +
                // '</html>' and passes it to HtmlBridge.showHTML.
                view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("MessageToUserActivity", "shouldOverrideUrlLoading");
                Log.d("MessageToUserActivity", "url: " + url);

                // Every branch returns true, so the WebView itself never follows a clicked link. A
                // marker may appear anywhere in the URL. The checks run in this order, so a URL
                // containing several markers takes the first branch that matches.
                if (url.contains("WOMANLOGAPPLINK")) {
                    String linkParams = url.substring(url.indexOf("WOMANLOGAPPLINK"));
                    Log.d("MessageToUserActivity", "linkParams: " + linkParams);
                    // The PROTAB link acts only in the basic edition, where it returns tab_index 3
                    // with the key and closes. In other editions the click is consumed and nothing
                    // happens.
                    if (linkParams.contains("PROTAB") && AppInfo.isBasicEdition(getApplicationContext())) {
                        Intent intent = new Intent();
                        intent.putExtra("key", messageKey);
                        intent.putExtra("tab_index", 3);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    return true;
                }
                else if (url.contains("WOMANLOGFACEBOOK")) {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getFacebookPageUrl(MessageToUserActivity.this)));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(MainMDActivity.facebookUrl));
                        startActivity(intent);
                    }
                    return true;
                }
                else if (url.contains("WOMANLOGINSTAGRAM")) {
                    Uri uri = Uri.parse(MainMDActivity.instagramAppUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the Instagram package makes the check fail when
                    // that app is absent. In that case the web URL is opened.
                    intent.setPackage("com.instagram.android");
                    if (canHandleIntent(MessageToUserActivity.this, intent))
                    {
                        startActivity(intent);
                    }
                    else
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainMDActivity.instagramWebUrl)));
                    }
                    return true;
                }

                // Any other link leaves the WebView and goes to whatever external app handles
                // ACTION_VIEW for that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;

            }
        });
        wb.loadUrl(url);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.message_menu, menu);
        return true;
    }    
    
    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // view is still reachable.
        WebView wb = findViewById(R.id.webview_message_to_user);
        wb.destroy();
        super.onDestroy();       
    }    
    
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        
        // Removal reports result 1001 with the key, the same code the caller gets when the page
        // turns out to be empty.
        if (i == R.id.action_remove) {
            Intent intent = new Intent();
            intent.putExtra("key", messageKey);
            setResult(1001, intent);
            finish();
        }
        
        return super.onOptionsItemSelected(item);
     }      
    
}
