package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.support.annotation.AnyThread
import android.support.annotation.CallSuper
import android.support.annotation.WorkerThread
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.TypeCastException
import kotlin.reflect.KProperty

import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestI
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

/**
 * This class is the base for all nodes wich operates on the pipeline. It will handle all render request.
 */
@Suppress("ProtectedInFinal")
abstract class RoxOperation protected constructor() : GlObject(), StateHandlerBindable {
  /**
   * The current ui density to convert between dp and px of the Ui
   */
  protected val uiDensity = PESDK.getAppResource().displayMetrics.density
  override lateinit var stateHandler: StateHandler

  /**
   * To ensure correct on the fly responsive, there are two dirty flags.
   *
   * * The flag [isDirty] tells that this operation has to redraw their visual result.
   * * The flag [isSourceDirty] tells that this operation parent has to redraw their visual result. So this operation has to recalculate
   * their tracking results.
   */
  var isDirty: Boolean = true
    protected set
  var isSourceDirty: Boolean = true
    protected set

  /**
   * Starts true so the first removeDirtyFlag call after construction re-flags the operation once
   * and fires the callback.
   */
  private val hasDirtyRedrawRequest: AtomicBoolean = AtomicBoolean(true)

  /**
   * Flag if a setup is required
   */
  private var needSetup: Boolean = true

  protected abstract fun getEstimatedMemoryConsumptionFactor(): Float

  private var callback: Callback? = null

  /**
   * Build a bidirectional operation single linked chain. This is the reference for the prev Operation in preview
   */
  private var prevOperation: RoxOperation? = null

  /**
   * The next Operation of this operation chain
   */
  var nextOperation: RoxOperation? = null
    set(value) {
      // Setting the forward link also sets the back link on the new node. The old next node keeps
      // its prevOperation, so replacing a link leaves a stale back reference.
      value?.prevOperation = this
      field = value
    }

  /**
   * Build a bidirectional export operation single linked chain.
   * This is the reference for the prev Operation at export
   */
  private var prevExportOperation: RoxOperation? = null

  /**
   * The next Operation of this operation export chain
   */
  var nextExportOperation: RoxOperation? = null
    set(value) {
      value?.prevExportOperation = this
      field = value
    }

  /**
   * Bases SetupInit blocks which initialize internal properties
   */
  private val setupBlocks = ArrayList<SetupInit<*>>()

  /**
   * Mark this operation as dirty and in need of a new setup
   */
  @CallSuper
  public override fun onRelease() {
    // After a release every setup block and setup() run again on the next render, as a new GL
    // context needs.
    needSetup = true
    isSourceDirty = true
    isDirty = true
  }

  /**
   * The callback
   */
  fun setCallback(callback: Callback) {
    this.callback = callback
  }

  /**
   * Return the previous result by requesting it
   */
  protected open fun requestSourceAnswer(requestI: RequestI): SourceResultI {
    val request = requestI.asRequested()
    val prevOp = (if (request.isPreviewMode) prevOperation else prevExportOperation)
    prevOp?.render(request)?.asSourceResult()?.let { return it }
    Log.e("Error", "Missing previous operation for \"${this.javaClass.simpleName}\", " +
        "please specify a start operation e.g. a loader or a content generator")
    // Reached only when the chosen neighbour is missing. It still uses the preview neighbour, so
    // with no preview neighbour the !! throws a NullPointerException after the log line.
    return prevOperation!!.render(request).asSourceResult()
  }

  /**
   * Return the previous result by requesting it, this image will heave the size
   * from request. So the input can have a different size that the result.
   */
  @WorkerThread
  open fun requestSourceAsTexture(requestI: RequestI): GlTexture {
    // The source result is recycled once it has been converted. The returned texture must not
    // depend on that result staying alive.
    val source = requestSourceAnswer(requestI)
    val texture = source.asGlTexture()
    source.recycle()
    return texture
  }

  /**
   * Return the previous result by requesting it, this image will have the same size
   * as [dependOn]. So the input can have a different size that the result.
   */
  @WorkerThread
  inline fun sourceTextureAsRequested(dependOn: Requested): GlTexture {
    val request = Request.generateSourceRequest(dependOn)
    val texture = requestSourceAsTexture(request)
    // The request is recycled only after the texture has been fetched. If the fetch throws, the
    // request is not recycled.
    request.recycle()
    return texture
  }

