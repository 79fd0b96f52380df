/*
 * Lets the user pick a VPN routing mode (global, intel or per-application) and, in application
 * mode, which apps go through the proxy. Each choice is stored as the mode's enum name under
 * "vpnProxyMode" in shared preferences, while app selection and the proxy/non-proxy mode live in
 * ProxyModeViewModel. The recycler chains a header with a select-all checkbox and search box, the
 * app list and a footer; the list is refreshed from the view model's flow and the label colours
 * from its mode LiveData. On create the stored mode is re-applied, and leaving the screen posts a
 * ProxyModeEvent carrying the first recorded app selection.
 */
package com.nortazo.booster.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.nortazo.booster.R
import config.VpnProxyMode
import config.vpnProxyMode
import com.nortazo.booster.databinding.ActivitySelectProxyModeBinding
import db.AppDatabase
import event.ProxyModeEvent
import footer.FooterAdapter
import header.AppListHeaderAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import prefs.getSps
import proxymode.AppListRepository
import proxymode.ModeAppAdapter
import proxymode.ProxyModeViewModel
import org.greenrobot.eventbus.EventBus
import util.launchCollect

class SelectProxyModeActivity : BaseActivity() {
    private lateinit var mBinding: ActivitySelectProxyModeBinding
    private lateinit var modeAppAdapter: ModeAppAdapter
    private lateinit var appListHeaderAdapter: AppListHeaderAdapter
    private lateinit var footerAdapter: FooterAdapter

    private val viewModel: ProxyModeViewModel by viewModels()
    /**
     * Serialises the first write of viewModel.initialSelectedApps when several switchToAppMode
     * coroutines finish their loads.
     */
    private val mutex = Mutex()

    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySelectProxyModeBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The lazy defers building the repository and its DAO until the value is first read.
        viewModel.appListRepository = lazy { AppListRepository(this, AppDatabase.getInstance(this).appListDao()) }

        // Starting colours mark the proxy label as active until modeLiveData emits and the
        // observer recolours both labels.
        val grey = ContextCompat.getColor(this, R.color.text_color_gray)
        mBinding.homeProxyModeNonProxy.setTextColor(grey)

        val green = ContextCompat.getColor(this, R.color.theme_green)
        mBinding.homeProxyModeProxy.setTextColor(green)

