/*
 * Holds raw text under a "data" attribute and writes it out unchanged, with no surrounding tag and
 * nothing after it.
 */
package app.markup;

public final class DataNode extends Node {
    public DataNode(String data, String baseUri) {
        super(baseUri);
        this.attributes.put(new Attribute("data", data));
    }

    @Override
    public final String nodeName() {
        return "#data";
    }

    @Override
    public final void outerHtmlHead(StringBuilder sb, int depth, OutputSettings outputSettings) {
        // The stored text is appended as-is. A missing value appends the empty string.
        sb.append(this.attributes.get("data"));
    }

    @Override
    public final void outerHtmlTail(StringBuilder sb, int depth, OutputSettings outputSettings) {
    }

    @Override
    public final String toString() {
        return outerHtml();
    }
}
