/*
 * Holds the app's shared constants: file paths and names, preference and intent keys, date
 * patterns, message codes and prompt texts. The values are compile-time constants, so UPDATE_PATH
 * can refer to ROOT_FILE before its declaration and still folds to "SMARTCITY/update/". Fields in
 * the nested interfaces are implicitly public, static and final, so their values cannot be
 * reassigned. In MAXFORMAT the digits 235959 are not pattern letters, so SimpleDateFormat copies
 * them as literal text after the date and marks the end of that day. The nested interfaces group
 * integer codes and message strings by where they are used.
 */
package com.iflytek.smartcity.utils;

/**
 *
 * 系统常量，系统一些固定值请在这里统一配置
 */
public class SysCode {

	/**
	 * 通知推送的ID
	 */
	public static final String APP_ALERT_ID = "1000000";

	/**
	 * 用户授权标识
	 */
	public static final String USER_AUTHORIZATION = "USER_AUTHORIZATION";

    /**
     * 更新文件路径
     */
    public static final String UPDATE_PATH = SysCode.ROOT_FILE + "/update/";

    //更新包文件名
    public static final String UPDATE_NAME = "smartcity.apk";

    /**
     * 当前token
     */
    public static final String LOGIN_TOKEN = "login_token";

	/**
	 * 微信开放平台注册的AppID.
	 **/
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

	/**
	 * Toast显示时间
	 */
	public static final int TOAST_TIME = 2000;

	/**
	 * SD卡根目录
	 */
	public static final String ROOT_FILE = "SMARTCITY";


	/**
	 * 任务时间格式yyyyMM
	 */
	public static final String TASK_MONTH = "yyyyMM";

	/**
	 * Scheme prefix for Android resource URIs; a package name and resource id follow it.
	 */
	public static final String RAW_BASE_URI = "android.resource://";



	/** 获取任务数据的时间格式 */
	public static final String MAXFORMAT = "yyyyMMdd235959";
	public static final String DEAFULTFORMATDATE = "yyyyMMdd";
	/**
	 * Fourteen digits with no separators, down to the second.
	 */
	public static final String DEAFULTFORMAT = "yyyyMMddHHmmss";



	/**
	 * Same value as TOAST_TIME, kept under a separate name.
	 */
	public interface NUMBER {

		public static int TOAST = 2000;

	}

	/**
	 * Codes are not contiguous, and some values are shared, so a handler that switches on them
	 * cannot tell the paired names apart.
	 */
	public interface WS_STATE {
		public static int LOGIN_SUCCESS = 0;
		public static int LOGINFAIL = 1;
		public static int RETURNFOREXIT = 2;
		public static int DOWNREFRESH = 3;
		public static int REFRESHFAIL = 4;
		public static int CANCELMSG = 5;
		public static int FINISHACTIVITY = 7;
		public static int DISMISSDIALOG = 18;
		public static int PROBLEM_RECORDTIME = 23;
		public static int PROBLEM_STOPRECORD = 22;
		public static int PROBLEM_AUDITIONTIME = 24;
		public static int PROBLEM_DIALOGDIMISS = 25;
		public static int PROBLEM_STOPTEST = 26;
		/**
		 * Same value, 34, as SHOWPOINTMESSAGE.
		 */
		public static int CLEARCHAHE = 34;
		public static int SHOWPOINTMESSAGE = 34;

		/**
		 * Same value, 35, as IMAGECOMPLETE.
		 */
		public static int DELETEPHOTO = 35;
		public static int IMAGECOMPLETE = 35;

		public static int UPDATE = 36;
		public static int UPDATE1 = 37;
	}

	/**
	 * Handler message codes numbered upward from 4097; COPY_DONE stands apart at 20560.
	 */
	public interface HANDLE_MSG {
		public static int HANDLER_LOCATION = 4097;
		public static int HANDLER_GRID = 4098;
		public static int HANDLER_GETNUMS = 4099;
		public static int HANDLER_TOKEN = 4100;
		public static int HANDLER_FACE = 4101;
		public static int HANDLER_REGISTER_FACE = 4102;
		public static int HANDLER_ISREGISTER = 4103;

		public static int COPY_DONE = 20560;
	}

	public interface STRING {
		public static String UPDATE = "请更新最新版本，更好的体验等着您哟！";
		public static String DELETE = "确认删除该附件?";
		public static String EXIT = "确认退出当前账户?";
		public static String CLEAR = "确认清除缓存?";
		public static String SHIBIEZHONG = "识别中";
		public static String RECORDAUTHORITYCLOSED = "录音权限可能被关闭，您可以去手机管理里设置";
		public static String SAVERECORD = "录音已保存";
		public static String RECORDERREMINDER = "是否保存刚才进行的录音？";
		public static String OUTOFMEMORY = "内存空间不足，请先清除不必要的文件";
		public static String SDNOTREAD = "SD卡不可读";
	}

	public interface NUM_CODE {
		public static int ONE = 1;
		public static int ZERO = 0;
	}

	public interface INTENT_CODE {
		/**
		 * Same value as HANDLE_MSG.HANDLER_LOCATION; one is a request code and the other a handler
		 * message code.
		 */
		public static int REQUEST_CODE_JUMPBACK = 4097;
	}

	public interface SETTINGS {
		/**
		 * Keys for the sound and vibration settings; only VIBRATE carries its own comment.
		 */
		public static String VIBRATE = "vibrate";// 设置振动开关
		public static String SPEAK = "speak";
		public static String SOUND = "sound";
		public static String SOUND_PATH ="soundFilePath";
	}

	public interface NETSTATE {
		public static String IP = "ip";
	}
}
