/*
 * Shows a verse's explanatory text in a dialog: the title goes in a text view and the message is
 * rendered as HTML in a WebView, using a font and text direction picked from the saved locale.
 * When a verse is given, a share button builds a plain-text message and hands it to shareApp,
 * which opens the system share chooser. The done row starts hidden and is revealed once the page
 * has loaded and the scroll view has been sized to between a quarter and half of the screen
 * height. Both the locale and the vibration flag are read from SharedPreferencesIO.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Vibrator;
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
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;

public class TafseerAlert
{
	/**
	 * hidePopUpBtn picks the font path. When false, the font follows whether the saved locale is
	 * RTL (Arabic) or not (English). When true, the title and buttons keep the Arabic font, the
	 * HTML uses Arabic except for the tr, ta and th locales, and the text is centered instead of
	 * justified. Any Exception or OutOfMemoryError thrown while building is swallowed, so the
	 * dialog may simply not appear.
	 */
	public void buildMsgPopup(final Activity activity, final String title, final String msg, final boolean hidePopUpBtn, final Resources resources,
							  final String cVerse)
	{
		try
		{
			final Context context = activity.getApplicationContext();
			// Default face for the title and buttons, kept as is when hidePopUpBtn is true.
			Typeface typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
			
			if(!hidePopUpBtn)
			{
				SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
				if(SysConstants.isRTLLocat(sharedPreferencesIO.getLatestLocale()))
				{
					typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
				}
				else
				{
					typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
				}
			}
			
			final Dialog dialog = new Dialog(activity);
			dialog.setContentView(R.layout.custom_alert_dialog_token);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// getIdentifier returns 0 when the platform has no title divider by that name, so
			// findViewById yields null, hence the check below.
			final View      dividerT        = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
			if (dividerT != null)
			{
				dividerT.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			}
			
			// Title
			if(title != null)
			{
				AppCompatTextView dialogueTitle = dialog.findViewById(R.id.tokenCustomAlertToken);
				dialogueTitle.setTypeface(typeface);
				dialogueTitle.setText(title);
				dialogueTitle.setContentDescription(title);
				dialogueTitle.setTextColor(ContextCompat.getColor(context, R.color.green_dark));
			}
			
			// Error Msg
			AppCompatTextView alertErrorMsg = dialog.findViewById(R.id.typeErrorCustomAlertToken);
			// The error and note views are hidden because the message is shown only in the
			// WebView.
			alertErrorMsg.setVisibility(View.GONE);
			
			// Note Msg
			AppCompatTextView alertMsg      = dialog.findViewById(R.id.noteTextCustomAlertToken);
			alertMsg.setVisibility(View.GONE);
			
			
			// Defaults are Arabic and rtl; the branches below override them per locale.
			String fontIdentifier = "'" + SysConstants.FONT_ARABIC_Family + "'";
			String fontPath = "'file:///android_asset/" + SysConstants.FONT_ARABIC + "'";
			String direction = "rtl";
			
			if(!hidePopUpBtn)
			{
				SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
				if(SysConstants.isRTLLocat(sharedPreferencesIO.getLatestLocale()))
				{
					fontIdentifier = "'" + SysConstants.FONT_ARABIC_Family + "'";
					fontPath = "'file:///android_asset/" + SysConstants.FONT_ARABIC + "'";
				}
				else
				{
					fontIdentifier = "'" + SysConstants.FONT_ENGLISH_Family + "'";
					fontPath = "'file:///android_asset/" + SysConstants.FONT_ENGLISH + "'";
					direction = "ltr";
				}
			}
			else
			{
				// The three locale checks are independent, so any locale other than tr, ta or th
				// keeps the Arabic font and rtl. If getLatestLocale returns null, equals throws,
				// and the outer catch ends the method with no dialog.
				SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(activity);
				String sharedPrefLocale = sharedPreferencesIO.getLatestLocale();
				
				if(sharedPrefLocale.equals("tr"))
				{
					fontIdentifier = "'Adobe Garamond Pro'";
					fontPath = "'file:///android_asset/font/f_tr.otf'";
					direction = "ltr";
				}
				if(sharedPrefLocale.equals("ta"))
				{
					direction = "ltr";
					fontIdentifier = "'Baamini'";
					fontPath = "'file:///android_asset/font/f_ta.tff'";
				}
				if(sharedPrefLocale.equals("th"))
				{
					direction = "ltr";
					fontIdentifier = "'Pad Thai'";
					fontPath = "'file:///android_asset/font/f_th.ttf'";
				}
			}
			
			// For example, hidePopUpBtn true with direction ltr gives
			// "text-align:center;direction:ltr".
			String tAlign = (hidePopUpBtn)? "text-align:center;direction:"+direction:"text-align:justify;direction:"+direction;
			
			// Builds the quoted body style attribute: 22px text, light grey background, and the
			// chosen font family.
			String s = "\"" + tAlign + ";font-size:" + (22) + "px;font-family:" + fontIdentifier + ";background-color:#F5F5F5\"";
			// The template's single %s receives msg through String.format, and @font-face loads
			// the font from the asset path chosen above.
			String text = "<html><head>"
					+ "<meta http-equiv=\"Content-Type\" charset=\"UTF-8\"><style type=\"text/css\">@font-face { font-family: " + fontIdentifier + "; src: url("+ fontPath +"); }</style></head>"
					+ "<body style="+s+"> %s </body></Html>";
			
			WebView wb = dialog.findViewById(R.id.webViewCustomAlertToken);
			wb.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				wb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
			// The raw msg is also set as the content description so accessibility services can
			// read it without the HTML.
			wb.setContentDescription(msg);
			WebSettings webSettings = wb.getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setAllowContentAccess(true);
			webSettings.setLightTouchEnabled(true);
			webSettings.setJavaScriptEnabled(true);
			final WebView webViewForCallback = wb;
			final NestedScrollView webViewCustom = (NestedScrollView) dialog.findViewById(R.id.webScrollViewCustomAlertToken);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				webViewCustom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
			webViewCustom.setContentDescription(msg);
			
			// The asset root is the base URL so asset references in the page resolve; the history
			// URL is null.
			wb.loadDataWithBaseURL("file:///android_asset/", String.format(text, msg), "text/html", "utf-8", null);
			
			// Done Button
			final LinearLayoutCompat doneBtnParentLayout = (LinearLayoutCompat)dialog.findViewById(R.id.doneLayoutCustomAlertToken);
			AppCompatButton doneBtn=(AppCompatButton) dialog.findViewById(R.id.doneBtnCustomAlertToken);
			doneBtn.setTypeface(typeface);
			// Button labels come from the passed resources, not from context.
			doneBtn.setText(resources.getString(R.string.done_value));
			doneBtn.setContentDescription(resources.getString(R.string.done_value));
			doneBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			// The share button is set up and made visible only when a verse number is given.
			if(cVerse != null)
			{
				//Share Btn
				AppCompatButton shareBtn = (AppCompatButton)dialog.findViewById(R.id.shareBtnCustomAlertToken);
				shareBtn.setTypeface(typeface);
				shareBtn.setText(resources.getString(R.string.share));
				shareBtn.setContentDescription(resources.getString(R.string.share));
				shareBtn.setVisibility(View.VISIBLE);
				shareBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						
						String shareMsg ="";
						// Keeps the text before the first "-" of title as the surah name. A null
						// title gives an empty surah name, since this runs later, inside the click
						// handler, outside the outer catch.
						shareMsg += ""+resources.getString(R.string.tts_surah)+" : " + (title != null ? title.split("-")[0].trim() : "");
						shareMsg += " \n\n " + resources.getString(R.string.tts_verse_number)+" : "+cVerse;
						shareMsg += " \n\n " + resources.getString(R.string.tafseer)+" : "+msg;
						
						// The closing lines of the message depend on the running package: three
						// known apps, otherwise a default block.
						if(SysConstants.isMoallemApp(activity.getPackageName()))
						{
							shareMsg += " \n\n " + resources.getString(R.string.share_body_msg);
							shareMsg += " \n\n Website: http://teacher-app.example/";
							shareMsg += " \n\n " + resources.getString(R.string.share_description_msg);
						}
						else if(SysConstants.isTasmeePaidApp(activity.getPackageName()))
						{
							shareMsg += " \n\n " + resources.getString(R.string.tasmee_share_msg_ios);
							shareMsg += " \n\n Website: http://listen-app.example/";
							shareMsg += " \n\n Android: https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER_PAID";
							shareMsg += " \n\n iPhone: https://itunes.apple.com/app/idAPP_ID_PLACEHOLDER_IOS";
						}
						else if(SysConstants.isMushafKuwaitApp(activity.getPackageName()))
						{
							shareMsg += " \n\n " + resources.getString(R.string.mushaf_kuwait_share_msg_apps);
							shareMsg += " \n\n Website: https://partner-site.example/";
							shareMsg += " \n\n Android: https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER_PARTNER";
						}
						else
						{
							shareMsg += " \n\n " + resources.getString(R.string.tasmee_share_msg_ios);
							shareMsg += " \n\n Website: http://listen-app.example/";
							shareMsg += " \n\n Android: https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER";
							shareMsg += " \n\n iPhone: https://itunes.apple.com/app/idAPP_ID_PLACEHOLDER_IOS";
						}
						// msgM is empty, so the body is shareMsg followed by " \n ", and the
						// subject is the app name.
						shareApp(activity, shareMsg, "", SysConstants.getAppName(activity.getApplicationContext()));
						
						new AppAnalytics().sendCurrentAction(activity, context,"Result", "Alert 'Tafseer Share Data'", "Yes");
					}});
			}
			
			final RelativeLayout mainLayout=(RelativeLayout)dialog.findViewById(R.id.mainLayoutCustomAlertToken);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			// Showing is skipped while the activity is finishing, and a BadTokenException is
			// ignored. Either way the code below still runs, so listeners are attached and the
			// vibration fires even without a visible dialog.
			if (!activity.isFinishing())
			{
				try
				{
					dialog.show();
				}
				catch (WindowManager.BadTokenException e)
				{
					// System window
				}
			}
			
			// The done row stays hidden until the page-load callback has sized the scroll view and
			// placed the row below it.
			doneBtnParentLayout.setVisibility(View.GONE);
			
			mainLayout.invalidate();
			
			webViewForCallback.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(final WebView view, final String url) {
					super.onPageFinished(view, url);
					// Heights are read 100 ms after the page finishes loading, on the WebView's
					// handler.
					webViewForCallback.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							int tmpHeight;
							WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
							
							DisplayMetrics display = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(display);
							// Worked example: with DHeight 2000 the bounds are 500 and 1000.
							// content 700, view 800 gives 700. content 1200, view 1500 gives 1000.
							// content 300, view 400 gives 500.
							int DHeight = display.heightPixels;
							int contentHeight = webViewForCallback.getContentHeight();
							int viewHeight = webViewForCallback.getHeight();
							
							// Fit the scroll view between a quarter and half of the screen height
							if(contentHeight <= viewHeight && contentHeight > (DHeight/4) && contentHeight < (DHeight/2))
							{
								tmpHeight = contentHeight;
							}
							else if(viewHeight > (DHeight/4) && viewHeight < (DHeight/2))
							{
								tmpHeight = viewHeight;
							}
							else if(contentHeight >= (DHeight/4) || viewHeight >= (DHeight/4))
							{
								tmpHeight = DHeight/2;
							}
							else
							{
								tmpHeight = DHeight/4;
							}
							
							Log.e("@webScroll", "display.getHeight(): " + DHeight);
							Log.e("@webScroll", "contentHeight: " + contentHeight);
							Log.e("@webScroll", "viewHeight: " + viewHeight);
							Log.e("@webScroll", "tmpHeight: " + tmpHeight);
							
							RelativeLayout.LayoutParams webScroll = (RelativeLayout.LayoutParams)webViewCustom.getLayoutParams();
							// The height is written into the scroll view's current params object.
							webScroll.height = tmpHeight;
							
							// Replaces the done row's params with wrap-content ones anchored below
							// the scroll view, then makes the row visible.
							RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							rp.addRule(RelativeLayout.BELOW,  R.id.webScrollViewCustomAlertToken);
							
							doneBtnParentLayout.setLayoutParams(rp);
							
							doneBtnParentLayout.setVisibility(View.VISIBLE);
							
							webViewForCallback.requestFocus();
						}
					}, 100);
				}
			});
			vibrator(activity);
		}
		catch (OutOfMemoryError | Exception e)
		{
		}
	}
	
	/**
	 * Does nothing unless device vibration is enabled in preferences.
	 */
	private void vibrator(Activity activity)
	{
		// Vibrate for 350 milliseconds
		if(!new SharedPreferencesIO(activity).isActivateDeviceVibration()){return;}

		Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(350);
	}
	
	/**
	 * Records in preferences that sharing happened before building the intent. The body is msgB,
	 * then " \n ", then msgM, and the subject is the given string. Any exception, including one
	 * from startActivity, is ignored.
	 */
	public void shareApp(Activity activity, String msgB, String msgM, String subject)
	{
		try
		{
			new SharedPreferencesIO(activity).setShareApp(true);
			
			Resources resources = activity.getResources();
			
			Intent appSharingIntent = new Intent(Intent.ACTION_SEND);
			appSharingIntent.setType("text/plain");
			
			String strShareBody = "";
			strShareBody += msgB;
			strShareBody += " \n " + msgM;
			
			appSharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			appSharingIntent.putExtra(Intent.EXTRA_TEXT, strShareBody);
			
			activity.startActivity(Intent.createChooser(appSharingIntent, resources.getString(R.string.share_with)));
		}
		catch (Exception ignored) {}
	}
}
