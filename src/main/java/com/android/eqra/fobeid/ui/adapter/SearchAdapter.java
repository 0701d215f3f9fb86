/*
 * Builds list rows for search results, each showing the surah name, the verse number and the
 * matched verse split into a start part, a found part and an end part held in separate text views.
 * getView first binds everything synchronously, with the full verse in the start view. It then
 * queues work on the main looper that splits the marked search verse and replaces the three parts.
 * The holder records the bean it was last bound to, and each queued update checks it. isHafs
 * selects both the verse fields read from SearchBean and the font used for the verse views.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends ArrayAdapter<SearchBean> {

    private Context context;
    private ArrayList<SearchBean> lBeans;
    /**
     * Static, so every instance uses the Resources passed to the most recently constructed
     * adapter.
     */
    private static Resources resources;
    private boolean isHafs; // true to show the Hafs verse text and font

    public SearchAdapter(Context context, Resources resources, int resource, ArrayList<SearchBean> lBeans, boolean isHafs) {
        super(context, resource, lBeans);
        this.context = context;
        this.resources = resources;
        this.lBeans = lBeans;
        this.isHafs = isHafs;
    }

    private class ViewHolder {
        LinearLayoutCompat background;
        AppCompatTextView surahName;
        AppCompatTextView ayahNumber;
        AppCompatTextView ayahTextStartGreen;
        AppCompatTextView ayahTextRed;
        AppCompatTextView ayahTextEndGreen;
        /**
         * Identity of the bean this row currently shows. It is compared with == in the deferred
         * updates, so it is set on every bind, before anything is posted.
         */
        SearchBean boundBean;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchBean lBean = getItem(position);
        final ViewHolder holder;
        LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView gets a fresh row and holder; otherwise the holder stored in the tag
        // is reused.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.adapter_list_search, null);
            holder = new ViewHolder();
            holder.background = convertView.findViewById(R.id.backgroundSearchAdapter);
            holder.surahName = convertView.findViewById(R.id.surahNameSearchAdapter);
            holder.ayahNumber = convertView.findViewById(R.id.ayahNumberSearchAdapter);
            holder.ayahTextStartGreen = convertView.findViewById(R.id.ayahTextStartGreenSearchAdapter);
            holder.ayahTextRed = convertView.findViewById(R.id.ayahTextRedSearchAdapter);
            holder.ayahTextEndGreen = convertView.findViewById(R.id.ayahTextEndGreenSearchAdapter);

            convertView.setTag(holder);
        } else {
            holder = (SearchAdapter.ViewHolder) convertView.getTag();
        }
        holder.boundBean = lBean;

        // The start and end parts take the app colour on each bind; ayahTextRed's colour is not
        // set in this method.
        holder.ayahTextStartGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        holder.ayahTextEndGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        Typeface font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // set font for RTL languages
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
        }

        holder.surahName.setTypeface(font);
        // createFromAsset throws if the path is not found in assets, and these calls sit outside
        // the try block further down.
        if (isHafs) {
            holder.ayahTextStartGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hafsandroid.ttf"));
            holder.ayahTextRed.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hafsandroid.ttf"));
            holder.ayahTextEndGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hafsandroid.ttf"));
        } else {
            holder.ayahTextStartGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
            holder.ayahTextRed.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
            holder.ayahTextEndGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
        }

        // SurahTranslate gets both the index and the stored name. The spoken description puts the
        // tts_surah string in front of the same result.
        holder.surahName.setText(new SurahTranslate().getSurahName(lBean.getSurahIndex(), lBean.getSurahName(), resources));
        holder.surahName.setContentDescription(resources.getString(R.string.tts_surah) + " " + new SurahTranslate().getSurahName(lBean.getSurahIndex(), lBean.getSurahName(), resources));
        // The full verse is shown first. A row whose search verse is null, or does not split into
        // exactly three parts, keeps it, because the queued update only replaces it when parsing
        // succeeds.
        if (isHafs) {
            holder.ayahTextStartGreen.setText("" + lBean.getVerseHafs());
            holder.ayahTextStartGreen.setContentDescription("" + lBean.getVerseHafs());
        } else {
            holder.ayahTextStartGreen.setText("" + lBean.getVerse());
            holder.ayahTextStartGreen.setContentDescription("" + lBean.getVerse());
        }
        // The found and end views are cleared on each bind so a recycled row does not show the
        // previous item's highlight while the update is pending.
        holder.ayahTextRed.setText("");
        holder.ayahTextRed.setContentDescription("");
        holder.ayahTextEndGreen.setText("");
        holder.ayahTextEndGreen.setContentDescription("");
        // setTextLocale needs API 17. The number gets a US text locale and the English font
        // whatever the app locale is.
        if (Build.VERSION.SDK_INT >= 17)
            holder.ayahNumber.setTextLocale(Locale.US);
        holder.ayahNumber.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        holder.ayahNumber.setText(String.valueOf(lBean.getAyahIndex()));
        holder.ayahNumber.setContentDescription(resources.getString(R.string.tts_verse_number) + " " + String.valueOf(lBean.getAyahIndex()));

        try {
            // Both posts run later on the main thread, after this method returns, so each text
            // update is skipped once the view has been recycled for another item.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    holder.background.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the main thread inside the nested post, so all the
                            // parsing below happens on the main thread after getView has returned.
                            String verse = null;
                            if (isHafs)
                                verse = lBean.getSearchVerseHafs();
                            else
                                verse = lBean.getSearchVerse();
                            if (verse != null) {
                                // the found text is marked as start*found*end
                                String[] tokens = verse.split("\\" + "*");
                                if (tokens.length == 3) {
                                    String tmpTokens0 = tokens[0];
                                    String tmpTokens1 = tokens[1];
                                    String tmpTokens2 = tokens[2];

                                    String startText = ("" + tmpTokens0).trim();
                                    String fFindTokens = ("" + tmpTokens1).trim();
                                    String fEndTokens = ("" + tmpTokens2).trim();

                                    // pattern to be highlighted
                                    String[] startTokens = startText.split(" ");
                                    String[] endTokens = fFindTokens.split(" ");

                                    // A start part longer than two words keeps only its last two,
                                    // after an ellipsis: "w1 w2 w3 w4" becomes "...w3 w4".
                                    if (startTokens.length > 2)
                                        startText = "..." + startTokens[startTokens.length - 2] + " " + startTokens[startTokens.length - 1];

                                    String temp = "";
                                    // A longer found part leaves less start context. More than
                                    // four found words leave only "...". Three or four leave "..."
                                    // plus the last start word, so "w1 w2 w3 w4" gives "...w4".
                                    // One or two found words keep the two-word trim above. split
                                    // always returns at least one element, so the length > 0 tests
                                    // pass even for an empty start, which still shows "..." after
                                    // a long match.
                                    if (endTokens.length > 4) {
                                        if (startTokens.length > 0)
                                            temp = "...";
                                    } else if ((endTokens.length > 2) && startTokens.length > 0) {
                                        if (startTokens.length > 1)
                                            temp = "...";
                                        temp += startTokens[startTokens.length - 1];
                                    } else {
                                        temp = startText;
                                    }
                                    final String fStartTokens = temp;

                                    holder.ayahTextStartGreen.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.boundBean != lBean) return;
                                            holder.ayahTextStartGreen.setText(fStartTokens);
                                            holder.ayahTextStartGreen.setContentDescription(fStartTokens);
                                            holder.ayahTextStartGreen.invalidate();
                                        }
                                    });

                                    holder.ayahTextRed.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.boundBean != lBean) return;
                                            holder.ayahTextRed.setText(fFindTokens);
                                            holder.ayahTextRed.setContentDescription(fFindTokens);
                                            holder.ayahTextRed.invalidate();
                                        }
                                    });

                                    holder.ayahTextEndGreen.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.boundBean != lBean) return;
                                            holder.ayahTextEndGreen.setText(fEndTokens);
                                            holder.ayahTextEndGreen.setContentDescription(fEndTokens);
                                            holder.ayahTextEndGreen.invalidate();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        } catch (OutOfMemoryError e) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
        return convertView;
    }
}
