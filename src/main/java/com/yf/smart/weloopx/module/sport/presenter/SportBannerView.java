/*
 * SportStatisticPresenter calls showBanners after each successful load, and stops calling it once
 * destroyed.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.BannerEntity;

import java.util.List;

/**
 * The sport tab's banner carousel, as SportStatisticPresenter sees it.
 */
public interface SportBannerView {

    void showBanners(List<BannerEntity> bannerEntities);
}
