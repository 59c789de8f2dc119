package com.quavotro.lib.security.android;

/**
 * Runtime permission state that UtilWifi is handed and hands back; it holds nothing of its own.
 */
public class Permissions {
}
