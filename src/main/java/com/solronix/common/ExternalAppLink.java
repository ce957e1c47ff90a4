/*
 * Hands a destination to an external navigation app. The three public methods each fix one package
 * name and share runRouteGuide. It builds a geo: view intent bound to that package, and when no
 * activity in the package can handle it, it opens that package's store page instead.
 */
package com.solronix.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 다른 내비 앱으로 목적지 길안내를 넘긴다. 앱이 없으면 스토어 페이지를 연다. x = 경도, y = 위도.
 */
public class ExternalAppLink {
    private static final String PKG_ATLAN_3D = "kr.mappers.AtlanSmart";
    private static final String PKG_KAKAO_NAVI = "com.locnall.KimGiSa";
    private static final String PKG_TMAP = "com.skt.tmap.ku";

    public static void runAtlan3DRouteGuide(Context context, String name, String x, String y) {
        runRouteGuide(context, PKG_ATLAN_3D, name, x, y);
    }

    public static void runKakaoNaviRouteGuide(Context context, String name, String x, String y) {
        runRouteGuide(context, PKG_KAKAO_NAVI, name, x, y);
    }

    public static void runTampRouteGuide(Context context, String name, String x, String y) {
        runRouteGuide(context, PKG_TMAP, name, x, y);
    }

    private static void runRouteGuide(Context context, String pkg, String name, String x, String y) {
        // geo URIs put latitude first, so y comes before x. For name "Home", x 127.0 and y 37.5
        // this gives geo:37.5,127.0?q=37.5,127.0(Home). The name is encoded so spaces or
        // parentheses cannot break the label.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + y + "," + x + "?q=" + y + "," + x + "(" + Uri.encode(name) + ")"));
        intent.setPackage(pkg);
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
