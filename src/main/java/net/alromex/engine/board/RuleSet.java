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

    /** Rule set the game's rules name (see GameRule.isRule); null when none does, e.g. "GOE". */
    public static RuleSet getRuleSet(GameRule rule) {
        for (RuleSet r : values()) {
            if (rule.isRule(r.name))
                return r;
            for (String a : r.aliases)
                if (rule.isRule(a))
                    return r;
        }
        return null;
    }
}
