/*
 * Builds a dialog that lists the tajweed rules for one recognized token result. Each inner rule
 * list becomes a header row showing the token with every rule's character range colored. After it
 * comes one row per rule, with the token colored for that rule beside the translated rule name and
 * character. All rows are added in code to the layout's main container, followed by a done button.
 * The window is sized to 90% of screen width, and the device vibrates if the preference allows.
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
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenRule;
import com.android.eqra.fobeid.utility.CustomTypefaceSpan;
import com.android.eqra.fobeid.utility.RuleTranslate;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.List;

public class TajweedAlert
{
    /**
     * Text sizes in dip: 22 for token text and 20 for rule labels.
     */
    private int cFontSize_22 = 22;
    private int cFontSize_20 = 20;
    
    private void vibrator(Activity activity)
    {
        // Vibrate for 350 milliseconds
        if(!new SharedPreferencesIO(activity).isActivateDeviceVibration()){return;}
        
        Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(350);
    }
    
    /**
     * Returns silently when the token or its rule list is null or empty. The pronounce arrays are
     * indexed in step with cRules in the log line, so each needs at least cRules.size() entries.
     * Nothing in this method catches exceptions.
     */
    public void buildMsgPopupTajweed(final Activity a, final Resources resources, ServerTokenResult sToken)
    {
        if (sToken == null){return;}
        
        Log.e("####IO", "On Result >> cToken" + sToken.toString());
        
        List<List<ServerTokenRule>> cRules = sToken.getRules();
        
        if (cRules == null || cRules.isEmpty()){return;}
    
        Log.e("####IO", "On Result >>     Rules Size :: " + cRules.size());
        Log.e("####IO", "---------------------------------\n");
        
        final Context context = a.getApplicationContext();
    
        // This face is used for the rule labels and the done button; token text always uses the
        // Uthmanic font.
        Typeface typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
    
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        if(SysConstants.isRTLLocat(sharedPreferencesIO.getLatestLocale()))
        {
            typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        }
        else
        {
            typeface    = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
        }
        
        final Dialog      dialog        = new Dialog(a);
        
        dialog.setContentView(R.layout.adapter_tajweed_info);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        
        final LinearLayout mainLayout=(LinearLayout)dialog.findViewById(R.id.MainLayoutTajweedAdapter);
    
        // Removes the inflated children so only the generated rows and button remain.
        mainLayout.removeAllViews();
        
        // Each outer entry is one group. Its header goes into its own ruleLayout, while its detail
        // rows are appended directly to mainLayout, after the header.
        for (int i= 0; i< cRules.size(); i++)
        {
            List<ServerTokenRule> nRules = cRules.get(i);
            
            Log.e("####IO", "-------  :: Rules "+i+"\n cPronounce : "+sToken.getPronounce()[i]+" cPronounceTokenId : "+sToken.getPronounceTokenIds()[i]+" cPronounceTokenType : "+sToken.getPronounceTokenTypes()[i]);
            
            LinearLayout ruleLayout = new LinearLayout(context);
            ruleLayout.setOrientation(LinearLayout.VERTICAL);
            ruleLayout.setGravity(Gravity.CENTER);
            ruleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.silver));
    
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    
            writeTokenHeader(context, nRules, ruleLayout);
    
            // The header layout is added even for a null or empty group, where writeTokenHeader
            // leaves it empty.
            mainLayout.addView(ruleLayout, param);
            
            if (nRules == null || nRules.isEmpty()){continue;}
            
            for (ServerTokenRule nRule: nRules)
            {
                Log.e("####IO", "\n nRule :: "+nRule.toString());
            }
            
            writeTokenInfo(context, nRules, mainLayout, typeface);
        }
    
        // Created in code and added last, so it sits below every group.
        AppCompatButton doneBtn = new AppCompatButton(context);
        doneBtn.setTypeface(typeface, Typeface.BOLD);
        doneBtn.setText(resources.getString(R.string.done_value));
        doneBtn.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        doneBtn.setGravity(Gravity.CENTER);
        doneBtn.setTextColor(ContextCompat.getColor(context, R.color.black));
        doneBtn.setContentDescription(resources.getString(R.string.done_value));
        doneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        mainLayout.addView(doneBtn);
        
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        
        
        Window window = dialog.getWindow();
        // For example, a 1080-pixel-wide screen gives a 972-pixel dialog width.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.90);
        int height = resources.getDisplayMetrics().heightPixels;
        
        // The width is fixed and the height wraps the content; this is set before show.
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        
        // Showing is skipped while the activity is finishing, and a BadTokenException is ignored;
        // the vibration still runs.
        if (!a.isFinishing())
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
        
        mainLayout.invalidate();
        vibrator(a);
    }
    
    /**
     * Only the first rule creates the text view, using its token as the header text, so all rules
     * in a group are assumed to share that token. Every rule, including the first, then colors its
     * own range on the same Spannable.
     */
    private void writeTokenHeader(Context context, List<ServerTokenRule> nRules, LinearLayout ruleLayout)
    {
        if (nRules == null || nRules.isEmpty()){return;}
    
        Spannable textSpan = null;
        
        for (int i = 0; i < nRules.size(); i++)
        {
            ServerTokenRule nRule = nRules.get(i);
            
            if (i == 0)
            {
                AppCompatTextView p = new AppCompatTextView(context);
                p.setTextColor(ContextCompat.getColor(context, R.color.silver));
                p.setTextColor(ContextCompat.getColor(context, R.color.black));
    
                p.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_UTHMANIC_18), Typeface.BOLD);
                p.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cFontSize_22);
                p.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                p.setGravity(Gravity.CENTER);
    
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ruleLayout.addView(p, params);
    
                p.setSingleLine(true);
                p.setMaxLines(1);
                p.setMinLines(1);
                
                // Five spaces of padding follow the token, and the spans below cover only the
                // token: a token of length 4 gives text of length 9 with spans 0 to 4.
                p.setText(String.valueOf(nRule.getToken() + "     "), TextView.BufferType.SPANNABLE);
                p.setContentDescription(String.valueOf(nRule.getToken() + "  "));
                // The cast holds because the text was set with BufferType.SPANNABLE.
                textSpan = (Spannable) p.getText();
                p.setHighlightColor(Color.TRANSPARENT);
                p.setFocusable(true);
                p.setFocusableInTouchMode(true);
                p.setClickable(false);
                p.setLongClickable(false);
                p.setHorizontallyScrolling(false);
                p.setVisibility(View.VISIBLE);
                p.requestFocus();
                p.invalidate();
                p.setGravity(Gravity.CENTER);
                
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_UTHMANIC_18);
                textSpan.setSpan(new CustomTypefaceSpan("", typeface), 0, nRule.getToken().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, nRule.getToken().length(), 0);
            }
    
            if (textSpan == null){continue;}
    
            try
            {
                // The end index is inclusive, hence +1. An out-of-range index or a missing or bad
                // color string is ignored.
                textSpan.setSpan(new ForegroundColorSpan(Color.parseColor(nRule.getColor())), nRule.getStartIndexInToken(), nRule.getEndIndexInToken() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catch (IndexOutOfBoundsException | IllegalArgumentException | NullPointerException ignored){}
        }
    }
    
    /**
     * Adds one horizontal row to mainLayout per rule: the token, with that rule's range colored,
     * weighted 0.65, and the rule label weighted 0.35. An out-of-range index or a bad color for
     * one rule leaves only that rule's highlight or label color at the default.
     */
    private void writeTokenInfo(Context context, List<ServerTokenRule> nRules, LinearLayout mainLayout, Typeface typeface)
    {
        if (nRules == null || nRules.isEmpty()){return;}
    
        for (int i = 0; i < nRules.size(); i++)
        {
            ServerTokenRule nRule = nRules.get(i);
    
            LinearLayout adapterLayout = new LinearLayout(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // With an RTL layout direction on API 17 and above, the first child, the token, is
                // placed at the right edge.
                adapterLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            adapterLayout.setOrientation(LinearLayout.HORIZONTAL);
    
            LinearLayoutCompat.LayoutParams param = new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
            AppCompatTextView p = new AppCompatTextView(context);
            p.setTextColor(ContextCompat.getColor(context, R.color.black));
    
            p.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_UTHMANIC_18), Typeface.BOLD);
            p.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cFontSize_22);
            p.setEllipsize(TextUtils.TruncateAt.START);
    
            
            
            p.setGravity(Gravity.START);
            
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f);
            lParam.setMargins(10,10,10,15);
    
            adapterLayout.addView(p, lParam);
            
            p.setSingleLine(true);
            p.setMaxLines(1);
            p.setMinLines(1);
            
            
            // One trailing space follows the token; the spans cover the token only.
            p.setText(nRule.getToken()+ " ", TextView.BufferType.SPANNABLE);
            p.setContentDescription(nRule.getToken()+ " ");
            Spannable textSpan = (Spannable) p.getText();
            p.setHighlightColor(Color.TRANSPARENT);
            p.setFocusable(true);
            p.setFocusableInTouchMode(true);
            p.setClickable(false);
            p.setLongClickable(false);
            p.setHorizontallyScrolling(false);
            p.setVisibility(View.VISIBLE);
            p.requestFocus();
            p.invalidate();
            p.setGravity(Gravity.START);
            
            Typeface typefaceQuran = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_UTHMANIC_18);
            textSpan.setSpan(new CustomTypefaceSpan("", typefaceQuran), 0, nRule.getToken().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, nRule.getToken().length(), 0);
            
            try
            {
                // As in the header, the end index is inclusive: start 1, end 2 colors characters 1
                // and 2 (span 1 to 3).
                textSpan.setSpan(new ForegroundColorSpan(Color.parseColor(nRule.getColor())), nRule.getStartIndexInToken(), nRule.getEndIndexInToken()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catch (IndexOutOfBoundsException | IllegalArgumentException | NullPointerException ignored){}
            
            AppCompatTextView c = new AppCompatTextView(context);
            c.setTypeface(typeface, Typeface.NORMAL);
            // The label reads "translated name ( character )", and the same string is used as its
            // content description.
            c.setText(String.valueOf(new RuleTranslate().getRuleArName(nRule.getName(), context.getResources())+" ( " + nRule.getCharacter() + " )"));
            c.setContentDescription(String.valueOf(new RuleTranslate().getRuleArName(nRule.getName(), context.getResources())+" ( " + nRule.getCharacter() + " )"));
            
            // A null or invalid color falls back to black here.
            if (nRule.getColor() != null)
            {
                // Black stays as the color if parseColor rejects the string.
                int cColor = ContextCompat.getColor(context, R.color.black);
                try
                {
                    cColor = Color.parseColor(nRule.getColor());
                }
                catch (IllegalArgumentException | IndexOutOfBoundsException ignored){}
                c.setTextColor(cColor);
            }
            else
            {
                c.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            
            
            
            c.setTypeface(typeface, Typeface.NORMAL);
            c.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cFontSize_20);
            c.setEllipsize(TextUtils.TruncateAt.END);
            c.setGravity(Gravity.END);
    
            LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f);
            iParam.setMargins(0,5,0,5);
            
            adapterLayout.addView(c, iParam);
            
            // The row is appended to mainLayout, not to the group's header layout, so rows follow
            // the header in order.
            mainLayout.addView(adapterLayout, param);
        }
    }
}
