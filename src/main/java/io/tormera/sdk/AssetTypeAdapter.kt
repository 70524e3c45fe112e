/*
 * Converts Advertising.Asset variants to and from a JSON object whose "type" tag picks the
 * variant. Local is written as "Fetched" with assetPath, Error as "Failed" with error, and Empty
 * as "Missing" with no other field. serialize writes the tag and deserialize reads it back, so the
 * tag strings in both methods must stay matched.
 */
package io.tormera.sdk

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class AssetTypeAdapter : JsonSerializer<Advertising.Asset>, JsonDeserializer<Advertising.Asset> {
    override fun serialize(
        src: Advertising.Asset?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsonObject = JsonObject()
        when (src) {
            is Advertising.Asset.Local -> {
                jsonObject.addProperty("type", "Fetched")
                jsonObject.addProperty("assetPath", src.assetPath)
            }

            is Advertising.Asset.Error -> {
                jsonObject.addProperty("type", "Failed")
                jsonObject.addProperty("error", src.errorMessage)
            }

            Advertising.Asset.Empty -> jsonObject.addProperty("type", "Missing")

            // A null source gives an empty object with no type tag, which deserialize cannot read
            // back.
            null -> {}
        }
        return jsonObject
    }

    /**
     * Fails on null json or a missing type, and throws JsonParseException for an unrecognised tag.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Advertising.Asset = json!!.asJsonObject.let { jsonObject ->
        when (jsonObject["type"].asString) {
            "Missing" -> Advertising.Asset.Empty

            "Failed" -> Advertising.Asset.Error(jsonObject.get("error").asString)

            "Fetched" -> Advertising.Asset.Local(jsonObject.get("assetPath").asString)

            else -> throw JsonParseException("Unknown asset type")
        }
    }
}
