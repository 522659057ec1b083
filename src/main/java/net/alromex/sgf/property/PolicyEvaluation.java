package net.alromex.sgf.property;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

/**
 * Policy (prior probability) of a move from the analysis engine.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PolicyEvaluation implements NoObfuscation {
    private float policy;
}
