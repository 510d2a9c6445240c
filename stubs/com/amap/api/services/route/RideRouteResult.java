// Stand-in for AMap search's RideRouteResult: only drive routes are computed here, so nothing carries one.
package com.amap.api.services.route;

public class RideRouteResult {
}
