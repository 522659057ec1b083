package net.alromex.protocols.json.analysis;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.alromex.engine.board.GroupBoard;

/**
 * Request to score the position of a board.
 */
@Data
@AllArgsConstructor
public class ScoreRequest {
    private GroupBoard game;
}
