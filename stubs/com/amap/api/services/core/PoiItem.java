/* Stand-in for AMap's PoiItem (only named as a type by the app). */
package com.amap.api.services.core;

public class PoiItem {
}
