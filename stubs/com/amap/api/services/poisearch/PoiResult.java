/* Stand-in for AMap's PoiResult (only named as a type by the app). */
package com.amap.api.services.poisearch;

public class PoiResult {
}
