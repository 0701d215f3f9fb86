/*
 * Renders each ReciterBean as a list row with the reciter's name, and marks the row whose
 * two-digit formatted id equals the reciter id stored in SharedPreferencesIO. getView reuses
 * recycled rows through a tagged ViewHolder. It then sets the font, layout direction and text
 * gravity from the stored locale, and finally colours the row and shows its icon only when the row
 * is the selected one. Both preference values are read on every call, so a changed locale or
 * reciter shows the next time rows are redrawn.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.ReciterBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ReciterAdapter extends ArrayAdapter<ReciterBean> {

    private Context context;
    private ArrayList<ReciterBean> lBeans;
    /**
     * Static, so every instance uses the Resources passed to the most recently constructed
     * adapter.
     */
    private static Resources resources;

    public ReciterAdapter(Context context, Resources resources, int resource, ArrayList<ReciterBean> lBeans) {
        super(context, resource, lBeans);
        this.context = context;
        this.resources = resources;
        this.lBeans = lBeans;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        LinearLayoutCompat background;
        AppCompatTextView btnLanguage;
        AppCompatImageView iconLanguage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReciterBean lBean = getItem(position);
        ViewHolder holder = null;
        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached; otherwise the holder is read back from the tag set in this branch.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.adapter_list_reciter, null);
            holder = new ViewHolder();
            holder.background = convertView.findViewById(R.id.backgroundReciterAdapter);
            holder.btnLanguage = convertView.findViewById(R.id.btnReciterAdapter);
            holder.iconLanguage = convertView.findViewById(R.id.iconReciterAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // set font and layout direction for RTL languages
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
            // setLayoutDirection exists only from API 17, so older devices keep the layout's
            // default direction and only the gravity below changes.
            if (Build.VERSION.SDK_INT >= 17)
                holder.background.setLayoutDirection(LayoutDirection.RTL);
            holder.btnLanguage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
            if (Build.VERSION.SDK_INT >= 17)
                holder.background.setLayoutDirection(LayoutDirection.LTR);
            holder.btnLanguage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        holder.btnLanguage.setTypeface(font);
        holder.btnLanguage.setText("" + lBean.getName());
        holder.btnLanguage.setContentDescription("" + lBean.getName());

        String reciter = new SharedPreferencesIO(context).getReciterId();
        // Locale.US symbols keep ASCII digits and the pattern pads to at least two digits: id 7
        // gives "07", id 12 gives "12", id 123 gives "123". The stored reciter id must be in this
        // same form to match.
        DecimalFormat formatter = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US));

        // Both branches set visibility, colour and description because a recycled row may still
        // carry the selected styling of its previous item.
        if (reciter.equals("" + formatter.format(lBean.getId()))) {
            holder.iconLanguage.setVisibility(View.VISIBLE);
            holder.iconLanguage.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
            holder.btnLanguage.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
            holder.iconLanguage.setContentDescription(resources.getString(R.string.tts_this_activate));
        } else {
            holder.iconLanguage.setVisibility(View.GONE);
            holder.btnLanguage.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.iconLanguage.setContentDescription("");
        }
        return convertView;
    }
}
