package com.ixvivik.kd;

public class AppGlobalVar {
    // Develop mode: shows the develop buttons of wireless sensors
    public static boolean isCheckDeveloper = false;
}
