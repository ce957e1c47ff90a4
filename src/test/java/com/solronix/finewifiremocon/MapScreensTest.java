package com.solronix.finewifiremocon;

import static com.solronix.finewifiremocon.Places.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import com.skt.Tmap.TMapView;
import com.solronix.send2navi.poi.POI;

import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Tabs.class, Spec.class, Group.class, TabAct.class, Sandbox.class})
public class MapScreensTest {

    @Test
    public void daumParkingMapShowsTheServerSpot() throws Exception {
        main("4.5.0");
        ParkingListActivity p = open(ParkingListActivity.class, new Intent());
        MapView map = p.findViewById(R.id.daumMapView);
        until(() -> map.getPOIItems().length == 1);
        assertEquals(127.036456, map.getPOIItems()[0].getMapPoint().getMapPointGeoCoord().longitude, 1e-9);
        assertEquals("서울 강남구 역삼동 737", text(p, R.id.vw_map_view_top_poi));
    }

    @Test
    public void trafficMapIsCentredOnThePlace() {
        TrafficViewActivity t = open(TrafficViewActivity.class, new Intent().putExtra(TrafficViewActivity.EXTRA_POI_ITEM_DATA, new POI("코엑스", "", 127.0585, 37.5121)));
        TMapView map = (TMapView) ((ViewGroup) t.findViewById(R.id.layout_traffic_map)).getChildAt(0);
        assertEquals(37.5121, map.getCenterPoint().getLatitude(), 1e-9);
        assertEquals("현재 위치", map.getAllMarkerItem().get(0).getName());
    }
}
