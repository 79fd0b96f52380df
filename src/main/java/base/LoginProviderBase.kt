/*
 * Another name for enums.CodedEnum, interchangeable with it.
 */
package base

typealias LoginProviderBase = enums.CodedEnum
