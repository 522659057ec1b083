/*
 * Pairs a level number with its game parameters; toBuilder copies an instance for edits, and the
 * no-args constructor sets zero and null.
 */
package net.alromex.engine.levels;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.protocols.json.play.GameParameters;
import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor(force = true)
@AllArgsConstructor
@Builder(toBuilder = true)
public class GameLevel implements NoObfuscation {
    private final int level;
    private final GameParameters params;
}
