package `in`.bririlix.ray.ray_mobile.services

import org.phoenixframework.channels.Envelope
import org.phoenixframework.channels.IMessageCallback

internal object HydraSocketServiceInitializeClosure5 : IMessageCallback {
    override fun onMessage(message: Envelope) {
    }
}
