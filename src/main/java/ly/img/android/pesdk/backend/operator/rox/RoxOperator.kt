package ly.img.android.pesdk.backend.operator.rox

import android.support.annotation.Size
import android.support.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This class is able to run operations and provide them over a gl context.
 */
class RoxOperator(val stateHandler: StateHandler) : GlObject(), RoxOperation.Callback {
  private var first: RoxOperation? = null
  private var firstAtExport: RoxOperation? = null
  private var callback: Callback? = null

  private val instances: MutableMap<Class<out RoxOperation>, RoxOperation> = mutableMapOf()

  /**
   * The callback
   */
  fun setCallback(callback: Callback) {
    this.callback = callback
  }

  override fun onRelease() {
    instances.forEach {
      it.value.releaseGlContext()
      stateHandler.unregisterSettingsEventListener(it.value)
    }
  }

  override fun onRebound() {
    super.onRebound()
    instances.forEach {
      stateHandler.registerSettingsEventListener(it.value)
    }
  }

  /**
   * Render the current operation. It will select between preview an export operation.
   */
  @WorkerThread
  fun render(isPreview: Boolean) {

    (if (isPreview)
      first?.render(true)
    else
      firstAtExport?.render(false)) ?: run {

      throw RuntimeException("Operator can't render, because it has no Operations")
    }
  }


  /**
   * The head is reset and each listed instance drops its next link of that chain before add(), so
   * a chain set again keeps no link of the one before.
   */
  private fun setOperations(@Size(min = 1) operations: Array<out Class<out RoxOperation>>, isForExport: Boolean) {
    if (isForExport)
      firstAtExport = null
    else
      first = null
    operations.forEach {
      val instance = getOrCreateOperationInstance(it)
      if (isForExport) instance.nextExportOperation = null else instance.nextOperation = null
      add(instance, isForExport)
    }
  }

  /**
   * One instance per class is shared between the preview and export chains. Listing the same class
   * in both chains links that single object into both.
   */
  private fun getOrCreateOperationInstance(operationClass: Class<out RoxOperation>) = instances[operationClass] ?: (operationClass.newInstance().also {
    it.bindStateHandler(stateHandler)
    it.setCallback(this)
    // Listeners are registered only when an instance is created. onRelease unregisters them and
    // onRebound registers them again.
    stateHandler.registerSettingsEventListener(it)
    instances[operationClass] = it
  })

  /**
   * Set this chain of operation as source chain
   */
  fun setOperations(@Size(min = 1) vararg operations: Class<out RoxOperation>) {
    setOperations(operations, false)
  }

  /**
   * Set this chain of operation as export chain
   */
  fun setExportOperations(@Size(min = 1) vararg operations: Class<out RoxOperation>) {
    setOperations(operations, true)
  }

  /**
   * Adds a single operation to the operator chain.
   */
  private fun add(operation: RoxOperation, isExportOperation: Boolean) {
    if (isExportOperation) {
      val f = firstAtExport
      firstAtExport = if (f != null) {
        // set as last
        f.lastAtExport().nextExportOperation = operation
        f
      } else {
        operation
      }
    } else {
      val f = first
      first = if (f != null) {
        // set as last
        f.last().nextOperation = operation
        f
      } else {
        operation
      }
    }
  }


  /**
   * Callback for dirty flag
   */
  override fun onDirtyFlag(operation: RoxOperation) {
    // Every dirty flag from any operation in either chain is forwarded, without saying which
    // operation raised it.
    callback?.onResultDirty()
  }

  /**
   * Callback class
   */
  interface Callback {
    fun onResultDirty()
  }

}
