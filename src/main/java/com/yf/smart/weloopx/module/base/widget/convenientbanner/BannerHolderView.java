/*
 * ConvenientBanner's adapter calls createView once for each page, then UpdateUI with that page's
 * BannerEntity. The holder keeps the view from createView, so each holder serves one page.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * A banner page: the banner's picture, loaded from its URL, with a placeholder while it loads or
 * when it cannot be had.
 */
public class BannerHolderView implements Holder<BannerEntity> {
    /**
     * Built once and shared by every holder.
     */
    private static final ImageOptions OPTIONS = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.banner_default)
            .setFailureDrawableId(R.drawable.banner_default)
            .build();

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerEntity data) {
        // The placeholder is set first so the page shows at once; x.image() then loads the URL
        // into the same view with OPTIONS.
        imageView.setImageResource(R.drawable.banner_default);
        x.image().bind(imageView, data.getImgurl(), OPTIONS);
    }
}
