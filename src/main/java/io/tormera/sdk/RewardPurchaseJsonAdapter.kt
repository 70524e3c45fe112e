/*
 * Converts PurchaseProduct values to and from Gson JSON objects, and supports only the
 * PurchaseDetails subtype. serialize writes nine properties and deserialize reads the same names
 * back. The product type is stored by its enum name, so the two sides round trip.
 */
package io.tormera.sdk

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class RewardPurchaseJsonAdapter : JsonSerializer<PurchaseProduct>,
    JsonDeserializer<PurchaseProduct> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PurchaseProduct {
        // A null element, or one that is not a JSON object, fails here outside the try, so it is
        // not turned into the message below.
        val jsonObj = json!!.asJsonObject
        return try {
            val productId = jsonObj["productId"].asString
            val typeValue = jsonObj["type"].asString
            // The type string must equal an enum name exactly; if nothing matches, first throws
            // and the catch reports it.
            val type = BillingProductType.values().first { it.name == typeValue }
            val iconUrl = jsonObj["iconUrl"].asString
            val name = jsonObj["name"].asString
            // These fields are optional, so a missing key gives null through the safe call, while
            // productId, type, iconUrl and name must be present.
            val price = jsonObj["price"]?.asString
            val description = jsonObj["description"]?.asString
            val priceMicros = jsonObj["priceMicros"]?.asLong
            val currencyCode = jsonObj["currencyCode"]?.asString
            val offerToken = jsonObj["offerToken"]?.asString
            PurchaseProduct.PurchaseDetails(
                productId,
                type,
                iconUrl,
                name,
                price,
                description,
                priceMicros,
                currencyCode,
                offerToken
            )
        } catch (e: Exception) {
            // Every failure inside the try, including a missing required field, ends as an
            // IllegalStateException with this fixed message.
            error("deserialize - Reward InAppPurchase should always be Loaded")
        }
    }

    override fun serialize(
        src: PurchaseProduct?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        if (src is PurchaseProduct.PurchaseDetails) {
            val jsonObj = JsonObject()

            jsonObj.addProperty("productId", src.productId)
            jsonObj.addProperty("type", src.type.name)
            jsonObj.addProperty("iconUrl", src.iconUrl)
            jsonObj.addProperty("name", src.name)
            jsonObj.addProperty("price", src.price)
            jsonObj.addProperty("description", src.description)
            jsonObj.addProperty("priceMicros", src.priceMicros)
            jsonObj.addProperty("currencyCode", src.currencyCode)
            jsonObj.addProperty("offerToken", src.offerToken)

            return jsonObj
        } else {
            error("serialize - Reward InAppPurchase should always be Loaded")
        }
    }
}
