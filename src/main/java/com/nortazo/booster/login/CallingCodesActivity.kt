package com.nortazo.booster.login

import widget.MarginAdapter
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.nortazo.booster.R
import com.nortazo.booster.databinding.ActivityCallingCodesBinding
import signin.CallingCodeListener
import signin.CallingCodesBackListener
import signin.CallingCodesObserver
import signin.CallingCodesViewModel
import signin.HeaderAdapter
import signin.ToolbarClickListener
import util.launchCollect

class CallingCodesActivity : BaseActivity() {

  private val viewModel by viewModels<CallingCodesViewModel>()

  private var binding: ActivityCallingCodesBinding? = null

  lateinit var itemAdapter: CallingCodeAdapter

  lateinit var marginAdapter: MarginAdapter

  private lateinit var headerAdapter: HeaderAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Load unless the ViewModel already holds the codes: it is kept over a configuration change,
    // and new when the activity is restored after the process was ended.
    if (!viewModel.isLoaded) {
      viewModel.loadCallingCodes(this)
    }

    binding = ActivityCallingCodesBinding.bind(
      layoutInflater.inflate(R.layout.activity_calling_codes, null)
    )
    setContentView(binding!!.root)

    val listener = CallingCodeListener(this)
    itemAdapter = CallingCodeAdapter(listener)
    marginAdapter = MarginAdapter()
    headerAdapter = HeaderAdapter { query -> viewModel.search(query) }

    with(binding!!) {
      setSupportActionBar(callCodesToolbar)
      applyWindowInsets(CallingCodesBackListener(this, this@CallingCodesActivity))
      callCodesToolbar.setOnClickListener(ToolbarClickListener(0, this))
      with(callCodesRecycler) {
        // The TV branch requires the layout's recycler to be a BaseGridView; other modes get a vertical
        // LinearLayoutManager instead.
        when {
          (this@CallingCodesActivity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION -> {
            // TV layouts use a leanback grid instead of a plain list
            (this as BaseGridView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
          }

          else -> {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
          }
        }
        // Order sets screen position: the search header first, then the codes, then the trailing
        // margin.
        adapter = ConcatAdapter(
          headerAdapter,
          itemAdapter,
          marginAdapter
        )
      }
    }

    launchCollect(viewModel.codes, CallingCodesObserver(this))
  }

  override fun onDestroy() {
    // Drop the view references before the base teardown; binding!! is only valid between onCreate
    // and here.
    binding = null
    super.onDestroy()
  }

  companion object {}
}
