package ly.img.android

import android.content.Context
import android.content.res.Resources

object PESDK {
    /** The application context, stored when a StateHandler is created. */
    internal lateinit var appContext: Context

    /**
     * Throws UninitializedPropertyAccessException if no StateHandler has set appContext yet.
     */
    @JvmStatic
    fun getAppResource(): Resources = appContext.resources
}
