/*
 * Represents a markup element: a tag plus the attributes and child nodes it inherits from Node.
 * When serialising, outerHtmlHead writes the opening tag with its attributes, and outerHtmlTail
 * writes the closing tag. Both skip the closing part for childless empty or self-closing tags.
 * Pretty-print indentation depends on whether the element and its parent are block tags.
 * appendChild moves a node under this element and keeps each child's sibling index equal to its
 * list position.
 */
package app.markup;

import java.util.Iterator;

import i3.Validate;
import k3.Tag;
import m3.Elements;

public class Element extends Node {
    public final Tag tag;

    public Element(Tag tag, String baseUri, Attributes attributes) {
        super(baseUri, attributes);
        Validate.notNull(tag);
        this.tag = tag;
    }

    public Element(Tag tag, String baseUri) {
        this(tag, baseUri, new Attributes());
    }

    /**
     * Adds ancestors nearest first. It stops at the first null parent or at a parent tagged
     * "#root", and that root is not added.
     */
    public static void collectParents(Element element, Elements elements) {
        Element parent = (Element) element.parent;
        if (parent != null && !parent.tag.name.equals("#root")) {
            elements.list.add(parent);
            collectParents(parent, elements);
        }
    }

    @Override
    public Node cloneNode() {
        return cloneElement();
    }

    @Override
    public Object clone() {
        return cloneElement();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        // Combines the inherited hash with the tag's hash, for example 31 * super.hashCode() +
        // tag.hashCode().
        int i = super.hashCode() * 31;
        Tag tag = this.tag;
        return i + (tag != null ? tag.hashCode() : 0);
    }

    @Override
    public String nodeName() {
        return this.tag.name;
    }

    @Override
    public final void outerHtmlHead(StringBuilder sb, int depth, OutputSettings outputSettings) {
        boolean indented = true;
        int length = sb.length();
        Tag tag = this.tag;
        boolean closedInline = false;
        // Indentation is added only when something is already in the buffer and pretty printing is
        // on. A non-block tag is indented only when its parent is a block element.
        if (length > 0) {
            if (outputSettings.prettyPrint) {
                if (!tag.isBlock) {
                    Element element = (Element) this.parent;
                    if (element != null && element.tag.isBlock) {
                        indented = true;
                    } else {
                        indented = false;
                    }
                }
                if (indented) {
                    indent(sb, depth, outputSettings);
                }
            }
        }
        sb.append("<");
        sb.append(tag.name);
        this.attributes.appendTo(sb, outputSettings);
        // A childless empty or self-closing tag closes inside its opening tag. When depth is 1 and
        // the tag is empty, this gives "<x>". Otherwise it gives "<x />".
        if (this.childNodes.isEmpty()) {
            if (tag.empty || tag.selfClosing) {
                closedInline = true;
            }
            if (closedInline) {
                if (outputSettings.depth == 1 && tag.empty) {
                    sb.append('>');
                    return;
                } else {
                    sb.append(" />");
                    return;
                }
            }
        }
        sb.append(">");
    }

    @Override
    public final void outerHtmlTail(StringBuilder sb, int depth, OutputSettings outputSettings) {
        Tag tag = this.tag;
        // Mirrors the inline-close case in outerHtmlHead, so those tags never get a separate
        // closing tag.
        if (this.childNodes.isEmpty() && (tag.empty || tag.selfClosing)) {
            return;
        }
        // The closing tag is indented only for a block tag that has children, so inline and empty
        // blocks close on the same line.
        if (outputSettings.prettyPrint && !this.childNodes.isEmpty() && tag.isBlock) {
            indent(sb, depth, outputSettings);
        }
        sb.append("</");
        sb.append(tag.name);
        sb.append(">");
    }

    public final void appendChild(Node node) {
        Validate.notNull(node);
        // The node is detached from its old parent first, so it never sits in two child lists at
        // once. Then it is appended, and its siblingIndex is set to the last position.
        Node oldParent = node.parent;
        if (oldParent != null) {
            oldParent.removeChild(node);
        }
        node.parent = this;
        this.childNodes.add(node);
        node.siblingIndex = this.childNodes.size() - 1;
    }

    public Element cloneElement() {
        return (Element) super.cloneNode();
    }

    /**
     * Joins each child's outer markup, leaving out this element's own tag. Under pretty printing
     * the result is trimmed to drop leading and trailing indentation.
     */
    public final String innerHtml() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.childNodes.iterator();
        while (it.hasNext()) {
            ((Node) it.next()).outerHtml(sb);
        }
        if (outputSettings().prettyPrint) {
            return sb.toString().trim();
        }
        return sb.toString();
    }

    @Override
    public final String toString() {
        return outerHtml();
    }
}
