package com.solronix.finewifiremocon;

import com.solronix.common.NetworkClientSrv;

import java.io.IOException;
import java.net.ServerSocket;

import standin.NaviStandIn;
import standin.WebServerStandIn;

/** One stand-in navi and one replacement web server per test JVM, on loopback. */
public final class StandIns {
    private static WebServerStandIn web;
    private static NaviStandIn navi;

    public static synchronized WebServerStandIn web() throws IOException {
        if (web == null) web = WebServerStandIn.start("stubs/standin/seed.json");
        return web;
    }

    public static synchronized NaviStandIn navi() throws IOException {
        if (navi == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                NetworkClientSrv.PORT = s.getLocalPort();
            }
            navi = new NaviStandIn(NetworkClientSrv.PORT).start();
        }
        return navi;
    }
}
