/*
 * Extends the account bean with two fields only the server fills, plus an age helper;
 * UserDataModelImpl stores the whole object as JSON.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.utils.GsonProvider;

import java.util.Calendar;

/**
 * The signed-in user as UserDataModel keeps it: the account plus what only the server gives
 * (the head picture's address, the registration date).
 */
public class UserReaderEntity extends UserAccountEntity {

    private String headPicAddress;
    private String regDate;

    /** A copy of the account part, for editing without touching the stored user. */
    public UserAccountEntity getUserEntity() {
        // Round-trips through JSON into the base class, so the extra fields and the transient
        // headPic are dropped, and edits to the copy never reach this object.
        return GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(this), UserAccountEntity.class);
    }

    public String getHeadPicAddress() {
        return headPicAddress;
    }

    public void setHeadPicAddress(String headPicAddress) {
        this.headPicAddress = headPicAddress;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    /** Whole years from the birth year ("yyyy" or "yyyy-MM-dd") to this year; 0 when there is none. */
    public int getAgeInYear() {
        String birthday = getBirthday();
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        try {
            // Only the year counts: birth year 1990 read when the clock says 2020 gives 30, even
            // if the birthday is later that year. A non-numeric prefix gives 0 through the catch.
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
