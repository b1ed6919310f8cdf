// Stand-in for the maker's ads SDK: a reward credit, which this stand-in never grants.
package com.meldelix.sdk.mobileads.model;

public class IncentivizedCredit {
}
