package event

/**
 * A change made on the region or proxy-mode screen, posted on EventBus for the home page:
 * type "1" automatic node selection, "2" a manual node, "3" proxy-mode settings, with [nodes] the
 * apps selected when the proxy-mode screen opened.
 */
class SettingEvent(val type: String, val nodes: Set<String>?)

typealias NodeChangeEvent = SettingEvent
typealias ProxyModeEvent = SettingEvent
