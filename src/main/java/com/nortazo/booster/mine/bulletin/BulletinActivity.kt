/*
 * Lists announcements from BulletinViewModel, followed by a spacer sized to the bottom window
 * inset. Clicking an item hands it to the view model's updateRead. Each list emitted by
 * viewModel.bulletins is submitted to the item adapter. On TV the recycler is used as a leanback
 * grid; elsewhere it gets a vertical linear layout.
 */
package com.nortazo.booster.mine.bulletin

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import androidx.core.view.updatePadding
import bulletins.BulletinViewModel
import com.nortazo.booster.databinding.ActivityBulletinBinding
import util.launchCollect
import widget.MarginAdapter

class BulletinActivity : BaseActivity() {
    private var binding: ActivityBulletinBinding? = null

    /**
     * Scoped to this activity, so the same view model survives configuration changes.
     */
    private val viewModel: BulletinViewModel by viewModels()

    lateinit var itemAdapter: BulletinAdapter
    lateinit var marginAdapter: MarginAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBulletinBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Each clicked announcement is passed to updateRead.
        val onClick: (RemoteAnnouncement) -> Unit = { viewModel.updateRead(it) }
        itemAdapter = BulletinAdapter(this, onClick)
        marginAdapter = MarginAdapter()

        val binding = binding!!

        setSupportActionBar(binding.bulletinToolbar)

        // The top inset pads the toolbar, and the bottom inset is given to the spacer after the
        // list.
        applyWindowInsets { binding.bulletinToolbar.updatePadding(top = it.top); marginAdapter.setMargin(it.bottom) }

        (binding.bulletinRecycler as RecyclerView).let {
            // TV layouts use a leanback grid instead of a plain list
            if ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
                (it as BaseGridView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE) else
                it.layoutManager = LinearLayoutManager(this)
            // Items come first, then the margin spacer.
            it.adapter = ConcatAdapter(itemAdapter, marginAdapter)
        }

        // Every list from the view model replaces the adapter's content.
        launchCollect(viewModel.bulletins) { itemAdapter.submitList(it) }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
