/*
 * Finds, for one colour, the groups that stay alive unconditionally and the regions they enclose,
 * in the manner of Benson's algorithm. analyse() must run before the getters, which otherwise
 * return empty results. It flood-fills the points not of that colour into regions and keeps the
 * small ones. It then gives each candidate group the regions touching its liberties and keeps
 * dropping groups that fully border fewer than two small regions. The getters then read the
 * surviving small regions and groups.
 */
package net.alromex.engine.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.alromex.sgf.BoardPosition;

@RequiredArgsConstructor
public class BensonAnalysis {
    @Getter
    private final int color;
    @Getter
    private final GroupBoard board;

    /**
     * Small regions still counted as vital; the set shrinks as filterGroups drops groups.
     */
    private final Set<Region> smallRegions = new HashSet<>();
    private final Set<GroupData> candidateGroups = new HashSet<>();
    /**
     * Maps every point of a small region to its region; points of regions that are not small are
     * absent.
     */
    private final Map<BoardPosition, Region> posToRegion = new HashMap<>();

    /**
     * A point starts a new flood fill only if no earlier region covered it, so each non-colour
     * point ends up in exactly one region.
     */
    private void initRegions() {
        Set<BoardPosition> processed = new HashSet<>();
        for (BoardPosition pos :
                board.getSizeInfo().posList) {
            if (board.getMoveColor(pos) == color || processed.contains(pos))
                continue;
            Region r = new Region(pos);
            processed.addAll(r.getPositions());
            if (r.isSmall()) {
                smallRegions.add(r);
                for (BoardPosition p :
                        r.positions) {
                    posToRegion.put(p, r);
                }
            }
        }
    }

    private void initGroups() {
        for (Group g :
                Arrays.asList(board.allGroups).subList(board.lib1Count, board.groupCount)) {
            if (g.getColor() != color) continue;
            GroupData gd = new GroupData(g);
            gd.initGroupToRegion(posToRegion);
            candidateGroups.add(gd);
        }
    }

    /**
     * A group counts a small region only when every empty point of that region is one of its
     * liberties, and counting stops at two. Example: a group whose liberties fill one small region
     * but only part of another scores 1 and is removed. Returns true if anything was removed, so
     * analyse() repeats until a pass removes nothing.
     */
    private boolean filterGroups() {
        Set<GroupData> toRemove = new HashSet<>();
        for (GroupData gd :
                candidateGroups) {
            int regions = 0;
            Group g = gd.getGroup();
            for (Region r :
                    gd.getRegions()) {
                if (!smallRegions.contains(r))
                    continue;
                if (gd.getLiberties().containsAll(r.getEmptyPositions())) {
                    regions++;
                }
                if (regions == 2) {
                    break;
                }
            }
            if (regions < 2) {
                toRemove.add(gd);
            }
        }
        candidateGroups.removeAll(toRemove);
        for (GroupData remove :
                toRemove) {
            // Every region of a removed group stops being small, which can lower other groups'
            // counts on the next pass.
            smallRegions.removeAll(remove.getRegions());
        }
        return !toRemove.isEmpty();
    }

    public void analyse() {
        initRegions();
        initGroups();
        while (filterGroups()) {
            // do nothing
        }
    }

    public Set<BoardPosition> getTerritory() {
        Set<BoardPosition> res = new HashSet<>();
        for (Region r :
                smallRegions) {
            res.addAll(r.getPositions());
        }
        return res;
    }

    public List<Group> getGroups() {
        List<Group> res = new ArrayList<Group>();
        for (GroupData gd :
                candidateGroups) {
            res.add(gd.getGroup());
        }
        return res;
    }

    public Set<BoardPosition> getTotalArea() {
        Set<BoardPosition> res = new HashSet<>();
        for (Region r :
                smallRegions) {
            res.addAll(r.getPositions());
        }
        for (GroupData gd : candidateGroups) {
            res.addAll(gd.getGroup().getStones(board));
        }
        return res;
    }

    @ToString
    @Getter
    class Region {
        final HashSet<BoardPosition> positions = new HashSet<>();
        final HashSet<BoardPosition> emptyPositions = new HashSet<>();

        Region(BoardPosition pos) {
            // The insertion-ordered set acts as a breadth-first queue that also ignores duplicate
            // entries.
            LinkedHashSet<BoardPosition> que = new LinkedHashSet<>();
            que.add(pos);
            while (!que.isEmpty()) {
                BoardPosition nxt = que.iterator().next();
                que.remove(nxt);
                positions.add(nxt);
                if (board.getMoveColor(nxt) == 0) {
                    emptyPositions.add(nxt);
                }
                add(que, nxt.getX() - 1, nxt.getY());
                add(que, nxt.getX() + 1, nxt.getY());
                add(que, nxt.getX(), nxt.getY() - 1);
                add(que, nxt.getX(), nxt.getY() + 1);
            }
        }

        private void add(Set<BoardPosition> que, int x, int y) {
            int c = board.getMoveColor(x, y);
            // Points with a negative colour value or the analysed colour bound the region, so
            // opponent stones become part of it.
            if (c < 0) return;
            if (color == c) return;
            BoardPosition pos = BoardPosition.getPosition(x, y);
            if (positions.contains(pos)) return;
            que.add(pos);
        }

        /**
         * True when each empty point touches a stone of the analysed colour; occupied points are
         * not checked.
         */
        boolean isSmall() {
            for (BoardPosition p : positions) {
                if (board.getMoveColor(p) == 0) {
                    boolean found = false;
                    for (BoardPosition pp : p.neigborhoods(board)) {
                        if (board.getMoveColor(pp) == color) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) return false;
                }
            }
            return true;
        }

        /**
         * Stricter test: every point, empty or occupied, must neighbour one of the given
         * positions.
         */
        boolean isSmall(Set<BoardPosition> moves) {
            for (BoardPosition p : positions) {
                boolean found = false;
                for (BoardPosition pp : p.neigborhoods(board)) {
                    if (moves.contains(pp)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

    }

    @ToString
    @Getter
    class GroupData {
        private final Group group;
        private final Set<BoardPosition> liberties;
        private final Set<Region> regions = new HashSet<>();

        GroupData(Group g) {
            group = g;
            liberties = g.getLiberties(board);
        }

        void initGroupToRegion(Map<BoardPosition, Region> posToReg) {
            for (BoardPosition pos : liberties) {
                // Liberties outside any small region map to null, so regions may hold a null
                // entry; filterGroups skips it because smallRegions never contains null.
                regions.add(posToReg.get(pos));
            }
        }
    }
}
