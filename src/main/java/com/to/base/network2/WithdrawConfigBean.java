/*
 * One withdraw option: an id, an income amount kept as text, login-day and user-level thresholds,
 * and a left count. The fields are set only in the constructor. The class is Serializable, so a
 * bean can be put into Bundle or Intent extras as it is.
 */
package com.to.base.network2;

import java.io.Serializable;

public class WithdrawConfigBean implements Serializable {

    private int id;

    private String income;

    private int loginDay;

    private int userLevel;

    private int leftCount;

    public WithdrawConfigBean(int id, String income, int loginDay, int userLevel, int leftCount) {
        this.id = id;
        this.income = income;
        this.loginDay = loginDay;
        this.userLevel = userLevel;
        this.leftCount = leftCount;
    }

    public int getId() {
        return id;
    }

    public String getIncome() {
        return income;
    }

    public int getLoginDay() {
        return loginDay;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getLeftCount() {
        return leftCount;
    }

}
