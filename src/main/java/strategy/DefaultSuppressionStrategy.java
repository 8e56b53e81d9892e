package strategy;

/**
 * The default strategy: the platform's own Throwable.addSuppressed.
 */
public class DefaultSuppressionStrategy implements SuppressionStrategy {
}
