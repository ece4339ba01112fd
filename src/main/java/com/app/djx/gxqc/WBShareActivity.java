/*
 * Inherits all behaviour from the share library's callback activity and adds no members of its
 * own.
 */
package com.app.djx.gxqc;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
