package movdata;

/**
 * My Own Voice data holder; the tree reads it only as the type of MovView.movData.
 */
public final class MovData {
}
