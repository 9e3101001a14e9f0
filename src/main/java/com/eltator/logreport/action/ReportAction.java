/*
 * Holds the string constants that name report events and keys. A few are text names:
 * SDK_FLAG_FIRST_START serves as the SharedPreferences key for the first-launch flag, SDK_SESSION
 * is both an event name and the JSON key holding the session time, and SDK_PURCHASE and SDK_HEARD
 * are event names that BusReporter.onReport handles itself. The rest are numeric code strings,
 * grouped as data sync, window open/close and button click events; codes without special handling
 * reach ReportBus.onBus unchanged as event names.
 */
package com.eltator.logreport.action;

/**
 * Only static final String fields, no methods; callers compare event names with equals, so a
 * constant's value, not its identity, is what matches. Every numeric code here is distinct, so a
 * code identifies one screen or click; a new one needs an unused string, since a repeated value
 * would make two events indistinguishable in reports.
 */
public class ReportAction {
	/**
	 * 首次启动SDK类型
	 */
	public static final String SDK_FLAG_FIRST_START = "SDK_FLAG_FIRST_START";
	/**
	 * 心跳
	 */
	public static final String SDK_HEARD = "SDK_HEARD";
	/**
	 * 创建后台session
	 */
	public static final String SDK_SESSION = "SDK_SESSION";
	/**
	 * 订单
	 */
	public static final String SDK_PURCHASE = "SDK_PURCHASE";
	/**
	 * A key, not an event name: for an SDK_PURCHASE report, BusReporter reads this entry from the
	 * JSON args, removes it, and uses its value as the event passed to ReportBus.onPurchase, so
	 * the key itself is not in the payload the bus receives.
	 */
	public static final String SDK_PURCHASE_ID = "SDK_PURCHASE_ID";
	/**
	 * Like the key above, this is a plain JSON field-name string rather than a numeric event code.
	 */
	public static final String SDK_PURCHASE_EXT_ORDER_ID = "ornum";
	/**
	 * Also a field-name string; only its literal value matters to the JSON it keys.
	 */
	public static final String SDK_PURCHASE_EXT_PAY_TYPE = "gameroleid";

	/**----数据同步事件类型----*/
	public static final String SDK_FIRST_START = "9";
	/**
	 * BusReporter sends SDK_FIRST_START about one second after onCreateReport while the stored
	 * SDK_FLAG_FIRST_START flag is still true (its default), then stores false; later creates send
	 * this code instead. Example: the first launch sends "9", the next sends "10".
	 */
	public static final String SDK_START = "10";

