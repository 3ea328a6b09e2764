// Stand-in for the AdMob mediation adapter class of play-services-ads (not served here). Only its
// class is used, as the key of an AdRequest's network extras.
package com.google.ads.mediation.admob

/**
 * Empty here, whereas the library's class is a working mediation adapter.
 */
class AdMobAdapter
