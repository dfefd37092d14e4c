// Stand-in for the Umeng social share SDK (not served by any registry): common type of
// everything that can be given to setShareMedia (images, videos, per-platform contents).
package com.umeng.socialize.media;

public interface UMediaObject {
}
