/*
 * Sets the status bar to light or dark content and makes it transparent or translucent across
 * Android releases and vendor systems. A static initializer picks one ILightningCompat strategy by
 * ROM and API level, and every lightness call goes through it. The last lightness chosen is
 * remembered and reapplied by the transparency helpers after they reset window flags. Other
 * helpers adjust fitsSystemWindows on the activity's content root and work out the status bar
 * height in pixels.
 */
package com.kwai.android.widget.support.statuslightning;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kwai.android.widget.support.statuslightning.impl.FlyMeSystemCompatImpl;
import com.kwai.android.widget.support.statuslightning.impl.ILightningCompat;
import com.kwai.android.widget.support.statuslightning.impl.LollipopLowerOrEqualsCompatImpl;
import com.kwai.android.widget.support.statuslightning.impl.MIUISystemLowerMCompatImpl;
import com.kwai.android.widget.support.statuslightning.impl.MIUISystemUpperOrEqualsMCompatImpl;
import com.kwai.android.widget.support.statuslightning.impl.MarshmallowUpperOrEqualsCompatImpl;
import com.kwai.android.widget.support.statuslightning.impl.NoneLightningCompatImpl;

import java.lang.reflect.Field;

public class StatusBarCompat {

    /**
     * Chosen once when the class loads and shared by all activities.
     */
    private static ILightningCompat IMPL;
    /**
     * Last lightness applied, null until the first call; because it is static, it carries over
     * between activities.
     */
    private static Boolean isLightBg;

    static {
        // Order matters: MIUI is tested before FlyMe and before the plain M check, so a MIUI
        // device on M or later gets the MIUI-on-M strategy rather than the generic one.
        if (SystemDetective.isMIUI() && SystemDetective.isUpperOrEqualsMVersion()) {
            IMPL = new MIUISystemUpperOrEqualsMCompatImpl();
        } else if (SystemDetective.isMIUI()) {
            IMPL = new MIUISystemLowerMCompatImpl();
        } else if (SystemDetective.isFlyMe()) {
            IMPL = new FlyMeSystemCompatImpl();
        } else if (SystemDetective.isUpperOrEqualsMVersion()) {
            IMPL = new MarshmallowUpperOrEqualsCompatImpl();
        } else if (SystemDetective.isUpperOrEqualsLVersion()) {
            IMPL = new LollipopLowerOrEqualsCompatImpl();
        } else {
            IMPL = new NoneLightningCompatImpl();
        }
    }

    public static void setStatusBarBgLightning(Activity activity, boolean light) {
        // A null activity is ignored and leaves the remembered value unchanged.
        if (activity != null) {
            IMPL.setLightStatusBar(activity, light);
            isLightBg = light;
        }
    }

    public static void setStatusBarBgLightning(Activity activity, @ColorInt int bgColor) {
        // A light background needs dark status bar content, so white gives light true and black
        // gives light false.
        setStatusBarBgLightning(activity, !isDarkColor(bgColor));
    }

    public static void setStatusBarFullTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces the whole set of system UI visibility flags so the layout extends under the
            // status bar, which is why the remembered lightness is applied again below.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar colour takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent flag cleared, as done just above.
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop the bar can only be made translucent, not fully transparent.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Reapplied only if a lightness was set earlier.
        if (isLightBg != null) {
            setStatusBarBgLightning(activity, isLightBg.booleanValue());
        }
    }

    /**
     * 半透明状态栏
     */
    public static void setHalfTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Keeps the translucent status flag on, so the system draws its own dim scrim rather
            // than a fully clear bar.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isLightBg != null) {
            setStatusBarBgLightning(activity, isLightBg.booleanValue());
        }
    }

    /**
     * 设置内容根视图是否适配系统窗口 (fitsSystemWindows)
     */
    public static void setFitSystemWindow(Activity activity, boolean fitSystemWindow) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                .setFitsSystemWindows(fitSystemWindow);
    }

    public static void setDrawerLayoutFitSystemWindow(Activity activity, boolean fitSystemWindow) {
        // The height is computed up front but used only on KitKat.
        int statusBarHeight = getStatusHeight(activity);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // On KitKat each drawer child is padded down by the status bar height. Later versions only
        // set the flags, and non-drawer content or older versions are left as they are.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (content instanceof DrawerLayout) {
                DrawerLayout drawerLayout = (DrawerLayout) content;
                drawerLayout.setClipToPadding(true);
                drawerLayout.setFitsSystemWindows(fitSystemWindow);
                for (int i = 0; i < drawerLayout.getChildCount(); i++) {
                    View childView = drawerLayout.getChildAt(i);
                    childView.setFitsSystemWindows(fitSystemWindow);
                    childView.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                && content instanceof DrawerLayout) {
            DrawerLayout drawerLayout = (DrawerLayout) content;
            drawerLayout.setClipToPadding(true);
            drawerLayout.setFitsSystemWindows(fitSystemWindow);
        }
    }

    //获取status bar height
    public static int getStatusHeight(Activity activity) {
        // Tries three sources in turn: the framework dimen resource, then the same dimen read by
        // reflection from the internal R class, and finally 25 dp.
        int statusHeight = 0;
        int resourceId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int x = 0;
            try {
                // Any reflection failure is logged and leaves the height at 0, so the fallback
                // below applies.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (statusHeight == 0) {
            // Example: density 2.75 gives 68.75, rounded up to 69 px.
            statusHeight = (int) Math
                    .ceil(25 * activity.getResources().getDisplayMetrics().density);
        }
        return statusHeight;
    }

    private static boolean isDarkColor(@ColorInt int color) {
        // White gives 255 and counts as light; grey 128 gives 128 and counts as dark against 192.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        // Only red, green and blue count; alpha is ignored.
        return !(brightness >= 192);
    }
}
