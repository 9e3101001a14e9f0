/*
 * Holds the string key names used in the event maps that are built and queued elsewhere, plus the
 * two trace values and the clock that stamps each event. Key gives the map keys, some filled from
 * the game's shared parameters and others from per-event data. Value gives the trace tag that
 * separates purchase events from ordinary ones. Conductor copies the game parameter map for each
 * event, then writes CATEGORY, TRACE and ACTION_TIME using these constants before queueing it.
 */
package com.eltator.reportbus;

public class ActionParam {
    /**
     * USER_ID and DATA_USER_ID are both "user_id", and USER_NAME and DATA_USER_NAME are both
     * "user_name". Writing either constant of a pair therefore sets the same map entry, and the
     * later write replaces the earlier one.
     */
    public static final class Key {
        /*
         * 点击行为标识
         */
        public static final String CATEGORY = "click_id";
        /*
         * 点击类型：行为类型
         */
        public static final String DATA_TRACE = "click_type";
        /*
         * 与点击事件对象相关的信息，也可以为空
         */
        public static final String DATA = "data";
        /*
         * 点击事件发生的时间
         */
        public static final String ACTION_TIME = "click_time";
        /*
         * 附加信息
         */
        public static final String EXT = "additional_parameters";
        /*
         * 游戏APPID
         */
        public static final String APP_ID = "appid";
        /*
         * 渠道
         */
        public static final String AGENT_ID = "agent_id";
        /*
         * 游戏APPKEY
         */
        public static final String APP_KEY = "app_key";
        /*
         * 游戏SIGN
         */
        public static final String SIGN = "sign";
        /*
         * 游戏传入的游戏角色ID(游戏传入)
         */
        public static final String GAME_ROLE_ID = "gameroleid";
        /*
         * 游戏区服ID(游戏传入)
         */
        public static final String PLACE_ID = "placeid";
        /*
         * 游戏传入的用户ID(游戏传入)
         */
        public static final String DATA_USER_ID = "user_id";
        /*
         * 游戏传入的用户角色名称(游戏传入)
         */
        public static final String DATA_USER_NAME = "user_name";
        /*
         * SDK版本名称(SDK参数)
         */
        public static final String SDK_VERSION = "sdkversion";
        /*
         * SDK编译版本号(SDK参数)
         */
        public static final String SDK_VERSION_CODE = "sdkVersionCode";
        /*
         * 设备操作系统(SDK参数:Android，iPhone)
         */
        public static final String OS = "os";
        /*
         * 操作系统版本(SDK参数)
         */
        public static final String SYSTERM_VERSION = "systemversion";
        /*
         * 设备厂商和品牌(SDK参数)
         */
        public static final String DEVICEBRAND = "devicebrand";
        /*
         * 设备型号(SDK参数)
         */
        public static final String MODEL = "model";
        /*
         * 分辨率(SDK参数)
         */
        public static final String RESOLUTION = "resolution";
        /*
         * mac地址(SDK参数)
         */
        public static final String MAC = "mac";
        /*
         * 参数版本(SDK参数)用来区分字段变化
         */
        public static final String VERSION = "version";
        /*
         * 设备唯一标识(SDK参数)
         */
        public static final String UUID = "uuid";
        /*
         * 客户端订单信息(SDK参数)
         */
        public static final String ORNUM = "ornum";
        /*
         * 系统发布时间(SDK参数)
         */
        public static final String TIME = "time";
        /*
         * 行为消息类型
         */
        public static final String TRACE = "trace";
        /*
         * 唯一标识
         */
        public static final String USER_ID = "user_id";
        /*
         * 用户昵称
         */
        public static final String USER_NAME = "user_name";
        /*
         * 底层行为
         */
        public static final String DES_DATA = "des_data";
        /*
         * 唯一标识
         */
        public static final String HEART_TOKEN = "hToken";
        /*
         * 心跳一次时间秒
         */
        public static final String HEART_INTERVAL_TIME = "hSec";
        /*
         * 此次心跳时间(时间戳)
         */
        public static final String HEART_TIME = "hTime";
        /*
         * 此次心跳开始时间(时间戳)
         */
        public static final String HEART_START_TIME = "sTime";
        /*
         * oaid(ios:默认为0，Andriod:默认为空)
         */
        public static final String OAID = "oaid";
        /*
         * 运营商代码；中国移动:46000,46002,46007,46008,46004中国联通:46001中国电信:46003中国广电:46011
         */
        public static final String MNOS = "mnos";
        /*
         * 网络类型(0,1,2,3,4,5)
         */
        public static final String MTYPE = "mtype";
        /*
         * 内存 kb
         */
        public static final String MEMORY = "memory";
        /*
         * 剩余内存kb
         */
        public static final String REMAIN_MEMORY = "remain_memory";
        /*
         * 磁盘空间kb
         */
        public static final String DISK_SIZE = "disk_size";
        /*
         * 剩余磁盘空间kb
         */
        public static final String REMAIN_DISK_SIZE = "remain_disk_size";
        /*
         * CPU核数,如：双核、四核、2.5GHz等
         */
        public static final String CPU_COUNT = "cpu_count";
        /*
         * CPU主频 hz
         */
        public static final String CPU_MAX_FREQUENCY = "cpu_max_frequency";
        /**
         * CPU型号
         */
        public static final String CPU_NAME = "cpu_name";
        /*
         * 游戏对应版本名称
         */
        public static final String APP_VERSION = "appVersion";
        /*
         * 游戏对应版本code
         */
        public static final String APP_VERSION_CODE = "appVersionCode";
        /*
         * keydata版本
         */
        public static final String KD_VERSION = "kdVersion";
        /**
         * These three keys name the app signature digests by algorithm: SHA-1, SHA-256 and MD5. No
         * code here fills them.
         */
        public static final String SSHA = "signatureSHA1";
        public static final String SSHA256 = "signatureSHA256";
        public static final String SMD5 = "signatureMD5";


    }

    /**
     * Conductor.onPurchase tags its map with PAY_TRACE, while onBus and onIntervalBus use
     * USUALLY_TRACE. Both are plain static fields rather than constants, so a change made at
     * runtime affects every event built after it.
     */
    public static final class Value {
        /*
         * 消息类型-1
         */
        public static String PAY_TRACE = "rolea";
        /*
         * 消息类型-2
         */
        public static String USUALLY_TRACE = "usually";


        /**
         * Returns whole seconds since the epoch, because the integer division drops the
         * milliseconds. For example, 1234567 ms gives 1234. Conductor stores this value as the
         * click time.
         */
        public static synchronized long getCurrentTime() {
            return System.currentTimeMillis() / 1000;
        }
    }
}
