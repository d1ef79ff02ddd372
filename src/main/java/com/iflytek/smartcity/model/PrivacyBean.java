/*
 * An immutable policy entry: all four fields are final and are set only by the constructor. It is
 * Serializable, so a list of entries can travel in an Intent.
 */
package com.iflytek.smartcity.model;

import java.io.Serializable;

/**
 * 隐私政策条目（policyList 接口的一项）。Serializable：WelcomeActivity 把列表放进 Intent 交给
 * PrivacyAgreementDialog。
 */
public class PrivacyBean implements Serializable {
    /**
     * A fixed version id keeps serialized entries readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 1 表示该政策有修改，需要再次确认 */
    private final int isFunModify;
    private final int id;
    private final String name;
    private final String url;

    public PrivacyBean(int isFunModify, int id, String name, String url) {
        this.isFunModify = isFunModify;
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public int getIsFunModify() {
        return isFunModify;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
