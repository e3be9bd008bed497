/*
 * Robolectric shadow that answers isNumericAddress from the string's characters alone, with no
 * name lookup.
 */
package com.bratera;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers isNumericAddress with true for any name that resolves, e.g. "localhost";
 * Android parses literals only. The OSS SDK asks it to pick the upload URL.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    public static boolean isNumericAddress(String address) {
        // Digits and dots pass as IPv4, any colon as IPv6, so "localhost" gives false; a null
        // address throws.
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
