/*
 * Immutable record of a passed real-name check: the name, ID number and age are fixed by the
 * constructor and can only be read back through the getters.
 */
package com.vellalia.sdk.auth;

/**
 * 实名认证通过的信息
 */
public class LeyoRealNameInfoBean {
    private final String name;//真实姓名
    private final String idcard;//身份证号
    private final int age;//年龄，按身份证号中的出生日期计算

    public LeyoRealNameInfoBean(String name, String idcard, int age) {
        this.name = name;
        this.idcard = idcard;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public int getAge() {
        return age;
    }
}
