/*
 * Collects string constants, grouped by topic into nested interfaces, for field names and a few
 * fixed words. The same text often recurs across groups: "ts" appears in three of them and
 * "app_id" in four. The group a constant comes from therefore tells where it belongs, but two
 * constants from different groups can still yield identical keys.
 */
package com.nornera.android.core.private_;

@SuppressWarnings("unused")
public interface Keys
{

    interface InitializationKeys
    {
        String SDK_INITIALIZATION_TIME = "sdk_initialization_time";
        String SDK_MAIN_THREAD_INITIALIZATION = "sdk_main_thread_initialization";
        String SDK_MODULE = "sdk_module";
    }

    interface TimestampKeys
    {
        String TS = "ts";
        String PRIVACY = "privacy";
        String CORE = "core";
        String CH = "ch";
    }

    interface DeviceStateKeys
    {
        String ROOTED = "rooted";
        String EMULATOR = "emulator";
        String REGULAR = "regular";
    }

    interface ConsentKeys
    {
        String NOT_REQUIRED = "not_required";
        String NOT_GIVEN_REMOTE = "not_given_remote";
        String NOT_GIVEN = "not_given";
        String NOT_GIVEN_SDK = "not_given_sdk";
        String GIVEN = "given";
    }

    interface JobKeys
    {
        String JOBS = "jobs";
    }

    interface AlarmKeys
    {
        String ALARMS = "alarms";
    }

    /**
     * TRIGGER_TIME and TRIGGER_TS have the same text as in AlarmInfoKeys, so a reader cannot tell
     * job entries from alarm entries by these keys alone.
     */
    interface JobInfoKeys
    {
        String JOB_INFO = "job_info";
        String TRIGGER_TIME = "trigger_time";
        String TRIGGER_TS = "trigger_ts";
    }

    interface AlarmInfoKeys
    {
        String ALARM_INFO = "alarm_info";
        String TRIGGER_TIME = "trigger_time";
        String TRIGGER_TS = "trigger_ts";
    }

    /**
     * ACTION, DESCRIPTION, LATENCY, INTERVAL and EXTRAS match the text of their AlarmParamKeys
     * namesakes. Keys built from one group are therefore indistinguishable from the other's.
     */
    interface JobParamKeys
    {
        String JOB_ID = "job_id";
        String INTERVAL = "interval";
        String MAX_DELAY = "max_delay";
        String LATENCY = "latency";
        String JOB_SERVICE = "job_service";
        String ACTION = "action";
        String DESCRIPTION = "description";
        String EXTRAS = "extras";
        String NETWORK_TYPE = "network_type";
        String BACKOFF_POLICY = "backoff_policy";
        String REQUIRES_CHARGING = "requires_charging";
    }

    interface AlarmParamKeys
    {
        String CODE = "code";
        String ACTION = "action";
        String RECEIVER_CLASS = "receiver_class";
        String DESCRIPTION = "description";
        String LATENCY = "latency";
        String INTERVAL = "interval";
        String EXTRAS = "extras";
        String ALARM_TYPE = "alarm_type";
    }

    /**
     * The blank line splits the group in two. Above it are names for an operation and for before
     * and after sizes and entry counts. Below it are five short words: insert, trim, clean, dump
     * and trim_error.
     */
    interface StorageKeys
    {
        String OPERATION = "operation";
        String STORAGE_NAME = "storage_name";
        String STORAGE_VERSION = "storage_version";
        String SIZE_BEFORE = "size_before";
        String SIZE_AFTER = "size_after";
        String ENTRIES_BEFORE = "entries_before";
        String ENTRIES_AFTER = "entries_after";

        String INSERT = "insert";
        String TRIM = "trim";
        String CLEAN = "clean";
        String DUMP = "dump";
        String TRIM_ERROR = "trim_error";
    }

    interface ScreenKeys
    {
        String WIDTH = "width";
        String HEIGHT = "height";
    }

    /**
     * All twelve names line up with the twelve getters of RequestInfo. For example,
     * request_body_size matches getBodySize, connection_subtype matches getNetworkSubtype, and
     * cached matches isCached.
     */
    interface RequestKeys
    {
        String TS = "ts";
        String SERVICE_URL = "service_url";
        String STATUS_CODE = "status_code";
        String REQUEST_DURATION = "request_duration";
        String REQUEST_BODY_SIZE = "request_body_size";
        String RESPONSE_BODY_SIZE = "response_body_size";
        String CONNECTION_TYPE = "connection_type";
        String CONTENT_TYPE = "content_type";
        String CONNECTION_SUBTYPE = "connection_subtype";
        String REQUEST_ERROR = "request_error";
        String REQUEST_ERROR_MESSAGE = "request_error_message";
        String CACHED = "cached";
    }

    interface ViewTimeKeys
    {

        String AD_VIEW_TIME = "ad_view_time";
        String VIDEO_TIME = "video_time";
        String VIEW_RATIO = "view_ratio";
    }

    interface OptOutKeys
    {

        String OPT_OUT = "opt_out";
        String DISABLED_COUNTRY_ISOS = "disabled_country_isos";
    }

