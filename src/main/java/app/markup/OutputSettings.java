/*
 * Holds the settings used when writing markup: charset and encoder, syntax, pretty printing,
 * indent amount and depth.
 */
package app.markup;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class OutputSettings implements Cloneable {
    public Charset charset;
    public int depth;
    public CharsetEncoder encoder;
    public int indentAmount;
    public boolean prettyPrint;
    public Syntax syntax;

    @Override
    public final OutputSettings clone() {
        try {
            OutputSettings outputSettings = (OutputSettings) super.clone();
            String name = this.charset.name();
            outputSettings.charset = Charset.forName(name);
            outputSettings.encoder = outputSettings.charset.newEncoder();
            outputSettings.syntax = Syntax.valueOf(this.syntax.name());
            return outputSettings;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
