package ly.img.android.pesdk.backend.encoder;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * This class comes from a compiled and formatted RenderScript file.
 */
public class ScriptC_jpeg_v8_0_0 extends ScriptC {
  /**
   * Resource name of the Renderscript file.
   */
  private static final String resourceName = "jpeg_v8_0_0";

  /**
   * Element for int type values.
   */
  private Element i32Element;
  /**
   * Element for ALLOCATION type Elements.
   */
  private Element allocationElement;
  /**
   * Element for uchar4 type values.
   */
  private Element u8x4Element;
  /**
   * Element for short3 type values.
   */
  private Element i16x3Element;

  /**
   * Init Renderscript Script.
   *
   * @param rs RS Context.
   */
  public ScriptC_jpeg_v8_0_0(RenderScript rs) {
    // The parent constructor loads both the 32-bit and 64-bit bitcode, and the runtime picks one
    // of them for the device's architecture.
    super(rs, resourceName, jpeg_v8_0_0BitCode.getBitCode32(), jpeg_v8_0_0BitCode.getBitCode64());
    // Elements are created once per RenderScript context so the type checks below can compare
    // against them; they are not valid for any other context.
    i32Element = Element.I32(rs);
    // These assignments set only the Java copies; the script's own globals are left as the script
    // defines them until a setter is called.
    imageHeight = 0;
    imageWidth = 0;
    allocationElement = Element.ALLOCATION(rs);
    u8x4Element = Element.U8_4(rs);
    i16x3Element = Element.I16_3(rs);
  }

  /**
   * The var indices must match the order of the globals in the compiled script; reordering these
   * constants binds values to the wrong variables.
   */
  private final static int qualityVarIndex = 0;
  /**
   * The value 80 is only the Java-side copy and is not pushed to the script until set_quality is
   * called.
   */
  private int quality = 80;

  /**
   * Sets the jpeg encoding quality.
   *
   * @param qualityIn jpeg encoding quality
   */
  public synchronized void set_quality(int qualityIn) {
    // The script variable is written first and the Java copy second, and the method is
    // synchronized so that readers of the copy see a matching pair.
    setVar(qualityVarIndex, qualityIn);
    this.quality = qualityIn;
  }

  /**
   * Returns the current jpeg encoding Quality.
   *
   * @return jpeg encoding Quality
   */
  public int get_quality() {
    return quality;
  }

  /**
   * Returns the field id of the rs quality var.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_quality() {
    // A null element is passed because the field is a plain int and needs no element description.
    return createFieldID(qualityVarIndex, null);
  }

  private final static int imageHeightVarIndex = 1;
  private int imageHeight;

  /**
   * Set the jpeg encoding target image height.
   *
   * @param imageHeight jpeg encoding target image height.
   */
  public synchronized void set_imageHeight(int imageHeight) {
    setVar(imageHeightVarIndex, imageHeight);
    this.imageHeight = imageHeight;
  }

  /**
   * Returns the current jpeg encoding target image height.
   *
   * @return jpeg encoding target image height.
   */
  public int get_imageHeight() {
    return imageHeight;
  }

  /**
   * Returns the field id of the rs imageHeight var.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_imageHeight() {
    return createFieldID(imageHeightVarIndex, null);
  }

  private final static int imageWidthVarIndex = 2;
  private int imageWidth;

  /**
   * Set the jpeg encoding target image width.
   *
   * @param imageWidthIn jpeg encoding target image width.
   */
  public synchronized void set_imageWidth(int imageWidthIn) {
    setVar(imageWidthVarIndex, imageWidthIn);
    this.imageWidth = imageWidthIn;
  }

  /**
   * Returns the  current jpeg encoding target image width.
   *
   * @return jpeg encoding target image width.
   */
  public int get_imageWidth() {
    return imageWidth;
  }

  /**
   * Returns the field id of the rs imageWidth var.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_imageWidth() {
    return createFieldID(imageWidthVarIndex, null);
  }

  /**
   * Allocation globals bind the given buffer to the script without copying it, so the caller keeps
   * ownership and must keep the allocation alive while kernels run.
   */
  private final static int rsAllocationInfoStoreVarIndex = 3;
  private Allocation rsAllocationInfoStore;

  /**
   * Sets the info store allocation.
   *
   * @param rsAllocationInfoStoreIn info store allocation
   */
  public synchronized void set_rsAllocationInfoStore(Allocation rsAllocationInfoStoreIn) {
    // Passing null unbinds the allocation in the script.
    setVar(rsAllocationInfoStoreVarIndex, rsAllocationInfoStoreIn);
    this.rsAllocationInfoStore = rsAllocationInfoStoreIn;
  }

