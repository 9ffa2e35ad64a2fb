/*
 * Reports a missing admin grant: true when the settings require device administration and the
 * DevicePolicyManager says this app's DeviceAdmin component is not active, and false when
 * administration is not required.
 */
package app.policy

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.core.AppSettings
import de.norlania.core.app.Config
import de.norlania.core.app.DeviceAdmin

object AdminPolicy {
    /**
     * Liefert true, wenn die Geräteadministration verlangt wird, aber nicht aktiv ist.
     */
    @JvmStatic
    fun isAdminMissing(context: Context): Boolean {
        val adminComponent = ComponentName(context, DeviceAdmin::class.java)
        val mgr = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        return Config.getBooleanWithDefault(AppSettings.deviceAdminRequired) && !mgr.isAdminActive(adminComponent)
    }
}
