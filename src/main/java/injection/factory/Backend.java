package injection.factory;

/**
 * A transport backend made for one backend name.
 */
public class Backend {
    public final BackendContext context;

    public Backend(BackendContext context) {
        this.context = context;
    }
}
