// Stand-in for the Umeng social share SDK (not served by any registry): QZone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
