package google.vivid.welbelor.com.vividplugin;

/**
 * 상수명 정의 클래스 입니다.
 */

public class Define {
    /**
     * Tag shared by every log call in the plugin, so one logcat filter shows all of them.
     */
    public static final String LOG_TAG = "Vivid_Plugin";
}
