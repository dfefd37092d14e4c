// Stand-in for the Umeng social share SDK (not served by any registry): the share entity
// handed to SnsPostListener.onComplete. The app uses it as a type only.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
