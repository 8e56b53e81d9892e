package k3;

import java.util.Arrays;
import java.util.HashSet;

/**
 * An element's tag: its name and how it is laid out (block or inline, empty, self-closing).
 */
public final class Tag {
    private static final HashSet BLOCK = new HashSet(Arrays.asList("html", "head", "body", "div", "p", "ul",
            "ol", "li", "table", "tr", "td", "th", "h1", "h2", "h3", "h4", "h5", "h6", "pre", "form", "hr",
            "title", "meta", "link", "script", "style", "blockquote", "section", "header", "footer"));
    private static final HashSet EMPTY = new HashSet(Arrays.asList("br", "hr", "img", "meta", "link", "input",
            "base", "col", "area", "param", "embed", "wbr"));

    public String name;
    public boolean isBlock;
    public boolean empty;
    public boolean selfClosing;

    public Tag(String name) {
        this.name = name;
    }

    /**
     * A tag of the given (trimmed, lower-cased) name, with the layout of a known HTML tag; other
     * names give an inline tag.
     */
    public static Tag valueOf(String tagName) {
        String name = tagName.trim().toLowerCase();
        Tag tag = new Tag(name);
        tag.isBlock = BLOCK.contains(name);
        tag.empty = EMPTY.contains(name);
        return tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Tag)) {
            return false;
        }
        Tag tag = (Tag) obj;
        return name.equals(tag.name) && isBlock == tag.isBlock && empty == tag.empty && selfClosing == tag.selfClosing;
    }

    @Override
    public int hashCode() {
        return ((name.hashCode() * 31 + (isBlock ? 1 : 0)) * 31 + (empty ? 1 : 0)) * 31 + (selfClosing ? 1 : 0);
    }

    @Override
    public String toString() {
        return name;
    }
}
