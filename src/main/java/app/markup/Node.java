/*
 * Defines the base node of a markup tree. Each child keeps its position in siblingIndex and a link
 * to its parent. Serialization walks the subtree recursively, calling each node's head and tail
 * writers, and cloning copies the whole subtree. Equality compares children and attributes only.
 */
package app.markup;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import i3.Validate;

/**
 * Base of the markup tree: a node with attributes, ordered children and a link to its parent.
 */
public abstract class Node implements Cloneable {
    public Node parent;
    public List childNodes;
    public Attributes attributes;
    public String baseUri;
    public int siblingIndex;

    public Node(String baseUri, Attributes attributes) {
        Validate.notNull(baseUri);
        Validate.notNull(attributes);
        this.childNodes = new ArrayList(4);
        this.baseUri = baseUri.trim();
        this.attributes = attributes;
    }

    public Node(String baseUri) {
        this(baseUri, new Attributes());
    }

    public abstract String nodeName();

    public abstract void outerHtmlHead(StringBuilder sb, int depth, OutputSettings outputSettings);

    public abstract void outerHtmlTail(StringBuilder sb, int depth, OutputSettings outputSettings);

    /**
     * Deep copy: the copy has no parent, its own attributes, and a copy of every child.
     */
    public Node cloneNode() {
        Node copy;
        try {
            copy = (Node) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The copy is detached, so it can be inserted elsewhere without carrying its old parent or
        // position.
        copy.parent = null;
        copy.siblingIndex = 0;
        // Attributes are cloned so edits to the copy's attributes do not reach the original.
        copy.attributes = attributes.clone();
        copy.childNodes = new ArrayList(childNodes.size());
        for (Object child : childNodes) {
            Node childCopy = ((Node) child).cloneNode();
            childCopy.parent = copy;
            // Each child copy keeps its original sibling index, which stays correct because
            // children are copied in order.
            childCopy.siblingIndex = ((Node) child).siblingIndex;
            copy.childNodes.add(childCopy);
        }
        return copy;
    }

    public void removeChild(Node node) {
        Validate.notNull(node);
        // Relies on node.siblingIndex being its true position in this list. Removing index 1 of
        // four children shifts the last two to indexes 1 and 2, which the loop below renumbers.
        int index = node.siblingIndex;
        childNodes.remove(index);
        for (int i = index; i < childNodes.size(); i++) {
            ((Node) childNodes.get(i)).siblingIndex = i;
        }
        node.parent = null;
    }

    public void indent(StringBuilder sb, int depth, OutputSettings outputSettings) {
        sb.append("\n");
        // Pads depth times indentAmount spaces, e.g. depth 3 with indentAmount 1 gives a newline
        // and three spaces.
        for (int i = depth * outputSettings.indentAmount; i > 0; i--) {
            sb.append(' ');
        }
    }

    /**
     * Writes this node and its subtree depth first: the head on the way in, the tail on the way out.
     */
    public void outerHtml(StringBuilder sb) {
        write(this, sb, 0, outputSettings());
    }

    private static void write(Node node, StringBuilder sb, int depth, OutputSettings outputSettings) {
        node.outerHtmlHead(sb, depth, outputSettings);
        for (Object child : node.childNodes) {
            // Children get depth + 1 and are fully written before the parent's tail, so the tail
            // follows all descendants.
            write((Node) child, sb, depth + 1, outputSettings);
        }
        node.outerHtmlTail(sb, depth, outputSettings);
    }

    public String outerHtml() {
        StringBuilder sb = new StringBuilder(128);
        outerHtml(sb);
        return sb.toString();
    }

    /**
     * The output settings: base syntax, UTF-8, pretty printing, indent and depth of 1.
     */
    public OutputSettings outputSettings() {
        // A new settings object, with a new encoder, is built on every call.
        OutputSettings outputSettings = new OutputSettings();
        outputSettings.syntax = Syntax.base;
        outputSettings.charset = Charset.forName("UTF-8");
        outputSettings.encoder = outputSettings.charset.newEncoder();
        outputSettings.prettyPrint = true;
        outputSettings.indentAmount = 1;
        outputSettings.depth = 1;
        return outputSettings;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Node node = (Node) obj;
        // List equality compares children pairwise in order, recursing through Node.equals; parent
        // and siblingIndex are ignored.
        return childNodes.equals(node.childNodes) && attributes.equals(node.attributes);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal nodes always share a hash code.
        return childNodes.hashCode() * 31 + attributes.hashCode();
    }
}
