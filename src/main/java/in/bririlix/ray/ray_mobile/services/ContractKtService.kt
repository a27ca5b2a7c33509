/*
 * Downloads the contract list for several exchanges and replaces the local Realm contents with it.
 * Handling an intent stores a preferences handle and then starts an AsyncTask. The task's
 * background step opens the HTTP GET, and on completion the response stream goes to
 * insertingJSONToRealm. That method streams the JSON with Jackson inside an asynchronous Realm
 * transaction. Each object becomes an RContractItem whose id and flags come from the segment it
 * sits under, and on success the update time is recorded in seconds.
 */
package `in`.bririlix.ray.ray_mobile.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import `in`.bririlix.ray.ray_mobile.R
import `in`.bririlix.ray.ray_mobile.app.MyApplication
import `in`.bririlix.ray.ray_mobile.model.RContractItem
import io.realm.Realm
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class ContractKtService : IntentService("ContractKtService") {
    private var prefs: SharedPreferences? = null
    private val TAG: String = ContractKtService::class.java.simpleName
    private val searchList = ArrayList<RContractItem>()

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            // This is assigned before the download starts because the transaction's success
            // callback reads it.
            prefs = applicationContext.getSharedPreferences("TIME_STAMP", Context.MODE_PRIVATE)
            try {
                ContractDataAsynk().execute()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs the network request off the main thread; a null result means the connection or request
     * failed.
     */
    private inner class ContractDataAsynk : AsyncTask<Void, Void, InputStream?>() {
        override fun doInBackground(vararg params: Void?): InputStream? {
            return try {
                val url = URL(resources.getString(R.string.base_url) + "v2/contracts.json?exchanges=BSE,CDS,NFO,NSE,MCX")
                val con: HttpURLConnection = url.openConnection() as HttpURLConnection
                con.requestMethod = "GET"
                con.connectTimeout = 8000
                // Reading the code sends the request; for error statuses the inputStream access
                // below throws, and the catch returns null.
                val responseCode = con.responseCode
                println("\nSending 'GET' request to URL : $url")
                println("Response Code : $responseCode")
                con.inputStream
            } catch (e: java.lang.Exception) {
                println(e)
                null
            }
        }

        override fun onPostExecute(result: InputStream?) {
            super.onPostExecute(result)
            // When the download failed, nothing is deleted or written, so the stored contracts
            // stay as they were.
            if (result != null) {
                insertingJSONToRealm(result)

            }
        }
    }

    /**
     * Takes ownership of the stream, which the transaction's finally block closes whether parsing
     * succeeds or not.
     */
    private fun insertingJSONToRealm(contract: InputStream) {
        Runtime.getRuntime().maxMemory()

        val realms = Realm.getInstance(MyApplication.config)

        try {
            // The three lambdas are the transaction body, the success callback and an empty error
            // callback, so a failed transaction leaves the stored timestamp unchanged.
            realms.executeTransactionAsync({ realm ->
                try {
                    if (!realm.isEmpty()) {
                        // deleteAll removes every object in this Realm; being part of the same
                        // transaction, it is undone if parsing later fails.
                        realm.deleteAll()
                    }

                    var segment: String
                    var exNamee: String?
                    val mapper = JsonFactory()
                    val parser: JsonParser = mapper.createParser(contract)
                    var columnName: String?

                    var token = parser.nextToken()
                    // Walks a root object whose field names are segments and whose values are
                    // arrays of contract objects; the loop ends at the root's closing brace.
                    while (token != JsonToken.END_OBJECT) {
                        segment = ""
                        columnName = parser.currentName
                        // When the parser sits on a segment's field name, that name becomes the
                        // segment, and the extra advance moves onto the array's opening bracket.
                        if (columnName != null) {
                            exNamee = columnName
                            segment = exNamee
                            token = parser.nextToken()
                        }
                        token = parser.nextToken()
                        while (token != JsonToken.END_ARRAY) {
                            exNamee = parser.currentName
                            val item = RContractItem()
                            token = parser.nextToken()
                            while (token != JsonToken.END_OBJECT) {
                                columnName = parser.currentName
                                token = parser.nextToken()
                                // Segment-derived values are applied when the symbol field is
                                // seen. For example, segment "nse-fut" matches case-insensitively
                                // and gives id 4, while a segment listed nowhere, such as "CDS",
                                // falls to the final else and gets id 9.
                                if (columnName != null && "symbol".equals(columnName, ignoreCase = true)) {
                                    item.key = segment
                                    item.tradable = "true"
                                    item.index = "false"
                                    if ("NSE".equals(segment, ignoreCase = true)) {
                                        item.id = 1
                                    } else if ("BSE".equals(segment, ignoreCase = true)) {
                                        item.id = 2
                                    } else if ("MCX".equals(segment, ignoreCase = true)) {
                                        item.id = 3
                                    } else if ("NSE-FUT".equals(segment, ignoreCase = true)) {
                                        item.id = 4
                                    } else if ("BSE-FUT".equals(segment, ignoreCase = true)) {
                                        item.id = 5
                                    } else if ("NSE-IND".equals(segment, ignoreCase = true)) {
                                        // Both index segments share id 6, are marked untradable
                                        // indices, and get the key rewritten in upper case
                                        // whatever case the segment had.
                                        item.key = "NSE-IND"
                                        item.id = 6
                                        item.tradable = "false"
                                        item.index = "true"
                                    } else if ("BSE-IND".equals(segment, ignoreCase = true)) {
                                        item.key = "BSE-IND"
                                        item.id = 6
                                        item.tradable = "false"
                                        item.index = "true"
                                    } else if ("NSE-OPT".equals(segment, ignoreCase = true)) {
                                        item.id = 7
                                    } else if ("BSE-OPT".equals(segment, ignoreCase = true)) {
                                        item.id = 8
                                    } else if ("NSE-OTH".equals(segment, ignoreCase = true)) {
                                        item.id = 9
                                    } else if ("BSE-OTH".equals(segment, ignoreCase = true)) {
                                        item.id = 10
                                    } else if ("CDS-UND".equals(segment, ignoreCase = true)) {
                                        item.id = 11
                                        item.tradable = "false"
                                    } else {
                                        item.id = 9
                                    }
                                    item.symbol = parser.valueAsString.toUpperCase()
                                } else if (columnName != null && "lotSize".equals(columnName, ignoreCase = true)) {
                                    item.lotSize = parser.valueAsString
                                } else if ("exchange_code".equals(columnName, ignoreCase = true)) {
                                    // Stored as the decimal text of the integer value, so 500
                                    // becomes "500".
                                    item.exchange_code = parser.valueAsInt.toString()
                                } else if ("exchange".equals(columnName, ignoreCase = true)) {
                                    // Non-NFO contracts get lot size "1"; fields apply in stream
                                    // order, so a lotSize field that comes after exchange replaces
                                    // this value.
                                    if (!"NFO".equals(parser.valueAsString, ignoreCase = true)) {
                                        item.lotSize = "1"
                                    }
                                    item.exchange = parser.valueAsString
                                } else if ("company".equals(columnName, ignoreCase = true)) {
                                    item.company = parser.valueAsString
                                } else if ("code".equals(columnName, ignoreCase = true)) {
                                    item.code = parser.valueAsString
                                }
                                token = parser.nextToken()
                            }
                            searchList.add(item)
                            token = parser.nextToken()
                        }
                        token = parser.nextToken()
                    }
                    parser.close()
                    // All items go in with one call inside the transaction, so the deletion and
                    // the new rows commit together.
                    realm.insert(searchList)
                } catch (e: Exception) {
                    println("*****$e")
                    // Rethrowing makes Realm cancel the transaction, which also undoes the
                    // deleteAll above.
                    throw RuntimeException(e)
                } finally {
                    contract.close()
                }
            }, {
                val edi = prefs!!.edit()
                // Stored as seconds since the epoch in text form; 5000 ms, for example, becomes
                // "5".
                edi.putString("DATE_TO_ADD_CONTRACT", (System.currentTimeMillis() / 1000).toString())
                edi.apply()

            }, {

            })
        } catch (e: Exception) {
            println("-------$e")
        }


        // Only this thread's instance is closed here; the async transaction uses its own instance
        // in the background.
        if (!realms.isClosed) {
            realms.close()
        }
    }


}
