package com.kk.common.push;

import com.igexin.sdk.PushService;

/**
 * 配置pushService
 */
public class GeTuiPushService extends PushService {
}
