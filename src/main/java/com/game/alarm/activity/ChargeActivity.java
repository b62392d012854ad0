package com.game.alarm.activity;

import android.app.Activity;

/**
 * 充值页面
 */
public class ChargeActivity extends Activity {
}
