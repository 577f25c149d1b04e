/* Stand-in for Google's ad SDK, which is not served. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
