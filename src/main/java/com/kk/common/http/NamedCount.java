/*
 * Plain holder pairing a name with its count through public mutable fields.
 */
package com.kk.common.http;

public class NamedCount {
    /**
     * 名称
     */
    public String name;
    /**
     * 计数
     */
    public int count;
}
