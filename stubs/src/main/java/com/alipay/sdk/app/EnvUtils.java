/* Stand-in for the Alipay SDK (billing; not served): only keeps the chosen environment. No payment
 * happens anywhere in the stand-ins. */
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
