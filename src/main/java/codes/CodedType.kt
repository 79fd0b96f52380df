/*
 * Another name for enums.CodedEnum, interchangeable with it.
 */
package codes

typealias CodedType = enums.CodedEnum
