/*
 * Empty abstract base that inherits from VoiceUtils and adds no members of its own.
 */
package collections;

import app.tts.util.VoiceUtils;

public abstract class CollectionBase extends VoiceUtils {
}
