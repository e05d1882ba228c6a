package com.welbelor.mocaa;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * URL 파라미터 인코딩 Util
 */
public class UrlParamUtils {
    /**
     * Null becomes an empty string. After form encoding, "+" becomes "%20", "*" becomes "%2A" and
     * "~" is left literal. For example, "a b*~" becomes "a%20b%2A~".
     */
    public static String percentEncode(String s) throws UnsupportedEncodingException {
        if (s == null) {
            return "";
        }
        String r = URLEncoder.encode(s, "UTF-8");
        r = r.replace("+", "%20");
        r = r.replace("*", "%2A");
        r = r.replace("%7E", "~");
        return r;
    }

    /**
     * Pairs with a null key or value are skipped. Only values are encoded and keys are added as
     * they are, so the order follows map iteration.
     */
    public static String getQueryParameter(Map<String, String> params) {
        Set<String> paramKeys = params.keySet();

        StringBuilder result = new StringBuilder("");
        for (String key : paramKeys) {
            String value = params.get(key);
            if (key == null || value == null) continue;

            if (result.length() > 0) result.append("&");

            result.append(key);
            result.append("=");
            try {
                result.append(percentEncode(value));
            } catch (UnsupportedEncodingException e) {
                result.append(value);
            }
        }
        return result.toString();
    }

    /**
     * 만료시간 Timestamp 계산
     * @param expireSecTime 시간(초)
     * @return 현재 시간 ~ 시간(초)의 시간을 타임스탬프 값으로 리턴
     */
    public static long calcExpireAtTime(long expireSecTime) {
        // Both values are in seconds. For example, a current time of 1000 with expireSecTime 60
        // gives 1060.
        long current = System.currentTimeMillis() / 1000L;
        return current + expireSecTime;
    }

    /**
     * 만료-여부 확인
     * @param expireAt expire에 설정한 타임스탬프 값
     * @return 현재시간이 expireAt 시간을 지난(expired) 경우 true, 그렇지 않은 경우 false
     */
    public static boolean isExpired(long expireAt) {
        long current = System.currentTimeMillis() / 1000L;
        long diff = current - expireAt;
        // Expiry is strict: the result is false while current equals expireAt and turns true one
        // second later.
        return diff > 0;
    }
}
