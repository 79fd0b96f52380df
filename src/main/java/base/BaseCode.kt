/*
 * Another name for enums.CodedEnum; the type parameter T is unused.
 */
package base

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias BaseCode<T> = enums.CodedEnum
