package com.to.base.network2;

import java.io.Serializable;

/**
 * One withdraw option: its amount in yuan, the login days and user level it needs, and how many
 * times it is left.
 */
public class WithdrawConfigBean implements Serializable {

    private final int id;

    private final String income;

    private final int loginDay;

    private final int userLevel;

    private final int leftCount;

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
