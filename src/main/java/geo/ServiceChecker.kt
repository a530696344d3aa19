/*
 * Asks the system LocationManager whether location is enabled, casting the LOCATION_SERVICE
 * service.
 */
package geo

import android.content.Context
import android.location.LocationManager

object ServiceChecker {
    @JvmStatic
    fun isLocationServiceEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}
