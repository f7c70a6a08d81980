// Placeholder for the ghost_dance macro: its script is not part of these sources, so this macro does nothing.
