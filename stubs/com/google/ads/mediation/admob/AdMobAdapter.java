// Stand-in for the ad service's adapter class, which only serves as the key of an extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
