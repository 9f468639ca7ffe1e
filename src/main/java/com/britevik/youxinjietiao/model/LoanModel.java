/*
 * Holds one loan offer or application as plain mutable properties with no validation or derived
 * values: each setter stores its argument as given and each getter returns it. Amounts, term and
 * fees are floats; the rate, purpose and remark are text; the product, repayment type and the two
 * flag-like fields are integer codes. An unset number therefore reads as 0 and unset text as null.
 */
package com.britevik.youxinjietiao.model;

/**
 * A loan offer or application as the forms fill it and the server receives it.
 */
public class LoanModel {

    private int productid;
    /**
     * As a float, a whole amount such as 1000 is stored exactly, but one with cents such as
     * 2016.44 is kept only as the nearest float value.
     */
    private float money;
    private float days;
    private String yearrate;
    private int retype;
    private String loanuse;
    /**
     * These are integer codes, and nothing in this class restricts them to particular values.
     */
    private int ispublic;
    private int isxj;
    private String remark;
    private float applyfee;
    private float userfee;
    private float interest;
    private float servicemoney;

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getDays() {
        return days;
    }

    public void setDays(float days) {
        this.days = days;
    }

    public String getYearrate() {
        return yearrate;
    }

    public void setYearrate(String yearrate) {
        this.yearrate = yearrate;
    }

    public int getRetype() {
        return retype;
    }

    public void setRetype(int retype) {
        this.retype = retype;
    }

    public String getLoanuse() {
        return loanuse;
    }

    public void setLoanuse(String loanuse) {
        this.loanuse = loanuse;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public int getIsxj() {
        return isxj;
    }

    public void setIsxj(int isxj) {
        this.isxj = isxj;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getApplyfee() {
        return applyfee;
    }

    public void setApplyfee(float applyfee) {
        this.applyfee = applyfee;
    }

    public float getUserfee() {
        return userfee;
    }

    public void setUserfee(float userfee) {
        this.userfee = userfee;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public void setServicemoney(float servicemoney) {
        this.servicemoney = servicemoney;
    }
}
