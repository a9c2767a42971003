package com.yf.smart.weloopx.core.model.entity.device;

/**
 * The user's card data as the watch keeps it. UserDataModel stores and returns it whole; no code
 * reads inside it.
 */
public class VCardGroupEntity {
}