    /**
     * ENABLED here has the same text as ConfigKeys.ENABLED.
     */
    interface PriorityKeys
    {
        String PRIORITY = "priority";
        String REAL_TIME = "real_time";
        String FORCED = "forced";
        String ENABLED = "enabled";
    }

    interface SessionTimeKeys
    {
        String SU_TIME = "su_time";
        String BO_TIME = "bo_time";
    }

    interface ServerKeys
    {
        String SERVER_TS = "server_ts";
        String SE = "se";
        String CONNECTIVITY_CHECK_ENABLED = "connectivity_check_enabled";
        String JOB_SCHEDULER_ENABLED = "job_scheduler_enabled";
    }

    interface ConfigKeys
    {
        String MAX_TRANSF_3G = "max_transf_3g";
        String TT_INTERVAL = "tt_interval";
        String MIN_SPACE_REQ = "min_space_req";
        String MAX_MEM_SIZE = "max_mem_size";
        String MAX_FILE_SIZE = "max_file_size";
        String MAX_DB_ROWS = "max_db_rows";
        String MAX_REQUEST_SIZE = "max_request_size";
        String EVENTS = "events";
        String V2_ENABLED = "v2_enabled";
        String ENABLED = "enabled";
    }

    interface ErrorKeys
    {
        String ERRORS = "errors";
    }

    interface LastUpdateKeys
    {
        String LST_UP_TS = "lst_up_ts";
    }

    interface AuthKeys
    {
        String APP_ID = "app_id";
        String APP_SECRET = "app_secret";
        String ACCESS_TOKEN = "access_token";
        String EXPIRES_IN = "expires_in";
    }

    interface AppIdKeys
    {
        String APP_ID = "app_id";
    }

    interface ConfigTimestampKeys
    {
        String CONFIG_TIMESTAMP = "config_timestamp";
    }

    interface ReportKeys
    {
        String HOUR = "hour";
        String SDK_VERSION = "sdk_version";
        String SDK_CODE = "sdk_code";
        String SDK_CODE_VERSION = "sdk_code_version";
        String APP_PACKAGE_NAME = "app_package_name";
        String OS = "os";
        String OS_VERSION = "os_version";
        String MODEL = "model";
        String DEVICE = "device";
        String SIM_COUNTRY_ISO_LIST = "sim_country_iso_list";
        String NET_COUNTRY_ISO_LIST = "net_country_iso_list";
        String SIM_OPERATOR_LIST = "sim_operator_list";
        String NET_OPERATOR_LIST = "net_operator_list";
        String CON = "con";
        String MOB_CON_TYPE = "mob_con_type";
        String MANUFACTURER = "manufacturer";
        String DENSITY_RATIO = "density_ratio";
        String GOOGLE_AID = "google_aid";
        String MAD_ID = "mad_id";
        String ILM_ID = "ilm_id";
        String APP_ID = "app_id";
        String AD_TRACKING_ENABLED = "ad_tracking_enabled";
        String DEV = "dev";
        String TZ = "tz";
        String TS = "ts";
        String PRIVACY_CONSENT = "privacy_consent";
    }

    interface UserProfileKeys
    {
        String USER_PROFILE = "user_profile";
        String IPN = "ipn";
    }

    interface AndroidKeys
    {
        String ANDROID = "android";
        String OS_VERSION = "os_version";
        String KEY = "zbAsYg5vOUMV3SWbst7A";
    }

    /**
     * Android-API is the only value in these groups that uses capitals and a hyphen rather than
     * lower snake case, so it must be matched exactly. Many names here repeat ReportKeys text,
     * such as os_version, app_package_name and mad_id.
     */
    interface ErrorLogKeys
    {
        String TYPE = "type";
        String SDK_ERROR_LOG = "sdk_error_log";
        String SDT = "sdt";
        String DEVICE_MODEL = "device_model";
        String DEVICE_MANUFACTURER = "device_manufacturer";
        String OS_VERSION = "os_version";
        String OS = "os";
        String SDK_CODE_VERSION = "sdk_code_version";
        String DEV = "dev";
        String APP_PACKAGE_NAME = "app_package_name";
        String MODULE = "module";
        String SENDER_NAME = "sender_name";
        String ANDROID_API = "Android-API";
        String TAG = "tag";
        String APP_ID = "app_id";
        String MAD_ID = "mad_id";
        String GOOGLE_AID = "google_aid";
        String ILM_ID = "ilm_id";
        String ERROR_MSG = "error_msg";
        String STACKTRACE = "stacktrace";
        String TIMESTAMP = "timestamp";
    }

    interface SessionKeys
    {
        String SESSION_ID = "session_id";
    }

    interface RecordKeys
    {
        String RECORDS = "records";
        String GENERAL_DATA = "general_data";
    }

    interface LocaleKeys
    {
        String LOCALE = "locale";
    }

    interface DurationKeys
    {
        String DURATION = "duration";
    }

    /**
     * USER_PROFILE has the same text as UserProfileKeys.USER_PROFILE.
     */
    interface UserProfileDataKeys
    {

        String USER_PROFILE = "user_profile";
        String GENDER = "gender";
        String BIRTHDATE = "birthdate";
        String MAX_AGE = "max_age";
        String MIN_AGE = "min_age";
    }
}
