// Stand-in for an obfuscated androidx.core helper called after activity result 501. Nothing in the
// app starts request 501, and the helper keeps no state here, so the call does nothing.
package androidx.core.view;

public final class s0_2 {
    private s0_2() {
    }

    public static void f() {
    }
}
