package filelog

/** Settings of the rolling file log: files named by pattern (%g is the generation) in a folder. */
class FileLogConfig(
    val filePattern: String,
    val directory: String,
    val fileSizeLimit: Int,
    val fileCount: Int,
    val level: Int,
    val append: Boolean,
) {
    class Builder {
        var filePattern = "log%g"
        var directory = ""
        var fileSizeLimit = 0
        var fileCount = 1
        /** The lowest android.util.Log priority that is written. */
        var level = android.util.Log.DEBUG
        var append = true

        fun build() = FileLogConfig(filePattern, directory, fileSizeLimit, fileCount, level, append)
    }
}
