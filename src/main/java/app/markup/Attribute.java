package app.markup;

import java.util.HashMap;

import i3.Validate;

/**
 * One key/value pair. The key is trimmed and lower-cased, as Attributes looks keys up in lower case.
 */
public final class Attribute implements Cloneable {
    public String a;
    public String b;

    public Attribute(String key, String value) {
        Validate.d(key);
        Validate.e(value);
        this.a = key.trim().toLowerCase();
        this.b = value;
    }

    @Override
    public Attribute clone() {
        try {
            return (Attribute) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes key="value", the value escaped with the entity map of the output syntax.
     */
    public void b(StringBuilder sb, OutputSettings outputSettings) {
        sb.append(a).append("=\"");
        HashMap entityMap = outputSettings.syntax.entityMap;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            Object name = entityMap.get(c);
            if (name != null) {
                sb.append('&').append(name).append(';');
            } else if (outputSettings.encoder.canEncode(c)) {
                sb.append(c);
            } else {
                sb.append("&#").append((int) c).append(';');
            }
        }
        sb.append('"');
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) obj;
        return a.equals(other.a) && b.equals(other.b);
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + b.hashCode();
    }
}
