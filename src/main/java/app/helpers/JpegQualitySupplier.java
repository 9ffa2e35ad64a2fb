/*
 * Function0 that reads the JPEG quality setting from Config on each invoke. PhotoHelper wraps its
 * INSTANCE in a Kotlin lazy, so there the setting is read only once.
 */
package app.helpers;

import app.policy.AndroidDevice;

import de.norlania.core.app.Config;

final class JpegQualitySupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

  public static final JpegQualitySupplier INSTANCE = new JpegQualitySupplier();

  JpegQualitySupplier() {
    super(0);
  }

  final public int getQuality() {
    return Config.getIntValue(AndroidDevice.jpegQualitySetting);
  }

  @Override
  final public Object invoke() {
    return getQuality();
  }

}
