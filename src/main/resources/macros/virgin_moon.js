// Placeholder for the virgin_moon macro: its script is not part of these sources, so this macro does nothing.
