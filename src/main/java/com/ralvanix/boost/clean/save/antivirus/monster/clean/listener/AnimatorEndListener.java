package com.ralvanix.boost.clean.save.antivirus.monster.clean.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * 动画监听，各回调默认空实现，按需覆写
 */
public class AnimatorEndListener extends AnimatorListenerAdapter {
}
