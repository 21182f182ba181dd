/*
 * Serializable holder of a user's payout accounts, passed through an Intent extra to the
 * withdrawal screen. Each setter returns this so calls can be chained. That screen treats "1" in
 * Bank or AlipayNum as meaning the account is not set.
 */
package com.solrovo.hexin.mine.entity;

import java.io.Serializable;

/**
 * 描述：银行卡相关信息bin
 */
public class Account implements Serializable {


    public String AlipayNum;
    /**
     * The withdrawal screen shows this value as the account label, and "1" means no card is set.
     */
    public String Bank;//银行卡
    public String BankNum;
    public String BankUserName;//银行卡用户名
    public String alipayName;//支付宝用户名

    public String getAlipayName() {
        return alipayName;
    }

    public Account setAlipayName(String alipayName) {
        this.alipayName = alipayName;
        return this;
    }

    public String getAlipayNum() {
        return AlipayNum;
    }

    public Account setAlipayNum(String alipayNum) {
        AlipayNum = alipayNum;
        return this;
    }

    public String getBank() {
        return Bank;
    }

    public Account setBank(String bank) {
        Bank = bank;
        return this;
    }

    public String getBankNum() {
        return BankNum;
    }

    public Account setBankNum(String bankNum) {
        BankNum = bankNum;
        return this;
    }

    public String getBankUserName() {
        return BankUserName;
    }

    public Account setBankUserName(String bankUserName) {
        BankUserName = bankUserName;
        return this;
    }
}
