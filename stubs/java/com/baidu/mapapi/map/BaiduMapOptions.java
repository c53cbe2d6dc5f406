// Stand-in for the Baidu map SDK: map view options (none used).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
