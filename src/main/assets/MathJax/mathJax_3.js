// Math typesetting is not part of this build; formulas show as their source text.
