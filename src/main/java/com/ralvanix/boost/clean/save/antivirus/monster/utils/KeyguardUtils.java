/*
 * Answers two lock-screen questions through KeyguardManager, choosing the call by SDK level:
 * whether the keyguard is showing now, and whether a secure lock is set. Older releases fall back
 * to reflection, and any reflective failure becomes false.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class KeyguardUtils {

    //当前是否锁屏
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode：表示输入模式是否是被限制的，
        // 用户使用键盘快捷键或者按power键， 判断手机是否锁屏
        boolean restrictedInput = keyguardManager.inKeyguardRestrictedInputMode();
        if (restrictedInput) {
            return true;
        }
        //判断设备是否手机锁屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardLocked();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 and 15 the method is reached by reflection. Below 14, or when the call
            // throws, the result is false.
            try {
                Method method = KeyguardManager.class.getDeclaredMethod("isKeyguardLocked");
                return (Boolean) method.invoke(keyguardManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    //当前设备是否有锁屏
    public static boolean isHaveLock(Context context) {
        // From API 16 the public isKeyguardSecure answers; earlier releases go through isSecured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardSecure();
        } else {
            return isSecured(context);
        }
    }

    //低版本通过反射LockPatternUtils判断是否有锁屏
    public static boolean isSecured(final Context ctx) {
        boolean secured = false;
        try {
            Class<?> clazz = Class.forName("com.android.internal.widget.LockPatternUtils");
            // Builds LocalPatternUtils-style internal object
            // com.android.internal.widget.LockPatternUtils with the application context and calls
            // its isSecure. A missing class, constructor or method, or a null result, leaves
            // secured false.
            Object lockPatternUtils = clazz.getConstructor(Context.class).newInstance(ctx.getApplicationContext());
            Method isSecure = clazz.getMethod("isSecure");
            secured = (Boolean) isSecure.invoke(lockPatternUtils);
        } catch (Exception ex) {
            //Just leave it as false
        }
        return secured;
    }
}
