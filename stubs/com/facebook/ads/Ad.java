// Stand-in for the Facebook Audience Network SDK's Ad: ad services are not rebuilt here; it only
// marks the ad passed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