        (mBinding.modeAppRecycler as RecyclerView).run {
            // Masks out the device-type bits of uiMode; on a TV the recycler is treated as a
            // leanback BaseGridView with its own layout handling, so only window alignment is set,
            // and elsewhere a LinearLayoutManager is attached.
            if (this@SelectProxyModeActivity.resources.configuration.uiMode.and(Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                (this as BaseGridView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
            } else {
                this.layoutManager = LinearLayoutManager(this@SelectProxyModeActivity)
            }
            modeAppAdapter = ModeAppAdapter(
                this@SelectProxyModeActivity,
                object : ModeAppAdapter.OnSelectedApp {
                    override fun itemClick(isChecked: Boolean, position: Int) {
                        viewModel.setAppChecked(isChecked, position)
                    }

                })
            appListHeaderAdapter = AppListHeaderAdapter(object : AppListHeaderAdapter.AppListListener {
                override fun checkboxChecked(isChecked: Boolean) {
                    // Unchecking select-all, or checking it in any mode other than PROXY, clears
                    // the whole selection.
                    if (isChecked && viewModel.entryProxyMode() == ProxyModeViewModel.Mode.PROXY) {
                        viewModel.fillSelected()// 如果为代理模式而权限为全选，则默认全部进入代理
                    } else {
                        viewModel.cleanSelected()
                    }
                }

                override fun searchBoxTextChange(input: String?) {
                    viewModel.search(input)
                }
            })
            footerAdapter = FooterAdapter()
            // Order matters: the header stays above the app rows and the footer below them.
            this.adapter = ConcatAdapter(
                appListHeaderAdapter, modeAppAdapter, footerAdapter
            )
        }

        setSupportActionBar(mBinding.homeProxyModeToolbar)
        mBinding.modeGlobalCard.setOnClickListener {
            switchToGlobalMode()
        }
        mBinding.modeIntelCard.setOnClickListener {
            switchToIntelMode()
        }
        mBinding.modeAppCard.setOnClickListener {
            switchToAppMode()
        }
        mBinding.homeProxyModeProxy.setOnClickListener {
            viewModel.updateMode(ProxyModeViewModel.Mode.PROXY)
        }
        mBinding.homeProxyModeNonProxy.setOnClickListener {
            viewModel.updateMode(ProxyModeViewModel.Mode.NON_PROXY)
        }
        applyWindowInsets { insets ->
            mBinding.homeProxyModeToolbar.updatePadding(top = insets.top)
        }
        // Any emission hides the progress bar, including NONE from global or intel mode, which
        // leaves both labels grey.
        viewModel.modeLiveData.observe(this) { mode ->
            mBinding.homeProxyModeAppListProgress.visibility = View.GONE
            val textColorGray = ContextCompat.getColor(this, R.color.text_color_gray)
            val themeGreen = ContextCompat.getColor(this, R.color.theme_green)
            mBinding.homeProxyModeProxy.setTextColor(
                if (mode == ProxyModeViewModel.Mode.PROXY) themeGreen else textColorGray
            )
            mBinding.homeProxyModeNonProxy.setTextColor(
                if (mode == ProxyModeViewModel.Mode.NON_PROXY) themeGreen else textColorGray
            )
        }
        // Each list emitted by appListFlow replaces the adapter's contents.
        launchCollect(viewModel.appListFlow) {
            modeAppAdapter.submitList(it)
        }
        // Restores the saved mode on open; any other stored value leaves every radio unchecked and
        // writes no preference.
        when (vpnProxyMode()) {
            VpnProxyMode.GLOBAL_MODE -> switchToGlobalMode()
            VpnProxyMode.INTEL_MODE -> switchToIntelMode()
            VpnProxyMode.APPLICATION_MODE -> switchToAppMode()
            else -> Unit
        }
        // The callback disables itself before re-dispatching back, so the dispatcher falls through
        // to the default behaviour instead of calling this callback again.
        onBackPressedDispatcher.addCallback(this) {
            if (vpnProxyMode() == VpnProxyMode.APPLICATION_MODE) {
                // In application mode the back press waits for the selected-app load, so the
                // activity stays open until that coroutine resumes.
                lifecycleScope.launch(Dispatchers.Main) {
                    val appList = viewModel.repository.loadSelectedApps()
                    // The event is posted only when the view model reports that the loaded list
                    // differs according to selectionChanged.
                    if (viewModel.selectionChanged(appList)) {
                        EventBus.getDefault()
                            .post(ProxyModeEvent("3", viewModel.initialSelectedApps))
                    }
                    isEnabled = false
                    this@SelectProxyModeActivity.onBackPressedDispatcher.onBackPressed()
                }
            } else {
                isEnabled = false
                this@SelectProxyModeActivity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun switchToIntelMode() {
        mBinding.rbGlobalMode.isChecked = false
        mBinding.modeIntelRadio.isChecked = true
        mBinding.rbApplicationMode.isChecked = false
        viewModel.updateMode(ProxyModeViewModel.Mode.NONE)
        val mode = VpnProxyMode.INTEL_MODE.name
        if (mode.isNotBlank()) {
            val editor = getSps().edit()
            editor.putString("vpnProxyMode", mode)
            // commit writes synchronously, so the preference is stored before this method returns.
            editor.commit()
        }
    }

    /**
     * Every finish posts the event, including right after the back handler's own post in
     * application mode.
     */
    override fun finish() {
        super.finish()
        EventBus.getDefault()
            .post(ProxyModeEvent("3", viewModel.initialSelectedApps))
    }

    private fun switchToGlobalMode() {
        mBinding.rbGlobalMode.isChecked = true
        mBinding.modeIntelRadio.isChecked = false
        mBinding.rbApplicationMode.isChecked = false
        // NONE turns both proxy labels grey through the mode observer, since global mode has no
        // per-app choice.
        viewModel.updateMode(ProxyModeViewModel.Mode.NONE)
        val mode = VpnProxyMode.GLOBAL_MODE.name
        if (mode.isNotBlank()) {
            val editor = getSps().edit()
            editor.putString("vpnProxyMode", mode)
            editor.commit()
        }
    }

    private fun switchToAppMode() {
        mBinding.rbGlobalMode.isChecked = false
        mBinding.modeIntelRadio.isChecked = false
        mBinding.rbApplicationMode.isChecked = true

        // The selected apps are loaded off the click handler. The mode and preference update only
        // after the load finishes, if application mode is still checked.
        lifecycleScope.launch(Dispatchers.Main) {
            // Suspends on the load; the user may tap another mode card before it returns.
            val itemList = viewModel.repository.loadSelectedApps()
            // Double-checked under the mutex: the coroutines share the main thread but can
            // interleave at the load, so only the first completed load records initialSelectedApps and
            // later calls keep it.
            if (viewModel.initialSelectedApps == null) {
                mutex.lock()
                try {
                    if (viewModel.initialSelectedApps == null) {
                        // Only package names are kept, in a set pre-sized to the loaded list.
                        viewModel.initialSelectedApps = itemList.mapTo(HashSet(itemList.size)) {
                            it.packageName
                        }
                    }
                } finally {
                    mutex.unlock()
                }

            }
            // Global or intel mode chosen while the list loaded stays as chosen.
            if (!mBinding.rbApplicationMode.isChecked) return@launch
            // The loaded selection picks the default: 0 saved apps gives NON_PROXY, while 3 saved
            // apps gives PROXY.
            viewModel.updateMode(
                if (itemList.isEmpty()) {
                    ProxyModeViewModel.Mode.NON_PROXY
                } else ProxyModeViewModel.Mode.PROXY
            )
            val mode = VpnProxyMode.APPLICATION_MODE.name
            if (mode.isNotBlank()) {
                // The preference is written only after the load, so closing the screen mid-load
                // leaves the previous mode stored.
                val editor = getSps().edit()
                editor.putString("vpnProxyMode", mode)
                editor.commit()
            }
        }
    }
}
