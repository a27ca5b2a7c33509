/*
 * Realm-persisted contract record that the contract download service fills in. Every value except
 * the numeric id is kept as text, including the lot size and the tradable and index flags.
 */
package `in`.bririlix.ray.ray_mobile.model

import io.realm.RealmObject

/**
 * Every parameter has a default, which gives Realm the no-argument constructor it needs.
 */
open class RContractItem(symbol: String = "", exchange: String = "", exchange_code: String = "", company: String = "", code: String = "", lotSize: String = "", key: String = "", index: String = "", tradable: String = "", id: Int = 0) : RealmObject() {

    var symbol: String
    var exchange: String
    var exchange_code: String
    var company: String
    var code: String
    var lotSize: String
    var key: String
    var index: String
    var tradable: String
    var id: Int

    init {
        this.symbol = symbol
        this.exchange = exchange
        this.exchange_code = exchange_code
        this.company = company
        this.code = code
        this.lotSize = lotSize
        this.key = key
        this.index = index
        this.tradable = tradable
        this.id = id
    }
}
