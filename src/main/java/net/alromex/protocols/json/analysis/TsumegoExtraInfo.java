/*
 * Lombok generates accessors, constructors, equality and a copyable builder for two float arrays.
 */
package net.alromex.protocols.json.analysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@SuppressWarnings("unused")
public class TsumegoExtraInfo {

    /**
     * Lombok's equals and hashCode compare these arrays by content.
     */
    private float[] mask;
    private float[] penalty;
}
