// Stand-in for Play services' location availability, which is not served here.
package com.google.android.gms.location

/** `w` is the location status: 1000 and above means location is unavailable. */
class LocationAvailability(@JvmField val w: Int)
