// Stand-in for the obfuscated androidx lifecycle owner type that LoaderHelper takes (a LifecycleOwner).
package androidx.lifecycle;

public interface o_2 extends LifecycleOwner {
}