  /**
   * Return the previous result by requesting it, this image will have the same size
   * as [dependOn]. So the input can have a different size that the result.
   */
  @WorkerThread
  inline fun requestSourceAsTexture(dependOn: Requested, block: RequestI.() -> Unit): GlTexture {
    val request = Request.generateSourceRequest(dependOn)
    block(request)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  /**
   * Return the previous result by requesting it, this bitmap will heave the size
   * from request. So the input can have a different size that the result.
   */
  @WorkerThread
  open fun requestSourceAsBitmap(requestI: RequestI): Bitmap {
    val source = requestSourceAnswer(requestI)
    val bitmap = source.asBitmap()
    source.recycle()
    return bitmap
  }

  /**
   * Render this operation
   */
  protected open fun render(requested: Requested): ResultI {
    // The flag is cleared before the setup blocks run, so a throwing initializer is not retried on
    // the next render. Only onRelease sets it again.
    if (needSetup) {
      needSetup = false

      // Setup blocks run in the order they were constructed, before setup(), so setup() can
      // already read their values.
      setupBlocks.forEach {
        it.init()
      }
      setup()
    }

    (if (requested.isPreviewMode)
      prevOperation?.isDirty
    else
      prevExportOperation?.isDirty)?.also {
      isSourceDirty = it
    } ?: run { isSourceDirty = true }

    val result: ResultI = RequestResult.obtain()
    doOperation(requested, result)
    return result
  }

  /**
   * Render this operation in with a new request as Preview or Export mode.
   * This is a helper method to fast call a render process from an external view.
   */
  fun render(isPreview: Boolean) {
    val render = if (isPreview) nextOperation else nextExportOperation
    // Starting from any operation, rendering is handed to the tail of the chain for that mode. The
    // tail then pulls its sources backwards through requestSourceAnswer.
    render?.apply {
      if (isPreview)
        last().render(true)
      else
        lastAtExport().render(false)
    } ?: run {
      val request = Request.obtain()
      request.setIsPreviewMode(isPreview)
      // Only the tail renders directly. Its result and request are recycled here because this
      // entry point returns nothing.
      render(request).recycle()
      request.recycle()
    }
  }

  /**
   * This method will be called for every new gl context once.
   */
  protected abstract fun setup()

  /**
   * The main method of the operation. It will be called for every rendered frame
   * @param requested A Request with the needed information for that operation.
   * You have to eventually response to this request.
   * @param result A new result where the operation success can be set. The resulting source
   * must have the same size as the source of the request
   */
  protected abstract fun doOperation(requested: Requested, result: ResultI)


  @AnyThread
  open fun flagAsDirty() {
    // Records a pending redraw only when a flag arrives while isDirty is already set.
    hasDirtyRedrawRequest.compareAndSet(false, isDirty)
    isDirty = true
    // isSourceDirty has not to be changed, because its purpose is to capture dirty flags from neighbours.
    callback?.onDirtyFlag(this)
  }

  /**
   * Mark this operation as not dirty
   */
  open fun removeDirtyFlag() {
    isDirty = false
    // A flag that arrived during the frame survives the clear. The operation is flagged again, so
    // that change is not lost when the frame finishes.
    if (hasDirtyRedrawRequest.compareAndSet(true, false))
      flagAsDirty()
  }

  open fun removeSourceDirtyFlag() {
    this.isSourceDirty = false
  }

  /**
   * Return the last operation in the chain
   * @see nextOperation
   */
  fun last(): RoxOperation {
    var last: RoxOperation = this
    while (last.nextOperation != null)
      last = last.nextOperation!!
    return last
  }

  /**
   * Return the last operation in the export chain
   * @see nextExportOperation
   */
  fun lastAtExport(): RoxOperation {
    var last = this
    while (last.nextExportOperation != null)
      last = last.nextExportOperation!!
    return last
  }


  /**
   * Collect the necessary memory over all operations in chain before and including this object
   */
  protected fun getNecessaryMemory(): Float {
    var maxFactor = 0f
    var current: RoxOperation = this
    do {
      // Takes the maximum, not the sum, over this operation and all earlier ones in the preview
      // chain. For factors 1.5, 2.0 and 1.0 the result is 2.0.
      maxFactor = Math.max(maxFactor, current.getEstimatedMemoryConsumptionFactor())
    } while (current.prevOperation?.also { current = it } != null)
    return maxFactor
  }

  override fun toString(): String = "RoxOperation{id=${this::class.java.name}}"

  object UNINITIALIZED_VALUE

  protected inner class SetupInit<T>(internal var initializer: () -> T) {
    init {
      // Registers itself when constructed, so properties delegated with "by SetupInit" are
      // initialized at every setup after a release.
      setupBlocks.add(this)
    }

    /**
     * The sentinel marks a value that has not been initialized yet. Reading it before init() fails
     * with a ClassCastException, while an initializer returning null fails with a
     * TypeCastException.
     */
    private var _value: Any? = UNINITIALIZED_VALUE

    @Suppress("UNCHECKED_CAST")
    val value: T
      get() = (_value ?: throw TypeCastException("null cannot be cast to non-null type T")) as T

    override fun toString() = value.toString()

    fun init() {
      _value = initializer()
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return value
    }
  }


  /**
   * Callback for the dirty flag
   */
  interface Callback {
    /**
     * The Dirty flag was set for that [operation]
     */
    fun onDirtyFlag(operation: RoxOperation)
  }
}
