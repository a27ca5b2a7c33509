package `in`.bririlix.ray.ray_mobile.services

import org.valvitix.channels.Envelope
import org.valvitix.channels.IMessageCallback

internal object HydraSocketServiceInitializeClosure5 : IMessageCallback {
    override fun onMessage(message: Envelope) {
    }
}
