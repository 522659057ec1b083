/*
 * Carries an engine's answer to a move request: the chosen move, the engine's state as key/value
 * pairs, lists of legal and hinted points, and optional tree data and position evaluations. The
 * state can also travel as a string of key=value; entries, which getStateString writes and
 * parseStateString reads back.
 */
package net.alromex.engine;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

public class EngineMoveResponseInfo {

    public static final String ENGINE_DYNKOMI = "Dynkomi";

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    static class PositionEvaluation {
        private BoardPosition pos;
        private float owner;
    }

    public BoardMove move;
    public EngineState lastState;

    public List<BoardPosition> legal;
    public List<BoardPosition> hints;

    public Collection<MoveEstimate> treeData;
    public Collection<PositionEvaluation> evaluations;

    public EngineMoveResponseInfo() {
    }

    public EngineMoveResponseInfo(BoardMove m) {
        move = m;
    }

    public EngineMoveResponseInfo(BoardMove m, List<BoardPosition> leg) {
        move = m;
        legal = leg;
    }

    public EngineMoveResponseInfo(BoardMove m, EngineState ls, List<BoardPosition> leg,
            List<BoardPosition> h) {
        super();
        this.move = m;
        this.lastState = ls;
        this.legal = leg;
        this.hints = h;
    }

    /**
     * Same as the EngineState constructor, but takes the state in its string form and parses it.
     */
    public EngineMoveResponseInfo(BoardMove m, String ls, List<BoardPosition> leg,
            List<BoardPosition> h) {
        super();
        this.move = m;
        setStateString(ls);
        this.legal = leg;
        this.hints = h;
    }

    /**
     * Writes each entry as key=value; in the state's iteration order, e.g. a state holding komi=7
     * becomes "komi=7;"; an absent or empty state gives null rather than an empty string.
     */
    public String getStateString() {
        if (lastState == null || lastState.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : lastState.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Splits on both = and ; and takes tokens in pairs, so "a=1;b=2;" gives a→1 and b→2; a
     * trailing unpaired token is dropped, and keys and values must not contain = or ;. Null or
     * empty input gives null, matching what getStateString returns for an empty state.
     */
    public static EngineState parseStateString(String s) {
        if (s == null || s.length() == 0)
            return null;
        EngineState state = new EngineState();
        String[] vals = s.split("[\\=\\;]");
        for (int ct = 0; ct < vals.length - 1; ct += 2) {
            state.put(vals[ct], vals[ct + 1]);
        }
        return state;
    }

    public void setStateString(String s) {
        lastState = parseStateString(s);
    }

    @Override
    public String toString() {
        return "EngineMoveResponseInfo(move=" + this.move + ", lastState=" + this.lastState
                + ", legal=" + this.legal + ", hints=" + this.hints + ", treeData=" + this.treeData
                + ", evaluations=" + this.evaluations + ")";
    }
}