	/**----------关闭打开SDK窗口--------------*/
	/**
	 * 登录
	 */
	public static final String SDK_VIEW_OPEN_LOGIN = "30";
	/**
	 * 注册
	 */
	public static final String SDK_VIEW_OPEN_REGISTER = "20";
	/**
	 * 登录界面关闭
	 */
	public static final String SDK_VIEW_CLOSE_LOGIN = "40";
	/**
	 * 打开充值
	 */
	public static final String SDK_VIEW_PURCHASE_OPEN = "12";
	/**
	 * 账号中心
	 */
	public static final String SDK_VIEW_OPEN_ACCOUNT = "200";
	/**
	 * 账号升级
	 */
	public static final String SDK_VIEW_OPEN_ACCOUNT_UPGRADE = "230";
	/**
	 * 打开填写信息dialog
	 */
	public static final String SDK_VIEW_OPEN_INFO_DIALOG = "160";
	/**
	 * 充值记录
	 */
	public static final String SDK_VIEW_OPEN_RECHARGE_RECORD = "180";
	/**
	 * 账号升级引导绑定手机号码
	 */
	public static final String SDK_VIEW_OPEN_GUIDE_BIND_PHONE_FROM_ACCOUNT_UPGRADE = "220";
	/**
	 * 实名认证
	 */
	public static final String SDK_VIEW_OPEN_MANDATORY_REALNAME = "130";
	/**
	 * 绑定手机
	 */
	public static final String SDK_VIEW_OPEN_MANDATORY_BIND_PHONE = "140";
	/**
	 * 账号中心点开绑定手机号码
	 */
	public static final String SDK_VIEW_OPEN_BIND_PHONE = "310";
	/**
	 * 打开修改密码
	 */
	public static final String SDK_VIEW_OPEN_MODIFY_PASSWORD = "280";
	/**
	 * 引导绑定手机号码
	 */
	public static final String SDK_VIEW_OPEN_GUIDE_BIND_PHONE_FROM_MODITY_PASSWORD = "270";
	/**
	 * 礼包
	 */
	public static final String SDK_VIEW_OPEN_GIFT_BAG = "410";
	/**
	 * 礼包保存
	 */
	public static final String SDK_VIEW_OPEN_GIFT_BAG_SAVE = "450";
	/**
	 * 官网
	 */
	public static final String SDK_VIEW_OPEN_OFFICIAL_WEBSITE = "390";
	/**
	 * 账号实名认证
	 */
	public static final String SDK_VIEW_OPEN_REALNAME = "350";
	/**
	 * 公告新消息
	 */
	public static final String SDK_VIEW_OPEN_ANNOUNCEMENT_NEW_NEWS = "480";
	/**
	 * 公告历史消息
	 */
	public static final String SDK_VIEW_OPEN_ANNOUNCEMENT_HISTORY_NEWS = "500";
	/**
	 * gameHub
	 */
	public static final String SDK_VIEW_OPEN_GAME_HUB = "520";
	/**
	 * 客服中心
	 */
	public static final String SDK_VIEW_OPEN_CUSTOMER_SERVICE = "540";
	/**
	 * 客服QQ
	 */
	public static final String SDK_VIEW_OPEN_CUSTOMER_SERVICE_ADD_QQ = "580";
	/**
	 * 客服打电话
	 */
	public static final String SDK_VIEW_OPEN_CUSTOMER_SERVICE_CALL_PHONE = "560";
	/**
	 * 退出sdk
	 */
	public static final String SDK_VIEW_OPEN_EXIT_SDK = "640";
	/**
	 * 客服留言
	 */
	public static final String SDK_VIEW_OPEN_CUSTOMER_SERVICE_ONLINE = "620";