  /**
   * Returns the info store allocation.
   *
   * @return rsAllocationInfoStore
   */
  public Allocation get_rsAllocationInfoStore() {
    return rsAllocationInfoStore;
  }

  /**
   * Returns the field id of the rs rsAllocationInfoStore var.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_rsAllocationInfoStore() {
    return createFieldID(rsAllocationInfoStoreVarIndex, null);
  }

  private final static int rsAllocationWriteBufferVarIndex = 4;
  private Allocation rsAllocationWriteBuffer;

  /**
   * Sets the allocation for the write buffer.
   *
   * @param rsAllocationWriteBuffer allocation for the write buffer.
   */
  public synchronized void set_rsAllocationWriteBuffer(Allocation rsAllocationWriteBuffer) {
    setVar(rsAllocationWriteBufferVarIndex, rsAllocationWriteBuffer);
    this.rsAllocationWriteBuffer = rsAllocationWriteBuffer;
  }

  /**
   * Returns the allocation write buffer.
   *
   * @return rsAllocationWriteBuffer
   */
  public Allocation get_rsAllocationWriteBuffer() {
    return rsAllocationWriteBuffer;
  }

  /**
   * Returns the field id of the the write buffer allocation.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_rsAllocationWriteBuffer() {
    return createFieldID(rsAllocationWriteBufferVarIndex, null);
  }

  private final static int rsAllocationYUVVarIndex = 5;
  private Allocation rsAllocationYUV;

  /**
   * Set the allocation of the yuv buffer.
   *
   * @param rsAllocationYUVIn allocation of the YUV buffer.
   */
  public synchronized void set_rsAllocationYUV(Allocation rsAllocationYUVIn) {
    setVar(rsAllocationYUVVarIndex, rsAllocationYUVIn);
    this.rsAllocationYUV = rsAllocationYUVIn;
  }

  /**
   * Returns the allocation of YUV buffer.
   *
   * @return rsAllocationYUV
   */
  public Allocation get_rsAllocationYUV() {
    return rsAllocationYUV;
  }

  /**
   * Returns the field it of the YUV allocation.
   *
   * @return field id
   */
  public Script.FieldID getFieldID_rsAllocationYUV() {
    return createFieldID(rsAllocationYUVVarIndex, null);
  }

  private final static int bufferAllocationGlYUVVarIndex = 6;
  private Allocation bufferAllocationGlYUV;

  /**
   * Same binding rules as the other allocation setters; the allocation is bound to script slot 6.
   */
  public synchronized void set_bufferAllocationGlYUV(Allocation bufferAllocationGlYUVIn) {
    setVar(bufferAllocationGlYUVVarIndex, bufferAllocationGlYUVIn);
    this.bufferAllocationGlYUV = bufferAllocationGlYUVIn;
  }

  public Allocation get_bufferAllocationGlYUV() {
    return bufferAllocationGlYUV;
  }

  public Script.FieldID getFieldID_bufferAllocationGlYUV() {
    return createFieldID(bufferAllocationGlYUVVarIndex, null);
  }

  private final static int rsAllocationQVarIndex = 7;
  private Allocation rsAllocationQ;

  /**
   * The allocation is bound to script slot 7 without copying, just like the other allocation
   * setters.
   */
  public synchronized void set_rsAllocationQ(Allocation rsAllocationQIn) {
    setVar(rsAllocationQVarIndex, rsAllocationQIn);
    this.rsAllocationQ = rsAllocationQIn;
  }

  public Allocation get_rsAllocationQ() {
    return rsAllocationQ;
  }

  public Script.FieldID getFieldID_rsAllocationQ() {
    return createFieldID(rsAllocationQVarIndex, null);
  }

  /**
   * Kernel indices start at 1, since slot 0 belongs to the script's root kernel, which is not
   * exposed here.
   */
  private final static int readForEachIndex = 1;

  /**
   * Provide the KernelID of the 'read' kernel.
   *
   * @return KernelID
   */
  public Script.KernelID getKernelID_read() {
    // Signature bitmask 57 states which kernel parameters the script uses, and it has to match the
    // compiled kernel.
    return createKernelID(readForEachIndex, 57, null, null);
  }

  /**
   * Async call of the 'read' forEach Method.
   *
   * @param ain allocation input
   */
  public void forEach_read(Allocation ain) {
    forEach_read(ain, null);
  }

