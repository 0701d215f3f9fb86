package com.android.eqra.fobeid.io.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One word placed on a page: its data, the view that shows it and the bitmap the view holds now.
 */
public class TokenImageView {
    /**
     * Each field is null until set.
     */
    private TokenBean tokenBean;
    private ImageView imageView;
    private Bitmap bitmap;

    public TokenBean getTokenBean() {
        return tokenBean;
    }

    public void setTokenBean(TokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Only stores the bitmap; the image view is not changed, so the caller sets both.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
