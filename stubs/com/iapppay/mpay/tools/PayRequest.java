/*
 * Stand-in for the payment SDK (not the SDK itself): a pay request as url parameters, signed with an
 * MD5 over the parameters and the app key; the same sign checks a pay result.
 */
package com.iapppay.mpay.tools;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class PayRequest {

    private final StringBuilder mParams = new StringBuilder();

    public void addParam(String key, String value) {
        try {
            if (mParams.length() > 0) {
                mParams.append('&');
            }
            mParams.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String genSignedUrlParamString(String appKey) {
        return mParams + "&sign=" + sign(mParams.toString(), appKey);
    }

    /** signValue is "data&sign=..." whose sign was made with appKey. */
    public static boolean isLegalSign(String signValue, String appKey) {
        int i = signValue.lastIndexOf("&sign=");
        return i >= 0 && signValue.substring(i + 6).equals(sign(signValue.substring(0, i), appKey));
    }

    public static String sign(String data, String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((data + "&key=" + key).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
