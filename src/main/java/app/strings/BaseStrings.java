/*
 * Empty abstract base that brings the VoiceUtils helpers into this package.
 */
package app.strings;

import app.tts.util.VoiceUtils;

public abstract class BaseStrings extends VoiceUtils {
}
