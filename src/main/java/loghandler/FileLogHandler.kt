package loghandler

import android.util.Log
import filelog.FileLogConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import logging.AppLog

/** Writes every AppLog line to the file log, one line per record. */
object FileLogHandler {
    fun install(config: FileLogConfig) {
        val handler = FileHandler(
            "${config.directory}/${config.filePattern}", config.fileSizeLimit, config.fileCount, config.append,
        )
        handler.level = if (config.level >= Log.ERROR) Level.SEVERE else Level.ALL
        handler.formatter = object : Formatter() {
            private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            override fun format(record: LogRecord) = "${time.format(Date(record.millis))} ${record.message}\n"
        }
        // One file sink at a time: a new install replaces the previous one.
        AppLog.logger.handlers.forEach {
            AppLog.logger.removeHandler(it)
            it.close()
        }
        AppLog.logger.addHandler(handler)
    }
}
