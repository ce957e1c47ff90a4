// Stand-in for the T map SDK's TMapTapi (the app only declares a field of this type).
package com.skt.Tmap;

public class TMapTapi {
}
