/*
 * Lets code refer to enums.CodedEnum as common.Enum.
 */
package common

typealias Enum = enums.CodedEnum
