/*
 * Loads the background bitmap for a page through DataAssetManager and keeps it in TempDataBase as
 * the shared cached background.
 */
package com.android.eqra.fobeid.ui.image.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.webservice.DataAssetManager;

public class LoadingBackground {
    public Bitmap setTempBackground(Context mContext, AssetManager mAsset, int pageIndex){
        // The cache is cleared first, so a failed load leaves it null rather than holding the
        // previous page's bitmap.
        TempDataBase.setBackground(null);
        Bitmap bm = new DataAssetManager().getBackground( mAsset, pageIndex);

        if(bm == null)return null;
        TempDataBase.setBackground(bm);
        return bm;
    }
}
