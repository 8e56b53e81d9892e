/*
 * Empty abstract subclass of VoiceUtils that adds no members of its own.
 */
package app.util;

import app.tts.util.VoiceUtils;

public abstract class AbstractResultBase extends VoiceUtils
{

}
