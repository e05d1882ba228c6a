/*
 * Groups fixed string constants for SDK configuration. ConfigKey holds setting names such as store
 * type, server mode, service code, client and third-party credentials, push, multi-auth, log level
 * and region. ConfigValue holds fixed values for store type, server mode, auth service code and
 * region.
 */
package com.welbelor.mocaa.client;

/** Setting keys and values.
 *
 */
public class MocaaSetting {

    /**
     * The nested classes are inner rather than static, but their fields are compile-time
     * constants, so they are read as MocaaSetting.ConfigValue.kX without creating any instance.
     */
    public class ConfigValue {
        /**
         * Store-type values are lowercase, while the server-mode, service-code and region values
         * are uppercase.
         */
        public static final String kSTORETYPE_GOOGLEPLAY = "playstore";
        public static final String kSTORETYPE_ONESTORE = "onestore";

        public static final String kSERVERMODE_DEV = "SERVER_DEV";
        public static final String kSERVERMODE_ALPHA = "SERVER_ALPHA";
        public static final String kSERVERMODE_LIVE = "SERVER_LIVE";

        public static final String kMOCAA_MULTI_AUTH = "SVC999";
        public static final String kMOCAA_SINGLE_AUTH = "SVC001";

        public static final String kMOCAA_REGION_KR = "KR";
        public static final String kMOCAA_REGION_GLOBAL = "GLOBAL";
    }

    public class ConfigKey {
        /**
         * Each key's string equals its constant name without the leading k, except this one, whose
         * string keeps the k prefix.
         */
        public static final String kMOCAA_WAS_LOGIN = "kMOCAA_WAS_LOGIN";

        public static final String kPUSH_WAKE_UP_DURATION_TIME = "PUSH_WAKE_UP_DURATION_TIME";
        public static final String kONESTORE_APP_ID = "ONESTORE_APP_ID";
        /* server type */
        public static final String kSTORE_TYPE = "STORE_TYPE";
        public static final String kSERVER_MODE = "SERVER_MODE";
        public static final String kSERVICE_CODE = "SERVICE_CODE";
        /* user's app version */
        public static final String kAPP_VERSION = "APP_VERSION";
        /* client credentials */
        public static final String kCLIENT_ID = "CLIENT_ID";
        /**
         * Only the name of the setting is defined here, not the credential itself.
         */
        public static final String kCLIENT_SECRET = "CLIENT_SECRET";
        /* NAVER 3rd party */
        public static final String kNAVER_CLIENT_ID = "NAVER_CLIENT_ID";
        public static final String kNAVER_CLIENT_SECRET = "NAVER_CLIENT_SECRET";
        public static final String kNAVER_CLIENT_NAME = "NAVER_CLIENT_NAME";
        public static final String kNAVER_CLIENT_CALLBACK_URL = "NAVER_CLIENT_CALLBACK_URL";
        /* Welbelor 3rd party*/
        public static final String kWELBELOR_CLIENT_ID = "WELBELOR_CLIENT_ID";
        public static final String kWELBELOR_CLIENT_SECRET = "WELBELOR_CLIENT_SECRET";
        public static final String kWELBELOR_CLIENT_CALLBACK_URL = "WELBELOR_CLIENT_CALLBACK_URL";
        /**
         * Like every key here, this is a bare string name with no default value attached.
         */
        public static final String kWELBELOR_THIRDPARTY = "WELBELOR_THIRDPARTY";
        public static final String kWELBELOR_SSO_USE = "WELBELOR_SSO_USE";
        /* push */
        public static final String kPUSH_SENDER_ID = "PUSH_SENDER_ID";

        /* Multi-auth with MOCAA */
        public static final String kMOCAA_ALLOW_MULTI_AUTH = "MOCAA_ALLOW_MULTI_AUTH";

        /* Log level */
        public static final String kMOCAA_LOG_LEVEL = "MOCAA_LOG_LEVEL";

        /* Regional Environment */
        public static final String kMOCAA_REGION = "MOCAA_REGION";

        /* Google Server Client ID */
        public static final String kGOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";
    }
}
