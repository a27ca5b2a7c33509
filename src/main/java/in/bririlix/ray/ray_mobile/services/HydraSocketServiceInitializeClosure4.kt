package `in`.bririlix.ray.ray_mobile.services

import `in`.bririlix.ray.ray_mobile.utils.Utils
import org.json.JSONObject
import org.phoenixframework.channels.ISocketOpenCallback

internal class HydraSocketServiceInitializeClosure4 (private val hydraService: HydraSocketService) : ISocketOpenCallback {
    override fun onOpen() {
        hydraService.pheonixChannel = hydraService.pheonixSocket!!.chan("h", null)

        try {
            hydraService.pheonixChannel!!.join()
                    .receive("ok") { envelope ->
                        hydraService.pheonixChannel!!.push("s:n", Utils.makeJsonObject("client_id", hydraService.prefs1!!.getString("login_id", "")))
                    }
                    .receive("ignore") { envelope ->
                    }
                    .receive("error") { envelope ->
                    }
        } catch (io: Exception) {
        }

        hydraService.pheonixChannel!!.on("n:order") { message ->
            try {
                synchronized(Utils::class.java) { hydraService.insertDataToList(JSONObject(message.payload.toString())) }
            } catch (order: Exception) {
            }

        }

        hydraService.pheonixChannel!!.on("n:trade") { message ->
            try {
                synchronized(Utils::class.java) { hydraService.insertDataToTrades(JSONObject(message.payload.toString())) }
            } catch (e: Exception) {
            }
        }

    }
}
