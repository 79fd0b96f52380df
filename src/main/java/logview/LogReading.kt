package logview

import com.nortazo.booster.mine.about.LogActivity
import java.io.BufferedReader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Emits the reader's lines one by one and closes it at the end. */
class ReadLogAction(private val reader: BufferedReader) : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) {
        reader.use { while (true) collector.emit(it.readLine() ?: break) }
    }
}

/** Turns single lines into the growing list of all lines read so far. */
class LogLinesFlow(upstream: Flow<String>, mutex: Mutex, lines: Ref.ObjectRef<List<String>>) :
    Flow<List<String>> by upstream.map({ line ->
        mutex.withLock {
            lines.element = lines.element + line
            lines.element
        }
    })

/** Shows the lines on the main thread. */
class ShowLogAction(private val activity: LogActivity) : suspend (List<String>) -> Unit {
    override suspend fun invoke(lines: List<String>) {
        withContext(Dispatchers.Main) { activity.adapter.submitList(lines) }
    }
}

/** A read error ends the reading; the screen keeps the lines it has. */
class LogErrorAction : suspend (FlowCollector<List<String>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<String>>, error: Throwable) {
        error.printStackTrace()
    }
}
