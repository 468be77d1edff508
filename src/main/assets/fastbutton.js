// Fast touch handling is not needed: the pages use plain click handlers.
