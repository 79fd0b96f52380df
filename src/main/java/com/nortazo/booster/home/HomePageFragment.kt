/*
 * Runs the home screen of the VPN client. It inflates the layout, builds FragmentHomeBinding by
 * hand, and fills it from HomeViewModel flows, StatusCenter and the VpnManager backend state
 * stream. A tap on the connect indicator asks vpnManager.currentState() which path to take: setup,
 * a restriction dialog, starting a tier through ConnStateManager, or a VPN permission request.
 * Settings changes posted on EventBus decide whether an active connection is offered a reconnect.
 * The lifecycle sets the order: onCreate sets activity and initialises vpnManager, onCreateView
 * fills mBinding, and onViewCreated creates connStateMan, which currentVpnState, onConnectClicked
 * and the reconnect path all read.
 */
package com.nortazo.booster.home

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import backend.UiState
import backend.isActive
import com.nortazo.booster.databinding.FragmentHomeBinding
import com.nortazo.booster.R
import com.nortazo.booster.data.user.RemoteGeoLocation
import com.nortazo.booster.vpn.ConnectCheck
import com.nortazo.booster.vpn.VpnManager
import com.nortazo.vpn.VpnState
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.snackbar.Snackbar
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import connstate.ConnStateCallbacks
import connstate.ConnStateManager
import contract.PermissionContract
import contract.RegionContract
import database.UserStore
import event.SettingEvent
import home.ConnectState
import home.HomeViewModel
import home.Node
import home.NodeRequest
import home.RegionObserverHost
import home.RegionState
import home.VpnPermissionCallback
import home.VpnPermissionContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import launcher.SetupLauncher
import logging.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permission.PermissionCallback
import prefs.AppPreferences
import region.RegionObserverHolder
import repository.NodeRepository
import status.StatusCenter
import ui.InsetsActivity
import appcontext.AppContext
import util.launchCollect
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/**
 * EventBus registration and the result launchers last for the whole fragment. Collectors, the
 * insets observer and the resume refresh are bound to the view lifecycle and start again with each
 * new view.
 */
class HomePageFragment : Fragment() {

    /**
     * Built in onCreateView from views looked up one by one, and replaced each time the view is
     * recreated.
     */
    private lateinit var mBinding: FragmentHomeBinding

    private val viewModel: HomeViewModel by viewModels()
    /**
     * Created with the fragment and initialised in onCreate. Its currentState() picks the connect
     * path, and its backend.states() stream times the reconnect.
     */
    private val vpnManager = VpnManager()

    /**
     * Cached in onCreate so that the permission launcher can be registered on the activity's
     * result registry and packageManager can be reached later.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Registered when the fragment is constructed. The callback ignores whatever the region screen
     * returns: it reloads the node id saved under historyNode and pushes that node into
     * selectedNodeFlow.
     */
    private val regionLauncher =
        registerForActivityResult(RegionContract()) {
            // Uses the fragment's scope, not the view's, so the load still finishes if the view is
            // torn down in the meantime.
            lifecycleScope.launch {
                val node = viewModel.loadNode(
                    NodeRequest(
                        AppPreferences.get().getString(
                            "historyNode",
                            null
                        )
                    )
                )
                viewModel.selectedNodeFlow.value = node
            }
        }
    private val permissionLauncher =
        registerForActivityResult(PermissionContract(), PermissionCallback())

    private val lastClickTime = AtomicLong(0)
    /**
     * Launched from onConnectClicked when the check reports NotReady.
     */
    private val setupLauncher = SetupLauncher.register(this)
    /**
     * Kept on the fragment, not the view, so a recreated view does not build a second
     * RegionObserverHolder. The existing holder reads mBinding through getBinding and so always
     * sees the newest binding.
     */
    private var hasRegisteredObserver = false
    // Registered with the activity on a connect that needs the VPN permission; unregistered on destroy.
    private var vpnPermissionLauncher: ActivityResultLauncher<Int>? = null
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connStateMan: ConnStateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration runs from onCreate to onDestroy, so onBack receives settings events on the
        // main thread for the fragment's whole life.
        EventBus.getDefault().register(this)

