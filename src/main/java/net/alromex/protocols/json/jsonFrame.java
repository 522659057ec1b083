package net.alromex.protocols.json;

import net.alromex.util.NoObfuscation;

/**
 * A Marker Interface
 */
public interface jsonFrame extends NoObfuscation {
    
}
