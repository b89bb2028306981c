package ly.img.android.pesdk.backend.encoder;

import android.renderscript.RenderScript;

/**
 * This class comes from a compiled and formatted RenderScript file. This is loaded to select
 * the right jpeg script version.
 */
public class ScriptC_jpeg extends ScriptC_jpeg_v8_0_0 {
  /**
   * Create or possibly load Renderscript script.
   *
   * @param rs Context to RS.
   */
  public ScriptC_jpeg(RenderScript rs) {
    // The versioned base class does all the work, so callers depend on this name and the script
    // version can change here without touching them.
    super(rs);
  }
}
