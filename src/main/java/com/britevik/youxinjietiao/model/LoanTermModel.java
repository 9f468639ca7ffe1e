package com.britevik.youxinjietiao.model;

/**
 * One choice of the loan options: an amount (Money) or a term in days (Num).
 */
public class LoanTermModel {

    private int money;
    private int num;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
