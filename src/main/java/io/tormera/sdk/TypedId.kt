/*
 * Renders id and type as a JSON-like object string without escaping either value.
 */
package io.tormera.sdk

open class TypedId(val id: String, val type: ProductType) {
    override fun toString(): String {
        return "{\"id\":\"${id}\",\"type\":\"${type}\"}"
    }
}
