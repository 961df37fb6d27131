package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: a reward, which is never granted. */
public class AdColonyV4VCReward {
}
