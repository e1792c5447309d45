/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize): the one platform it has, Android's own share chooser.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    MORE
}
