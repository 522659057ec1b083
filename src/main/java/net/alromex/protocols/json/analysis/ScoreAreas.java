package net.alromex.protocols.json.analysis;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

/**
 * Territory of each colour, points in SGF form.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScoreAreas implements NoObfuscation {
    private List<String> black;
    private List<String> white;
}