	/**----------点击SDK按钮--------------*/
	/**
	 * 忘记密码
	 */
	public static final String SDK_ACTION_CLICK_FORGET_PASSWORD = "110";
	/**
	 * Button click code with no description of its own; reported through onReport, it reaches
	 * ReportBus.onBus by the final generic branch like the other click codes.
	 */
	public static final String SDK_ACTION_CLICK_CENTER_ACCOUNT = "190";
	/**
	 * 点击充值
	 */
	public static final String SDK_ACTION_PURCHASE_TYPE = "13";
	/**
	 * 注册
	 * */
	public static final String SDK_ACTION_CLICK_REGISTER = "60";
	/**
	 * 手机登录
	 */
	public static final String SDK_ACTION_CLICK_LOGIN_PHONE = "70";
	/**
	 * 获取验证码
	 * */
	public static final String SDK_ACTION_CLICK_GET_AUTH_CODE = "80";
	/**
	 * 点击登录
	 */
	public static final String SDK_ACTION_CLICK_LOGIN = "90";
	/**
	 * 点击已有账号
	 */
	public static final String SDK_ACTION_CLICK_HAS_ACCOUNT = "100";
	/**
	 * 忘记密码确认
	 * */
	public static final String SDK_ACTION_CLICK_OK_FORGET_PASSWORD = "120";
	/**
	 * 实名认证确认
	 * */
	public static final String SDK_ACTION_CLICK_OK_REALNAME = "360";
	/**
	 * 点击绑定手机号码
	 */
	public static final String SDK_ACTION_CLICK_BIND_PHONE = "300";
	/**
	 * 绑定手机获取验证码
	 */
	public static final String SDK_ACTION_CLICK_BIND_PHONE_GET_AUTH_CODE = "320";
	/**
	 * 实名认证
	 */
	public static final String SDK_ACTION_CLICK_REALNAME = "340";
	/**
	 * 点击账号升级
	 */
	public static final String SDK_ACTION_CLICK_ACCOUNT_UPGRADE = "210";
	/**
	 * 账号升级获取验证码
	 */
	public static final String SDK_ACTION_CLICK_ACCOUNT_UPGRADE_GET_AUTH_CODE = "240";
	/**
	 * 账号升级
	 */
	public static final String SDK_ACTION_CLICK_ACCOUNT_UPGRADE_UPGRADE_ACCOUNT = "250";
	/**
	 * 修改密码前密码安全确认
	 */
	public static final String SDK_ACTION_CLICK_MODIFY_PASSWORD = "260";
	/**
	 * 确认修改密码
	 */
	public static final String SDK_ACTION_CLICK_OK_MODIFY_PASSWORD = "290";
	/**
	 * 绑定手机
	 */
	public static final String SDK_ACTION_CLICK_BIND_PHONE_BINDING = "330";
	/**
	 * 官网
	 */
	public static final String SDK_ACTION_CLICK_OFFICIAL_WEBSITE = "380";
	/**
	 * 退出登录
	 */
	public static final String SDK_ACTION_CLICK_LOGOUT = "370";
	/**
	 * 随机生成用户名
	 * */
	public static final String SDK_ACTION_CLICK_RANDOM_ACCOUNT = "50";
	/**
	 * 礼包
	 */
	public static final String SDK_ACTION_CLICK_GIFT_BAG = "400";
	/**
	 * 礼包中心详情
	 */
	public static final String SDK_ACTION_CLICK_GIFT_BAG_DETAIL = "420";
	/**
	 * 领取礼包
	 */
	public static final String SDK_ACTION_CLICK_GIFT_BAG_GET = "430";
	/**
	 * 保存礼包
	 */
	public static final String SDK_ACTION_CLICK_GIFT_BAG_SAVE = "440";
	/**
	 * 点击充值记录
	 */
	public static final String SDK_ACTION_CLICK_RECHARGE_RECORD = "170";
	/**
	 * 点击游戏公告
	 */
	public static final String SDK_ACTION_CLICK_ANNOUNCEMENT = "460";
	/**
	 * 点击游戏公告新消息
	 */
	public static final String SDK_ACTION_CLICK_ANNOUNCEMENT_NEW_NEWS = "470";
	/**
	 * 点击游戏公告历史消息
	 */
	public static final String SDK_ACTION_CLICK_ANNOUNCEMENT_HISTORY_NEWS = "490";
	/**
	 * 点击gameHub
	 */
	public static final String SDK_ACTION_CLICK_GAME_HUB = "510";
	/**
	 * 点击客服中心
	 */
	public static final String SDK_ACTION_CLICK_CUSTOMER_SERVICE = "530";
	/**
	 * 点击客服打电话
	 */
	public static final String SDK_ACTION_CLICK_CUSTOMER_SERVICE_CALL_PHONE = "550";
	/**
	 * 点击客服QQ咨询
	 */
	public static final String SDK_ACTION_CLICK_CUSTOMER_SERVICE_ADD_QQ = "570";
	/**
	 * 客服QQ加群
	 */
	public static final String SDK_ACTION_CLICK_CUSTOMER_SERVICE_ADD_QQ_GROUP = "590";
	/**
	 * 客服查看历史留言
	 */
	public static final String SDK_ACTION_CLICK_CUSTOMER_SERVICE_ONLINE = "610";
	/**
	 * 退出sdk弹窗
	 */
	public static final String SDK_ACTION_CLICK_EXIT_SDK = "630";
	/**
	 * 取消退出sdk
	 */
	public static final String SDK_ACTION_CLICK_EXIT_SDK_CANCEL = "650";
	/**
	 * 确认退出sdk
	 */
	public static final String SDK_ACTION_CLICK_EXIT_SDK_OK = "660";
	/**
	 * 弹框！是否显示实名认证界面
	 */
	public static final String SDK_ACTION_CLICK_VERIFY_SHOW = "680";
	/**
	 * 关闭退出sdk弹窗
	 */
	public static final String SDK_ACTION_CLICK_EXIT_SDK_CLOSE = "670";
	/**
	 * 实名成功
	 */
	public static final String SDK_ACTION_CLICK_VERIFY_SUCCEED = "690";
	/**
	 * 实名失败
	 */
	public static final String SDK_ACTION_CLICK_VERIFY_FAIL = "700";
	/**
	 * 点击玩家浮窗
	 */
	public static final String SDK_ACTION_CLICK_FLOAT = "150";
}
