/*
 * Shows a dialog whose body is a WebView listing detail entries as coloured HTML paragraphs, with
 * font and text direction chosen from the saved locale. For general details the locale decides
 * between the Arabic font right-to-left and the English font left-to-right. For token info the
 * Arabic font and right-to-left stay unless the locale is tr, ta or th, which get their own font
 * and left-to-right. After the page loads, a delayed task sizes the scroll view to between a
 * quarter and a half of the screen height and then shows the done row beneath it.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SubstantiveBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

public class SubstantiveAlert {

    /**
     * detailList supplies one paragraph per entry, isTokenInfo switches the font, direction and
     * alignment rules, and resources supplies the title and button texts.
     */
    public void buildMsgPopup(final Activity activity, ArrayList<SubstantiveBean> detailList, boolean isTokenInfo, final Resources resources ) {

        Context context = activity.getApplicationContext();

        Typeface title_font;
        title_font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // For general details the title font follows the locale direction; for token info it stays
        // Arabic.
        if (!isTokenInfo) {
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                title_font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
            } else {
                title_font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
            }
        }


        // A plain Dialog with the default theme, not a full-screen one.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custom_alert_dialog_token);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider",
                null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }



        final String detailTxt = resources.getString(R.string.substative_detail);

        if (detailTxt != null) {
            // The title is the substantive-detail string, drawn in black with the chosen title
            // font.
            AppCompatTextView description = dialog.findViewById(R.id.tokenCustomAlertToken);

            description.setTypeface(title_font);
            description.setText(detailTxt);
            description.setContentDescription(detailTxt);
            description.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // The error-type and note rows of this shared layout are not used here.
        AppCompatTextView typeError = dialog.findViewById(R.id.typeErrorCustomAlertToken);
        typeError.setVisibility(View.GONE);


        AppCompatTextView noteText = dialog.findViewById(R.id.noteTextCustomAlertToken);
        noteText.setVisibility(View.GONE);


        // font and text direction for the web view html
        String FONT_FAMILY = "'" + SysConstants.FONT_ARABIC_Family + "'";
        String path_FONT_FAMILY = "'file:///android_asset/" + SysConstants.FONT_ARABIC + "'";
        // Defaults used for token info when the locale is not tr, ta or th: the Arabic font,
        // right-to-left.
        String dir = "rtl";

        //set font
        if (!isTokenInfo) {
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                FONT_FAMILY = "'" + SysConstants.FONT_ARABIC_Family + "'";
                path_FONT_FAMILY = "'file:///android_asset/" + SysConstants.FONT_ARABIC + "'";
                dir = "rtl";
            } else {
                FONT_FAMILY = "'" + SysConstants.FONT_ENGLISH_Family + "'";
                path_FONT_FAMILY = "'file:///android_asset/" + SysConstants.FONT_ENGLISH + "'";
                dir = "ltr";
            }
        } else {
            SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(activity);
            String language = sharedPreferencesIO.getLatestLocale();

            // Each of these languages overrides the font family, the asset path and the direction;
            // any other locale keeps the defaults above.
            if (language.equals("tr")) {
                FONT_FAMILY = "'Adobe Garamond Pro'";
                path_FONT_FAMILY = "'file:///android_asset/font/f_tr.otf'";
                dir = "ltr";
            }

            if (language.equals("ta")) {
                FONT_FAMILY = "'Baamini'";
                path_FONT_FAMILY = "'file:///android_asset/font/f_ta.tff'";
                dir = "ltr";
            }

            if (language.equals("th")) {
                FONT_FAMILY = "'Pad Thai'";
                path_FONT_FAMILY = "'file:///android_asset/font/f_th.ttf'";
                dir = "ltr";
            }


        }
        // General details are justified, token info is centred.
        String position = "justify";
        if (isTokenInfo)
            position = "center";

        // Builds a quoted style attribute for the body tag, for example
        // "text-align:center;direction:ltr;font-size:22px;...".
        String body = "\"text-align:" + position + ";" + "direction:" + dir +
                ";font-size:22px;" +
                "font-family:" + FONT_FAMILY +
                ";background-color:#F5F5F5" +
                "\"";

        // The @font-face rule loads the chosen asset font under the chosen family name. The
        // template must hold no % sign other than the single %s, since String.format reads it as a
        // format specifier; the inserted paragraphs are an argument, so they may contain %.
        String pish = "<html><head><meta http-equiv=\"Content-Type\" charset=\"UTF-8\"><style type=\"text/css\">" +
                "@font-face { font-family: " + FONT_FAMILY + "; src: url(" + path_FONT_FAMILY + "); }" +
                "</style></head><body style=" + body + "> %s </body></Html>";


        StringBuilder result = new StringBuilder();
        for (SubstantiveBean temp : detailList) {
            // Each entry becomes one paragraph coloured by ColorizeTokens from the entry's colour
            // value; the detail text goes in as HTML, so tags inside it are rendered.
            String html = "<p" + " style=\" color:" + new ColorizeTokens().bitmapColorize(temp.getColor()) + "\";" + ">" + temp.getDetail() + "</p>";

            result.append(html);
        }

        WebView webView = dialog.findViewById(R.id.webViewCustomAlertToken);
        webView.setVisibility(View.VISIBLE);
        // setImportantForAccessibility exists from API 16.
        if (Build.VERSION.SDK_INT >= 16)
            webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The content description is the plain text of the HTML, without tags.
        webView.setContentDescription(Html.fromHtml(result.toString()).toString());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webView.loadDataWithBaseURL("file:///android_asset/", String.format(pish, result.toString()), "text/html", "utf-8", null);


        final LinearLayoutCompat doneLayout = dialog.findViewById(R.id.doneLayoutCustomAlertToken);
        // Both the web view and its scroll view describe themselves with the same tag-free text
        // for screen readers.
        final NestedScrollView webScrollViewCustom = dialog.findViewById(R.id.webScrollViewCustomAlertToken);
        if (Build.VERSION.SDK_INT >= 16)
            webScrollViewCustom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        webScrollViewCustom.setContentDescription(Html.fromHtml(result.toString()).toString());


        final AppCompatButton doneBtnCustom = dialog.findViewById(R.id.doneBtnCustomAlertToken);
        doneBtnCustom.setTypeface(title_font);
        doneBtnCustom.setText(resources.getString(R.string.done_value));
        doneBtnCustom.setContentDescription(resources.getString(R.string.done_value));

        doneBtnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.mainLayoutCustomAlertToken);


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException error) {
                //don't update the screen
            }
        }

        // The done row stays hidden until the page has loaded and the scroll view has been sized.
        doneLayout.setVisibility(View.GONE);
        layout.invalidate();

        // once the page is loaded, size the scroll view and show the done button below it
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                // Runs 100 ms after the load callback, and only then reads the content and view
                // heights.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics display = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(display);
                        int maxHeight = display.heightPixels;
                        int contentHeight = webView.getContentHeight();
                        int viewHeight = webView.getHeight();
                        int tmpHeight;

                        // The result always lies between a quarter and a half of the screen
                        // height. With a 2000 px screen the bounds are 500 and 1000. Content 300
                        // with view 800 takes the view height, 800. Content 300 with view 400 gets
                        // 500, and content 1200 with view 1200 gets 1000.
                        if (contentHeight <= viewHeight && contentHeight > maxHeight/4 && contentHeight < maxHeight/2)
                            tmpHeight = contentHeight;
                        else if (viewHeight > maxHeight/4 && viewHeight < maxHeight/2)
                            tmpHeight = viewHeight;
                        else if (contentHeight < maxHeight/4 && viewHeight < maxHeight/4)
                            tmpHeight = maxHeight/4;
                        else
                            tmpHeight = maxHeight/2;


                        Log.e("@webScroll", "display.getHeight(): "+ maxHeight);
                        Log.e("@webScroll", "contentHeight: "+ contentHeight);
                        Log.e("@webScroll", "viewHeight: "+ viewHeight);
                        Log.e("@webScroll", "tmpHeight: "+ tmpHeight);

                        RelativeLayout.LayoutParams slidingPanelLayoutParams =
                                (RelativeLayout.LayoutParams)webScrollViewCustom.getLayoutParams();
                        // Changes the height on the scroll view's existing layout params object.
                        slidingPanelLayoutParams.height = tmpHeight;

                        // New wrap-content params replace the done row's params, placing it
                        // directly below the scroll view.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.addRule(RelativeLayout.BELOW, R.id.webScrollViewCustomAlertToken);
                        doneLayout.setLayoutParams(params1);

                        doneLayout.setVisibility(View.VISIBLE);
                        webView.requestFocus();
                    }
                }, 100L);

            }
        });

        vibrator(activity);



    }

    /**
     * Vibrates for 350 ms when the saved preference allows it; otherwise does nothing.
     */
    private void vibrator(Activity activity) {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(activity);
        if (!sharedPreferencesIO.isActivateDeviceVibration()) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(350);
    }

}
