/*
 * Binds each JuzaaBean to a row that shows only its number, in the English font with a spoken
 * label, and recycles rows through a ViewHolder kept in the view tag. A selected bean is drawn in
 * the app color at one and a half times scale; all others are grey at normal scale.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;
import java.util.Locale;

public class JuzaaAdapter extends ArrayAdapter<JuzaaBean> {
    private Context context;
    private ArrayList<JuzaaBean> applicationBeans;
    /**
     * Static, so every JuzaaAdapter uses the Resources passed to the most recently built one.
     */
    private static Resources resources;



    public JuzaaAdapter(Context context,Resources  Resources,int resourceId, ArrayList<JuzaaBean> applicationBeans) {
        super(context,resourceId, applicationBeans);
        this.context = context;
        resources=Resources;
        this.applicationBeans = applicationBeans;

    }

    private class ViewHolder {

        AppCompatTextView juzaaNumber;
    }



    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final JuzaaBean bean = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;// view lookup cache stored in tag
        // A row is inflated only when no recycled view is offered; otherwise the ViewHolder stored
        // in its tag is reused.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.adapter_list_juzaa, null);



            viewHolder = new ViewHolder();
            viewHolder.juzaaNumber =  convertView.findViewById(R.id.juzaaNumberAdapter);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Pins the text locale to US instead of the default locale on devices from API 17 on.
            viewHolder.juzaaNumber.setTextLocale(Locale.US);
        }
        Typeface fontEnglsh = Typeface.createFromAsset(context.getAssets(),SysConstants.FONT_ENGLISH);

        viewHolder.juzaaNumber.setTypeface(fontEnglsh);
        viewHolder.juzaaNumber.setText(String.valueOf(bean.getJuzaaNumber()));
        // Screen readers hear the juzaa label followed by the number, for example the label and
        // then " 5".
        viewHolder.juzaaNumber.setContentDescription(resources.getString(R.string.juzaa_value)+" "+bean.getJuzaaNumber());
        // Both branches set color, size and scale because a recycled view keeps the last row's
        // values; without the else branch, a reused selected row would stay enlarged.
        if(bean.isSelected()){

            Log.e("#####JUZAA_ADPATER","getJuzaaNumber: "+bean.getJuzaaNumber());
            viewHolder.juzaaNumber.setTextColor(ContextCompat.getColor(context,SysConstants.getAppColor(context)));
            viewHolder.juzaaNumber.setTextSize(18);
            viewHolder.juzaaNumber.setScaleX((float) 1.5);
            viewHolder.juzaaNumber.setScaleY((float) 1.5);

        }else{
            viewHolder.juzaaNumber.setTextColor(ContextCompat.getColor(context,R.color.grey2));
            viewHolder.juzaaNumber.setTextSize(18);
            viewHolder.juzaaNumber.setScaleX((float) 1);
            viewHolder.juzaaNumber.setScaleY((float) 1);

        }

        return convertView;
    }




}
