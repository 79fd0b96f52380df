/*
 * Shows the app's log file as a scrolling list of lines, followed by a spacer sized to the bottom
 * window inset. onCreate first builds the views and sets the toolbar as the action bar. It then
 * opens the log file as a flow of lines through ReadLogAction. That flow passes through
 * LogLinesFlow together with a mutex and a shared line list. ShowLogAction receives each emission
 * and LogErrorAction receives any error. The binding lives from onCreate until onDestroy clears
 * it.
 */
package com.nortazo.booster.mine.about

import android.os.Bundle
import android.view.Menu
import com.nortazo.booster.R
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.nortazo.booster.databinding.ActivityLogBinding
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import logview.LogAdapter
import logview.LogErrorAction
import androidx.core.view.updatePadding
import logview.LogLinesFlow
import logview.ReadLogAction
import logview.ShowLogAction
import menu.LogMenuListener
import widget.MarginAdapter

class LogActivity : BaseActivity() {
    /**
     * Set in onCreate and nulled in onDestroy, so the non-null assertions below depend on running
     * after inflation.
     */
    private var binding: ActivityLogBinding? = null

    lateinit var adapter: LogAdapter
    lateinit var marginAdapter: MarginAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        adapter = LogAdapter()
        marginAdapter = MarginAdapter()

        // This non-null local shadows the field, so the lambdas below capture a plain reference
        // instead of re-reading the nullable field.
        val binding = binding!!

        setSupportActionBar(binding.logToolbar)

        // The top inset becomes toolbar padding. The bottom inset goes to marginAdapter, which
        // sits after the log lines.
        applyWindowInsets { binding.logToolbar.updatePadding(top = it.top); marginAdapter.setMargin(it.bottom) }

        binding.logRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // ConcatAdapter shows all log items first and then the margin adapter's spacer.
        binding.logRecycler.adapter = ConcatAdapter(adapter, marginAdapter)

        // Tapping the toolbar jumps back to the first log line.
        binding.logToolbar.setOnClickListener {
            binding.logRecycler.scrollToPosition(0)
        }

        binding.logToolbar.setOnMenuItemClickListener(LogMenuListener(binding))

        // The mutex and the mutable list holder are shared with LogLinesFlow, and the list starts
        // empty.
        val mutex = Mutex()
        val lines = Ref.ObjectRef<List<String>>()
        lines.element = emptyList()
        // Only the first log file, log0, in the log folder of the app's external files directory
        // (the internal one while external storage is unavailable) is shown.
        val file = File((getExternalFilesDir(null) ?: filesDir).path + "/log" + "/log0")
        // Stays empty when the file is missing or fails to open, so nothing reaches ShowLogAction.
        var logFlow: Flow<String> = emptyFlow()
        if (file.exists()) {
            // A log file that cannot be opened leaves the list empty
            try {
                val reader = FileInputStream(file).bufferedReader()
                // The flow builder only wraps the reader, so no line is read until the flow is
                // collected.
                logFlow = flow(ReadLogAction(reader))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // buffer(3) lets reading run up to three lines ahead of the consumer. flowWithLifecycle
        // stops upstream collection while the activity is below STARTED. Collection runs on
        // Dispatchers.IO and is cancelled with lifecycleScope.
        LogLinesFlow(logFlow.buffer(3).flowWithLifecycle(lifecycle), mutex, lines)
            .onEach(ShowLogAction(this))
            .catch(LogErrorAction())
            .launchIn(lifecycleScope + Dispatchers.IO)
    }

    // The toolbar is the action bar, which fills its menu from here; LogMenuListener handles the items.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.log, menu)
        return true
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
