package com.solrovo.hexin.util;

/**
 * 表单内容检查
 */
public class CheckPost {

    /**
     * A mainland China mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String s) {
        return s.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