  /**
   * Async call of the 'read' forEach Method.
   *
   * @param ain allocation input
   * @param opt To prepare some options {@link Script.LaunchOptions} to run over a slice of the input.
   */
  public void forEach_read(Allocation ain, Script.LaunchOptions opt) {
    // The element type is checked on the Java side so that a mismatched allocation fails here with
    // an exception instead of producing undefined results in the kernel.
    if (!ain.getType().getElement().isCompatible(u8x4Element)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    // No output allocation is passed, so the kernel writes its results through the bound global
    // allocations.
    forEach(readForEachIndex, ain, null, null, opt);
  }

  private final static int readGlFormatBGRForEachIndex = 2;

  /**
   * Provide the KernelID of the 'readGlFormatBGR' kernel.
   *
   * @return KernelID
   */
  public Script.KernelID getKernelID_readGlFormatBGR() {
    return createKernelID(readGlFormatBGRForEachIndex, 57, null, null);
  }

  /**
   * Async call of the 'readGlFormatBGR' forEach Method.
   *
   * @param ain allocation input
   */
  public void forEach_readGlFormatBGR(Allocation ain) {
    forEach_readGlFormatBGR(ain, null);
  }

  /**
   * Async call of the 'readGlFormatBGR' forEach Method.
   *
   * @param ain allocation input
   * @param opt To prepare some options {@link Script.LaunchOptions} to run over a slice of the input.
   */
  public void forEach_readGlFormatBGR(Allocation ain, Script.LaunchOptions opt) {
    if (!ain.getType().getElement().isCompatible(u8x4Element)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    forEach(readGlFormatBGRForEachIndex, ain, null, null, opt);
  }

  private final static int readFromSwappedOrderAsYUVForEachIndex = 3;

  /**
   * Provide the KernelID of the 'readFromSwappedOrderAsYUV' kernel.
   *
   * @return KernelID
   */
  public Script.KernelID getKernelID_readFromSwappedOrderAsYUV() {
    return createKernelID(readFromSwappedOrderAsYUVForEachIndex, 57, null, null);
  }

  /**
   * Async call of the 'readFromSwappedOrderAsYUV' forEach Method.
   *
   * @param ain allocation input
   */
  public void forEach_readFromSwappedOrderAsYUV(Allocation ain) {
    forEach_readFromSwappedOrderAsYUV(ain, null);
  }

  /**
   * Async call of the 'readFromSwappedOrderAsYUV' forEach Method.
   *
   * @param ain allocation input
   * @param opt To prepare some options {@link Script.LaunchOptions} to run over a slice of the input.
   */
  public void forEach_readFromSwappedOrderAsYUV(Allocation ain, Script.LaunchOptions opt) {
    // Unlike the read kernels, this one takes short3 samples, so its input must be I16_3 rather
    // than U8_4.
    if (!ain.getType().getElement().isCompatible(i16x3Element)) {
      throw new RSRuntimeException("Type mismatch with I16_3!");
    }
    forEach(readFromSwappedOrderAsYUVForEachIndex, ain, null, null, opt);
  }

  private final static int readAlphaForEachIndex = 4;

  /**
   * Provide the KernelID of the 'readAlpha' kernel.
   *
   * @return KernelID
   */
  public Script.KernelID getKernelID_readAlpha() {
    return createKernelID(readAlphaForEachIndex, 57, null, null);
  }

  /**
   * Async call of the 'readAlpha' forEach Method.
   *
   * @param ain allocation input
   */
  public void forEach_readAlpha(Allocation ain) {
    forEach_readAlpha(ain, null);
  }

  /**
   * Async call of the 'readAlpha' forEach Method.
   *
   * @param ain allocation input
   * @param opt To prepare some options {@link Script.LaunchOptions} to run over a slice of the input.
   */
  public void forEach_readAlpha(Allocation ain, Script.LaunchOptions opt) {
    if (!ain.getType().getElement().isCompatible(u8x4Element)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    forEach(readAlphaForEachIndex, ain, null, null, opt);
  }

  private final static int forwardDCTForEachIndex = 5;

  /**
   * Provide the KernelID of the 'forwardDCT' kernel.
   *
   * @return KernelID
   */
  public Script.KernelID getKernelID_forwardDCT() {
    return createKernelID(forwardDCTForEachIndex, 57, null, null);
  }

  /**
   * Async call of the 'forwardDCT' forEach Method.
   *
   * @param ain allocation input
   */
  public void forEach_forwardDCT(Allocation ain) {
    forEach_forwardDCT(ain, null);
  }

  /**
   * Async call of the 'forwardDCT' forEach Method.
   *
   * @param ain allocation input
   * @param opt To prepare some options {@link Script.LaunchOptions} to run over a slice of the input.
   */
  public void forEach_forwardDCT(Allocation ain, Script.LaunchOptions opt) {
    // The input must hold signed 16-bit triplets; passing U8_4 pixel data throws an exception
    // here.
    if (!ain.getType().getElement().isCompatible(i16x3Element)) {
      throw new RSRuntimeException("Type mismatch with I16_3!");
    }
    forEach(forwardDCTForEachIndex, ain, null, null, opt);
  }


  /**
   * Invoke indices are numbered separately from the kernel indices and start at 0.
   */
  private final static int flushBufferFuncIndex = 0;

  /**
   * Returns the invoke id for the  'flushBuffer' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_flushBuffer() {
    return createInvokeID(flushBufferFuncIndex);
  }

  /**
   * Invoke the  'flushBuffer' script function.
   */
  public void invoke_flushBuffer() {
    invoke(flushBufferFuncIndex);
  }

  private final static int initMatrixFuncIndex = 1;

  /**
   * Returns the invoke id for the 'initMatrix' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_initMatrix() {
    return createInvokeID(initMatrixFuncIndex);
  }

  /**
   * Invoke the 'initMatrix' script function.
   */
  public void invoke_initMatrix(int q) {
    // The packer is sized at exactly 4 bytes for one int; a size that differs from the script's
    // parameter struct breaks the invoke.
    FieldPacker initMatrixParams = new FieldPacker(4);
    initMatrixParams.addI32(q);
    invoke(initMatrixFuncIndex, initMatrixParams);
  }

  private final static int writeHeadersFuncIndex = 2;

  /**
   * Returns the invoke id for the 'writeHeaders' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_writeHeaders() {
    return createInvokeID(writeHeadersFuncIndex);
  }

  /**
   * Invoke the 'writeHeaders' script function.
   */
  public void invoke_writeHeaders(long image_width, long image_height) {
    // The two values are packed as unsigned 32-bit ints, 8 bytes in total; a value above
    // 0xFFFFFFFF does not fit the field.
    FieldPacker fpactI = new FieldPacker(8);
    fpactI.addU32(image_width);
    fpactI.addU32(image_height);
    invoke(writeHeadersFuncIndex, fpactI);
  }

  private final static int initHufFuncIndex = 3;

  /**
   * Returns the invoke id for the 'initHuf' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_initHuf() {
    return createInvokeID(initHufFuncIndex);
  }

  /**
   * Invoke the 'initHuf' script function.
   */
  public void invoke_initHuf() {
    invoke(initHufFuncIndex);
  }

  private final static int bufferItFuncIndex = 4;

  /**
   * Returns the invoke id for the 'bufferIt' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_bufferIt() {
    return createInvokeID(bufferItFuncIndex);
  }

  /**
   * Invoke the 'bufferIt' script function.
   */
  public void invoke_bufferIt(int value, int position) {
    // The argument order is value and then position, and it must match the parameter order of the
    // script function.
    FieldPacker fpactI = new FieldPacker(8);
    fpactI.addI32(value);
    fpactI.addI32(position);
    invoke(bufferItFuncIndex, fpactI);
  }

  private final static int writeEOIFuncIndex = 5;

  /**
   * Returns the invoke id for the 'writeEOI' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_writeEOI() {
    return createInvokeID(writeEOIFuncIndex);
  }

  /**
   * Invoke the 'writeEOI' script function.
   */
  public void invoke_writeEOI() {
    invoke(writeEOIFuncIndex);
  }

  private final static int huffmanEncodeFuncIndex = 6;

  /**
   * Returns the invoke id for the 'huffmanEncode' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_huffmanEncode() {
    return createInvokeID(huffmanEncodeFuncIndex);
  }

  /**
   * Invoke the 'huffmanEncode' script function.
   *
   * @param imageWidth  width of the image to encode with huffman
   * @param imageHeight height of the image to encode with huffman
   */
  public void invoke_huffmanEncode(long imageWidth, long imageHeight) {
    // The width and height are packed as unsigned 32-bit ints in that order, 8 bytes in total.
    FieldPacker fpactI = new FieldPacker(8);
    fpactI.addU32(imageWidth);
    fpactI.addU32(imageHeight);
    invoke(huffmanEncodeFuncIndex, fpactI);
  }

  private final static int setupFuncIndex = 7;

  /**
   * Returns the invoke id for the 'setup' script function.
   *
   * @return invoke id
   */
  public Script.InvokeID getInvokeID_setup() {
    return createInvokeID(setupFuncIndex);
  }

  /**
   * Invoke the 'setup' script function.
   *
   * @param quality  jpeg encoding quality
   * @param width    image width to encode
   * @param height   image height to encode
   */
  public void invoke_setup(int quality, int width, int height) {
    // Three ints take 12 bytes, packed in the order quality, width, height as the script function
    // expects.
    FieldPacker setupParams = new FieldPacker(4 * 3);
    setupParams.addI32(quality);
    setupParams.addI32(width);
    setupParams.addI32(height);
    // This call does not update the Java-side quality, imageWidth or imageHeight copies, so their
    // getters can differ from the values the script uses.
    invoke(setupFuncIndex, setupParams);
  }
}
