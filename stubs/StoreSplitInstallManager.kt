// Stand-in for the Play Store's module installs. The modules it offers come from the system
// property "store.modules" (comma-separated, "pos" when unset). Members the app does not call
// refuse.
package stubs

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import java.lang.reflect.Proxy

private val refusing = Proxy.newProxyInstance(SplitInstallManager::class.java.classLoader, arrayOf(SplitInstallManager::class.java)) { _, method, _ ->
    throw UnsupportedOperationException("${method.name} is not offered by this stand-in")
} as SplitInstallManager

class StoreSplitInstallManager : SplitInstallManager by refusing {
    private val installed = mutableSetOf<String>()
    private val listeners = mutableSetOf<SplitInstallStateUpdatedListener>()
    private var lastSessionId = 0

    override fun startInstall(request: SplitInstallRequest): Task<Int> {
        val modules = request.moduleNames
        if (!System.getProperty("store.modules", "pos").split(",").containsAll(modules)) {
            return Tasks.forException(SplitInstallException(SplitInstallErrorCode.MODULE_UNAVAILABLE))
        }
        val sessionId = ++lastSessionId
        // Listeners get only DOWNLOADING and then INSTALLED, both in one main-looper task, whereas
        // a Play Store install also passes through states such as PENDING and INSTALLING.
        Handler(Looper.getMainLooper()).post {
            report(sessionId, SplitInstallSessionStatus.DOWNLOADING, modules)
            installed += modules
            report(sessionId, SplitInstallSessionStatus.INSTALLED, modules)
        }
        return Tasks.forResult(sessionId)
    }

    private fun report(sessionId: Int, status: Int, modules: List<String>) {
        val state = SplitInstallSessionState.create(sessionId, status, SplitInstallErrorCode.NO_ERROR, 0, 0, modules, emptyList())
        listeners.toList().forEach { it.onStateUpdate(state) }
    }

    override fun deferredUninstall(moduleNames: List<String>): Task<Void> {
        // Removes the modules at once, while the library's deferred uninstall takes them off only
        // later.
        installed -= moduleNames.toSet()
        return Tasks.forResult(null)
    }

    override fun getInstalledModules(): Set<String> = installed.toSet()

    override fun registerListener(listener: SplitInstallStateUpdatedListener) { listeners += listener }

    override fun unregisterListener(listener: SplitInstallStateUpdatedListener) { listeners -= listener }
}
