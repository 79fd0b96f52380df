package enums

/**
 * The one base of the app's open, integer-coded enumerations: each subtype is an open class with
 * objects for the known codes, and travels as a bare JSON integer (see serializers.CodedSerializer).
 * Equality goes by family and code, so a plain instance built from a Parcel or an unknown code
 * equals the object with the same code.
 */
abstract class CodedEnum {
    abstract val code: Int?

    /** The coded type itself: the class right below CodedEnum, shared by its known objects. */
    private val family: Class<*>
        get() {
            var type: Class<*> = javaClass
            while (type.superclass != CodedEnum::class.java) type = type.superclass
            return type
        }

    override fun equals(other: Any?): Boolean =
        other is CodedEnum && other.family == family && other.code == code

    override fun hashCode(): Int = code ?: 0

    override fun toString(): String = "${family.simpleName}($code)"
}
