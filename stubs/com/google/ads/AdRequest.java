/* Stand-in for the banner ad network's ad request: no ad network is reached here. */
package com.google.ads;

public class AdRequest {
}
