/*
 * Holds the push service's app key, master secret and message secret, the ID and key pairs for two
 * phone-maker push channels, and the channel name "smartcity".
 */
package com.iflytek.smartcity.utils.push;

public class PushConstants {
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String APP_MASTER_SECRET = "YOUR_UMENG_APP_MASTER_SECRET";


    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";



    //小米
    public static final String MI_ID = "YOUR_MI_APP_ID";
    public static final String MI_KEY = "YOUR_MI_APP_KEY";
    //OPPO
    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";

    public static final String CHANNEL = "smartcity";

}
