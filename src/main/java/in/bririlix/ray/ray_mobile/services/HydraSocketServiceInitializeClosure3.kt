package `in`.bririlix.ray.ray_mobile.services

import `in`.bririlix.ray.ray_mobile.hydrasocket.IErrorCallback

internal object HydraSocketServiceInitializeClosure3 : IErrorCallback {
    override fun onError(reason: String) {
    }
}
