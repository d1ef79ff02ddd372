/* Stand-in for the ChinaUMS unified pay SDK (billing; not served): a pay request. */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
