package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: an ad, which is never shown. */
public class AdColonyAd {
}
