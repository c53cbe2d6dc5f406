/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.dalvatra.tzn.gctools.usercenter;

import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class MyCommentAct extends BaseActivity {
}
