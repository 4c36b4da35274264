package com.dorbeno.utils;

/**
 * Stand-in for the maker's constants: the address of the portal page that MainActivity loads.
 */
public class ConstUtil {
    public static String govappUrl = "http://gov-app.example/govapp/index.html";
}
