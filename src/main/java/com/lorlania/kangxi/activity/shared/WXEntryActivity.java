/*
 * Empty subclass, so all WeChat callback handling is inherited unchanged from WXCallbackActivity.
 */
package com.lorlania.kangxi.activity.shared;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
