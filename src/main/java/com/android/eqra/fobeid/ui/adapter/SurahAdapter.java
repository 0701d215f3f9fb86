/*
 * Shows one surah name per SelectorBean in a list and highlights the beans flagged as selected.
 * getView inflates the surah row layout only when no recycled view is passed in, and keeps its
 * single text view in a ViewHolder tag. On each call it picks a typeface from the locale saved in
 * SharedPreferencesIO, sets the name and a spoken description, and then styles the row as selected
 * or not.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SelectorBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

public class SurahAdapter extends ArrayAdapter<SelectorBean> {

    private ArrayList<SelectorBean> applicationBeans;
    private Context context;

    private static Resources resources;

    public SurahAdapter(Context context, Resources resources, int layoutResourceId, ArrayList<SelectorBean> applicationBeans) {
        super(context, layoutResourceId, applicationBeans);
        this.context = context;
        SurahAdapter.resources = resources;
        this.applicationBeans = applicationBeans;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final SelectorBean rowData = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_list_surah, null);
            holder = new ViewHolder();

            holder.surahName = convertView
                    .findViewById(R.id.surahNameSurahAdapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The typeface is loaded from assets on every getView. A locale that
        // SysConstants.isRTLLocat accepts selects FONT_ARABIC, and any other locale selects
        // FONT_ENGLISH. If loading throws a RuntimeException, T stays null and the row keeps
        // whatever typeface it already had.
        Typeface T = null;

        try {
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
                T = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
            } else {
                T = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
            }
        } catch (RuntimeException e) {

        }
        if (T != null) {
            holder.surahName.setTypeface(T);
        }

        holder.surahName.setText(rowData.getSurah());
        // Screen readers hear the tts_surah string, a space and the surah name.
        holder.surahName.setContentDescription(resources.getString(com.android.eqra.fobeid.R.string.tts_surah) + " " + rowData.getSurah());

        // Both branches set colour, size and scale, so a recycled row never keeps the enlarged
        // look of a previously selected one. A selected row at 18sp scaled by 1.3 renders about as
        // large as 23.4sp.
        if (rowData.isSelected()) {
            Log.e("#####SURAH_ADPATER","getSurahIndex: " +rowData.getSurahIndex());
            holder.surahName.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
            holder.surahName.setTextSize(18);
            holder.surahName.setScaleX(1.3f);
            holder.surahName.setScaleY(1.3f);
        } else {
            holder.surahName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.surahName.setTextSize(18);
            holder.surahName.setScaleX(1);
            holder.surahName.setScaleY(1);
        }

        return convertView;
    }

    // Prevents findViewByID looks up on every getView call.
    private class ViewHolder {
        AppCompatTextView surahName;
    }

}
