/*
 * Offers one process-wide entry point that forwards log, crash and device-info messages to a
 * LogDomainManager resolved from Koin. init stores the config, registers one Koin module chosen by
 * app type, and initializes the device provider; the manager itself is looked up later, on the
 * first send. Every send method launches a coroutine on one shared scope and collects the flow
 * that the domain manager returns. Emitted values are discarded, so callers get no result and
 * return before the send finishes.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.context.loadKoinModules
import tw.gov.mivorix.general.data.loglevel.LogLevel
import tw.gov.mivorix.manager.AppType
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData
import tw.gov.mivorix.manager.submanager.logmoniter.LogDomainManager
import tw.gov.mivorix.provider.device.di.DeviceManagerProvider

object SendLogManager : KoinComponent {

    /**
     * Resolved from the root scope once, on first access, and then reused. The module that init
     * loaded must already provide LogDomainManager by that point.
     */
    private val logDomainManager: LogDomainManager by lazy {
        getKoin().rootScope.get<LogDomainManager>()
    }

    /**
     * SupervisorJob keeps a failure in one launched send from cancelling the scope or the other
     * sends. Dispatchers.Main means each collection starts on the main thread.
     */
    private val logScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The config is stored before the modules load. NONE_KOIN and NONE_KOIN_JAVA both select
     * noneLogmanagerModule, and any other type, including the default COMMON, selects
     * logmanagerModule.
     */
    fun init(configData: ConfigData, type: AppType = AppType.COMMON) {
        BaseManagerData.setConfigData(configData)
        loadKoinModules(
            listOf(

                when (type) {
                    AppType.NONE_KOIN -> noneLogmanagerModule
                    AppType.NONE_KOIN_JAVA -> noneLogmanagerModule
                    else -> logmanagerModule
                },
            )
        )
        DeviceManagerProvider.init()
    }

    /**
     * Fire-and-forget: collect() with no action only drives the flow to completion. The caller
     * cannot observe success or failure.
     */
    fun sendLog(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendLogFlow(project = project, message = message).collect()
        }
    }


    /**
     * Uses the dedicated crash-report flow rather than sendByType, so no log level is attached
     * here.
     */
    fun sendCrashReport(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendCrashReportFlow(project = project, message = message).collect()
        }
    }

    /**
     * Uses the dedicated device-info flow. DeviceInfo below does not call this; it sends at INFO
     * through sendByType.
     */
    fun sendDeviceInfoKibana(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendDeviceInfoKibanaFlow(project = project, message = message)
                .collect()
        }
    }

    /**
     * The short-named methods map to levels as follows: v to INFO, d to DEBUG, w to WARN, e to
     * ERROR and a to PANIC.
     */
    fun v(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.INFO,
                message = message
            ).collect()
        }
    }

    fun d(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.DEBUG,
                message = message
            ).collect()
        }
    }

    fun w(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.WARN,
                message = message
            ).collect()
        }
    }

    fun e(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.ERROR,
                message = message
            ).collect()
        }
    }

    fun a(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.PANIC,
                message = message
            ).collect()
        }
    }

    /**
     * The capitalized methods repeat the short ones. Debug matches d, Info and DeviceInfo match v,
     * Warn matches w, Error matches e, and Panic and Assert match a.
     */
    fun Debug(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.DEBUG,
                message = message
            ).collect()
        }
    }

    fun Info(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.INFO,
                message = message
            ).collect()
        }
    }

    fun DeviceInfo(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.INFO,
                message = message
            ).collect()
        }
    }

    fun Warn(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.WARN,
                message = message
            ).collect()
        }
    }

    fun Error(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.ERROR,
                message = message
            ).collect()
        }
    }

    /**
     * API_LOG is sent only from this method.
     */
    fun API(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.API_LOG,
                message = message
            ).collect()
        }
    }

    fun Panic(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.PANIC,
                message = message
            ).collect()
        }
    }

    /**
     * FATAL is sent only from this method. It is separate from PANIC, which a, Panic and Assert
     * use.
     */
    fun Fatal(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.FATAL,
                message = message
            ).collect()
        }
    }

    fun Assert(project: String, message: String) {
        logScope.launch {
            logDomainManager.sendByType(
                project = project,
                levelType = LogLevel.PANIC,
                message = message
            ).collect()
        }
    }
}
