// Stand-in for com.crypto.util.LicenseCipher, the licence key decoder that can't be had here.
// Nothing may decode a key: decode always throws.
package com.crypto.util;

import java.security.GeneralSecurityException;

public class LicenseCipher {

    public static String decode(String licenseKey, String userName) throws GeneralSecurityException {
        throw new GeneralSecurityException("licence keys can't be decoded here");
    }
}
