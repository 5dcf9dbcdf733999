/*
 * Activity whose behaviour is all inherited from YXCallbackActivity.
 */
package app.zalrebex.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {

}
