/*
 * In-app billing product, identified by id and type, with optional price, offer and description
 * fields; toString renders it as a JSON-style object.
 */
package io.tormera.sdk

internal class InAppProduct(
    id: String,
    val name: String,
    val price: String?,
    val description: String?,
    val priceMicros: Long?,
    val currencyCode: String?,
    val offerToken: String?,
    type: BillingProductType,
) : TypedId(id, type) {

    override fun toString(): String {

        // Every value is written inside quotes, numbers and nulls included, so a missing
        // priceMicros gives "priceMicros":"null".
        return StringBuilder()
            .append("{\"id\":\"")
            .append(id)
            .append("\",\"type\":\"")
            .append(type)
            .append("\",\"name\":\"")
            .append(name)
            .append("\",\"price\":\"")
            .append(price)
            .append("\",\"description\":\"")
            .append(description)
            .append("\",\"priceMicros\":\"")
            .append(priceMicros)
            .append("\",\"currencyCode\":\"")
            .append(currencyCode)
            .append("\",\"offerToken\":\"")
            .append(offerToken)
            .append("\"}")
            .toString()
    }

}
