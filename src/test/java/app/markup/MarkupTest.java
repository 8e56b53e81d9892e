/*
 * Tests the markup node tree: building with appendChild, pretty-printed HTML output, parent
 * collection, deep cloning, void tags, and an Attributes map that ignores key case, keeps
 * insertion order and escapes values.
 */
package app.markup;

import static org.junit.Assert.*;

import java.util.Iterator;
import k3.Tag;
import m3.Elements;
import org.junit.Test;

public class MarkupTest {
    /**
     * Fixture tree root, div, span, data node x; JUnit builds a new instance for each test, so
     * every test starts from it afresh.
     */
    private final Element root = new Element(Tag.valueOf("#root"), "");
    private final Element div = new Element(Tag.valueOf("div"), "");
    private final Element span = new Element(Tag.valueOf("span"), "");

    public MarkupTest() {
        root.appendChild(div);
        div.appendChild(span);
        span.appendChild(new DataNode("x", ""));
    }

    @Test
    public void buildsSerialisesClonesAndCollectsParents() {
        // The key is stored lower case, so ID prints as id.
        div.attributes.put(new Attribute("ID", "a"));
        assertEquals("<div id=\"a\">\n <span>x</span>\n</div>", div.outerHtml());
        assertEquals("<span>x</span>", div.innerHtml());
        Elements parents = new Elements();
        // Only div is gathered: the #root element is not added as a parent.
        Element.collectParents(span, parents);
        assertEquals(java.util.List.of(div), parents.list);
        // The clone has its own attributes and children, no parent, and its children point back to
        // the copy.
        Element copy = (Element) div.clone();
        assertEquals(div.outerHtml(), copy.outerHtml());
        copy.attributes.put(new Attribute("id", "b"));
        assertEquals("a", div.attributes.get("id"));
        assertTrue(copy.parent == null && ((Node) copy.childNodes.get(0)).parent == copy);
    }

    @Test
    public void emptyTags() {
        Element br = new Element(Tag.valueOf("br"), "");
        div.appendChild(br);
        // br prints without a closing tag.
        assertEquals("<div>\n <span>x</span>\n <br>\n</div>", div.outerHtml());
        root.appendChild(span); // moving a child renumbers the old parent's children
        // Once span moves to root, br is div's first child, with index 0.
        assertEquals(0, br.siblingIndex);
        assertSame(root, span.parent);
    }

    @Test
    public void attributesIgnoreKeyCaseKeepOrderAndEscape() {
        Attributes attributes = new Attributes();
        // A missing key reads as an empty string, not null.
        assertEquals("", attributes.get("id"));
        attributes.put(new Attribute("Id", "a"));
        attributes.put(new Attribute("class", "b<&\""));
        // A later key differing only in case replaces the value but keeps the first slot and the
        // lower-cased key.
        attributes.put(new Attribute("ID", "c"));
        assertEquals("c", attributes.get("iD"));
        assertTrue(attributes.hasAttribute("ID") && !attributes.hasAttribute("title"));
        // Values are escaped as &lt;, &amp; and &quot;.
        assertEquals(" id=\"c\" class=\"b&lt;&amp;&quot;\"", attributes.toString());
        Attributes copy = attributes.clone();
        assertEquals(attributes, copy);
        copy.put(new Attribute("id", "d"));
        assertNotEquals(attributes, copy);
        Iterator it = attributes.iterator();
        it.next();
        // The attribute iterator does not support removal.
        assertThrows(UnsupportedOperationException.class, it::remove);
    }
}
