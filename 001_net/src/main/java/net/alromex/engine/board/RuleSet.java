package net.alromex.engine.board;

import net.alromex.sgf.property.GameRule;

/**
 * Rules of play the board follows. The name, lowercased, is the rules name the analysis engine
 * takes.
 */
public enum RuleSet {
    JAPANESE("Japanese", false),
    CHINESE("Chinese", false),
    KOREAN("Korean", false),
    AGA("AGA", false),
    NEW_ZEALAND("New-Zealand", true, "NZ"),
    TROMP_TAYLOR("Tromp-Taylor", true);

    private final String name;
    private final boolean suicideAllowed;
    private final String[] aliases;

    RuleSet(String name, boolean suicideAllowed, String... aliases) {
        this.name = name;
        this.suicideAllowed = suicideAllowed;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    /** Whether a move that leaves its own group without liberties removes that group. */
    public boolean isSuicideAllowed() {
        return suicideAllowed;
    }

    /**
     * Rule set named by the game's rules, ignoring case, spaces and dashes; null when none
     * matches, e.g. "GOE".
     */
    public static RuleSet getRuleSet(GameRule rule) {
        String n = norm(rule.toString());
        for (RuleSet r : values()) {
            if (norm(r.name).equals(n))
                return r;
            for (String a : r.aliases)
                if (norm(a).equals(n))
                    return r;
        }
        return null;
    }

    private static String norm(String s) {
        return s == null ? "" : s.replaceAll("[\\s_-]", "").toLowerCase();
    }
}
