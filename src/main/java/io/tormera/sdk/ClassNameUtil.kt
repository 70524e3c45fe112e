/*
 * Returns a class's Kotlin simple name and throws for classes without one, such as anonymous
 * classes.
 */
package io.tormera.sdk

object ClassNameUtil {
    @JvmStatic
    fun getSimpleClassName(c: Class<*>): String = c.kotlin.simpleName!!
}
