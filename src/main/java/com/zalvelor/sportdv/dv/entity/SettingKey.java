/*
 * Holds the string keys used to store and read app settings.
 */
package com.zalvelor.sportdv.dv.entity;

// 偏好设置的键名
public class SettingKey {
    public static final String aggree = "aggree";
    public static final String device_luaguage = "device_luaguage";
}
