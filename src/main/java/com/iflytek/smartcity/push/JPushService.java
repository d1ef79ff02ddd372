package com.iflytek.smartcity.push;

import cn.jpush.android.service.JCommonService;

/**
 * 类说明：极光推送依赖服务
 */
public class JPushService extends JCommonService {
}
