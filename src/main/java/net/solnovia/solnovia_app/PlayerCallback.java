package net.solnovia.solnovia_app;

/**
 * What SolnoViaPlayer reports to: its state changes and its play time.
 */
public interface PlayerCallback extends PlayerStateListener, PlayTimeListener {
}
