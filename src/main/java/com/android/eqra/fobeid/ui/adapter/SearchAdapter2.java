/*
 * Binds search results to a RecyclerView using the same row layout: surah name, verse number, and
 * the matched verse split into start, found and end parts. onBindViewHolder fills the fixed fields
 * at once, clears the three verse views and tags the item view with the bean. It then posts to the
 * row, and that post starts a background thread which splits the marked search verse and posts
 * each part back to its view. A part is applied only while the item view's tag is still that same
 * bean. Row clicks go to a listener with the holder's adapter position. Only the non-Hafs verse
 * field and font are used.
 */
package com.android.eqra.fobeid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter2 extends RecyclerView.Adapter<SearchAdapter2.MyViewHolder> {
    private Context context;
    private List<SearchBean> lBeans;
    /**
     * Static, so every instance uses the Resources passed to the most recently constructed
     * adapter.
     */
    private static Resources resources;
    /**
     * Static, so rows from every instance report clicks to the listener given to the most recently
     * constructed adapter.
     */
    private static RecyclerViewListener listener;

    /**
     * Callback for row clicks; receives the clicked item view and its adapter position.
     */
    public interface RecyclerViewListener {
        void RecyclerViewListenerOnItemClick(View view, int position);
    }

    public SearchAdapter2(Context context, Resources resources, int resource,
                          ArrayList<SearchBean> lBeans, RecyclerViewListener listener) {
        // The list is kept by reference, so getItemCount and binding see later changes to it; the
        // RecyclerView still has to be notified before it redraws.
        this.lBeans = lBeans;
        this.context = context;
        this.resources = resources;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params to the row
        // without adding it; RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_list_search, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder copyHolder, int position) {
        final SearchBean lBean = lBeans.get(position);

        // Only surahName follows the locale font; the verse parts always use the bold105 asset and
        // the number always uses the English font.
        Typeface font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // set font for RTL languages
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
        }

        copyHolder.surahName.setTypeface(font);
        copyHolder.ayahTextStartGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
        copyHolder.ayahTextRed.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
        copyHolder.ayahTextEndGreen.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/bold105.ttf"));
        copyHolder.surahName.setText(new SurahTranslate().getSurahName(lBean.getSurahIndex(), lBean.getSurahName(), resources));
        // The description here is the surah name alone, and the number's description below is the
        // bare digits, with no tts prefix strings.
        copyHolder.surahName.setContentDescription(new SurahTranslate().getSurahName(lBean.getSurahIndex(), lBean.getSurahName(), resources));
        if (Build.VERSION.SDK_INT >= 17)
            copyHolder.ayahNumber.setTextLocale(Locale.US);
        copyHolder.ayahNumber.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        copyHolder.ayahNumber.setText(String.valueOf(lBean.getAyahIndex()));
        copyHolder.ayahNumber.setContentDescription(String.valueOf(lBean.getAyahIndex()));
        // The tag marks which bean this holder is bound to. The deferred updates compare it by
        // reference, so it must be set before the post below.
        copyHolder.itemView.setTag(lBean);
        // Cleared on each bind so a recycled holder does not show its previous item's parts until
        // the new ones arrive.
        copyHolder.ayahTextStartGreen.setText("");
        copyHolder.ayahTextStartGreen.setContentDescription("");
        copyHolder.ayahTextRed.setText("");
        copyHolder.ayahTextRed.setContentDescription("");
        copyHolder.ayahTextEndGreen.setText("");
        copyHolder.ayahTextEndGreen.setContentDescription("");

        // The outer post runs on the main thread when the row's queue reaches it. It only starts a
        // new thread for this bind, so the splitting runs off the main thread.
        copyHolder.background.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Unlike SearchAdapter, no full verse is set first; the rows are cleared at
                    // bind, and a post for an item no longer bound to this holder is skipped.
                    new Thread() {
                        @Override
                        public void run() {
                            // The thread only reads the bean and builds strings. Every view change
                            // is posted back, because Android views may only be changed on the
                            // main thread.
                            String verse = lBean.getSearchVerse();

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
                                    // Example: start "w1 w2 w3" with found "x y" gives "...w2 w3";
                                    // with found "x y z" it gives "...w3"; with five or more found
                                    // words only "..." remains.
                                    if (startTokens.length > 2)
                                        startText = "..." + startTokens[startTokens.length - 2] + " " + startTokens[startTokens.length - 1];

                                    String temp = "";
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

                                    copyHolder.ayahTextStartGreen.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The comparison is by reference, so a different but
                                            // equal bean object also counts as another item and
                                            // the part is dropped.
                                            if (copyHolder.itemView.getTag() != lBean)
                                                return;
                                            copyHolder.ayahTextStartGreen.setText(fStartTokens);
                                            copyHolder.ayahTextStartGreen.setContentDescription(fStartTokens);
                                            copyHolder.ayahTextStartGreen.invalidate();
                                        }
                                    });

                                    copyHolder.ayahTextRed.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (copyHolder.itemView.getTag() != lBean)
                                                return;
                                            copyHolder.ayahTextRed.setText(fFindTokens);
                                            copyHolder.ayahTextRed.setContentDescription(fFindTokens);
                                            copyHolder.ayahTextRed.invalidate();
                                        }
                                    });

                                    copyHolder.ayahTextEndGreen.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (copyHolder.itemView.getTag() != lBean)
                                                return;
                                            copyHolder.ayahTextEndGreen.setText(fEndTokens);
                                            copyHolder.ayahTextEndGreen.setContentDescription(fEndTokens);
                                            copyHolder.ayahTextEndGreen.invalidate();
                                        }
                                    });
                                }
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size on each call.
        return lBeans.size();
    }

    /**
     * An inner class, so it can read the adapter's context and the static listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayoutCompat background;
        public AppCompatTextView surahName;
        public AppCompatTextView ayahNumber;
        public AppCompatTextView ayahTextStartGreen;
        public AppCompatTextView ayahTextRed;
        public AppCompatTextView ayahTextEndGreen;

        public MyViewHolder(View view) {
            super(view);
            background = view.findViewById(R.id.backgroundSearchAdapter);
            surahName = view.findViewById(R.id.surahNameSearchAdapter);
            ayahNumber = view.findViewById(R.id.ayahNumberSearchAdapter);
            ayahTextStartGreen = view.findViewById(R.id.ayahTextStartGreenSearchAdapter);
            ayahTextRed = view.findViewById(R.id.ayahTextRedSearchAdapter);
            ayahTextEndGreen = view.findViewById(R.id.ayahTextEndGreenSearchAdapter);
            // The colours are applied once per holder, here, not on bind, so a holder keeps the
            // app colour that was read when it was created.
            ayahTextStartGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
            ayahTextEndGreen.setTextColor(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION
                    // (-1) when the item has been removed but layout has not run yet, so the
                    // listener has to handle -1.
                    listener.RecyclerViewListenerOnItemClick(view, getAdapterPosition());
                }
            });
        }
    }
}
