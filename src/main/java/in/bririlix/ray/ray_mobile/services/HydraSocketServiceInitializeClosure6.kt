package `in`.bririlix.ray.ray_mobile.services

import org.phoenixframework.channels.IErrorCallback

internal object HydraSocketServiceInitializeClosure6 : IErrorCallback {
    override fun onError(timeoutError: String) {

    }
}
