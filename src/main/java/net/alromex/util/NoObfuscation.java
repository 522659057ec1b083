package net.alromex.util;

/**
 * Marker: classes implementing it keep their field and member names, since they travel as JSON.
 */
public interface NoObfuscation {
}
