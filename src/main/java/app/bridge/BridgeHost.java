package app.bridge;

/**
 * The module that owns a task or listener; every caller passes a BridgeModule.
 */
public interface BridgeHost {
}
