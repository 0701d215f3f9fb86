/*
 * Binds each Reciter2Model to a row showing the reciter name, looked up by identifier through
 * Reciter2Translate, with a check icon for the current reciter, and recycles rows through a
 * ViewHolder in the view tag. Layout direction and text gravity follow whether the saved locale is
 * right-to-left, while the name text and its spoken description are the same in both cases. The
 * row whose identifier equals the saved reciter identifier gets a visible icon tinted in the app
 * color and app-colored text; all other rows hide the icon and use black text.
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
import com.android.eqra.fobeid.io.bean.Reciter2Model;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.Reciter2Translate;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.List;

public class Reciter2Adapter extends ArrayAdapter<Reciter2Model> {
    private Context context;
    /**
     * Static and shared by all Reciter2Adapter instances, replaced by each constructor call; the
     * name lookups read it.
     */
    private static Resources resources;
    private List<Reciter2Model>  lBeans;



    public Reciter2Adapter(Context context, Resources  Resources, int resourceId, List<Reciter2Model> lBeans) {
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
        final Reciter2Model bean = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;// view lookup cache stored in tag
        // A row is inflated only when no recycled view is offered; otherwise the ViewHolder stored
        // in its tag is reused.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.adapter_list_reciter, null);



            viewHolder = new ViewHolder();
            viewHolder.background =  convertView.findViewById(R.id.backgroundReciterAdapter);
            viewHolder.btnLanguage =  convertView.findViewById(R.id.btnReciterAdapter);
            viewHolder.iconLanguage =  convertView.findViewById(R.id.iconReciterAdapter);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Typeface fontLanguage;

        fontLanguage = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        // The name text takes the Arabic font here for each row, before the direction branch runs.
        viewHolder.btnLanguage.setTypeface(fontLanguage);

        // The saved locale is read on each bind, so a locale change is reflected the next time
        // rows are drawn.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            fontLanguage = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                viewHolder.background.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            viewHolder.btnLanguage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            // The translated name serves as both the visible text and the content description, so
            // screen readers speak the same name that is shown.
            viewHolder.btnLanguage.setText(new Reciter2Translate().getReciterName(bean.getIdentifier(),resources));
            viewHolder.btnLanguage.setContentDescription(new Reciter2Translate().getReciterName(bean.getIdentifier(),resources));



        } else {
            fontLanguage=Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                viewHolder.background.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            viewHolder.btnLanguage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            viewHolder.btnLanguage.setText(new Reciter2Translate().getReciterName(bean.getIdentifier(),resources));
            viewHolder.btnLanguage.setContentDescription(new Reciter2Translate().getReciterName(bean.getIdentifier(),resources));




        }



        // An exact, case-sensitive match against the saved reciter identifier marks this row as
        // the active one.
        if(new SharedPreferencesIO(context).getReciterIdentifier().equals(bean.getIdentifier())){
            viewHolder.iconLanguage.setVisibility(View.VISIBLE);
            viewHolder.iconLanguage.setColorFilter(ContextCompat.getColor(context,SysConstants.getAppColor(context)));
            viewHolder.btnLanguage.setTextColor(ContextCompat.getColor(context,SysConstants.getAppColor(context)));

            viewHolder.iconLanguage.setContentDescription(resources.getString(R.string.tts_this_activate));

        }else{
            // Resets icon, color and description so that a recycled row that showed the active
            // reciter does not keep that highlight.
            viewHolder.iconLanguage.setVisibility(View.GONE);
            viewHolder.btnLanguage.setTextColor(ContextCompat.getColor(context,R.color.black));
            viewHolder.iconLanguage.setContentDescription("");

        }


        return convertView;
    }




}
