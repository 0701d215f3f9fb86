/*
 * Shows two full-screen dialogs for one ayah. The first lists similarity entries taken from the
 * cached similarities in TempDataBase, matched by surah, ayah and optionally a token position.
 * Tapping an entry loads its details from SQLiteDB by tokens id and stores them back in
 * TempDataBase. It then closes the list and opens a second dialog that shows those details as
 * search rows. Picking a row writes the page, surah, ayah and token range into static fields of
 * SysConstants.SKY_SIMI, while cancelling that second dialog rebuilds the first one, steered by
 * the static isAccecptExit flag.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.io.db.SQLiteDB;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.ui.adapter.SearchAdapter;
import com.android.eqra.fobeid.ui.adapter.SimilaritiesAdapter;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;

public class SimilaritiesAlert {

    /**
     * The dialog is built and shown before the matching entries are collected, so when nothing
     * matches it is dismissed right after appearing and the method returns without vibrating.
     */
    public void buildMsgPopup(final Activity activity, int surahIndex , int ayahIndex, final int tokenIndex) {

        final Context context = activity.getApplicationContext();

        Typeface title_font;
        // Arabic font used for the done button, whatever the locale.
        title_font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        // The platform full-screen no-title theme makes the dialog cover the whole activity.
        final Dialog dialog = new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.custom_alert_dialog_similarities);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Looks up the platform title divider by resource name; on themes without it nothing is
        // found, which the null check below covers.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider",
                null, null);

        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        LinearLayoutCompat countResultLayout = dialog.findViewById(R.id.CustomSimilaritiesCountResultLayout);
        AppCompatTextView countResultLable = dialog.findViewById(R.id.CustomSimilaritiesCountResultLable);
        AppCompatTextView countResultValue = dialog.findViewById(R.id.CustomSimilaritiesCountResultValue);


        // The count label's font follows the direction of the saved locale: the Arabic font for
        // right-to-left locales, the English one otherwise.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            countResultLable.setTypeface(Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC));
        } else {
            countResultLable.setTypeface(Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ENGLISH));
        }
        countResultLable.setText(activity.getResources().getString(R.string.count_of_results));
        countResultLable.setContentDescription(activity.getResources().getString(R.string.count_of_results));

        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            // setLayoutDirection exists only from API 17, so older devices keep the layout file's
            // direction.
            if (android.os.Build.VERSION.SDK_INT >= 17)
                countResultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            if (android.os.Build.VERSION.SDK_INT >= 17)
                countResultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Hidden until the filtered list is known to be non-empty.
        countResultLayout.setVisibility(View.GONE);


        final ListView listViewSearch = dialog.findViewById(R.id.CustomSimilaritiesListView);

        final AppCompatButton doneBtnCustom = dialog.findViewById(R.id.CustomSimilaritiesDoneBTN);
        doneBtnCustom.setTypeface(title_font);
        doneBtnCustom.setText(activity.getResources().getString(R.string.done_value));
        doneBtnCustom.setContentDescription(activity.getResources().getString(R.string.done_value));
        // Stays hidden until the posted runnable below has attached the adapter.
        doneBtnCustom.setVisibility(View.GONE);

        doneBtnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.CustomSimilaritiesLayout);

        // The outer layout is forced right-to-left for every locale, unlike the count row above.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Showing on a finishing activity, or with a stale window token, throws BadTokenException;
        // it is swallowed so the rest of the method still runs on an unshown dialog.
        if(!activity.isFinishing()){
            try{
                dialog.show();
            }catch(WindowManager.BadTokenException error){
                //don't update the screen
            }
        }

        Log.e("@@dialog.show()", "cSurahIndex::: "+surahIndex+"  , cAyahIndex::: "+ayahIndex );

        // keep the similarities of this ayah; a token index of 0 means the whole ayah
        ArrayList <SimilaritiesBean> Beans = new ArrayList<>();
        // With a null or empty cache Beans stays empty. An entry covering tokens 2 to 5 is kept
        // for tokenIndex 3 or 5, but one covering 4 to 6 is dropped for tokenIndex 3.
        if ( TempDataBase.getSimilaritiesBeans() != null && !TempDataBase.getSimilaritiesBeans().isEmpty()) {
            for (SimilaritiesBean temp : TempDataBase.getSimilaritiesBeans()) {
                if (temp.getSURAH_INDEX() == surahIndex && temp.getAYAH_INDEX() == ayahIndex){
                    if (tokenIndex == 0)
                        Beans.add(temp);
                    else if(temp.getTOKEN_START_INDEX() <= tokenIndex  && temp.getTOKEN_END_INDEX() >= tokenIndex )
                        Beans.add(temp);
                }
            }
        }



        // An empty result closes the dialog that is already on screen.
        if (Beans.isEmpty()) {
            dialog.dismiss();
            return;
        }else {
            countResultValue.setText(""+Beans.size());
            countResultValue.setContentDescription(String.valueOf(Beans.size()));
            countResultLayout.setVisibility(View.VISIBLE);
        }

        // Reuses the search row layout for the similarity rows.
        final SimilaritiesAdapter similaritiesAdapter = new SimilaritiesAdapter(activity, activity.getResources(), R.layout.adapter_list_search, Beans);

        // Posting defers attaching the adapter until the list view's queue runs; a
        // NullPointerException there is ignored, and the done button is shown either way.
        listViewSearch.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listViewSearch.setAdapter(similaritiesAdapter);
                    listViewSearch.setFastScrollEnabled(true);
                    listViewSearch.smoothScrollToPosition(0);
                } catch (NullPointerException ex) {
                }
                doneBtnCustom.setVisibility(View.VISIBLE);

            }
        });
        similaritiesAdapter.notifyDataSetChanged();

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // The adapter was built from Beans, so a row position indexes Beans directly.
                SimilaritiesBean item = (SimilaritiesBean) Beans.get(position);


                ArrayList<SimilaritiesBean> nBeans = new SQLiteDB().getSimilaritiesInfo(context, item.getTokens_id());


                // buildMsgPopupInfo takes no list argument and reads the details from
                // TempDataBase, so they must be stored there before it is called.
                TempDataBase.setSimilaritiesInfoBeans(nBeans);

                // The list closes before the emptiness check, so an empty detail result leaves no
                // dialog on screen.
                dialog.dismiss();
                if (nBeans.isEmpty()){return;}
                Log.e("@@ nBeans ", "nBeans::: " + nBeans.size());

                // The same surah, ayah and token index are passed on so the detail dialog's cancel
                // listener can rebuild this list.
                buildMsgPopupInfo(activity, surahIndex, ayahIndex , tokenIndex);

            }
        });


        layout.invalidate();


        // Vibrates only when the user's vibration preference is on.
        vibrator(activity);


    }

    /**
     * Static, so it is shared by every instance; reset to false each time the detail dialog is
     * built and set to true only by its done button.
     */
    private static boolean isAccecptExit = false;

    /**
     * Shows the details stored in TempDataBase by the list dialog's row click as search rows. The
     * indexes are not used to pick rows; they are kept only to rebuild the list when this dialog
     * is cancelled.
     */
    public void buildMsgPopupInfo(final Activity activity, final int surahIndex , final int ayahIndex, final int tokenIndex) {
        isAccecptExit = false;
        Context context = activity.getApplicationContext();

        Typeface title_font;
        title_font = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);

        final Dialog dialog = new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.custom_alert_dialog_similarities);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider",
                null, null);

        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        LinearLayoutCompat countResultLayout = dialog.findViewById(R.id.CustomSimilaritiesCountResultLayout);
        AppCompatTextView countResultLable = dialog.findViewById(R.id.CustomSimilaritiesCountResultLable);
        AppCompatTextView countResultValue = dialog.findViewById(R.id.CustomSimilaritiesCountResultValue);


        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            countResultLable.setTypeface(Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC));
        } else {
            countResultLable.setTypeface(Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ENGLISH));
        }
        countResultLable.setText(activity.getResources().getString(R.string.count_of_results));
        countResultLable.setContentDescription(activity.getResources().getString(R.string.count_of_results));

        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (android.os.Build.VERSION.SDK_INT >= 17)
                countResultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            if (android.os.Build.VERSION.SDK_INT >= 17)
                countResultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        countResultLayout.setVisibility(View.GONE);


        final ListView listViewSearch = dialog.findViewById(R.id.CustomSimilaritiesListView);
        // The list is kept hidden until the posted runnable has attached its adapter.
        listViewSearch.setVisibility(View.GONE);

        final AppCompatButton doneBtnCustom = dialog.findViewById(R.id.CustomSimilaritiesDoneBTN);
        doneBtnCustom.setTypeface(title_font);
        doneBtnCustom.setText(activity.getResources().getString(R.string.done_value));
        doneBtnCustom.setContentDescription(activity.getResources().getString(R.string.done_value));
        doneBtnCustom.setVisibility(View.GONE);

        doneBtnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the exit as accepted so the cancel listener does not reopen the
                // similarities list.
                isAccecptExit = true;
                dialog.dismiss();
            }
        });

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.CustomSimilaritiesLayout);

        if (android.os.Build.VERSION.SDK_INT >= 17) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if(!activity.isFinishing()){
            try{
                dialog.show();
            }catch(WindowManager.BadTokenException error){
                //don't update the screen
            }
        }

        // Details come from TempDataBase rather than from the arguments.
        ArrayList<SimilaritiesBean> nBeans = TempDataBase.getSimilaritiesInfoBeans();

        // Null and empty details both close the dialog that was just shown and return before any
        // listener is set.
        if (nBeans == null){
            dialog.dismiss();
            return;
        }else if ( nBeans.isEmpty()) {
            dialog.dismiss();
            return;
        }else {
            countResultValue.setText(""+nBeans.size());
            countResultValue.setContentDescription(String.valueOf(nBeans.size()));
            countResultLayout.setVisibility(View.VISIBLE);
        }



        // convert the similarity details into search items for the search adapter
        ArrayList<SearchBean> items = new ArrayList<>();
        // Each similarity becomes one SearchBean. The Quran text fills both the verse and the
        // diacritics-removed field, and the token start and end carry over as the search range.
        for (SimilaritiesBean temp : nBeans) {

            SearchBean searchBean = new SearchBean();
            searchBean.setPageId(temp.getPAGE_INDEX());
            searchBean.setSurahIndex(temp.getSURAH_INDEX());
            searchBean.setAyahIndex(temp.getAYAH_INDEX());
            searchBean.setVerse(temp.getVERSE_QURAN_TEXT());
            searchBean.setVerseRemoveDiacritics(temp.getVERSE_QURAN_TEXT());
            searchBean.setSurahName(temp.getSURAH_NAME());
            searchBean.setSearchStartTokenIndex(temp.getTOKEN_START_INDEX());
            searchBean.setSearchEndTokenIndex(temp.getTOKEN_END_INDEX());

            items.add(searchBean);


        }

        final SearchAdapter similaritiesInfoAdapter = new SearchAdapter(activity, activity.getResources(), R.layout.adapter_list_search, items , false);

        // Attaching, showing the list and the done button happen together in the posted runnable;
        // a NullPointerException inside is ignored and leaves them hidden.
        listViewSearch.post(new Runnable() {
            @Override
            public void run() {
                try{
                    listViewSearch.setAdapter(similaritiesInfoAdapter);
                    if (similaritiesInfoAdapter != null)
                        similaritiesInfoAdapter.notifyDataSetChanged();
                    doneBtnCustom.setVisibility(View.VISIBLE);
                    listViewSearch.setVisibility(View.VISIBLE);

                    listViewSearch.setFastScrollEnabled(true);
                    listViewSearch.smoothScrollToPosition(0);
                } catch (NullPointerException ex) {
                }
            }
        });




        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                if (items != null){
                if (!items.isEmpty()){
                    Log.e("#####SEARCH", "listViewSearch, setOnItemClickListener: quranSearchBeens.size " + items.size() + "  position: " + position);

                    // The adapter was built from items, so the row position indexes items
                    // directly.
                    SearchBean item = (SearchBean) items.get(position);
                    // The chosen page, surah, ayah and token range are handed on through static
                    // fields of SysConstants.SKY_SIMI. The dialog is then dismissed rather than
                    // cancelled, so the similarities list is not reopened.
                    SysConstants.SKY_SIMI.EXTRA_PAGE_INDEX = item.getPageId();
                    SysConstants.SKY_SIMI.EXTRA_SURAH_INDEX = item.getSurahIndex();
                    SysConstants.SKY_SIMI.EXTRA_AYAH_INDEX = item.getAyahIndex();
                    SysConstants.SKY_SIMI.EXTRA_TOKEN_FROM_INDEX = item.getSearchStartTokenIndex();
                    SysConstants.SKY_SIMI.EXTRA_TOKEN_TO_INDEX = item.getSearchEndTokenIndex();

                    dialog.dismiss();
                }
            }
            }
        });


        // going back (not via the done button) reopens the similarities list
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // Back or an outside touch cancels with the flag still false. The list is then
                // rebuilt from the cached similarities with the same surah, ayah and token index,
                // so another entry can be picked.
                if (!isAccecptExit){
                    buildMsgPopup(activity, surahIndex, ayahIndex, tokenIndex);
                }
            }
        });

        layout.invalidate();


        vibrator(activity);


    }


    /**
     * Vibrates for 350 ms when the saved preference allows it; otherwise does nothing.
     */
    private void vibrator(Activity activity) {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(activity);
        if (!sharedPreferencesIO.isActivateDeviceVibration()) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(350);
    }


}
