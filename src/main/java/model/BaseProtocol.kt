/*
 * Gives enums.CodedEnum a second name, BaseProtocol, in this package.
 */
package model

typealias BaseProtocol = enums.CodedEnum
