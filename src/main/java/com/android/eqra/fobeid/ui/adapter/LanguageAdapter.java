/*
 * Binds each LanguageBean to a row with its default name and a check icon, recycling rows through
 * a ViewHolder stored in the view tag. Layout direction and text gravity follow whether the saved
 * locale is right-to-left. The row whose locale equals the saved locale shows the icon in the app
 * color and app-colored text. Each bind reads the saved locale from SharedPreferencesIO again, so
 * a change shows on the next redraw.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.LanguageBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<LanguageBean> {
    private Context context;
    /**
     * Static and shared by all LanguageAdapter instances; each constructor call overwrites it with
     * the latest Resources.
     */
    private static Resources resources;
    private ArrayList<LanguageBean> lBeans;



    public LanguageAdapter(Context context,Resources  Resources,int resourceId, ArrayList<LanguageBean> lBeans) {
        super(context,resourceId, lBeans);
        this.context = context;
        this.resources=Resources;
        this.lBeans = lBeans;

    }

    private class ViewHolder {
        AppCompatImageView iconLanguage;
        AppCompatTextView btnLanguage;
        LinearLayoutCompat background;


    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final LanguageBean bean = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder ;// view lookup cache stored in tag
        // A row is inflated only when no recycled view is offered; otherwise the ViewHolder stored
        // in its tag is reused.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.adapter_list_language, null);



            viewHolder = new ViewHolder();
            viewHolder.background =  convertView.findViewById(R.id.backgroundLanguageAdapter);
            viewHolder.btnLanguage =  convertView.findViewById(R.id.btnLanguageAdapter);
            viewHolder.iconLanguage =  convertView.findViewById(R.id.iconLanguageAdapter);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Typeface fontLanguage;

            fontLanguage = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
            // For a right-to-left saved locale the row is mirrored and the name aligned right;
            // otherwise it runs left-to-right with the name aligned left. Layout direction is set
            // only from API 17, where that call exists.
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewHolder.background.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                viewHolder.btnLanguage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewHolder.background.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                viewHolder.btnLanguage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            }


            viewHolder.btnLanguage.setTypeface(fontLanguage);
            // Concatenating with an empty string turns the name into text, so a null name shows as
            // "null".
            viewHolder.btnLanguage.setText(""+bean.getDefaultLng());
            viewHolder.btnLanguage.setContentDescription(""+bean.getDefaultLng());

            // Matching is an exact string comparison between the saved locale and the bean's
            // locale, so only an identical value marks the row as active.
            if(new SharedPreferencesIO(context).getLatestLocale().equals(bean.getLocale())){
                viewHolder.iconLanguage.setVisibility(View.VISIBLE);
                viewHolder.iconLanguage.setColorFilter(ContextCompat.getColor(context,SysConstants.getAppColor(context)));
                viewHolder.btnLanguage.setTextColor(ContextCompat.getColor(context,SysConstants.getAppColor(context)));
                // Gives screen readers a spoken label for the check icon on the active row.
                viewHolder.iconLanguage.setContentDescription(resources.getString(R.string.tts_this_activate));

            }else{
                // The else branch resets visibility, color and description so that a recycled row
                // that was active does not keep its icon or highlight.
                viewHolder.iconLanguage.setVisibility(View.GONE);
                viewHolder.btnLanguage.setTextColor(ContextCompat.getColor(context,R.color.black));
                viewHolder.iconLanguage.setContentDescription("");

            }


        return convertView;
    }




}
