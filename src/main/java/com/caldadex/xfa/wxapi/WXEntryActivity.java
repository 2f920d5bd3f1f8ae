/*
 * Inherits all of its WeChat callback handling from the Umeng base activity.
 */
package com.caldadex.xfa.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
