/*
 * Serializable record of one permission scope: a URI, a display name and a flag marking it as
 * granted by default. Equality and hashing use only the URI, so two scopes with the same URI but
 * different names or flags are equal and take the same slot in sets and map keys.
 */
package com.huawei.hms.auth.scope.bean;

import java.io.Serializable;

/**
 * class scope.description: scope object
 */
public class Scope implements Serializable {
    private static final long serialVersionUID = 1202593833684048326L;

    private String uri;

    private String name;

    private boolean defalut;

    public Scope() {
        super();
    }

    /**
     * 是否默认申请 <br>
     */
    public void setDefalut(boolean defalut) {
        this.defalut = defalut;
    }

    /**
     * 设置 scope name<br>
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置 scope uri<br>
     */
    public void setURI(String uri) {
        this.uri = uri;
    }

    /**
     * 获取 scope name<br>
     *
     * @return java.lang.String
     */
    public String getName() {
        return name;
    }

    /**
     * 获取 scope uri<br>
     *
     * @return java.lang.String
     */
    public String getURI() {
        return uri;
    }

    /**
     * 是否默认授权<br>
     *
     * @return boolean
     */
    public boolean isDefault() {
        return defalut;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Scope scope = (Scope) o;

        // Two null URIs count as equal, so one new Scope() equals another new Scope().
        return this.uri != null ? this.uri.equals(scope.uri) : scope.uri == null;

    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }
}