        activity = requireActivity()
        vpnManager.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A launcher registered on the activity registry without a lifecycle owner stays
        // registered until unregister is called. The field is null when no permission request was
        // ever made.
        vpnPermissionLauncher?.unregister()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(
            R.layout.fragment_home_page,
            container,
            false
        )

        // Turns a missing view into an exception that names the resource, so a layout mismatch
        // fails during inflation.
        fun <T : View> findRequired(id: Int): T =
            view.findViewById<T>(id) ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )

        val btnSelectProxyMode =
            findRequired<ImageView>(R.id.btn_select_proxy_mode)
        val btnSelectRegion =
            findRequired<ImageView>(R.id.btn_select_region)
        val progressIndicator =
            findRequired<ConnectProgressIndicator>(R.id.homeConnProgress)
        val connServerName = findRequired<TextView>(R.id.homeConnServerName)
        val connState = findRequired<TextView>(R.id.homeConnState)
        val homeRoot = view as CoordinatorLayout
        val modeCard =
            findRequired<MaterialCardView>(R.id.homeModeCard)
        // These lookups drop their result but still throw if the id is absent from the layout.
        findRequired<ImageView>(R.id.homeModeDot)
        findRequired<TextView>(R.id.homeModeTitle)
        val modeValue =
            findRequired<TextView>(R.id.homeModeValue)
        val notificationCard =
            findRequired<MaterialCardView>(R.id.homeNotificationCard)
        findRequired<LinearLayout>(R.id.homeNotificationContainer)
        val notificationText = findRequired<TextView>(R.id.homeNotificationText)
        findRequired<ConstraintLayout>(R.id.homeProxyModeContainer)
        val regionCard =
            findRequired<MaterialCardView>(R.id.homeRegionCard)
        findRequired<ConstraintLayout>(R.id.homeRegionContainer)
        findRequired<ImageView>(R.id.homeRegionDot)
        val regionNode =
            findRequired<LinearLayout>(R.id.homeRegionNode)
        val regionNodeSource =
            findRequired<ShapeableImageView>(R.id.homeRegionNodeSource)
        val regionTitle =
            findRequired<TextView>(R.id.homeRegionTitle)
        val regionValueCard =
            findRequired<MaterialCardView>(R.id.homeRegionValueCard)
        view.findViewById<ScrollView>(R.id.homeStatusScroll)
        val toolbar =
            findRequired<MaterialToolbar>(R.id.homeToolbar)
        val trafficDivider = findRequired<View>(R.id.homeTrafficDivider)
        findRequired<ImageView>(R.id.homeTrafficDownIcon)
        findRequired<ImageView>(R.id.homeTrafficUpIcon)

        findRequired<ImageView>(R.id.homeUsageDownIcon)
        findRequired<ImageView>(R.id.homeUsageUpIcon)
        val homeUserLocation = findRequired<TextView>(R.id.homeUserLocation)
        findRequired<MaterialCardView>(R.id.homeUserLocationCard)
        val homeUserLocationContainer = findRequired<LinearLayout>(R.id.homeUserLocationContainer)
        val homeUserLocationFlag = findRequired<ShapeableImageView>(R.id.homeUserLocationFlag)
        val lldiffSpeed = findRequired<ConstraintLayout>(R.id.ll_diff_speed)
        val llspeed = findRequired<LinearLayout>(R.id.ll_speed)
        val tvConnect = findRequired<TextView>(R.id.tv_connect_time)
        val tvDiffDownSpeedNum = findRequired<TextView>(R.id.tv_diff_download_speed)
        val tvDiffUpSpeedNum = findRequired<TextView>(R.id.tv_diff_upload_speed)
        val tvDownSpeedNum = findRequired<TextView>(R.id.tv_download_speed)
        val tvNodeName = findRequired<TextView>(R.id.tv_node_name)
        val tvUnit1 = findRequired<TextView>(R.id.tv_unit1)

        val tvUnit2 = findRequired<TextView>(R.id.tv_unit2)
        val tvUnit3 = findRequired<TextView>(R.id.tv_unit3)
        val tvUnit4 = findRequired<TextView>(R.id.tv_unit4)
        val tvUpSpeedNum = findRequired<TextView>(R.id.tv_upload_speed)

        // The arguments are positional and must follow the constructor's parameter order. homeRoot
        // fills both the root slot and the coordinator slot.
        mBinding = FragmentHomeBinding(
            homeRoot,
            btnSelectProxyMode,
            btnSelectRegion,
            progressIndicator,
            connServerName,
            connState,
            homeRoot,
            modeCard,
            modeValue,
            notificationCard,
            notificationText,
            regionCard,
            regionNode,
            regionNodeSource,
            regionTitle,
            regionValueCard,
            toolbar,
            trafficDivider,
            homeUserLocation,
            homeUserLocationContainer,
            homeUserLocationFlag,
            lldiffSpeed,
            llspeed,
            tvConnect,
            tvDiffDownSpeedNum,
            tvDiffUpSpeedNum,
            tvDownSpeedNum,
            tvNodeName,
            tvUnit1,
            tvUnit2,
            tvUnit3,
            tvUnit4,
            tvUpSpeedNum
        )
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLog.log("Analytics", "trackEvent/ViewPageHome", null)
        if (AppCenter.isConfigured()) {
            Analytics.trackEvent("ViewPageHome")
        }
        // refresh every time the view is resumed
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the block on each pause and starts it again on the next
            // resume.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.refreshTraffic()
            }
        }
        // The callbacks return the fragment's current binding, view lifecycle, view model, manager
        // and context each time they are asked, instead of values captured once. A new manager is
        // built for each view.
        connStateMan = ConnStateManager(
            activity,
            object : ConnStateCallbacks {
                override fun getBinding(): FragmentHomeBinding {
                    return mBinding
                }

                override fun getLifecycle(): Lifecycle {
                    return viewLifecycleOwner.lifecycle
                }

                override fun getViewModel(): HomeViewModel {
                    return viewModel
                }

                override fun getVpnManager(): VpnManager {
                    return vpnManager
                }

                override fun getContext(): Context {
                    return requireContext()
                }
            },
        )
        if (!hasRegisteredObserver) {
            RegionObserverHolder(object : RegionObserverHost {
                override fun getBinding(): FragmentHomeBinding {
                    return mBinding
                }

                override fun getFragment(): Fragment {
                    return this@HomePageFragment
                }
            })
            hasRegisteredObserver = true
        }
        // Only an InsetsActivity publishes window insets. The top inset becomes toolbar padding,
        // observed for as long as this view lives.
        if (activity is InsetsActivity) {
            (activity as InsetsActivity).windowInsets
                .observe(viewLifecycleOwner) { systemWindowInsets: Rect? ->
                    systemWindowInsets?.let {
                        mBinding.homeToolbar.updatePadding(top = it.top)
                    }
                }
        }
        // Everything below needs a context, so the rest of the wiring is skipped if the fragment
        // is already detached.
        val context = context ?: return

        mBinding.homeToolbar.setOnMenuItemClickListener { item -> onMenuItemClick(context, item) }

        mBinding.homeConnProgress.run {
            // Three colors in order: disconnected, connecting, then theme green. Each is resolved
            // to a color int before it is handed to the indicator.
            val states = listOf(
                R.color.homeConnDisconnected,
                R.color.homeConnConnecting,
                R.color.theme_green
            )
            colors = states.map { ContextCompat.getColor(context, it) }
            setOnClickListener { onConnectClicked() }
        }

        // Called once per view, before any of the collectors below start.
        connStateMan.updateState(3)

        // Upper-cased with Locale.ROOT, so "us" becomes "US" whatever the device language. The
        // result is null when the telephony service or the network country is unavailable.
        viewModel.countryCode =
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkCountryIso?.uppercase(
                Locale.ROOT
            )
        // Defaults to true when the preference has never been written, so automatic node selection
        // is on from the start.
        val automaticNodeSelection =
            AppPreferences.get().getBoolean("automaticNodeSelection", true)
        viewModel.autoSelect.value = automaticNodeSelection
        viewModel.refresh()

        mBinding.homeModeCard.setOnClickListener { onModeClicked(context) }

        mBinding.homeRegionCard.setOnClickListener { onRegionClicked(context) }

        viewModel.run {
            // Each launchCollect below routes one flow into one handler. The handlers only write
            // to mBinding or call viewModel.refresh.
            launchCollect(StatusCenter.status) { status ->
                this@HomePageFragment.onStatus(context, status)
            }

            // Sets and clears bit 4 of UiState.flags in step with the view's resume and pause, and
            // detaches itself when the view lifecycle is destroyed.
            val observer = object : DefaultLifecycleObserver {

                override fun onResume(owner: LifecycleOwner) {
                    // Only bit 4 is touched, set on resume and cleared on pause; the other bits of
                    // the shared flags are kept.
                    UiState.flags = UiState.flags or 4
                }

                override fun onPause(owner: LifecycleOwner) {
                    UiState.flags = UiState.flags and 4.inv()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                }

            }
            viewLifecycleOwner.lifecycle.addObserver(observer)

            // last state seen by the collector, handed to the next update
            var lastState: VpnState? = null
            // Example: a Disconnected then a Connected emission calls onVpnState with previous set
            // to Disconnected, which triggers a refresh. The very first emission passes null and
            // never refreshes.
            launchCollect(vpnManager.backend.states()) { state: VpnState ->
                this@HomePageFragment.onVpnState(lastState, state)
                lastState = state
            }

            launchCollect(connectState) { state ->
                this@HomePageFragment.onConnectState(
                    state
                )
            }

            launchCollect(autoSelectState) { value ->
                this@HomePageFragment.onAutoSelect(
                    value
                )
            }

            launchCollect(selectedNode) { node ->
                this@HomePageFragment.onSelectedNode(
                    node
                )
            }

            launchCollect(regionState) { state: RegionState ->
                this@HomePageFragment.onRegionState(
                    state
                )
            }

            launchCollect(notice) { value ->
                this@HomePageFragment.onNotice(
                    context,
                    value
                )
            }
        }
    }

    /**
     * Reads the manager's current state without suspending. It needs connStateMan, so it only
     * works after onViewCreated.
     */
    private fun currentVpnState(): VpnState {
        return connStateMan.state.value
    }

    /**
     * Also called again by onReconnectConfirmed once the tunnel is down. It returns silently when
     * the fragment has no context. States that match no branch do nothing.
     */
    fun onConnectClicked() {
        val context = context ?: return
        when (val state = vpnManager.currentState()) {
            ConnectCheck.NotReady -> {
                SetupLauncher.launch(setupLauncher, context)
            }

            ConnectCheck.Restricted -> {
                AlertDialog.Builder(context)
                    .setIcon(R.drawable.img_about_logo)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.homeConnRestricted)
                    .setPositiveButton(R.string.confirm, null)
                    .show()
            }

            is ConnectCheck.Subscribe -> {
                connStateMan.startTier(state.tier)
            }

            is ConnectCheck.NeedPermission -> {
                // The consent intent comes from the check result itself. The pending connection
                // attempt is cancelled before the system consent screen is shown.
                val intent: Intent = state.intent
                connStateMan.cancel()
                // Registered on the activity's registry under the key "VPNPermission", so the
                // result goes to a VpnPermissionCallback that holds this fragment. The launcher is
                // stored so that onDestroy can unregister it.
                val launcher =
                    activity.activityResultRegistry.register(
                        "VPNPermission",
                        VpnPermissionContract(intent),
                        VpnPermissionCallback(
                            this@HomePageFragment
                        )
                    ).also { vpnPermissionLauncher = it }
                try {
                    AppLog.log("Home", "getVpnPermissionWithConnect/launch", null)
                    launcher.launch(1)
                } catch (e: Exception) {
                    // If the launch throws, the stack trace is printed. The component the intent
                    // resolves to is logged when there is one, and a short snackbar tells the
                    // user.
                    e.printStackTrace()
                    intent.resolveActivity(activity.packageManager)?.let {
                        AppLog.log("Home", "Failed to launch target $it", null)
                    }
                    Snackbar.make(mBinding.root, R.string.homeVpnAuthTargetFailure, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Confirm reconnects through onReconnectConfirmed; cancel only closes the dialog.
     */
    private fun showReconnectDialog(context: Context) {
        AlertDialog.Builder(context)
            .setIcon(R.drawable.img_about_logo)
            .setTitle(R.string.app_name)
            .setMessage(R.string.homeConfigNoticeReconnect)
            .setPositiveButton(R.string.confirm) { _, _ ->
                onReconnectConfirmed(
                    context
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    fun onBack(event: SettingEvent) {
        val result: Boolean? = when (event.type) {
            "1" -> {
                // Type "1" switches to automatic selection. It reports a change only when
                // selection was not already automatic, so a previous false or null gives true.
                val value = viewModel.autoSelectState.value
                viewModel.autoSelect.value = true
                value != true
            }

            "2" -> {
                // Type "2" switches to a manual node. If selection was already manual, a change is
                // reported only when the selected node id differs from historyNode, and false when
                // no node is selected. If it was automatic or null, the result stays true.
                val value = viewModel.autoSelectState.value
                val selected = viewModel.selectedNode.value
                val nodeId = selected?.id
                viewModel.autoSelect.value = false
                var changed = true
                if (value == false) {
                    if (nodeId != null) {
                        changed = nodeId != AppPreferences.get().getString(
                            "historyNode",
                            null
                        )
                    } else {
                        changed = false
                    }
                }
                changed
            }

            "3" -> {
                // Type "3" compares the region state before and after refresh(). A difference asks
                // for a reconnect. An unchanged App mode gives null, so the node sets are compared
                // below. Any other unchanged mode gives false.
                val value: RegionState? = viewModel.regionState.value
                viewModel.refresh()
                if (value != viewModel.regionState.value) {
                    true
                } else if (value === RegionState.App) null else false
            }

            else -> {
                return
            }
        }
        //如果影响显示 false return  true 直接显示 null 自定义流程
        if (result == false) return
        // With no active tunnel there is nothing to reconnect, so no dialog appears.
        if (!currentVpnState().isActive()) return
        if (result == true) {
            showReconnectDialog(requireContext())
        } else {
            val nodes: Set<String> = event.nodes ?: emptySet()
            // The node list is fetched off the main thread. Example: event nodes {a,b} and fetched
            // [a,c] have the same size, but c is missing, so the dialog is shown. Null event nodes
            // count as empty, so any fetched node triggers the dialog.
            lifecycleScope.launch(Dispatchers.IO) {
                val repository = NodeRepository(AppContext.get(), UserStore.get(AppContext.get()).nodeStore())
                val fetchedNodes = repository.fetch()
                if (fetchedNodes.size != nodes.size || !fetchedNodes.all { node ->
                        nodes.contains(node)
                    }) {
                    // The dialog is built back on the main thread.
                    withContext(Dispatchers.Main) {
                        showReconnectDialog(
                            requireContext()
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns false, so no menu item click is consumed here.
     */
    private fun onMenuItemClick(context: Context, item: MenuItem): Boolean = false

    private fun onModeClicked(context: Context) {
        // The activity is started by a class-name string, so renaming or moving it means updating
        // this string.
        startActivity(Intent().setClassName(context, "com.nortazo.booster.home.SelectProxyModeActivity"))
    }

    /**
     * The input is Unit; the result goes to regionLauncher's callback.
     */
    private fun onRegionClicked(context: Context) = regionLauncher.launch(Unit)

    /**
     * A null status hides the location row. The text joins the country (or the country code when
     * the country is null) and the ip with " · ". For example, country null, countryCode "DE" and
     * ip null give "DE".
     */
    private fun onStatus(context: Context, status: RemoteGeoLocation?) {
        mBinding.homeUserLocationContainer.isVisible = status != null
        mBinding.homeUserLocation.text =
            status?.let { listOfNotNull(it.country ?: it.countryCode, it.ip).joinToString(" · ") }
    }

    private fun onVpnState(previous: VpnState?, current: VpnState) {
        // The server sees the user from elsewhere once the tunnel comes up or goes down.
        if (previous != null && (previous == VpnState.Connected) != (current == VpnState.Connected)) {
            viewModel.refresh()
        }
    }

    /**
     * The server name and elapsed time show only while Connected; speeds and totals always update.
     * Speeds are divided by 1024, so 2048 gives "2". Totals are in MiB with one decimal, so
     * 3145728 gives "3.0". An elapsed time of 3725 seconds shows as "1:02:05".
     */
    private fun onConnectState(state: ConnectState) {
        val connected = state.state == VpnState.Connected
        val traffic = state.traffic
        mBinding.homeConnServerName.text = state.server.takeIf { connected }
        mBinding.tvNodeName.text = state.server.takeIf { connected }
        mBinding.tvConnectTime.text = if (connected) DateUtils.formatElapsedTime(traffic.seconds) else null
        mBinding.tvDownloadSpeed.text = (traffic.rxSpeed / 1024).toString()
        mBinding.tvUploadSpeed.text = (traffic.txSpeed / 1024).toString()
        mBinding.tvDiffDownloadSpeed.text = String.format(Locale.ROOT, "%.1f", traffic.rxTotal / 1048576.0)
        mBinding.tvDiffUploadSpeed.text = String.format(Locale.ROOT, "%.1f", traffic.txTotal / 1048576.0)
    }

    /**
     * Auto-selection changes and node changes both end in showRegion, which reads both current
     * values itself and ignores the argument.
     */
    private fun onAutoSelect(value: Boolean?) = showRegion()

    private fun onSelectedNode(node: Node?) = showRegion()

    private fun showRegion() {
        // The node id shows only when automatic selection is exactly false. A null auto state is
        // treated as automatic: the auto label shows and the node row is hidden.
        val node = viewModel.selectedNode.value?.id?.takeIf { viewModel.autoSelectState.value == false }
        mBinding.homeRegionNode.isVisible = node != null
        mBinding.homeRegionTitle.text = node ?: getString(R.string.homeRegionAuto)
    }

    /**
     * The when is used as an expression, so it must stay exhaustive: a new RegionState needs a
     * label here before the code compiles.
     */
    private fun onRegionState(state: RegionState) = mBinding.homeModeValue.setText(
        when (state) {
            RegionState.Global -> R.string.homeModeGlobal
            RegionState.Intel -> R.string.homeModeIntel
            RegionState.App -> R.string.homeModeApp
        }
    )

    /**
     * A null notice hides the card; any string, even an empty one, shows it.
     */
    private fun onNotice(context: Context, value: String?) {
        mBinding.homeNotificationCard.isVisible = value != null
        mBinding.homeNotificationText.text = value
    }

    /** Disconnects, then connects again with the new settings once the tunnel is down. */
    private fun onReconnectConfirmed(context: Context) {
        // Does nothing unless the check reports Subscribe, since the tier to restart comes from
        // that state.
        val tier = (vpnManager.currentState() as? ConnectCheck.Subscribe)?.tier ?: return
        connStateMan.startTier(tier)
        viewLifecycleOwner.lifecycleScope.launch {
            // Suspends until the backend emits a non-active state. It runs in the view scope, so
            // leaving the view cancels the reconnect.
            vpnManager.backend.states().first { !it.isActive() }
            // The connection service drops a command that comes within 500 ms of the last one.
            delay(500)
            // Runs the full connect check again, so setup and permission needs are handled the
            // same way as on a manual tap.
            onConnectClicked()
        }
    }

    companion object {
        /**
         * Waits at most 300 ms for the manager to report a state and falls back to the current
         * value if none arrives. Only when that state is Connected does it go on to wait for
         * vpnManager.awaitConnected(), which has no timeout here.
         */
        suspend fun waitForConnectState(fragment: HomePageFragment) {
            val state = withTimeoutOrNull(300) { fragment.connStateMan.awaitState() }
                ?: fragment.currentVpnState()
            if (state == VpnState.Connected) {
                fragment.vpnManager.awaitConnected()
            }
        }
    }
}
