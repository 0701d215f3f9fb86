/*
 * Feeds a list view with one row per SimilaritiesBean, reusing the search-row layout. getView
 * inflates that layout only when the list passes in no recycled view, caches the row's children in
 * a ViewHolder stored as the view's tag, and then binds the bean's count and token text. It also
 * tints the icon and the start and end text with the colour resource returned by
 * SysConstants.getAppColor. Rows come from the list given to the constructor, which the
 * ArrayAdapter superclass reads through getItem.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

public class SimilaritiesAdapter extends ArrayAdapter<SimilaritiesBean> {

    /**
     * Same list instance that is handed to the ArrayAdapter superclass; getView reads rows through
     * getItem rather than through this field.
     */
    private ArrayList<SimilaritiesBean> beans;
    private Context context;

    /**
     * Static, so every constructor call replaces the value seen by all instances of this adapter.
     */
    private static Resources resources;

    public SimilaritiesAdapter(Context context, Resources resources, int layoutResourceId, ArrayList<SimilaritiesBean> beans) {
        super(context, layoutResourceId, beans);
        this.context = context;
        SimilaritiesAdapter.resources = resources;
        this.beans = beans;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final SimilaritiesBean rowData = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means the list has no row to recycle. Otherwise the tag set below on
        // first inflation holds the cached children, so the cast in the else branch relies on
        // every row having been built here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_list_search, null);
            holder = new ViewHolder();

            holder.background = convertView
                    .findViewById(R.id.backgroundSearchAdapter);
            holder.surahName = convertView
                    .findViewById(R.id.surahNameSearchAdapter);
            holder.ayahNumber = convertView
                    .findViewById(R.id.ayahNumberSearchAdapter);
            holder.ayahTextStartGreen = convertView
                    .findViewById(R.id.ayahTextStartGreenSearchAdapter);
            holder.ayahTextRed = convertView
                    .findViewById(R.id.ayahTextRedSearchAdapter);
            holder.ayahTextEndGreen = convertView
                    .findViewById(R.id.ayahTextEndGreenSearchAdapter);
            holder.icon = convertView
                    .findViewById(R.id.iconSearchAdapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        // The properties set from here on are assigned on every call, so a recycled row carries
        // none of them over from the position it showed before.
        holder.icon.setVisibility(View.VISIBLE);
        holder.surahName.setVisibility(View.GONE);
        // Concatenating with an empty string turns the int count into text; setText with a bare
        // int would be read as a string resource id instead.
        holder.ayahNumber.setText("" + rowData.getCOUNT());
        holder.ayahNumber.setContentDescription(String.valueOf("" + rowData.getCOUNT()));
        holder.ayahTextStartGreen.setText("" + rowData.getTOKENS_QURAN_TEXT());
        holder.ayahTextStartGreen.setContentDescription(rowData.getTOKENS_QURAN_TEXT());

        holder.ayahTextStartGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        holder.ayahTextEndGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        return convertView;
    }

    // Prevents findViewByID looks up on every getView call.
    private class ViewHolder {
        LinearLayoutCompat background;
        AppCompatTextView surahName;
        AppCompatTextView ayahNumber;
        AppCompatTextView ayahTextStartGreen;
        AppCompatTextView ayahTextRed;
        AppCompatTextView ayahTextEndGreen;
        AppCompatImageView icon;
    }

}
