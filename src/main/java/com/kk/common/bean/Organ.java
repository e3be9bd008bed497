/*
 * Holds an id, platform name and domain as public fields; toString prints all three and quotes the
 * strings, e.g. Organ{id=7, platformName='x', domain='y'}.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class Organ {

    public long id;
    public String platformName;
    public String domain;

    @Override
    public String toString() {
        return "Organ{" +
                "id=" + id +
                ", platformName='" + platformName + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }
}
