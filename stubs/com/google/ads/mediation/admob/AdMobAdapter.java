// Stand-in for the AdMob mediation adapter, which names the ad network that request extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
