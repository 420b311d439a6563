package net.solnovia.solnovia_app;

/**
 * The slot SolnoViaPlayer keeps for an error receiver; nothing calls it.
 */
public interface ErrorCallback {
}
