/*
 * Callbacks for the list presenter: a page of sport items with a replace flag, an end-of-data
 * signal, and errors.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;

import java.util.List;

public interface SportListView {

    void onNoMoreData();

    /***
     *显示账户运动数据列表
     */
    void showSportList(List<SportItemEntity> sportDataEntities, boolean replace);

    void showError(int errorCode, String msg);


}
