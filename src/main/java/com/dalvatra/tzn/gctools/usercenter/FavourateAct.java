package com.dalvatra.tzn.gctools.usercenter;

import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 我的收藏
 */
public class FavourateAct extends BaseActivity{

}
