package net.alromex.engine;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.alromex.sgf.BoardPosition;

/**
 * An engine's result of a finished position: the result text ("B+3.5", "W+0.5", "Jigo") and the
 * dead and seki stones, null when the engine gave no ownership.
 */
@Data
@AllArgsConstructor
public class EngineResultInfo {
    private String result;
    private List<BoardPosition> dead;
    private List<BoardPosition> seki;
}
