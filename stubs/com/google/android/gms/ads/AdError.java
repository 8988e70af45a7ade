// Stand-in for the Google Mobile Ads SDK: an error reported when an ad fails to show.
package com.google.android.gms.ads;

/**
 * No code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
