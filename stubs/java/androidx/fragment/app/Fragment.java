// Stand-in for androidx.fragment.app.Fragment (fragment AAR); only used as a type here.
package androidx.fragment.app;

public class Fragment {
}
